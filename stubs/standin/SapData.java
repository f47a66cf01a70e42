/*
 * Stand-in for an SAP system (not SAP software): the data of the stand-in SAP system, read from
 * its plain data file (stubs/sap-system.txt describes the records).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SapData
{
	/** A DDIC table or structure with its fields and (for tables) rows. */
	public static class Table
	{
		public final String name;
		public final boolean structure;
		public final String text;
		public final List<Field> fields = new ArrayList<Field>();
		public final List<String[]> rows = new ArrayList<String[]>();

		Table(String name, boolean structure, String text)
		{
			this.name = name;
			this.structure = structure;
			this.text = text;
		}

		/** The length of a row in the layout with that many bytes a character. */
		public int length(int charSize)
		{
			int length = 0;
			for (Field f : fields)
				length += f.bytes(charSize);
			return length;
		}
	}

	/** A field: its ABAP type letter, length in characters or digits, decimals, key flag and text. */
	public static class Field
	{
		public final String name;
		public final char type;
		public final int length;
		public final int decimals;
		public final boolean key;
		public final String text;

		Field(String[] r)
		{
			name = r[2];
			type = r[3].charAt(0);
			length = Integer.parseInt(r[4]);
			decimals = Integer.parseInt(r[5]);
			key = r[6].equals("K");
			text = r[7];
		}

		/** Bytes in a layout with that many bytes a character. */
		public int bytes(int charSize)
		{
			return bytes(type, length, charSize);
		}

		public static int bytes(char type, int length, int charSize)
		{
			switch (type)
			{
				case 'I': return 4;
				case 'F': return 8;
				case 'P': return length / 2 + 1;
				case 'X': return length;
				default: return length * charSize;
			}
		}

		public String dataType()
		{
			switch (type)
			{
				case 'N': return "NUMC";
				case 'D': return "DATS";
				case 'T': return "TIMS";
				case 'P': return "DEC";
				case 'I': return "INT4";
				case 'F': return "FLTP";
				case 'X': return "RAW";
				default: return "CHAR";
			}
		}

		public int outputLength()
		{
			switch (type)
			{
				case 'D': return 10;
				case 'T': return 8;
				case 'I': return 11;
				case 'F': return 24;
				case 'X': return length * 2;
				case 'P': return length + 1 + (decimals > 0 ? 1 : 0);
				default: return length;
			}
		}
	}

	/** The TIDs of the transactional calls that ran and are not confirmed yet. */
	public final Set<String> transactions = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

	/** An IDoc the system received: its control record, its data records and its statuses, the last one newest. */
	public static class Idoc
	{
		public final Map<String, String> control;
		public final List<Map<String, String>> records;
		public final List<Map<String, String>> statuses = new ArrayList<Map<String, String>>();

		Idoc(Map<String, String> control, List<Map<String, String>> records)
		{
			this.control = control;
			this.records = records;
		}
	}

	/** The IDocs received, by their 16-digit numbers, and the numbers of those open for reading. */
	public final Map<String, Idoc> idocs = new LinkedHashMap<String, Idoc>();
	public final Set<String> openIdocs = new java.util.HashSet<String>();

	private final Map<String, List<String[]>> records = new LinkedHashMap<String, List<String[]>>();
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

	public static SapData load(Path file) throws IOException
	{
		SapData data = new SapData();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
		{
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] r = line.split("\\|", -1);
			data.records.computeIfAbsent(r[0], k -> new ArrayList<String[]>()).add(r);
			if (r[0].equals("TABLE"))
				data.tables.put(r[1], new Table(r[1], r[2].equals("S"), r[3]));
			else if (r[0].equals("FIELD"))
				data.tables.get(r[1]).fields.add(new Field(r));
			else if (r[0].equals("ROW"))
				data.tables.get(r[1]).rows.add(java.util.Arrays.copyOfRange(r, 2, r.length));
		}
		Table tables = data.tables.get("DD02L");
		for (Table t : tables == null ? new ArrayList<Table>() : new ArrayList<Table>(data.tables.values()))
			tables.rows.add(new String[] { t.name, "A", "0000", t.structure ? "INTTAB" : "TRANSP" });
		return data;
	}

	/** The records of a kind (SYSTEM, USER, QUERY, IDOCTYPE ...), each split at '|'. */
	public List<String[]> records(String kind)
	{
		return records.getOrDefault(kind, new ArrayList<String[]>());
	}

	/** SYSTEM: system id, SAP release, kernel release, host, database, database system, system number, default client. */
	public String system(int index)
	{
		return records("SYSTEM").get(0)[index + 1];
	}

	public boolean logon(String client, String user, String password)
	{
		for (String[] r : records("USER"))
		{
			if (r[1].equals(client) && r[2].equalsIgnoreCase(user) && r[3].equals(password))
				return true;
		}
		return false;
	}

	/** The table or structure, or null. */
	public Table table(String name)
	{
		return tables.get(name);
	}
}
