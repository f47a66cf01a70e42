/*
 * Encodes and decodes a SEQUENCE (tag 0x30) holding an object identifier followed by an optional
 * trailing element. Encoding writes both into a scratch buffer, wraps it under the tag and appends
 * it to the output. Decoding reads the identifier, then decides once whether a trailer follows: in
 * indefinite form a pair of zero bytes ends the content, otherwise reaching the limit does.
 */
package ObtaNia;

class IndefiniteSequenceCodec extends DerElement {

	ObjectIdentifierValue contentCodec = new ObjectIdentifierValue();
	public DerElement trailerCodec = new DerElement();

	/**
	 * Keeps the trailer-presence check to one run per instance, so later decode calls reuse the
	 * decision.
	 */
	private boolean endSeen = false;

	public IndefiniteSequenceCodec() {
		super.tag = 0x30;

		trailerCodec.setRequired(false);
		trailerCodec.setPresent(true);
	}

	@Override
	public void encode(DerBuffer buffer) throws DecodeException {
		DerBuffer tmp = new DerBuffer();
		contentCodec.encode(tmp);

		if (trailerCodec.isPresent()) {
			trailerCodec.encode(tmp);
		}

		tmp.wrap(super.tag);
		buffer.write(tmp.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buffer, int position) {
		int len;

		len = contentCodec.decode(buffer, position);
		// In indefinite form this also stops when fewer than two bytes remain after the
		// identifier, so the two-byte end check never reads past the buffer.
		if ((!contentCodec.complete) || (indefinite && (len + 1 >= buffer.length)))
			return len;

		if (!endSeen)
			checkEndOfContent(contentCodec.offset + contentCodec.length, buffer, len);

		if (trailerCodec.isPresent()) {
			len = trailerCodec.decode(buffer, len);
			if (!trailerCodec.complete)
				return len;

			trailerCodec.reset();
		}

		return decodeEnd(buffer, len);
	}

	protected void checkEndOfContent(int endOfContent, byte[] buffer, int position) {

		if (indefinite) {
			if (byteAt(buffer, position) == 0 && byteAt(buffer, position + 1) == 0)
				trailerCodec.setPresent(false);
		} else if (endOfContent >= limit) {
			trailerCodec.setPresent(false);
		}
		endSeen = true;
	}
}
