package ObtaNia;

/**
 * Adds nothing to IntegerCodec.
 */
class BufferedRecordStream extends IntegerCodec 
{
	
}
