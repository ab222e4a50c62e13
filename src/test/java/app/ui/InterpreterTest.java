/*
 * Builds scripts with the Publisher Code helpers, writes them with Publisher.writeScript and reads
 * them back as a Screen, the way the runtime reads a script, then runs a function found by name
 * and number of arguments. The result comes back through the callback given to start and is read
 * as soon as start returns. The first test checks operator results, including short-circuit
 * operators whose skipped operand would fail; the second covers loops, branches, early returns,
 * recursion, a call into the project script and which variables each function sees.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Code;
import standin.Publisher.Function;
import xdev.ID;

/** The interpreter's rules: operators, branches, loops, returns, arguments and scoping. */
public class InterpreterTest implements PropertyKeys {
  @BeforeClass
  public static void initialize() throws Exception {
    TestSite.initialize();
  }

  /** The Screen as the runtime reads the script. */
  static Screen read(Publisher.Script script) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Publisher.writeScript(new DataOutputStream(bytes), script);
    // The round trip through bytes exercises the same reading code a loaded page uses.
    return new Screen(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
  }

  /** Runs the function and returns its result. */
  static Object run(Screen screen, String name, Object... args) {
    final Object[] result = {null};
    // result[0] is read right after start returns, so a value reaches the test only if the
    // callback ran before then; otherwise null comes back.
    screen.findFunctionByNameAndArity(name, args.length).start(false, args, value -> result[0] = value.getValue());
    return result[0];
  }

  private static Object eval(Code expression) throws Exception {
    // The ID has type 19, which ID.isProject treats as the project.
    Publisher.Script script = new Publisher.Script(new ID((byte)19, 1, (short)-1, -1));
    script.functions.add(new Function(1, "f", ret(expression)));
    return run(read(script), "f");
  }

  @Test
  public void operatorsKeepWholeNumbersWholeAndJoinTexts() throws Exception {
    assertEquals(7L, eval(operator(0, constant(3L), constant(4L))));
    // Division keeps whole numbers whole only when it comes out even: 5 / 2 gives 2.5, but 6 / 2
    // gives the long 3.
    assertEquals(2.5, eval(operator(3, constant(5L), constant(2L))));
    assertEquals(3L, eval(operator(3, constant(6L), constant(2L))));
    assertEquals(1L, eval(operator(4, constant(7L), constant(3L))));
    assertEquals(-1.5, eval(operator(14, constant(1.5))));
    assertEquals("a1", eval(operator(0, constant("a"), constant(1L))));
    assertEquals(true, eval(operator(7, constant(2L), constant(10L))));
    // Numbers compare by value, 2 before 10, but the texts "2" and "10" compare as text.
    assertEquals(false, eval(operator(7, constant("2"), constant("10"))));
    assertEquals(true, eval(operator(5, constant(2L), constant(2.0))));
    // Index 5 of an empty text is out of range and would throw (BuiltinsTest sees code 13 for such
    // a call), so a result coming back shows operators 12 and 11 skip their right operand.
    assertEquals(true, eval(operator(12, constant(true), builtin(0, constant(""), constant(5L)))));
    assertEquals(false, eval(operator(11, constant(false), builtin(0, constant(""), constant(5L)))));
    assertEquals(false, eval(operator(13, constant(true))));
  }

  @Test
  public void loopsBranchesReturnsArgumentsAndScopes() throws Exception {
    Publisher.Script project = new Publisher.Script(new ID((byte)19, 0, (short)-1, -1));
    project.variable(1, DataType.ofLong()).variable(2, DataType.ofString());
    project.functions.add(new Function(9, "global", ret(variable(2))));
    // Installing the project script lets function 9 be called from any screen.
    AppState.project = read(project);
    ((Argument)AppState.project.variables.elementAt(1)).setValue("project");

    Publisher.Script script = new Publisher.Script(new ID((byte)3, 1, (short)-1, -1));
    script.variable(1, DataType.ofLong());
    // sum(n): adds 1..n in a loop and returns early once the sum passes 10.
    script.functions.add(new Function(1, "sum", block(
        assign(1, constant(0L)),
        loop(operator(9, variable(5), constant(0L)), block(
            assign(1, operator(0, variable(1), variable(5))),
            ifThen(operator(9, variable(1), constant(10L)), ret(constant(-1L))),
            assign(5, operator(1, variable(5), constant(1L))))),
        ret(variable(1))), 5));
    // fact(n) calls itself; its argument is put back after each call.
    script.functions.add(new Function(2, "fact", block(
        ifThen(operator(8, variable(6), constant(1L)), ret(constant(1L)), ret(operator(2, variable(6), call(2, operator(1, variable(6), constant(1L))))))), 6));
    script.functions.add(new Function(3, "scopes", ret(operator(0, operator(0, variable(7), variable(1)), call(9))), 7));
    script.functions.add(new Function(4, "wrong", ret(call(2))));
    Screen screen = read(script);

    // sum(3) adds 3, 2 and 1, never passing 10, so it returns 6.
    assertEquals(6L, run(screen, "sum", 3L));
    // sum(5) gets 5, then 9, then 12, which passes 10 and returns -1 early; the screen variable 1
    // is left at 12.
    assertEquals(-1L, run(screen, "sum", 5L));
    assertEquals(120L, run(screen, "fact", 5L));
    // "arg" is the argument, 12 is what sum(5) left in the screen variable, and "project" comes
    // from the project's function 9.
    assertEquals("arg12project", run(screen, "scopes", "arg"));
    // fact called with no argument yields no result.
    assertNull(run(screen, "wrong"));
    // Started with none of the one argument sum takes, start returns null.
    assertNull(screen.findFunctionByNameAndArity("sum", 1).start(false, new Object[0], null));
  }
}
