package ObtaNia;

/**
 * Output target for protocol packets. Each method writes one kind of item, such as status, field,
 * error, OK, name-value pairs, column definitions or rows.
 */
public interface PacketSink
{
	public void writeStatusText(int id, String text);
	
	public void writeFieldText(int index, String text);
	
	public void writeErrorPacket(int errno, String sqlStateId);
	
	public void writeOkPacket(int insertId);
	
	public void writePair(String name, String value);
	
	public void writeSingle(String name);
	
	public void writeCount(int count);
	
	public void writeFlags(String category, boolean[] flagValues);
	
	public void writeIndexedPair(String name, int index, String value);
	
	public void writeIndexedText(String category, int index, String text);
	
	public void writeColumnDef(String mysqlName, String originalName, String tzShiftHours, String tzShiftMinutes, String defValue, boolean sign);
	
	public void writeLongData(int param1, long param2, int param3, byte[] param4);
	
	public void writeBinaryRow(byte[] param, String type, String encoding, String fieldName, boolean[] autoLength);
}
