/*
 * Holds one screen's variables, functions and per-slot component bindings. A screen is either read
 * from a binary stream or copied for a new owner model. The stream order is id, variables,
 * functions, then one flag per binding slot, with a binding following only where the flag is true.
 * copyFor makes copies whose bindings and functions point at the new screen. The find methods
 * search linearly and return the first match or null.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

import xdev.FunctionID;
import xdev.ID;

public class Screen implements PropertyKeys {
  public xdev.ID screenId;
  public Object owner;
  public Binding[] bindings;
  public boolean[] bound;
  public Vector variables;
  public Vector functions;

  private Screen(Object owner) {
    this.owner = owner;
  }

  /**
   * The copy's id comes from the new owner's ID property, not from this screen's id. Unbound slots
   * stay null in the copy.
   */
  public Screen copyFor(ComponentModel owner) {
    Screen screen = new Screen(owner);

    // id
    screen.screenId = owner.getId(PropertyKeys.ID).copy();

    // komponentflaggor
    screen.bound = new boolean[this.bound.length];
    for (int i=0;i<this.bound.length;i++) {
      screen.bound[i] = this.bound[i];
    }

    // komponentbindningar
    screen.bindings = new Binding[this.bindings.length];
    for (int i=0;i<this.bindings.length;i++) {
      screen.bindings[i] = this.bindings[i]==null ? null : this.bindings[i].copy(screen);
    }

    // variabler
    screen.variables = new Vector(this.variables.size());
    for (int i=0;i<this.variables.size();i++) {
      screen.variables.addElement(((Argument)this.variables.elementAt(i)).copy());
    }

    // funktioner
    screen.functions = new Vector(this.functions.size());
    for (int i=0;i<this.functions.size();i++) {
      screen.functions.addElement(((FunctionRunner)this.functions.elementAt(i)).copy(screen));
    }

    return screen;
  }

  public Screen(DataInput input, Object owner) throws IOException {
    this(owner);

    // id
    this.screenId = new xdev.ID(input);

    // variabler
    int count = input.readInt();
    this.variables = new Vector(count);
    for (int i=0;i<count;i++) {
      this.variables.addElement(new Argument(input));
    }

    // funktioner
    count = input.readInt();
    this.functions = new Vector(count);
    for (int i=0;i<count;i++) {
      this.functions.addElement(new FunctionRunner(input, this));
    }

    // komponentbindningar
    count = input.readInt();
    this.bound = new boolean[count];
    this.bindings = new Binding[count];
    // bound and bindings always have the same length. A false flag leaves that slot null in
    // bindings.
    for (int i=0;i<count;i++) {
      this.bound[i] = input.readBoolean();
      if (this.bound[i]) {
        this.bindings[i] = new Binding(input, this);
      }
    }
  }

  /**
   * Compares with equals on each variable's reference. With duplicates, the earliest one added
   * wins.
   */
  public Argument findVariable(FunctionRecord functionRef) {
    for (int i=0;i<this.variables.size();i++) {
      Argument arg = (Argument)this.variables.elementAt(i);
      if (arg.reference.equals(functionRef)) return arg;
    }
    return null;
  }

  public FunctionRunner findFunction(FunctionID functionRef) {
    for (int i=0;i<this.functions.size();i++) {
      FunctionRunner function = (FunctionRunner)this.functions.elementAt(i);
      if (function.functionId.equals(functionRef)) return function;
    }
    return null;
  }

  /**
   * Both the name and the argument count must match, so functions that share a name but differ in
   * arity are told apart.
   */
  public FunctionRunner findFunctionByNameAndArity(String name, int arity) {
    for (int i=0;i<this.functions.size();i++) {
      FunctionRunner function = (FunctionRunner)this.functions.elementAt(i);
      if (function.name.equals(name) && function.args.length==arity) return function;
    }
    return null;
  }

  public boolean usesMultiValueSlot() {
    // Reads slots 2, 3, 6 and 4, so bindings needs at least 7 entries. Returns true if any bound
    // slot targets more than one part.
    byte[] slots = new byte[] {2, 3, 6, 4};
    for (int i=0;i<slots.length;i++) {
      if (this.bindings[slots[i]]!=null && this.bindings[slots[i]].target.parts.length>1) return true;
    }

    return false;
  }
}
