/*
 * Replacement for SAP JCo (not SAP software): the fields of a parameter list, structure or table
 * line: name, type (the RFC type codes: 0 CHAR, 1 DATE, 2 BCD, 3 TIME, 4 BYTE, 5 table type,
 * 6 NUM, 7 FLOAT, 8 INT, 9 INT2, 10 INT1, 17 structure, 29 STRING, 30 XSTRING; 99 a table
 * parameter), offset and length in the one-byte layout, decimals, and the line of a structure or
 * table.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoMetaData
{
	public static final int TYPE_STRUCTURE = 17;
	public static final int TYPE_TABLE = 99;

	private final List<String> names = new ArrayList<String>();
	/** type, offset, length, decimals of each field. */
	private final List<int[]> layouts = new ArrayList<int[]>();
	private final List<JCoRecordMetaData> records = new ArrayList<JCoRecordMetaData>();

	void add(String name, int type, int offset, int length, int decimals, JCoRecordMetaData record)
	{
		names.add(name);
		layouts.add(new int[] { type, offset, length, decimals });
		records.add(record);
	}

	/** The type code of an ABAP type letter (u, v: structure; an unknown letter: CHAR). */
	static int type(char letter)
	{
		int type = "CDPTXhNFIsb".indexOf(letter);
		return type >= 0 ? type : letter == 'g' ? 29 : letter == 'y' ? 30
				: letter == 'u' || letter == 'v' ? TYPE_STRUCTURE : 0;
	}

	public int getFieldCount()
	{
		return names.size();
	}

	public String getName(int index)
	{
		return names.get(index);
	}

	public boolean hasField(String name)
	{
		return names.contains(name);
	}

	public int getType(int index)
	{
		return layouts.get(index)[0];
	}

	public int getByteOffset(int index)
	{
		return layouts.get(index)[1];
	}

	public int getByteLength(int index)
	{
		return layouts.get(index)[2];
	}

	public int getDecimals(int index)
	{
		return layouts.get(index)[3];
	}

	/** The line of the structure or table field. */
	JCoRecordMetaData getRecordMetaData(String name)
	{
		return records.get(names.indexOf(name));
	}
}
