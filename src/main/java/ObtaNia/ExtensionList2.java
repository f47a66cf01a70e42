package ObtaNia;

class ExtensionList2 extends ListItemBase
{

	/** 
	 * Creates an extension.
	 */
	@Override
	protected ItemBase createExtension()
	{
		return new ExtensionItem();
	}

	/** 
	 * Encodes the extension list.
	 * @param buffer The buffer into which to place the encoded value.
	 * @throws CodecException Thrown if an error occurs.
	 */
	@Override
	public void encode(DerOutput buffer)
		throws CodecException
	{
		DerOutput inner = new DerOutput();
		// Every item must be an ExtensionItem, otherwise encoding stops with error 222 and nothing
		// is written to the buffer.
		for (int i = 0; i < items.size(); i++)
		{
			if (!(items.get(i) instanceof ExtensionItem))
			{
				throw new CodecException(222, "Type validation error in Extensions.");
			}
			((ExtensionItem) items.get(i)).encode(inner);
		}
		// The items are encoded into their own buffer first, then wrapped in one tag (48) before
		// being written out.
		inner.wrap(tag);
		buffer.write(inner.toByteArray());
	}

	/** 
	 * Constructs an Extensions object.
	 */
	public ExtensionList2()
	{
		tag = 48;
	}
}
