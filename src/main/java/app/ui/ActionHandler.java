/*
 * Callback interface with one method that receives a CellValue.
 */
package app.ui;

public abstract interface ActionHandler
{
  public abstract void accept(CellValue value);
}
