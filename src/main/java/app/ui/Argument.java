package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * A parameter or variable of a script: the record that names it, its type and its current value.
 */
public class Argument {
  public FunctionRecord reference;
  public DataType type;
  public CellValue value;

  /**
   * Stream order: the naming record, then the type. The value starts as the type's default.
   */
  public Argument(DataInput in) throws IOException {
    this.reference = new FunctionRecord(in);
    this.type = new DataType(in);
    this.value = new CellValue(this.type, this.type.defaultValue());
  }

  private Argument() {
  }

  public Argument copy() {
    Argument copy = new Argument();
    copy.reference = this.reference.copy();
    copy.type = this.type.copy();
    copy.value = this.value;
    return copy;
  }

  /**
   * Takes a cell value as it is and wraps any other object.
   */
  public void setValue(Object value) {
    this.value = AppState.resourceManager.toCellValue(value);
  }
}
