package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * What a slot of a Screen runs: the script and the parts of the component it is bound
 * to.
 */
public class Binding {
  public FunctionRunner script;
  public Target target;

  public static class Target {
    public int[] parts;
  }

  /**
   * Stream order: the script as a function, then the part count and the parts.
   */
  public Binding(DataInput in, Screen screen) throws IOException {
    this.script = new FunctionRunner(in, screen);
    this.target = new Target();
    this.target.parts = new int[in.readInt()];
    for (int i = 0; i < this.target.parts.length; i++) {
      this.target.parts[i] = in.readInt();
    }
  }

  private Binding() {
  }

  public Binding copy(Screen screen) {
    Binding copy = new Binding();
    copy.script = this.script.copy(screen);
    copy.target = this.target;
    return copy;
  }
}
