package xdev;

import java.io.DataInput;
import java.io.IOException;

/**
 * Names a function: a builtin or object method when predefined, else a function of a Screen.
 */
public class FunctionID {
  public boolean predefined;
  public int nr;

  /**
   * Stream order: predefined flag, then number.
   */
  public FunctionID(DataInput in) throws IOException {
    this(in.readBoolean(), in.readInt());
  }

  public FunctionID(boolean predefined, int nr) {
    this.predefined = predefined;
    this.nr = nr;
  }

  public FunctionID copy() {
    return new FunctionID(this.predefined, this.nr);
  }

  public boolean equals(Object obj) {
    return obj instanceof FunctionID && ((FunctionID)obj).predefined == this.predefined && ((FunctionID)obj).nr == this.nr;
  }

  public int hashCode() {
    return this.nr;
  }
}
