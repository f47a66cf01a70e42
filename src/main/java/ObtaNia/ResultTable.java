package ObtaNia;

import java.util.Vector;

/**
 * Table of rows described by column metadata (name, offset, length, type, decimals and tag).
 * <p>
 * Rows are kept as RowRecord objects or, in byte mode, as raw byte rows.
 * <i>appendRow</i> and <i>loadRowData</i> parse binary rows using the column metadata,
 * <i>formatRow</i> composes a binary row again from a stored RowRecord.
 * The table can also be written to XML and read back from an XmlNavigator.
 */
public class ResultTable extends TableBase {

	/**
	 * Zero means formatRow adds no trailing spaces; rows are padded with spaces up to this length
	 * but never cut to it.
	 */
	private int lineLength;
	private String tableName = "";
	/**
	 * Holds RowRecord objects, while binaryRows holds ByteRow objects. Each call picks one list by
	 * the current byteMode, so switching byteMode on a filled table hides the other list's rows.
	 */
	private Vector rows = new Vector();
	private Vector binaryRows = new Vector();
	private String nodeName = "";
	private TextFormat format = TextFormat.DEFAULT;

	// The binary result table is broken down into arrays of attributes
	private ColumnVector columnNames = new ColumnVector();
	/**
	 * All six column vectors grow together in defineColumn, so index i names the same column in
	 * each; appending to only one would misalign every later lookup.
	 */
	private ColumnVector columnOffsets = new ColumnVector();
	private ColumnVector columnLengths = new ColumnVector();
	private ColumnVector columnTypes = new ColumnVector();
	private ColumnVector columnDecimals = new ColumnVector();
	private ColumnVector columnTags = new ColumnVector();

	private IdocSegment tempBuffer = new IdocSegment();
	private IdocSegment stringBuffer = new IdocSegment();
	private IdocSegment textBuffer = new IdocSegment();

	/**
	 * Precision and wideChars are copied into each new RowRecord by addRow and are also read
	 * directly by formatRow, so changing them alters how existing rows are formatted.
	 */
	private int precision;
	private boolean wideChars;
	/**
	 * reset() leaves this flag unchanged.
	 */
	private boolean byteMode; // Set to true to store rows as byte arrays, not as RowRecord

	/**
	 * Get the internal type code for an internal attribute definition in an Xcore table
	 * @param t Type character
	 * @return Type code, or -1 for an unknown type character
	 */
	public static int typeCode(char t)
	{
		// Both 'v' and 'u' map to 17. An unknown character gives -1, which defineColumn stores
		// unchecked and formatRow then treats like any unlisted type.
		switch (t)
		{
			case 's':
				return 9;
			case 'I':
				return 8;
			case 'F':
				return 7;
			case 'P':
				return 2;
			case 'y':
				return 30;
			case 'g':
				return 29;
			case 'N':
				return 6;
			case 'b':
				return 10;
			case 'v':
				return 17;
			case 'u':
				return 17;
			case 'C':
				return 0;
			case 'X':
				return 4;
			case 'T':
				return 3;
			case 'D':
				return 1;
			case 'h':
				return 5;
			default:
				return -1;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The class contstructor initializes the table to a known state
	 */
	public ResultTable() {
		reset();
	}

	/** {@inheritDoc} */
	public int reset() {

		// Reset all the attributes to their initial state
		lineLength = 0;
		rows.clear();
		columnNames.clear();
		columnOffsets.clear();
		columnLengths.clear();
		columnTypes.clear();
		columnDecimals.clear();
		columnTags.clear();
		precision = 0;
		wideChars = false;
		binaryRows.clear();
		tableName = "";
		nodeName = "";
		format = null;

		return 0;
	}

	/**
	 * Set the ByteMode attribute
	 * <p>
	 * ResultTable is generally used to store arrays of column information. However, when in bytemode, the class
	 * acts as an array of byte[] records, with no ColumnVector metadata.
	 *
	 * @param byteMode The bytemode flag
	 * @return Command status code (0=Success)
	 */
	public int setByteMode(boolean byteMode) {
		this.byteMode = byteMode;
		return 0;
	}

	/**
	 * Set the maximum length of a line
	 *
	 * @param length The length of the line
	 * @return Command status code (0=Success)
	 * @throws EncodeException
	 */
	public int setLineLength(int length) throws EncodeException {

		if (length < 0)
			throw new EncodeException(-1, "Invalid table line length.");

		this.lineLength = length;

		return 0;
	}

	/**
	 * Set the name of the table
	 *
	 * @param name Name of the table
	 * @return Command status code (0=Success)
	 * @throws EncodeException
	 */
	public int setTableName(String name) throws EncodeException {
		tableName = name;

		return 0;
	}

	/**
	 * Get the maximum length of each row in the table
	 *
	 * @return The maximum length of each row in the table
	 */
	public int getLineLength() {
		return lineLength;
	}

	/**
	 * Get the name of the table
	 *
	 * @return The name of the table
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Get the name of the node for this table
	 *
	 * @return The name of the table's node
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Set the name of the node for this table
	 *
	 * @param name The name of the table's node
	 * @return Command status code (0=Success)
	 */
	public int setNodeName(String name) {
		nodeName = name;
		return 0;
	}

	/**
	 * Define a column without decimals and without a tag
	 *
	 * @param name The name of column
	 * @param offset The position of the column in each row (starting at 0)
	 * @param length The length of the cell
	 * @param type The type character of the column
	 * @throws EncodeException
	 *
	 */
	public int addColumn(String name, int offset, int length, char type) throws EncodeException {
		return addColumnWithType(name, offset, length, 0, type, "");
	}

	/**
	 * Define a column.
	 * @param colName the Column name
	 * @param offset the offset of the column
	 * @param length the length of the column
	 * @param decimals The number of decimal places in the field
	 * @param type the type character of the column
	 * @param tag the tag of the column
	 * @throws EncodeException
	 *
	 */
	public int addColumnWithType(String colName, int offset, int length, int decimals, char type, String tag)
	throws EncodeException
	{
		return defineColumn(colName, offset, length, decimals, typeCode(type), tag);
	}

	/**
	 * Define a column.
	 * @param colName the Column name
	 * @param offset the offset of the column
	 * @param length the length of the column
	 * @param decimals The number of decimal places in the field
	 * @param type the type code for this column.
	 * @param tag the group tag of this column
	 * @throws EncodeException
	 *
	 */
	public int defineColumn(String colName, int offset, int length, int decimals, int type, String tag)
	throws EncodeException
	{
		int nResult = 0;

		// Offsets and lengths are not checked for range or overlap; formatRow only pads forward,
		// so a column starting before the end of the previous one is appended where the row
		// currently ends.
		columnNames.addString(colName);
		columnOffsets.addInt(offset);
		columnLengths.addInt(length);
		columnTypes.addInt(type);
		columnDecimals.addInt(decimals);
		columnTags.addString(tag);

		return nResult;
	}

	/**
	 * Lookup column name of a column at a given index.
	 * @param idx the index of the column
	 * @return Column name
	 */
	public String getColumnName(int idx) {
		return columnNames.getString(idx);
	}

	/**
	 * Lookup the row position of a column at a given index.
	 * @param idx the index of the column
	 * @return The starting position of the column in a row
	 */
	public int getColumnOffset(int idx) {
		return columnOffsets.getInt(idx);
	}

	/**
	 * Lookup the length of the column at a given index.
	 * @param idx the index of the column
	 * @return The length of the Column
	 */
	public int getColumnLength(int idx) {
		return columnLengths.getInt(idx);
	}

	/**
	 * Lookup the Xcore type of the column at a given index.
	 * @param idx the index of the column
	 * @return The type of data stored in the column at the given index
	 */
	public int getColumnType(int idx) {
		return columnTypes.getInt(idx);
	}

	/** 
	 * Lookup the decimal places within a given column.
	 * @param idx the index of the column
	 * @return the number of decimal places in the column at the given index
	 */
	public int getColumnDecimals(int idx) {
		return columnDecimals.getInt(idx);
	}

	/**
	 * Lookup column tag attribute of the column at a given index.
	 * @param idx the index of column
	 * @return The column's tag attribute
	 */
	public String getColumnTag(int idx) {
		return columnTags.getString(idx);
	}

	/**
	 * Lookup the group level of the column at a given index, taken from its tag.
	 * @param idx the index of column
	 * @return The group level of the specified column
	 */
	public int getColumnGroupLevel(int idx) {
		return columnTags.getStringAsInt(idx);
	}

	/**
	 * The number of columns in the ResultTable
	 * @return The number of columns in the ResultTable
	 */
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * Add an empty row to the table. An empty row can be filled in using loadRowData.
	 * 
	 * @return Result code (0 Success)
	 * @throws EncodeException
	 */
	public int addRow() throws EncodeException {
		// Byte-mode rows start empty and ignore the column definitions.
		if (byteMode) {
			binaryRows.add(new ByteRow());
			return 0;
		}
		int nResult = 0;

		// Append a new RowRecord object to the ResultTable
		RowRecord row = new RowRecord();
		// The row takes a copy of the column list as it is now; columns defined after this call
		// are not part of this row.
		row.setWideChars(wideChars);
		row.setPrecision(precision);
		// copy column data to row ...
		for (int i = 0; i < getColumnCount(); i++) {
			row.addColumn(getColumnName(i), getColumnLength(i),
					getColumnType(i), getColumnDecimals(i),
					getColumnOffset(i));
		}

		// Add the row to the ResultTable
		rows.addElement(row);

		return nResult;

	} // public int addRow() throws EncodeException 

	/**
	 * Append a row of data to the ResultTable
	 * @param byteRow
	 * @param codec
	 * @param initValues
	 * @param shiftValues
	 * @return Success code (0=Success)
	 * @throws EncodeException
	 */
	public int appendRow(byte[] byteRow, RowCodec codec, boolean initValues, boolean shiftValues)
	throws EncodeException
	{
		// The new row is always the last one, so its index is getRowCount()-1.
		addRow();
		return loadRowData(getRowCount()-1, byteRow, codec, initValues, shiftValues);

	} // public int appendRow(byte[] byteRow, RowCodec codec, boolean initValues, boolean shiftValues) throws EncodeException

	/**
	 * Accessor for RowCount attribute
	 *
	 * @return The number of rows in this ResultTable -- note that rows may be added
	 *       either via AppendRow, AddRow, or SetRowCount
	 */
	int getRowCount () {
		if (byteMode)
			return binaryRows.size();
		else
			return rows.size();
	} // int getRowCount()

	/**
	 * Set the RowCount attribute
	 *
	 * <p>If the RowCount attribute is reduced, the table will be truncated
	 * to the specified number of rows.</p>
	 *
	 * <p>If the RowCount is increased, the table will be expanded using
	 * calls to addRow.</p>
	 *
	 * @param count Row count
	 * @return Success code (0=Success)
	 */
	int setRowCount(int count) {

		int nResult = 0;
		if (byteMode == false) {
			// Shrinking drops rows from the end through Vector.setSize. Growing goes through
			// addRow, so new rows get the current columns, precision and wide-char setting. A
			// negative count makes setSize throw.
			if (count <= rows.size())
				rows.setSize(count);
			while (rows.size() < count)
				addRow();
		} else {
			if (count <= binaryRows.size())
				binaryRows.setSize(count);
			while (binaryRows.size() < count)
				addRow();
		}
		return nResult;

	}

	/**
	 * Set the value of Precision
	 *
	 * Precision is passed to new rows and used when formatting integer columns
	 *
	 * @param precision Precision
	 */
	int setPrecision(int precision) {
		this.precision = precision;
		return 0;
	}

	/**
	 * Set the WideChars attribute
	 *
	 * @param flag Wide-Char flag
	 */
	int setWideChars(boolean flag) {
		wideChars = flag;
		return 0;
	}

	/**
	 * Throw an exception if the specified row is invalid
	 *
	 * @param row Row Index
	 */
	int checkRowIndex(int row) {
		if (row >= 0 && row < getRowCount())
			return 0;

		throw new EncodeException(432, "Invalid Row Index.");
	} // public int checkRowIndex(int row)

	public int loadRow(int row, byte[] byteRow, RowCodec codec)
	throws EncodeException
	{
		return loadRowData(row, byteRow, codec, true, false);
	}

	/**
	 * Extract the specified row of data from the ResultTable
	 *
	 * @param row The row index
	 * @param byteRow The row of binary data
	 * @param codec Codec passed to each column value
	 * @param initValues Use the <i>codec</i> parameter to extract values
	 * @param shiftValues Treat the row as two-byte characters (offsets and lengths are doubled)
	 * @return Success code (0=Success)
	 * @throws EncodeException
	 */
	public int loadRowData(int row, byte[] byteRow, RowCodec codec, boolean initValues, boolean shiftValues)
	throws EncodeException
	{
        // In byte mode the bytes replace the stored row whole; codec, initValues and shiftValues
        // are ignored, and only the upper index bound is checked.
        if (byteMode)
            return setBinaryRow(row, byteRow);
		int nResult = 0;

		ByteStream myRow = new ByteStream();
		checkRowIndex(row);
		myRow.setBytes(byteRow);

		// Extract data for each column in the row
		// lookup the RowRecord object
		RowRecord aRow = (RowRecord)rows.elementAt(row);
		// Empty input clears the row's values but keeps its columns; non-empty input rebuilds the
		// columns from the table's definitions.
		if (myRow.length() == 0) {
			aRow.clearValues();
		} else {
			aRow.clearColumns();
			if (getColumnCount() == 0)
				throw new EncodeException(508, "Internal error: Missing column information.");

			for (int i = 0; i < getColumnCount(); i++) {
				ByteStream columnData = new ByteStream();
				int offset = getColumnOffset(i);
				// A row shorter than a column gives a partial or empty value instead of an error:
				// a 10-byte row with offset 8 and length 5 yields 2 bytes.
				int length = getColumnLength(i);
				
				// For two-byte text, offset 4 and length 3 become bytes 8 to 13 of the input.
				if (shiftValues) {
					offset = offset * 2;
					length = length * 2;
				}

				// extract binary column data
				if (myRow.length() >= offset + length)
					columnData.append(myRow.getBytesFrom(offset), length);
				else if (myRow.length() > offset)
					columnData.append(myRow.getBytesFrom(offset), myRow.length() - offset);
				else
					columnData.clear();

				// The shifted slice is decoded from two-byte text before storing, while
				// addColumnValue still receives the unshifted offset and length.
				if (shiftValues) {
					columnData.setBytes(ByteUtils.toBytes(NumberFormatter.decodeText(columnData.getBytes(),0,columnData.length(),true)));
				}
				
				// dump column data to RowRecord object
				aRow.addColumnValue(getColumnName(i), getColumnLength(i), 
						getColumnType(i), getColumnDecimals(i), 
						getColumnOffset(i), columnData.getBytes(), 
						codec, initValues);

			} // for
		} // else

		return nResult;
	}

    /**
     * Compose a binary row of data based on the column and row metadata
     *
     * @param idx The row index
     * @param codec Row codec
     * @return The binary row of data
     * @throws EncodeException
     */
	public byte[] formatRow(int idx, RowCodec codec)
	throws EncodeException
	{
		// Byte mode returns the stored bytes as they are, with no column formatting or line
		// padding.
		if (byteMode) 
			return getBinaryRow(idx);
		ByteRow byteRow = new ByteRow();
		byte[] columnData;

		checkRowIndex(idx);

		// Retrieve the row
		RowRecord aRow = (RowRecord)rows.elementAt(idx);
		if (aRow == null)
			throw new EncodeException(508, "Error indexing row in GetRowData.");

		ByteStream cellData = new ByteStream();

		// Append a binary string representation of each ColumnValue object
		for (int i = 0; i < getColumnCount(); i++) {
			// get the ColumnValue object
			ColumnValue acolumn = aRow.getColumns().elementAt(i);
			if (acolumn == null)
				throw new EncodeException(508, "Error building row from column data.");

			// Pad the output row up to the offset of the column
			cellData.setBytes(acolumn.data);
			// Gaps before a column's offset are filled with zero bytes. The offset comes from the
			// row's own copy of the column, and nothing is removed if the row already reaches past
			// it.
			while (byteRow.size() < acolumn.getOffset())
				byteRow.append(0);

			// convert each ColumnValue object to the required form (based on
			// its type), append the converted data to the row buffer
			switch (getColumnType(i))
			{
			// The value is cut to the column length, then padded on the right with spaces, or with
			// two-byte spaces when wideChars is set.
			case 0:
			case 28:
			case 29:
			{
				if (wideChars) {
					cellData.setBytes(ByteUtils.convertWideBytes(cellData.getBytes()));
					cellData.setBytes(NumberFormatter.encodeText(cellData.getString(), true));
				}
				if (cellData.length() > getColumnLength(i))
					cellData.setLength(getColumnLength(i));
				while (cellData.length() < getColumnLength(i))
					cellData.append(NumberFormatter.encodeText(" ", wideChars));
				columnData = cellData.getBytes();
				byteRow.appendData(columnData);
			}
			break;

			// These types are cut the same way but padded on the right with '0' characters instead
			// of spaces.
			case 1:
			case 3:
			{
				if (wideChars) {
					cellData.setBytes(ByteUtils.convertWideBytes(cellData.getBytes()));
					cellData.setBytes(NumberFormatter.encodeText(cellData.getString(), true));
				}
				if (cellData.length() > getColumnLength(i))
					cellData.setLength(getColumnLength(i));
				while (cellData.length() < getColumnLength(i))
					cellData.append(NumberFormatter.encodeText("0", wideChars));
				columnData = cellData.getBytes();
				byteRow.appendData(columnData);
			}
			break;

			case 6:
			{
				// NUMC columns are padded with leading zeros
				if (wideChars) {
					cellData.setBytes(ByteUtils.convertWideBytes(cellData.getBytes()));
					cellData.setBytes(NumberFormatter.encodeText(cellData.getString(), true));
				}
				if (cellData.length() > getColumnLength(i))
					cellData.setLength(getColumnLength(i));
				// Zeros go on the left: length 5 and value "42" give "00042". With wideChars the
				// gap is halved into two-byte zeros, so the column length counts bytes there.
				if (cellData.length() < getColumnLength(i)) {
					// a string of leading zero's
					IdocSegment tempString = new IdocSegment();
					if (!wideChars)
						tempString.appendChars(getColumnLength(i) - cellData.length(), '0');
					else
						for (int j = 0; j < (getColumnLength(i) - cellData.length())/2; j++)
							tempString.append(NumberFormatter.encodeText("0", true));
					tempString.append(cellData.getString());
					cellData.assign(tempString);
				}
				byteRow.appendData(cellData.getBytes());
			}
			break;

			case 7:
			{
				// Text that does not parse as a double is written as 0.0 rather than failing.
				double dfVal = 0.0;
				try {
					dfVal = Double.parseDouble(cellData.getString());
				} catch (Exception e) { }
				byteRow.appendData(NumberFormatter.formatDouble(dfVal));
			}
			break;

			case 8:
			{
				byteRow.appendData(NumberFormatter.formatInteger(cellData.toNumber(), precision, wideChars));
			}
			break;

			case 9:
			{
				// The cast keeps only the low 16 bits, so 70000 is written as 4464.
				byteRow.appendData(NumberFormatter.formatShort((short) cellData.toNumber(), precision, wideChars));
			}
			break;

			case 10:
			{
				// One byte holding the low 8 bits, so 300 is written as 44.
				byte[] raw1Vals = new byte[1];
				raw1Vals[0] = (byte) cellData.toNumber();
				byteRow.appendData(raw1Vals);
			}
			break;

			default:
			{
				// Unlisted types are padded with zero bytes but not cut, so a longer value keeps
				// its full length.
				while(cellData.length() < getColumnLength(i))
					cellData.append((char)0);
				columnData = cellData.getBytes();
				byteRow.appendData(columnData);
			}
			break;

			} // switch

		} // for

		// Trailing spaces bring the row up to lineLength; a longer row is returned unchanged.
		while (byteRow.size() < getLineLength())
			byteRow.append(32);
		return byteRow.toByteArray();

	} // public byte[] formatRow(

	public byte[] getBinaryRow(int row) {
		// Only the upper bound is checked; a negative index reaches Vector.get, which throws
		// ArrayIndexOutOfBoundsException.
		if (row >= binaryRows.size())
			throw new EncodeException(508, "Error indexing row in GetRowData.");
		return (((ByteRow)binaryRows.get(row)).toByteArray());
	}


	public int setBinaryRow(int row, byte [] binaryData) {
		if (row >= binaryRows.size())
			throw new EncodeException(508, "Error indexing row in GetRowData.");
		((ByteRow)binaryRows.get(row)).setBytes(binaryData);
		return 0;
	}

	/**
	 * Get the indexed row as a RowRecord object
	 * @param idx
	 */
	public RowRecord getRowRecord(int idx) {
        // No index check is made, and this reads the RowRecord list even in byte mode.
        return (RowRecord)rows.elementAt(idx);
	}

	/**
	 * This method dumps the table row data to the <params>Segment</params>
	 * in XML format, each row as an &lt;item&gt; element.
	 *
	 * Table cells with tags defined will be output between matching
	 * &lt;Tag&gt; and &lt;/Tag&gt; tags.
	 *
	 * @param otwData The <params>Segment</params> to receive the data
	 * @return Command status code (0=Success)
	 */
	public int writeXml(IdocSegment otwData, BaseConnector conn) {
		return writeXmlRows(otwData, false, conn);
	}

	/**
	 * This method dumps the table row data to the <params>Segment</params>
	 * in XML format.  Depending on the arguments, the rows of data are
	 * formatted as <items> or a single row's table cells are formatted as
	 * individual xml elements.
	 *
	 * Table cells with tags defined will be output between matching
	 * &lt;Tag&gt; and &lt;/Tag&gt; tags.
	 *
	 * @param otwData The <params>Segment</params> to receive the data
	 * @param singleRow Output Items Flag
	 * <li>True - Write the table cells of the first row as individual elements</li>
	 * <li>False - Write the table rows as <params>Item</params>s</li>
	 *
	 * @return Command status code (0=Success)
	 */
	public int writeXmlRows(IdocSegment otwData, boolean singleRow, BaseConnector conn) {
		int nResult = 0; // Command status code

		if(!singleRow) { // False - Write the table rows as individual items
			// Rows are written in stored order, each wrapped in an item element; an empty table
			// writes nothing.
			for(int i = 0; i < rows.size(); i++) {
				RowRecord aRow = (RowRecord)rows.elementAt(i);

				otwData.append("<item>");
				writeRowXml(otwData, aRow, conn);
				otwData.append("</item>");
			}

		} else { // True - Write the table cells in a single row as individual elements
			// Needs at least one row, since elementAt(0) throws on an empty table.
			RowRecord aRow = (RowRecord)rows.elementAt(0);
			writeRowXml(otwData, aRow, conn);
		}

		return nResult;
	}

	private int writeRowXml(IdocSegment otwData, RowRecord aRow, BaseConnector conn) {
		int nResult = 0; // Command status code
		IdocSegment buf = new IdocSegment();
		IdocSegment tag = new IdocSegment();
		// Consecutive columns with the same tag share one group element, and a tag change closes
		// the open group first. Tags A, A, B give <A>c1c2</A><B>c3</B>.
		for(int i = 0; i < getColumnCount(); i++) {
			// Extract column value
			ColumnValue aColumn = aRow.getColumns().elementAt(i);

			// Open Group Tag
			if (tag.textEquals(getColumnTag(i))) {
				// do nothing
			} else {
				if (tag.length() > 0) {
					otwData.append("</");
					otwData.append(tag.getText());
					otwData.append('>');
				}
				tag.setText(getColumnTag(i));
				if (tag.length() > 0) {
					otwData.append('<');
					otwData.append(tag.getText());
					otwData.append('>');
				}
			}

			// Column value
			if (aColumn.getType() == 4) {
				// Type 4 ('X') is written from its binary value without escaping.
				buf.setText(aColumn.getBinaryValue(), aColumn.getBinaryValue().length);

			} else if (aColumn.getType() == 5) {
				// Type 5 ('h') is written unescaped. When its value is empty and it has a table
				// handle, the nested table's item rows are written in its place through conn.
				buf.setText(aColumn.getValue());
				// check for nested table
				if (conn != null && buf.length() <= 0 && aColumn.getTableHandle() >= 0) {
					writeNestedTable(buf, aColumn.getTableHandle(), conn);
				}
			} else {
				// All other types are XML-escaped before output.
				buf.setText(aColumn.getValue());
				escapeText(buf);
			}

			// Start Tag
			if (aColumn.getNameLength() > 0)
			{
				// A column with an empty name is written as bare text with no element around it.
				otwData.append('<');
				otwData.append(aColumn.getName());
				otwData.append('>');
			}

			otwData.append(buf.getText());

			// End Tag
			if (aColumn.getNameLength() > 0)
			{
				otwData.append("</");
				otwData.append(aColumn.getName());
				otwData.append('>');
			}
		}

		// Close the last Group Tag
		if (tag.length() > 0) {
			// Closes the group still open after the last column, if any.
			otwData.append("</");
			otwData.append(tag.getText());
			otwData.append('>');
		}

		return nResult;
	}


	private void writeNestedTable(IdocSegment otwData, int handle, BaseConnector conn) {
		if (handle < 0)
			return;

		conn.getTable(handle).writeXml(otwData, conn);
	}


	/**
	 * This method parses the table row data contained in the document into
	 * the Internal Record Data Store, reading the rows as <params>Item</params>s.
	 *
	 * @param pDoc The <params>XmlNavigator</params> containing the data
	 * @param hasTypes Also store each value as text
	 *
	 * @return Command status code (0=Success)
	 */
	public int readFromDocument(XmlNavigator pDoc, boolean hasTypes) {
		return readFromDocumentWithTypes(pDoc, false, hasTypes);
	}

	/**
	 * This method parses the table row data contained in the document into
	 * the Internal Record Data Store. Dashes are removed from date columns
	 * and colons from time columns.
	 *
	 * @param pDoc The <params>XmlNavigator</params> containing the data
	 * @param singleRow Output Items Flag
	 * <li>True - The cells of a single row are stored as individual elements</li>
	 * <li>False - The table rows are stored as <params>Item</params>s</li>
	 * @param hasTypes Also store each value as text
	 *
	 * @return Command status code (0=Success)
	 */
	public int readFromDocumentWithTypes(XmlNavigator pDoc, boolean singleRow, boolean hasTypes) {
		int nResult = 0;

		// Root XML Element Tag
		IdocSegment otrTag = new IdocSegment();

		// Set the path to the Rowset
		otrTag.setText("/Envelope/Body/[1]/");
		// The table is looked up as a child of the first element under the envelope body.
		otrTag.append(getTableName());

		// If that element is absent, the method returns 0 and leaves the rows untouched.
		if (!pDoc.exists(otrTag.getText()))
			return nResult;
		
		// Get Row Set
		pDoc.select(otrTag.getText());

		// Single-row mode forces exactly one row and reads its cells as direct children of the
		// table element.
		if(singleRow) { // True - The table rows contain individual elements

			// Initialize table
			setRowCount(1);

			// Get first row
			RowRecord aRow = (RowRecord)rows.elementAt(0);

			// Generate path to row element
			otrTag.append("/");
			// Write row element data
			readRowFromDocument(otrTag, pDoc, aRow, hasTypes);

		} else { // False - The table rows are stored as <Item>s

			// Set Table Row Count
			setRowCount(pDoc.getChildCount());

			// Save size of table name
			int tagSize = otrTag.length();

			// Loop for each row
			for(int i = 0; i < getRowCount(); i++) {

				// Get Row Record
				RowRecord aRow = (RowRecord)rows.elementAt(i);

				// Extract Each Row Element
				otrTag.setLength(tagSize);
				// Item positions in the path are 1-based, so row i is read from [i+1]. The path is
				// cut back to the table element on each pass.
				otrTag.append("/[");
				otrTag.append(i+1);
				otrTag.append("]/");
				readRowFromDocument(otrTag, pDoc, aRow, hasTypes);
			}
		}

		return nResult;
	}

	private int readRowFromDocument(IdocSegment path, XmlNavigator doc, RowRecord row, boolean hasTypes) {
		int nResult = 0;

		// The base path length is saved so that each column's path is rebuilt from the row
		// element.
		int size = path.length();
		IdocSegment dataValue = new IdocSegment();

		// Update value for each value from document data
		row.clearValues();
		// Values were cleared just before this, so a column with no matching element ends up empty
		// rather than keeping old data.
		for(int j = 0; j < getColumnCount(); j++) {
			ColumnValue aCol = row.getColumns().elementAt(j);
			path.setLength(size);
			// A tag adds an intermediate element: tag G and column C are read from .../G/C.
			if (getColumnTag(j).length() > 0) {
				path.append(getColumnTag(j));
				path.append('/');
			}
			path.append(aCol.getName());
			if(doc.exists(path.getText())) {
				doc.select(path.getText());
				dataValue.setText(doc.getText());
				// Type 4 text is decoded; type 1 loses its dashes and type 3 its colons, e.g.
				// "12:30:45" becomes "123045".
				if (aCol.getType() == 4) {
					dataValue.decode();
				} else if (aCol.getType() == 1) {
					// Remove '-'
					stripDashes(dataValue);
				} else if (aCol.getType() == 3) {
					// Remove ':'
					stripColons(dataValue);
				}
				aCol.setData(dataValue.getBytes(), 0, dataValue.length());
				// With hasTypes the value is also kept as text, in addition to the bytes.
				if (hasTypes) {
					aCol.setText(dataValue.getText());
				}
			}
		}

		return nResult;
	}

	/**
	 * Remove every '-' from the value
	 * @param dataValue
	 */
	public static void stripDashes(IdocSegment dataValue) {
		IdocSegment temp = new IdocSegment();
		for(int i = 0; i < dataValue.length(); i++) {
			if (dataValue.charAt(i) == '-')
				continue;
			temp.append(dataValue.charAt(i));
		}
		dataValue.setText(temp.getText());
	}

	/**
	 * Remove every ':' from the value
	 * @param dataValue
	 */
	public static void stripColons(IdocSegment dataValue) {
		IdocSegment temp = new IdocSegment();
		for(int i = 0; i < dataValue.length(); i++) {
			if (dataValue.charAt(i) == ':')
				continue;
			temp.append(dataValue.charAt(i));
		}
		dataValue.setText(temp.getText());
	}

	/**
	 * Replace the value with its escaped form
	 * @param value
	 */
	public static void escapeText(IdocSegment value) {
		IdocSegment buf = new IdocSegment();
		buf.appendEscaped(value.getText());
		value.assign(buf);
	}


}
