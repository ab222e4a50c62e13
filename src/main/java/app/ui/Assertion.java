package app.ui;

import xdev.CXError;
import xdev.CXException;

/**
 * The script builtin assert.
 */
public class Assertion {
  /**
   * Raises error 12 with the message unless the condition reads "true".
   */
  public static void check(String condition, String message) throws CXException {
    if (!Boolean.valueOf(condition.trim()).booleanValue()) {
      throw new CXException(new CXError(12, message));
    }
  }
}
