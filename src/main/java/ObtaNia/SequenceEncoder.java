/*
 * Encodes and decodes a SEQUENCE (tag 0x30) of two integers. Encoding writes the header and then
 * the body into a scratch buffer wrapped under the tag. Decoding reads them in the same order and
 * returns early when either is incomplete.
 */
package ObtaNia;

class SequenceEncoder extends DerElement {

	IntegerValue headerCodec = new IntegerValue();
	IntegerValue bodyCodec = new IntegerValue();

	public SequenceEncoder() {
		super.tag = 0x30;
	}

	@Override
	public void encode(DerBuffer buffer) throws EncodeException {
		DerBuffer tmp = new DerBuffer();
		headerCodec.encode(tmp);
		bodyCodec.writeTo(tmp);

		tmp.wrap(super.tag);

		buffer.write(tmp.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buffer, int position) {
		int len;

		len = headerCodec.decode(buffer, position);
		if (!headerCodec.complete)
			return len;

		len = bodyCodec.decode(buffer, len);
		if (!bodyCodec.complete)
			return len;

		return decodeEnd(buffer, len);
	}
}
