package ObtaNia;

/**
 * Adds nothing to IntegerValue.
 */
class BufferedRecordStream extends IntegerValue 
{
	
}
