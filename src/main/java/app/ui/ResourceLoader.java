/*
 * Interprets script trees by recursive evaluation: execute runs a function in a fresh Frame, and
 * evaluate dispatches on each node's kind. Calls and variables are looked up first in the running
 * function's Screen and then in AppState.project. A Frame carries the model a script acts on and
 * whether a return has happened, so a return ends only its own function's tree. Parameters live in
 * the callee's shared Argument objects, which call sets and restores around each run. The second
 * half sends database statements through AppState.comInterface and turns the tab-separated reply
 * into a ResultSet.
 */
package app.ui;

import com.cutex.db.cominterface.ReadDBCol;
import com.cutex.db.cominterface.ResultSet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.ID;
import xdev2.PageInfo;

/**
 * Runs scripts and reaches the database through the server script. A script runs its node tree
 * (see Node) with its arguments, its Screen's variables and functions and then the project's;
 * builtins go to BuiltinFunctions, methods of object values to their Invoker. A script error is
 * reported and ends that script only.
 */
public class ResourceLoader implements PropertyKeys {
  public String lineSeparator = System.getProperty("line.separator", "\n");
  private BuiltinFunctions builtins = new BuiltinFunctions();

  /**
   * The state of one running function.
   */
  private static class Frame {
    FunctionRunner function;
    ComponentModel model;
    /**
     * Set by a RETURN node; BLOCK and WHILE stop once it is true.
     */
    boolean returned;
    /**
     * Stays NULL for a function that ends without a return.
     */
    CellValue result = CellValue.NULL;

    Frame(FunctionRunner function, ComponentModel model) {
      this.function = function;
      this.model = model;
    }
  }

  /**
   * Runs a script such as the project's start script (Screen slot 0) on the calling thread.
   */
  public void load(FunctionRunner script, ActionHandler handler, Object[] args) {
    if (script != null) {
      script.start(false, args, handler);
    }
  }

  /**
   * Runs the function for model (null for the project's and pages' own functions) and hands its
   * result to handler.
   */
  public void execute(FunctionRunner function, ActionHandler handler, ComponentModel model) {
    try {
      CellValue result = run(function, model);
      if (handler != null) {
        // The handler is reached only when the run finishes without an error.
        handler.accept(result);
      }
    }
    catch (CXException e) {
      // Errors are printed and swallowed, so the caller goes on and the handler gets nothing.
      System.out.println("Script error " + e.error.code + " in " + function.name + (e.error.message == null ? "" : ": " + e.error.message));
    }
    catch (RuntimeException e) {
      System.out.println("Script error in " + function.name + ": " + e);
    }
  }

  private CellValue run(FunctionRunner function, ComponentModel model) throws CXException {
    Frame frame = new Frame(function, model);
    // nodes[0] is the root; the frame's result is whatever a RETURN left there.
    evaluate(function.nodes[0], frame);
    return frame.result;
  }

  private CellValue evaluate(Node node, Frame frame) throws CXException {
    switch (node.kind) {
      case Node.BLOCK:
        // Statements stop once a return has run anywhere below this block.
        for (int i = 0; i < node.children.length && !frame.returned; i++) {
          evaluate(node.children[i], frame);
        }
        return CellValue.NULL;
      case Node.CONSTANT:
        return node.constant;
      case Node.VARIABLE:
        return variable(node.record, frame).value;
      case Node.ASSIGN:
        // The value is evaluated before the variable is looked up, so an unknown variable is
        // reported only after the right side's effects.
        CellValue value = evaluate(node.children[0], frame);
        variable(node.record, frame).value = value;
        return value;
      case Node.CALL:
        return call(node, arguments(node, 0, frame), frame);
      case Node.METHOD:
        // Child 0 yields the object, and its arguments start at child 1; error 14 when the value
        // has no methods, such as a number.
        Object target = evaluate(node.children[0], frame).getValue();
        if (!(target instanceof Invoker)) {
          throw new CXException(new CXError(14));
        }
        return ((Invoker)target).invoke(node.function, arguments(node, 1, frame));
      case Node.PROPERTY:
        // The raw property value is wrapped by toCellValue, so an Integer property reads as a
        // long.
        return toCellValue(component(node.target, frame).getValue(Integer.valueOf(node.key)));
      case Node.SET_PROPERTY:
        value = evaluate(node.children[0], frame);
        setProperty(component(node.target, frame), Integer.valueOf(node.key), value);
        return value;
      case Node.OPERATOR:
        return operate(node, frame);
      case Node.IF:
        // A third child is the optional else branch.
        if (evaluate(node.children[0], frame).asBoolean()) {
          evaluate(node.children[1], frame);
        }
        else if (node.children.length > 2) {
          evaluate(node.children[2], frame);
        }
        return CellValue.NULL;
      case Node.WHILE:
        while (!frame.returned && evaluate(node.children[0], frame).asBoolean()) {
          evaluate(node.children[1], frame);
        }
        return CellValue.NULL;
      case Node.RETURN:
        // A return without an expression gives NULL; the flag then unwinds the enclosing blocks
        // and loops.
        frame.result = node.children.length > 0 ? evaluate(node.children[0], frame) : CellValue.NULL;
        frame.returned = true;
        return frame.result;
      case Node.COMPONENT:
        return toCellValue(component(node.target, frame));
      case Node.TABLE:
        // Tables are looked up globally by id; a missing one gives error 0.
        PageInfo table = AppState.findTableById(node.key);
        if (table == null) {
          throw new CXException(new CXError(0, "no table " + node.key));
        }
        return toCellValue(table);
    }
    return CellValue.NULL;
  }

  private CellValue[] arguments(Node node, int first, Frame frame) throws CXException {
    // Children before first are not arguments, such as a method node's target at child 0;
    // evaluation runs left to right.
    CellValue[] args = new CellValue[node.children.length - first];
    for (int i = 0; i < args.length; i++) {
      args[i] = evaluate(node.children[first + i], frame);
    }
    return args;
  }

  /**
   * A parameter of the running function, else a variable of its Screen, else of the project.
   */
  private Argument variable(FunctionRecord record, Frame frame) throws CXException {
    // Parameters match by their reference record and shadow a Screen or project variable with the
    // same record.
    for (int i = 0; i < frame.function.args.length; i++) {
      if (frame.function.args[i].reference.equals(record)) {
        return frame.function.args[i];
      }
    }
    Argument found = frame.function.context.findVariable(record);
    if (found == null && AppState.project != null) {
      found = AppState.project.findVariable(record);
    }
    if (found == null) {
      throw new CXException(new CXError(0, "unknown variable"));
    }
    return found;
  }

  /**
   * A builtin, or a function of the running function's Screen or of the project. The callee's
   * parameters are put back afterwards, so a function may call itself.
   */
  private CellValue call(Node node, CellValue[] args, Frame frame) throws CXException {
    // Builtins get the caller's model as their component.
    if (node.function.predefined) {
      return this.builtins.execute(node.function, args, frame.model);
    }
    FunctionRunner callee = frame.function.context.findFunction(node.function);
    if (callee == null && AppState.project != null) {
      callee = AppState.project.findFunction(node.function);
    }
    if (callee == null) {
      throw new CXException(new CXError(0, "unknown function " + node.function.nr));
    }
    // Error 10 when the argument count differs from the callee's parameter count.
    if (args.length != callee.args.length) {
      throw new CXException(new CXError(10));
    }
    // Every run of the callee shares its parameter values, so the old values are kept: a recursive
    // call overwrites them and the finally block gives them back. Example: f(3) calling f(2) sets
    // the parameter to 2, and it is 3 again before f(3) goes on.
    CellValue[] saved = new CellValue[args.length];
    for (int i = 0; i < args.length; i++) {
      saved[i] = callee.args[i].value;
      callee.args[i].value = args[i];
    }
    try {
      // A function of a component's Screen acts on that component; any other keeps the caller's
      // model.
      return run(callee, callee.context.owner instanceof ComponentModel ? (ComponentModel)callee.context.owner : frame.model);
    }
    finally {
      for (int i = 0; i < args.length; i++) {
        callee.args[i].value = saved[i];
      }
    }
  }

  /**
   * An empty id names the running script's own component.
   */
  private ComponentModel component(ID id, Frame frame) throws CXException {
    // frame.model is null in project functions, so an empty id there ends in error 0.
    ComponentModel model = id.isEmpty() ? frame.model : AppState.pageLoader.lookupItem(id, frame.model);
    if (model == null) {
      throw new CXException(new CXError(0, "no component " + id));
    }
    return model;
  }

  /**
   * The value takes the class of the property's current value and is then shown.
   */
  private void setProperty(ComponentModel model, Integer key, CellValue value) throws CXException {
    // The new value is converted to the current value's class; when there is no current value, or
    // its class is none of these, the script value's raw content is stored as it is.
    Object current = model.getValue(key);
    Object converted = value.getValue();
    if (current instanceof Integer) converted = Integer.valueOf((int)value.asLong());
    else if (current instanceof Long) converted = Long.valueOf(value.asLong());
    else if (current instanceof Boolean) converted = Boolean.valueOf(value.asBoolean());
    else if (current instanceof String) converted = value.asString();
    else if (current instanceof RgbColor) converted = value.asColor();
    model.setValue(key, converted);
    model.apply();
  }

  /**
   * Operators: 0 +, 1 -, 2 *, 3 /, 4 %, 5 ==, 6 !=, 7 <, 8 <=, 9 >, 10 >=, 11 and, 12 or, 13 not,
   * 14 negation. And and or skip their right side when the left decides. + joins texts when
   * either side is a text; other arithmetic stays whole while both sides are whole.
   */
  private CellValue operate(Node node, Frame frame) throws CXException {
    byte op = node.operator;
    CellValue left = evaluate(node.children[0], frame);
    // For and, the right side is evaluated only when the left is true; for or, only when it is
    // false. Otherwise the left side alone is the result.
    if (op == 11 || op == 12) {
      boolean result = left.asBoolean();
      if (result == (op == 11)) {
        result = evaluate(node.children[1], frame).asBoolean();
      }
      return new CellValue(DataType.ofBoolean(), Boolean.valueOf(result));
    }
    if (op == 13) {
      return new CellValue(DataType.ofBoolean(), Boolean.valueOf(!left.asBoolean()));
    }
    if (op == 14) {
      return whole(left) ? new CellValue(DataType.ofLong(), Long.valueOf(-left.asLong())) : new CellValue(DataType.ofDouble(), Double.valueOf(-left.asDouble()));
    }
    CellValue right = evaluate(node.children[1], frame);
    // Codes 5 to 10 are comparisons through compare.
    if (op >= 5) {
      int order = compare(left, right);
      boolean result = op == 5 ? order == 0 : op == 6 ? order != 0 : op == 7 ? order < 0 : op == 8 ? order <= 0 : op == 9 ? order > 0 : order >= 0;
      return new CellValue(DataType.ofBoolean(), Boolean.valueOf(result));
    }
    // Joining is tested before arithmetic, so a text on either side turns + into joining both
    // sides' toString.
    if (op == 0 && (left.getValue() instanceof String || right.getValue() instanceof String)) {
      return new CellValue(DataType.ofString(), left.toString() + right.toString());
    }
    // Division is kept out of this path so that 7 / 2 is not cut to 3.
    if (whole(left) && whole(right) && op != 3) {
      long a = left.asLong();
      long b = right.asLong();
      // Only a whole remainder by zero is an error; the double path gives NaN or infinity instead.
      if (op == 4 && b == 0) {
        throw new CXException(new CXError(13, "division by zero"));
      }
      return new CellValue(DataType.ofLong(), Long.valueOf(op == 0 ? a + b : op == 1 ? a - b : op == 2 ? a * b : a % b));
    }
    double a = left.asDouble();
    double b = right.asDouble();
    double result = op == 0 ? a + b : op == 1 ? a - b : op == 2 ? a * b : op == 3 ? a / b : a % b;
    // Division of two whole numbers returns a long only when isWhole accepts the quotient;
    // otherwise the result stays a double, as for every mixed operation.
    return AppState.pageLoader.isWhole(result) && op == 3 && whole(left) && whole(right)
        ? new CellValue(DataType.ofLong(), Long.valueOf((long)result))
        : new CellValue(DataType.ofDouble(), Double.valueOf(result));
  }

  private boolean whole(CellValue value) {
    Object raw = value.getValue();
    // Whole means a boxed integer type; a Double holding 2.0 is not whole.
    return raw instanceof Long || raw instanceof Integer || raw instanceof Short || raw instanceof Byte;
  }

  /**
   * Numbers compare by value, anything else by its text.
   */
  private int compare(CellValue left, CellValue right) throws CXException {
    if (left.isNull() || right.isNull()) {
      // NULL sorts before any value and equals only NULL.
      return left.isNull() && right.isNull() ? 0 : left.isNull() ? -1 : 1;
    }
    if (left.getValue() instanceof Number && right.getValue() instanceof Number) {
      return Double.compare(left.asDouble(), right.asDouble());
    }
    // Texts compare by character, so "10" is less than "9".
    return left.toString().compareTo(right.toString());
  }

  /**
   * Error 13 unless min <= value <= max.
   */
  public void checkRange(int value, int min, int max) throws CXException {
    // With max below min, as for an empty list checked from 0 to size - 1, every value fails.
    if (value < min || value > max) {
      throw new CXException(new CXError(13, value + " not in " + min + ".." + max));
    }
  }

  /**
   * The script value of an object, with the type its class stands for.
   */
  public CellValue toCellValue(Object value) {
    if (value == null) return CellValue.NULL;
    // A CellValue is returned as is; Double and Float are tested before Number so they are not cut
    // to longs, while every other Number becomes a long.
    if (value instanceof CellValue) return (CellValue)value;
    if (value instanceof Double || value instanceof Float) return new CellValue(DataType.ofDouble(), Double.valueOf(((Number)value).doubleValue()));
    if (value instanceof Number) return new CellValue(DataType.ofLong(), Long.valueOf(((Number)value).longValue()));
    if (value instanceof Boolean) return new CellValue(DataType.ofBoolean(), value);
    if (value instanceof String) return new CellValue(DataType.ofString(), value);
    // Variant codes match the kinds that ListWrapper and MapValue report from getKind (1 and 30).
    if (value instanceof ListWrapper) return new CellValue(DataType.ofVariant((byte)1), value);
    if (value instanceof RgbColor) return new CellValue(DataType.ofVariant((byte)2), value);
    if (value instanceof CalendarValue) return new CellValue(DataType.ofVariant((byte)3), value);
    if (value instanceof ComponentModel) return new CellValue(DataType.ofVariant((byte)4), value);
    if (value instanceof PageInfo) return new CellValue(DataType.ofVariant((byte)6), value);
    if (value instanceof MapValue) return new CellValue(DataType.ofVariant((byte)30), value);
    return new CellValue(DataType.ofBlob(), value);
  }

  /**
   * Runs a statement that returns no rows. Error 26 when the server refuses it.
   */
  public void executeQuery(String query) throws CXException {
    request("cx.php?action=executeQuery", query);
  }

  /**
   * Restarts the named sequence at 1.
   */
  public void reset(String sequence) throws CXException {
    request("cx.php?action=resetSequence&name=" + AppState.comInterface.numerize(sequence), null);
  }

  /**
   * Selects the columns from the table; the clauses that are not null are added. The server
   * answers one line per row, its fields separated by tabs.
   */
  public ResultSet select(Start applet, Hashtable registry, ReadDBCol[] columns, String table, String where, String groupBy, String having, String orderBy, String limit) throws CXException {
    // Columns, table and clauses are joined into the text unchanged, with the clause words in
    // standard SQL order.
    StringBuffer query = new StringBuffer("SELECT ");
    for (int i = 0; i < columns.length; i++) {
      query.append(i > 0 ? ", " : "").append(columns[i].name);
    }
    query.append(" FROM ").append(table);
    if (where != null) query.append(" WHERE ").append(where);
    if (groupBy != null) query.append(" GROUP BY ").append(groupBy);
    if (having != null) query.append(" HAVING ").append(having);
    if (orderBy != null) query.append(" ORDER BY ").append(orderBy);
    if (limit != null) query.append(" LIMIT ").append(limit);
    String response = request("cx.php?action=select", query.toString());
    Vector rows = new Vector();
    // The tokenizer skips empty lines, so they give no row.
    StringTokenizer lines = new StringTokenizer(response, "\n");
    while (lines.hasMoreTokens()) {
      Vector row = new Vector();
      String line = lines.nextToken();
      int start = 0;
      // Fields are split by hand so that empty fields remain: a line of a, two tabs and b gives
      // three fields, the middle one empty. The text after the last tab is always added, so a line
      // without tabs is one field.
      for (int tab = line.indexOf('\t'); tab >= 0; tab = line.indexOf('\t', start)) {
        row.addElement(line.substring(start, tab));
        start = tab + 1;
      }
      row.addElement(line.substring(start));
      rows.addElement(row);
    }
    return new ResultSet(rows);
  }

  private String request(String request, String data) throws CXException {
    try {
      // Only IOException is turned into error 26, carrying its message; other exceptions pass
      // through.
      return AppState.comInterface.sendRequest(request, data, false);
    }
    catch (IOException e) {
      throw new CXException(new CXError(26, e.getMessage()));
    }
  }
}
