package xdev;

/**
 * Thrown by scripts and builtins; carries the CXError that tells what went wrong.
 */
public class CXException extends Exception {
  public CXError error;

  public CXException(CXError error) {
    super(error.toString());
    this.error = error;
  }
}
