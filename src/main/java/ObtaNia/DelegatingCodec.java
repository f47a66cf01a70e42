package ObtaNia;

/**
 * Defines an object that can encode and decode the contents of its inner 
 * encoding object.
 * 
 */
class DelegatingCodec
    extends DerElement
{
    /**
     * The actual encoder where data is being stored.
     */
    DerElement inner;

    /**
     * Initialize the {@link DelegatingCodec} class.
     */
    public DelegatingCodec()
    {
        // All encoding and decoding is delegated to this inner element.
        this.inner = new DerElement();
    }

    /**
     * Encodes the data into the specified output stream.
     * 
     * @param output
     *            The output stream to write into.
     */
    @Override
    public void encode(
        DerBuffer output)
        throws DecodeException
    {
        this.inner.encode(output);
    }

    /**
     * Decodes the input from the specified input stream. This method is not
     * meant to be called directly while reading in top level classes. Instead,
     * this method is only meant to be called while decoding certain components
     * of a parent object that can contain multiple children of the same type.
     * For example, in a sequence, this value would be called on items in the
     * set.
     * 
     * @param input
     *            The input stream to read from.
     * @param offset
     *            The offset in the stream to start reading from.
     * @return The resulting offset reading data.
     */
    @Override
    public int decode(
        byte[] input,
        int offset)
        throws DecodeException
    {
        int result;

        // A second decode consumes nothing and returns the offset unchanged, so a parent loop will
        // not read the same bytes twice.
        if (this.complete)
        {
            // decoding cannot occur if this object has already been tagged
            // as having been read
            return offset;
        }

        // read in the data
        result = this.inner.decode(input, offset);
        // The read flag follows the inner element, so this object counts as read only when the
        // inner decode set it.
        this.complete = this.inner.complete;
        return result;
    }
}
