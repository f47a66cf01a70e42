package ObtaNia;

class SequenceCodec extends ItemBase
{

	HeaderCodec headerCodec = new HeaderCodec();
	NameCodec nameCodec = new NameCodec();
	ValueCodec valueCodec = new ValueCodec();

	/** 
	 * Encodes the Extension.
	 * @param buffer The buffer into which to place the encoded value.
	 * @throws CodecException Thrown on error.
	 */
	@Override
	public void encode(DerOutput buffer)
		throws CodecException
	{
		// The three parts are encoded in a fixed order (header, name, value) and then wrapped in
		// tag 48.
		DerOutput nestedBuffer = new DerOutput();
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
	protected int decode(byte[] buffer, int position)
	{
		// Decoding stops at the first part not fully decoded and returns that position.
		int i = headerCodec.parse(buffer, position);
		if (!headerCodec.decoded)
		{
			return i;
		}
		i = nameCodec.parse(buffer, i);
		if (!nameCodec.decoded)
		{
			return i;
		}
		i = valueCodec.parse(buffer, i);
		if (!valueCodec.decoded)
		{
			return i;
		}
		return finishDecode(buffer, i);
	}

	/** 
	 * Constructs the Sequence.
	 */
	public SequenceCodec()
	{
		tag = 48;
	}

	public SequenceCodec(ByteSource byteSource)
	{
		tag = 48;
		// Only the value codec is replaced; header and name codecs keep their defaults.
		valueCodec = new ValueCodec(byteSource);
	}
}
