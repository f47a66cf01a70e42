package ObtaNia;

import java.util.Vector;

/**
 * Represents an RDN Sequence.
 * 
 */
class RdnSequence
    extends DerElement
{
    /**
     * A place to store internal items.
     */
    Vector items = new Vector();

    /**
     * Initializes a new instance of the {@link RdnSequence} class.
     */
    public RdnSequence()
    {
        // 0x31 (a constructed SET) is used as the outer tag for this sequence.
        this.tag = 0x31;
    }

    /**
     * Adds a RDN Item to this sequence.
     * 
     * @param item
     *            The item to be added.
     */
    public void add(
        RdnItem item)
    {
        this.items.add(item);
    }

    /**
     * Determines the number of items in this sequence.
     * 
     * @return The number of items.
     */
    public int size()
    {
        return this.items.size();
    }

    /**
     * Returns a single item in the sequence.
     * 
     * @param index
     *            Index of the item to retrieve.
     * @return The item in the sequence.
     */
    public RdnItem get(
        int index)
    {
        return (RdnItem) this.items.get(index);
    }

    /**
     * Encodes the input data.
     * 
     * @param writer
     *            The writer to write the data to.
     */
    @Override
    public void encode(
        DerBuffer writer)
        throws CryptoException
    {
        DerBuffer buffer;
        int counter;

        buffer = new DerBuffer();

        for (counter = 0; counter < this.items.size(); counter++)
        {
            // Items are checked at encode time because add() is not the only way in: the items
            // field is package-visible and can hold any type.
            if (!(this.items.get(counter) instanceof RdnItem))
            {
                throw new CryptoException(222,
                    "Type validation error in RDNSequence.");
            }

            ((RdnItem) this.items.get(counter)).encode(buffer);
        }

        // The tag is set after the children are encoded, so the header wraps their total length.
        buffer.wrap(this.tag);
        writer.write(buffer.toByteArray());
    }

    /**
     * Decodes the input data.
     * 
     * @param reader
     *            The object to read the input from.
     */
    @Override
    public void decode(
        DerBuffer reader)
        throws CryptoException
    {
        DerBuffer segment;
        RdnItem rdnItem;

        segment = reader.openNested();
        this.readHeader(segment);

        // Decoding replaces any existing items and does not append to them.
        this.items = new Vector();
        // Items are read until the segment is exhausted. An empty segment gives an empty sequence.
        while (!segment.isAtEnd())
        {
            rdnItem = new RdnItem();
            rdnItem.decode(segment);
            this.items.add( rdnItem);
        }

        // Closes the segment so the reader moves past this sequence.
        segment.closeNested();
    }
}
