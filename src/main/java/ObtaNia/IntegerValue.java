package ObtaNia;

class IntegerValue extends DerElement
{

	/** 
	 * The in-memory value decoded from the binary format.
	 */
	int value;

	/** 
	 * Encodes the integer.
	 * @param es The encoding stream.
	 * @throws KeyDataException Thrown on error.
	 */
	@Override
	public void encode(DerBuffer es)
		throws KeyDataException
	{
		es.writeInteger(value, tag);
	}

	/** 
	 * Decodes the value.
	 * @throws KeyDataException Thrown on error.
	 */
	@Override
	protected void decodeValue()
	{
		// Only values up to 4 bytes fit in an int.
		if (length > 4)
		{
			throw new KeyDataException(446, "Error decoding.");
		}
		// The top bit of the first byte sets the sign: FF 7F decodes to -129.
		value = ((contents[0] & 0x80) != 0) ? -1 : 0;
		for (int index = 0; index < length; index++)
		{
			// Each byte is shifted in from the right, most significant first.
			value = (value << 8) | contents[index] & 0x0ff;
		}
	}

	/** 
	 * Constructs an Integer.
	 */
	public IntegerValue()
	{
		tag = 2;
	}
}
