package xdev2;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

import app.ui.*;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class PageInfo implements Invoker, PropertyKeys {

	/** the name of the table in db. */
	public String tableName;

	/** the id of the table. */
	public int tableId;

	/** the rows.<br>Type: Vector of row<br>Types: <row>::=Vector containing the cell values<br><cell value>::=Object or null*/
	public Vector rows;

	/** the columns<br>Type: Vector of column*/
	public Vector columns;

//	Private Data
	private Argument[] variables = new Argument[0];

	/** cache of the values of every column */
	private Hashtable valueCache = new Hashtable();

//	Construction
	public PageInfo(DataInput stream) throws IOException {
		tableId = stream.readInt();
		tableName = stream.readUTF();
		int cc = stream.readInt();

		columns = new Vector(cc);
		for (int i=0;i<cc;i++) {
			columns.addElement(new Attribute(stream));
		}

		int rc = stream.readInt();
		rows = new Vector(rc);
		for (int r=0;r<rc;r++) {
			Vector v = new Vector(cc);
			for (int c=0;c<cc;c++) {
				v.addElement(stream.readUTF());
			}
			rows.addElement(v);
		}
	}

	/**
	 * returns the name of a column
	 * @param itemId the id of the column
	 * @return the name of the column or the empty string if there is no column with this id in this page
	 */
	public String getColumnName(long itemId) {
		for (int i=0;i<columns.size();i++) {
			Attribute a = (Attribute)columns.elementAt(i);
			if (a.columnId == itemId) {
				return a.label;
			}
		}
		return "";
	}

	/**
	 * returns the value of a column at a specified row
	 * @param itemId the id of the column
	 * @param rowIndex the row index
	 * @return the value as string of the column at the specified row or the empty string if there is no column with this id in this page
	 */
	public String getValueById(long itemId, int rowIndex) {
		for (int i=0;i<columns.size();i++) {
			Attribute a = (Attribute)columns.elementAt(i);
			if (a.columnId == itemId) {
				return String.valueOf(getValue(rowIndex, i));
			}
		}
		return "";
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public Attribute getColumn(int index) {
		return (Attribute)columns.elementAt(index);
	}

	public Object getValue(int row, int col) {
		Object value = getRawValue(row, col);
		Attribute attr = getColumn(col);

		if (attr.required && (value==null || value.toString().length() == 0)) {
			return "";
		}

		DataType type = attr.getType();
		if (type.type == DataType.LONG) {
			try {
				value = Long.valueOf(value.toString());
			} catch (NumberFormatException x) {
				value = new Long(0);
			}
		} else if (type.type == DataType.DOUBLE) {
			try {
				value = Double.valueOf(value.toString());
			} catch (NumberFormatException x) {
				value = new Double(0);
			}
		} else if (type.type == DataType.STRING) {
			value = String.valueOf(value);
		} else if (type.type == 0) {
			if (type.elementType == 3) {
				CalendarValue v = new CalendarValue(parseDate(String.valueOf(value), attr, value));
				if (attr.datePattern != null && attr.datePattern.length() > 0) {
					v.pattern = attr.datePattern;
				} else {
					v.pattern = "yyyy-MM-dd HH:mm:ss";
				}
				value = v;
			} else if (type.elementType == 1) {
				Vector strVector = new Vector(attr.choices.size());
				for (int i=0;i<attr.choices.size();i++) {
					strVector.addElement(new CellValue(DataType.ofString(), String.valueOf(attr.choices.elementAt(i))));
				}
				value = new ListWrapper(strVector);
			}
		}

		return value;
	}

	/**
	 *
	 * @param r the row
	 * @param c the column
	 * @return the value at the specified position as stored, without any further conversion.
	 */
	private Object getRawValue(int r, int c) {
		return ((Vector)rows.elementAt(r)).elementAt(c);
	}

	public void setValue(Object obj, int row, int col) {
		((Vector)rows.elementAt(row)).setElementAt(obj,col);
	}

	/**
	 * appends a new row
	 */
	public Vector addRow() {
		return insertEmptyRow(getRowCount());
	}

	public Vector insertEmptyRow(int rowIndex) {
		int cc = getColumnCount();
		Vector newRow = new Vector(cc);
		for (int cIndex=0;cIndex<cc;cIndex++) {
			Attribute attr = (Attribute)columns.elementAt(cIndex);
			if (attr.typeCode == 7) {
				int freeNumber = 0;
				while (hasColumnValue(freeNumber, cIndex)) {
					freeNumber++;
				}
				newRow.addElement(""+freeNumber);
			} else {
				newRow.addElement(attr.getDefaultValue());
			}
		}
		rows.insertElementAt(newRow, rowIndex);
		return newRow;
	}

	private boolean hasColumnValue(long value, int column) {
		for (int r=0;r<getRowCount();r++) {
			try {
				if (Long.parseLong(getValue(r, column).toString()) == value) {
					return true;
				}
			} catch (Exception x) {
				// ignore
			}
		}
		return false;
	}

	public Argument findVariable(FunctionRecord fr) {
		for (int i=0;i<variables.length;i++) {
			if (variables[i].reference.equals(fr)) {
				return variables[i];
			}
		}
		return null;
	}

	public byte getKind() {
		return 0;
	}

	/**
	 * @param id
	 * @return The column with the specified column id, or null iff there is no column with this id in this page.
	 */
	public Attribute getColumnById(long id) {
		for (int i=0;i<getColumnCount();i++) {
			Attribute a = getColumn(i);
			if (a.columnId == id) {
				return a;
			}
		}
		return null;
	}

	/**
	 * @param columnId
	 * @return The index of the column with the specified id, or -1 if not found.
	 */
	public int indexOfColumnId(long columnId) {
		for (int i=0;i<getColumnCount();i++) {
			if (getColumn(i).columnId == columnId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the column index of the specified column, or returns -1 if the column was not found.
	 * @param name the name of the column to search.
	 * @return the column index of the specified column, or returns -1 if the column was not found.
	 */
	public int indexOfColumn(String name) {
		for (int i=0;i<getColumnCount();i++) {
			if (getColumn(i).label.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

//	Invoker Interface
	public CellValue invoke(FunctionID f, CellValue args[]) throws CXException {
		CellValue result = CellValue.NULL;
		switch (f.nr) {
		case 0:
			//[in] int row, int column, [out] cell;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			int row = (int)args[0].asLong();
			int col = (int)args[1].asLong();
			AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
			AppState.resourceManager.checkRange(col, 0, getColumnCount()-1);
			result = AppState.resourceManager.toCellValue(getValue(row, col));
			break;
		case 1:
			//[in] int row, string column, [out] cell;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			row = (int)args[0].asLong();
			AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
			col = indexOfColumn(args[1].asString());
			if (col >= 0) {
				result = AppState.resourceManager.toCellValue(getValue(row, col));
			}
			break;
		case 2:
			//[in] int row, int column, cell, [out] void;
			if (args.length != 3) {
				throw new CXException(new CXError(10));
			}
			row = (int)args[0].asLong();
			col = (int)args[1].asLong();
			AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
			AppState.resourceManager.checkRange(col, 0, getColumnCount()-1);
			setValue(formatValue(col, args[2].getValue()), row, col);
			break;
		case 3:
			//[in] int row, string column, cell, [out] void;
			if (args.length != 3) {
				throw new CXException(new CXError(10));
			}
			row = (int)args[0].asLong();
			col = indexOfColumn(args[1].asString());
			if (col >= 0) {
				AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
				AppState.resourceManager.checkRange(col, 0, getColumnCount()-1);
				setValue(formatValue(col, args[2].getValue()), row, col);
			}
			break;
		case 4:
			//[in] int row, [out] string{};
			if (args.length != 1) {
				throw new CXException(new CXError(10));
			}
			row = (int)args[0].asLong();
			AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
			result = getRowAsValue(row);
			break;
		case 5:
			//[in] int column, [out] string{};
			if (args.length != 1) {
				throw new CXException(new CXError(10));
			}
			col = (int)args[0].asLong();
			AppState.resourceManager.checkRange(col, 0, getColumnCount()-1);
			Vector strVector = new Vector();
			for (int i=0;i<rows.size();i++) {
				strVector.addElement(new CellValue(DataType.ofString(), ((Vector)rows.elementAt(i)).elementAt(col).toString()));
			}
			result = new CellValue(DataType.ofVariant((byte) 1),new ListWrapper(strVector));
			break;
		case 6:
			//[out] int;
			result = new CellValue(DataType.ofLong(), new Long(getRowCount()));
			break;
		case 7:
			//[out] int;
			result = new CellValue(DataType.ofLong(), new Long(getColumnCount()));
			break;
		case 8:
			//[out] void;
			addRow();
			break;
		case 9:
			//[in] string{}, bool writeToDb, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			ListWrapper values = args[0].asArray();
			boolean doDbInsert = args[1].asBoolean();
			int n = Math.min(values.items.size(), getColumnCount());
			Hashtable itemMap = new Hashtable();
			for (int c=0;c<n;c++) {
				Object value = values.items.elementAt(c);
				formatValue(c, value);
				itemMap.put(getColumn(c).label, value);
			}
			insertIntoDatabase(itemMap, doDbInsert);
			break;
		case 10:
			//[in] map{} itemname, bool writeToDb, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			MapValue map = args[0].asMap();
			doDbInsert = args[1].asBoolean();
			insertIntoDatabase(map.entries, doDbInsert);
			break;
		case 11:
			//[in] component, bool writeToDb, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			ComponentModel cm = args[0].asObject();
			doDbInsert = args[1].asBoolean();
			itemMap = new Hashtable();
			AppState.pageLoader.collectValues(itemMap, cm.getId(ID), this);
			insertIntoDatabase(itemMap, doDbInsert);
			break;
		case 12:
			//[in] int, bool reallyDelete, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			row = (int)args[0].asLong();
			boolean doDbDelete = args[1].asBoolean();
			AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
			Vector rowIndexes = new Vector(1);
			rowIndexes.addElement(new Integer(row));
			deleteRows(rowIndexes, doDbDelete, null, null);
			break;
		case 13:
			//[out] void;
			rows.removeAllElements();
			break;
		case 14:
			//[in] int row, map target, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			row = (int)args[0].asLong();
			AppState.resourceManager.checkRange(row, 0, getRowCount()-1);
			Hashtable rowMap = args[1].asMap().entries;
			n = getColumnCount();
			for (int c=0;c<n;c++) {
				rowMap.put(getColumn(c).label, getValue(row, c));
			}
			break;
		case 15:
			//[in] int, bool reverse, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			col = (int)args[0].asLong();
			boolean reverse = args[1].asBoolean();
			AppState.resourceManager.checkRange(col, 0, getColumnCount()-1);
			sortRows(col, reverse);
			break;
		case 16:
			//[in] string, bool reverse, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			col = indexOfColumn(args[0].asString());
			reverse = args[1].asBoolean();
			AppState.resourceManager.checkRange(col, 0, getColumnCount()-1);
			sortRows(col, reverse);
			break;
		case 17:
			//[in] string{}, keyname, keyvalue, bool writeToDb, [out] void;
			if (args.length != 4) {
				throw new CXException(new CXError(10));
			}
			values = args[0].asArray();
			String key = args[1].asString();
			String keyValue = args[2].asString();
			doDbInsert = args[3].asBoolean();
			itemMap = new Hashtable();
			n = Math.min(values.items.size(), getColumnCount());
			for (int c=0;c<n;c++) {
				itemMap.put(getColumn(c).label, formatValue(c, values.items.elementAt(c)));
			}
			updateRows(itemMap, key, keyValue, doDbInsert);
			break;
		case 18:
			//[in] value, keyname, keyvalue, bool writeToDb, [out] void;
			if (args.length != 4) {
				throw new CXException(new CXError(10));
			}
			map = args[0].asMap();
			key = args[1].asString();
			keyValue = args[2].asString();
			doDbInsert = args[3].asBoolean();

			updateRows(map.entries, key, keyValue, doDbInsert);
			break;
		case 19:
			//[in] component, keyname, keyvalue, bool writeToDb, [out] void;
			if (args.length != 4) {
				throw new CXException(new CXError(10));
			}
			cm = args[0].asObject();
			if (cm == null) {
				throw new CXException(new CXError(0));
			}
			key = args[1].asString();
			keyValue = args[2].asString();
			doDbInsert = args[3].asBoolean();

			itemMap = new Hashtable();
			AppState.pageLoader.collectValues(itemMap, cm.getId(ID), this);
			updateRows(itemMap, key, keyValue, doDbInsert);
			break;
		case 20:
			//[out] string{};
			Vector captions = new Vector();
			for (int i=0;i<getColumnCount();i++) {
				captions.addElement(getColumn(i).label);
			}
			result = new CellValue(DataType.ofVariant((byte) 1), new ListWrapper(captions));
			break;
		case 21:
			//[in] cm, row, [out] void;
			if (args.length != 2) {
				throw new CXException(new CXError(10));
			}
			cm = args[0].asObject();
			if (cm == null) {
				throw new CXException(new CXError(0));
			}
			row = (int)args[1].asLong();
			if (row < 0 || row >= rows.size()) {
				throw new CXException(new CXError(13));
			}

			AppState.pageLoader.applyValues(row, cm.getId(ID), this);
			break;
		case 22:
			//[in] columnName, value, bool reallyDelete, [out] void,
			if (args.length != 3) {
				throw new CXException(new CXError(10));
			}
			key = args[0].asString();
			keyValue = args[1].asString();
			doDbDelete = args[2].asBoolean();
			col = indexOfColumn(key);
			if (col >= 0) {
				rowIndexes = new Vector();
				for (row=0;row<getRowCount();row++) {
					String val = String.valueOf(getValue(row, col));
					if (val.equals(keyValue)) {
						rowIndexes.addElement(new Integer(row));
					}
				}

				deleteRows(rowIndexes, doDbDelete, key, keyValue);
			}
			break;
		case 23:
			//[out] void;
			try {
				JFileChooser fc = AppState.getFileChooser();
				if (fc.showSaveDialog(AppState.applet) == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					DataOutputStream os = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)));

					os.writeUTF("%CX VIRTUAL TABLE%");
					os.writeInt(tableId);
					os.writeUTF(tableName);

					int rc = getRowCount();
					int cc = getColumnCount();
					os.writeInt(rc);
					os.writeInt(cc);

					for (int r=0;r<rc;r++) {
						for (int c=0;c<cc;c++) {
							os.writeUTF(String.valueOf(getValue(r, c)));
						}
					}
					os.close();
				}
			} catch (Exception x) {
				throw new CXException(new CXError(28, x.getMessage()));
			}
			break;
		case 24:
			//[in] void;
			try {
				JFileChooser fc = AppState.getFileChooser();
				if (fc.showOpenDialog(AppState.applet) == JFileChooser.APPROVE_OPTION) {
					File infile = fc.getSelectedFile();
					String err = null;
					DataInputStream is = new DataInputStream(new GZIPInputStream(new FileInputStream(infile)));
					String magic = is.readUTF();
					if (magic.equals("%CX VIRTUAL TABLE%")) {
						// table id and table name are not used
						is.readInt();
						is.readUTF();
						int rc = is.readInt();
						int cc = is.readInt();
						if (rc == getRowCount() && cc ==getColumnCount()) {
							rows = new Vector();

							rows = new Vector(rc);
							for (int r=0;r<rc;r++) {
								Vector v = new Vector(cc);
								for (int c=0;c<cc;c++) {
									v.addElement(is.readUTF());
								}
								rows.addElement(v);
							}
						} else {
							err = "wrong VT";
						}
					} else {
						err = "not a VT";
					}
					is.close();
					if (err != null) {
						throw new CXException(new CXError(28, err));
					}
				}
			} catch (Exception x) {
				throw new CXException(new CXError(28, x.getMessage()));
			}
			break;
		case 25:
			//[out] string{}{};
			Vector allRows = new Vector();
			for (int r=0;r<rows.size();r++) {
				allRows.addElement(getRowAsValue(r));
			}
			result = new CellValue(DataType.ofVariant((byte) 1),new ListWrapper(allRows));
			break;
		}
		return result;
	}

	private CellValue getRowAsValue(int r) {
		Vector strVector = new Vector();
		Vector row = (Vector)rows.elementAt(r);
		for (int i=0;i<row.size();i++) {
			strVector.addElement(new CellValue(DataType.ofString(), row.elementAt(i).toString()));
		}
		return new CellValue(DataType.ofVariant((byte) 1),new ListWrapper(strVector));
	}

	private void sortRows(int col, boolean reverse) {
		int rc = getRowCount();
		// bubble sort over whole rows
		for (int i=0;i<rc-1;i++) {
			for (int j=0;j<rc-1-i;j++) {
				String v1 = String.valueOf(getRawValue(reverse ? j+1: j, col));
				String v2 = String.valueOf(getRawValue(reverse ? j: j+1, col));
				if (v2.compareTo(v1) < 0) {
					Object tmp = rows.elementAt(j);
					rows.setElementAt(rows.elementAt(j+1),j);
					rows.setElementAt(tmp, j+1);
				}
			}
		}
	}

	/**
	 * Appends a new row and optionally inserts it into the database.
	 * @param itemMap the new values.
	 * @param doDbInsert whether the row should be added to the database.
	 * @throws CXException
	 */
	public void insertIntoDatabase(Hashtable itemMap, boolean doDbInsert) throws CXException {
		Vector newRow = addRow();
		int n = getColumnCount();
		StringBuffer colpart = new StringBuffer("(");
		StringBuffer valuepart = new StringBuffer("(");
		StringBuffer updatePart = new StringBuffer();

		for (int c=0;c<n;c++) {
			// not case sensitive
			String key = findKeyIgnoreCase(getColumn(c).label, itemMap);
			if (key != null) {
				Attribute a = getColumn(c);
				Object cv = itemMap.get(key);
				if (cv == null || (cv instanceof CellValue && ((CellValue)cv).getRaw() == null)) {
					if (a.typeCode == 7) {
						long freeNumber = 1;
						while (hasColumnValue(freeNumber, c)) {
							freeNumber++;
						}
						cv = new Long(freeNumber);
					} else {
						cv = a.getDefaultValue();
					}
				}
				String valStr;
				try {
					valStr = formatValue(c, cv);
				} catch (CXException x) {
					// no half-filled row stays behind
					rows.removeElementAt(getRowCount()-1);
					throw x;
				}
				newRow.setElementAt(valStr, c);
				if (a.typeCode != 7) {
					colpart.append(AppState.comInterface.getQueryPart_Col(a.label, a.typeCode, false));
					colpart.append(',');
					valuepart.append(AppState.comInterface.getQueryPart_Data(AppState.comInterface.getLiteral(valStr, a.typeCode, true,false),
								a.typeCode, false));
					valuepart.append(',');
				}
			}
		}

		if (doDbInsert && colpart.length() > 1) {
			colpart.setCharAt(colpart.length()-1, ')');
			valuepart.setCharAt(valuepart.length()-1, ')');
			StringBuffer q = new StringBuffer("insert into ");
			q.append(tableName);
			q.append(colpart);
			q.append(" values ");
			q.append(valuepart);
			q.append(';');
			AppState.resourceManager.executeQuery(q.toString());
		}
	}

	/**
	 *
	 * @param rowsToDelete vector of indexes(Integer)
	 * @param doDbDelete
	 * @throws CXException
	 */
	public void deleteRows(Vector rowsToDelete, boolean doDbDelete, String columnName, String keyValue) throws CXException {
		StringBuffer deleteQuery = new StringBuffer("delete from ");
		deleteQuery.append(tableName);
		deleteQuery.append(" where ");

		boolean byName = columnName != null && keyValue != null;
		StringBuffer wherePart = new StringBuffer();
		if (byName) {
			wherePart.append(columnName);
			wherePart.append(" = ");
			wherePart.append(AppState.comInterface.getLiteral(keyValue, getColumn(indexOfColumn(columnName)).typeCode,true, false));
		}

		for (int i=rowsToDelete.size()-1;i>=0;i--) {
			int idx = ((Integer)rowsToDelete.elementAt(i)).intValue();
			if (!byName) {
				Vector v = (Vector)rows.elementAt(idx);
				for (int j=0;j<v.size();j++) {
					Attribute a = getColumn(j);
					wherePart.append(a.label);
					wherePart.append(" = ");
					wherePart.append(AppState.comInterface.getLiteral(String.valueOf(v.elementAt(j)), a.typeCode, true, false));
					if (j < v.size()-1) {
						wherePart.append(" and ");
					}
				}
			}
			rows.removeElementAt(idx);
		}

		if (doDbDelete && wherePart.length() > 0) {
			deleteQuery.append(wherePart);
			deleteQuery.append(';');
			AppState.resourceManager.executeQuery(deleteQuery.toString());
		}
	}

	public void updateRows(Hashtable itemMap, String valueNameKey, String keyValue, boolean doDbUpdate) throws CXException {
		// local
		int keyIndex = indexOfColumn(valueNameKey);
		AppState.resourceManager.checkRange(keyIndex, 0, getColumnCount()-1);

		int rc = getRowCount();
		int cc = getColumnCount();

		for (int r=0;r<rc;r++) {
			if (String.valueOf(getRawValue(r, keyIndex)).equals(keyValue)) {
				for (int c=0;c<cc;c++) {
					String key = findKeyIgnoreCase(getColumn(c).label, itemMap);
					if (key != null) {
						setValue(formatValue(c, itemMap.get(key)), r, c);
					}
				}
			}
		}

		if (doDbUpdate) {
			StringBuffer q = new StringBuffer("update ");
			q.append(tableName);
			q.append(" set ");
			boolean contains = false;
			for (int c=0;c<cc;c++) {
				Attribute a = getColumn(c);
				String nameKey = findKeyIgnoreCase(a.label, itemMap);
				if (nameKey != null) {
					contains = true;
					String value = itemMap.get(nameKey).toString();
					q.append(a.label);
					q.append("=");
					q.append(AppState.comInterface.getQueryPart_Data(AppState.comInterface.getLiteral(value, a.typeCode, true, false), a.typeCode, false));
					q.append(", ");
				}
			}
			if (contains) {
				// remove last comma
				q.setCharAt(q.length()-2, ' ');
				q.setLength(q.length()-1);
				q.append("where ");
				q.append(valueNameKey);
				q.append("=");
				q.append(AppState.comInterface.getLiteral(keyValue, getColumn(keyIndex).typeCode,true, false));
				q.append(';');
				AppState.resourceManager.executeQuery(q.toString());
			}
		}
	}

	private String findKeyIgnoreCase(String str, Hashtable itemMap) {
		for (Enumeration en = itemMap.keys();en.hasMoreElements();) {
			String key = en.nextElement().toString();
			if (key.equalsIgnoreCase(str)) {
				return key;
			}
		}
		return null;
	}

	public String formatValue(int col, Object obj) throws CXException {
		String value = "";
		String str = String.valueOf(obj);
		Attribute a = getColumn(col);

		if (a.required && (str==null || str.length() == 0)) {
			return "";
		}

		switch(a.typeCode) {
		case 7:
			// fall through
		case 1:
			try {
				long v = new Long(str).longValue();
				v = Math.max(a.minValue, Math.min(a.maxValue, v));
				value = ""+v;
			} catch(NumberFormatException x) {
				throw new CXException(new CXError(27));
			}
			break;
		case 2:
			try {
				double d = new Double(str).doubleValue();
				d = Math.max((float)a.minValue, Math.min(a.maxValue, d));
				value = ""+d;
			} catch(NumberFormatException x) {
				throw new CXException(new CXError(27));
			}
			break;
		case 3:
			Date date = parseDate(str, a, obj);
			if (date != null) {
				value = new SimpleDateFormat((a.datePattern==null||a.datePattern.length()==0)?"yyyy-MM-dd HH:mm:ss":a.datePattern).format(date);
			} else {
				throw new CXException(new CXError(27));
			}
			break;
		case 0:
			// fall through
		case 4:
			if (a.maxLength >= 0 && str.length() > a.maxLength) {
				value = str.substring(0, (int)a.maxLength);
			} else {
				value = str;
			}
			break;
		case 5:
			if (a.choices.contains(str)) {
				value = str;
			} else {
				value = "";
			}
			break;
		case 6:
			boolean allOk = true;
			StringTokenizer stok = new StringTokenizer(str,",");
			while (stok.hasMoreTokens() && allOk) {
				String t = stok.nextToken();
				if (!a.choices.contains(t)) {
					allOk = false;
				}
			}
			if (allOk) {
				value = str;
			} else {
				value = "";
			}
			break;
		}
		return value;
	}

	private Date parseDate(String str, Attribute a, Object orgValue) {
		if (orgValue instanceof Date) {
			return (Date)orgValue;
		}
		if (orgValue instanceof CalendarValue) {
			return ((CalendarValue)orgValue).calendar.getTime();
		}

		try {
			return new SimpleDateFormat(a.datePattern==null?"yyyy-MM-dd HH:mm:ss":a.datePattern).parse(str);
		} catch (ParseException x) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			} catch (ParseException x2) {
				try {
					return DateFormat.getDateTimeInstance().parse(str);
				} catch (ParseException x3) {
					return null;
				}
			}
		}
	}

	/**
	 * Joins the values of the row that correspond to the indexes within the sourceIndexes list.
	 * @param rowIndex the row index
	 * @param sourceIndexes a Vector of Integer values of column indexes from which the data should be taken.
	 * @param asSQL true if the values should be converted into SQL syntax.
	 * @return the joined values
	 */
	public StringBuffer joinRowValues(int rowIndex, Vector sourceIndexes, boolean asSQL) {
		Vector row = (Vector)rows.elementAt(rowIndex);
		StringBuffer val = new StringBuffer();
		for (int i=0;i<row.size();i++) {
			if (sourceIndexes.contains(new Integer(i))) {
				Object dis = getValue(rowIndex, i);
				String freeNumber = dis!=null?dis.toString():null;
				if (asSQL) {
					Attribute a = getColumn(i);
					val.append(AppState.comInterface.getQueryPart_Data(AppState.comInterface.getLiteral(
						freeNumber, a.typeCode, true, false), a.typeCode, false));
				} else {
					val.append(freeNumber);
				}
				val.append(",");
			}
		}
		if (val.length() > 0) {
			val.setLength(val.length()-1);
		}
		return val;
	}

	/**
	 * creates an empty cache entry for every column.<br>
	 */
	public void initValueCache() {
		for (int i=0;i<getColumnCount();i++) {
			valueCache.put(new Long(getColumn(i).columnId), new Vector());
		}
	}

	/**
	 * appends the values of the specified row to the cache of every cached column.<br>
	 * @param rowIndex the row index
	 */
	public void appendToValueCache(int rowIndex) {
		for (Enumeration en=valueCache.keys();en.hasMoreElements();) {
			Long cid = (Long)en.nextElement();
			((Vector)valueCache.get(cid)).addElement(getValueById(cid.longValue(), rowIndex));
		}
	}

	/**
	 * clears the value cache.
	 */
	public void clearValueCache() {
		valueCache.clear();
	}

	/**
	 * returns a Vector full of the strings of all values of a column.
	 * @param cid the id of the column
	 * @return the Vector with values or an empty vector if the column id was not found in this page
	 */
	public Vector getCachedColumnValues(long cid){
		Long col=new Long(cid);
		if(valueCache.containsKey(col)){
			return (Vector)valueCache.get(col);
		}
		//not in cache, we have to go through the whole collection
		Vector result=new Vector();
		int colIndex=indexOfColumnId(cid);
		if(colIndex>=0){
			for(int i=0;i<getRowCount();i++){
				result.addElement(((Vector)rows.elementAt(i)).elementAt(colIndex).toString());
			}
		}
		return result;
	}

}
