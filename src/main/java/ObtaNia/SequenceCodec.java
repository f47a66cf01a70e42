package ObtaNia;

class SequenceCodec extends DerElement
{

	DerElement headerCodec = new DerElement();
	DerElement nameCodec = new DerElement();
	ValueCodec valueCodec = new ValueCodec();

	/** 
	 * Encodes the Extension.
	 * @param buffer The buffer into which to place the encoded value.
	 * @throws CodecException Thrown on error.
	 */
	@Override
	public void encode(DerBuffer buffer)
		throws CodecException
	{
		// The three parts are encoded in a fixed order (header, name, value) and then wrapped in
		// tag 48.
		DerBuffer nestedBuffer = new DerBuffer();
		headerCodec.encode(nestedBuffer);
		nameCodec.encode(nestedBuffer);
		valueCodec.encode(nestedBuffer);
		nestedBuffer.wrap(tag);
		buffer.write(nestedBuffer.toByteArray());
	}

	/** 
	 * Decodes the extension.
	 */
	@Override
	protected int decodeContent(byte[] buffer, int position)
	{
		// Decoding stops at the first part not fully decoded and returns that position.
		int i = headerCodec.parse(buffer, position);
		if (!headerCodec.complete)
		{
			return i;
		}
		i = nameCodec.parse(buffer, i);
		if (!nameCodec.complete)
		{
			return i;
		}
		i = valueCodec.parse(buffer, i);
		if (!valueCodec.complete)
		{
			return i;
		}
		return decodeEnd(buffer, i);
	}

	/** 
	 * Constructs the Sequence.
	 */
	public SequenceCodec()
	{
		tag = 48;
	}

	public SequenceCodec(ParserContext byteSource)
	{
		tag = 48;
		// Only the value codec is replaced; header and name codecs keep their defaults.
		valueCodec = new ValueCodec(byteSource);
	}
}
