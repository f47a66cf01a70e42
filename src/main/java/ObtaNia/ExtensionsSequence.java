package ObtaNia;

/**
 * A sequence of extensions; each item is created as a SequenceCodec.
 */
class ExtensionsSequence extends DerSequenceOf
{

	/** 
	 * Creates an extension.
	 */
	@Override
	protected DerElement createElement()
	{
		return new SequenceCodec();
	}

	/** 
	 * Encodes the extension list.
	 * @param buffer The buffer into which to place the encoded value.
	 * @throws CodecException Thrown if an error occurs.
	 */
	@Override
	public void encode(DerBuffer buffer)
		throws CodecException
	{
		DerBuffer inner = new DerBuffer();
		// Every item must be a SequenceCodec, otherwise encoding stops with error 222 and nothing
		// is written to the buffer.
		for (int i = 0; i < items.size(); i++)
		{
			if (!(items.get(i) instanceof SequenceCodec))
			{
				throw new CodecException(222, "Type validation error in Extensions.");
			}
			((SequenceCodec) items.get(i)).encode(inner);
		}
		// The items are encoded into their own buffer first, then wrapped in one tag (48) before
		// being written out.
		inner.wrap(tag);
		buffer.write(inner.toByteArray());
	}

	/** 
	 * Constructs an Extensions object.
	 */
	public ExtensionsSequence()
	{
		// The tag that encode wraps the encoded items in.
		tag = 48;
	}
}
