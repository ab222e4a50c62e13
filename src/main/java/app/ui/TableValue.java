package app.ui;

/**
 * The type that CellValue.asTable expects of a table held as a script value. Scripts reach
 * virtual tables as PageInfo values (see ResourceLoader.toCellValue), so nothing makes one yet.
 */
public class TableValue {
}
