package ObtaNia;

/**
 * The kinds of object a metadata listing asks for: their table classes in SAP's dictionary (DD02L).
 */
public class MetadataType
{
	/**
	 * A DD02L TABCLASS value, of the kind getTables takes as its type.
	 */
	public static final String ST_TABLE = "TRANSP";
}
