package ObtaNia;

import java.io.OutputStream;

/**
 * Creates an OData service request body in the ATOM format
 */
public class AtomFeedWriter
    implements ResultWriter
{
    /**
     * The default ATOM feed namespace.
     */
    public static final String ATOM_NAMESPACE               = "http://www.w3.org/2005/Atom";
    /**
     * The data service namespace.
     */
    public static final String DATA_NAMESPACE               = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    /**
     * The metadata namespace.
     */
    public static final String METADATA_NAMESPACE           = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";

    private static final String TITLE_TAG                   = "odata:title";
    private static final String CONTAINER_TAG               = "odata:container";
    private static final int    ERROR_STATUS                = 400;
    private static final int    NO_CONTENT_STATUS           = 204;
    private static final int    OK_STATUS                   = 200;
    private static       String INDENT                      = "  ";
    private static       String DOUBLE_INDENT               = INDENT + INDENT;

    private StringBuffer        buffer                      = new StringBuffer();
    private boolean             feedOpen                    = false;
    private TableInfo           operation                   = null;
    private String              entryTitle                  = "";
    private String              entryContainer              = "";
    private int                 entryCount                  = 0;

    /**
     * Writes an error back to the client.
     * 
     * @param node    The node in process.
     * @param error   The exception thrown.
     */
    @Override
    public void writeError(
        Node           node,
        EvaluationException error )
    {
        try
        {
            // make sure the ATOM header is set correctly
            node.getItem("_httpheaders").put("Content-Type",
                                                      "application/xml;charset=utf-8");

            // form the error body in place of any entries not yet flushed
            buffer.setLength(0);
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            buffer.append("<error xmlns=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n");
            buffer.append(INDENT + "<code>" + XmlEncoder.escape(error.getCode()) + "</code>\r\n");
            buffer.append(INDENT + "<message xml:lang=\"en-US\">" + XmlEncoder.escape(error.getMessage()) + "</message>\r\n");
            buffer.append("</error>");

            // make sure the error is flushed
            flush(node, ERROR_STATUS);
        }
        catch (Exception e)
        {
            // swallow it
        }
    }

    /**
     * Called to finish a created entry in the request. The writer should complete
     * any work needing to be done to terminate the operation.
     * 
     * @param node    The node in process.
     * @throws        An exception occurred in the operation.
     */
    @Override
    public void writeFooter(
        Node node )
    throws EvaluationException
    {
        // terminate the entry element
        if (feedOpen)
        {
            // The closing tag is written only if writeItem opened the feed. With no entries,
            // nothing needs closing.
            buffer.append("</" + entryTitle + ">");
        }

        // complete the flush
        if (operation == null || operation.columns.size() <= 0)
        {
            flush(node, NO_CONTENT_STATUS);
        }
        else
        {
            flushPartial(node);
        }
    }

    /**
     * Called to start an entry.
     * 
     * @param node    The node in process.
     * @throws        An exception occurred starting the entry.
     */
    @Override
    public void writeHeader(
        Node node )
    throws EvaluationException
    {
        DataItem    data;

        // we are done if we have no data
        data = node.getDocument();
        // Without a title there is nothing to write, and operation stays as it was. While none is
        // set, writeItem writes nothing and writeFooter answers with no content.
        if ((data == null) || (data.getAttribute(TITLE_TAG) == null))
        {
            return;
        }

        // initialize the entry and container names
        entryTitle = data.getAttribute(TITLE_TAG);
        entryContainer = data.getAttribute(CONTAINER_TAG);

        // set the operation based on the operation stack
        if (node.context.tableStack.size() > 0)
        {
            TableRef holder;

            holder = (TableRef)node.context.tableStack.peek();
            if (holder != null)
            {
                operation = holder.getTable();
            }
        }
        else
        {
            // otherwise look the operation up by its name
            String opName = data.findAttribute("_opname", false);
            
            if (opName != null)
            {
               operation = (TableInfo)node.context.tables.get(opName);
            }
        }
    }

    /**
     * Writes an entry out to the request.
     * 
     * @param node    The node in process.
     * @param data    The row containing the data.
     * @throws        An exception occurred writing the entry.
     */
    @Override
    public void writeItem(
        Node    node,
        DataItem    data )
    throws EvaluationException
    {
        String schemaId;
        String name;
        String value;

        if (operation == null)
        {
            return;
        }

        // initialize the buffer as needed
        if (!feedOpen)
        {
            // create the part header
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            buffer.append("<" + entryTitle + " xmlns=\"" + ATOM_NAMESPACE + "\" ");
            buffer.append("xmlns:m=\"" + METADATA_NAMESPACE + "\" >\r\n");
            feedOpen = true;
        }

        // form the schema identifier for this entry
        schemaId = "\"" + "Internal" + entryContainer + "Schema" + "." + entryTitle + "Output\"";

        buffer.append(INDENT + "<element m:type=" + schemaId + ">\r\n");

        // write all the properties
        for (int index = 0; index < operation.columns.size(); index++)
        {
            name = ((ColumnInfo)operation.columns.get(index)).name;
            value = data.getAttribute(name);

            // format the properties
            if (value != null)
            {
                buffer.append(DOUBLE_INDENT + "<" + name + ">");
                buffer.append(XmlEncoder.escape(value));
                buffer.append("</" + name + ">\r\n");
            }
            else
            {
                buffer.append(DOUBLE_INDENT + "<" + name + " m:null=\"true\"/>\r\n");
            }
        }

        // terminate the entry
        buffer.append(INDENT + "</element>\r\n");
        entryCount++;

        // flush the buffer after more than 150 entries
        if (entryCount > 150)
        {
            this.flushPartial(node);
            entryCount = 0;
        }
    }

    /**
     * Flushes a partial set of entries.
     * 
     * @param node    The node in process.
     * @throws        An exception occurred while flushing.
     */
    protected void flushPartial(
        Node node )
    throws EvaluationException
    {
        // just flush with an OK status for now
        flush(node, OK_STATUS);
    }

    /**
     * Flushes the complete contents of the buffer.
     * 
     * @param node    The node in process.
     * @throws        An exception occurred while flushing.
     */
    protected void flush(
        Node     node,
        int      status )
    throws EvaluationException
    {
        try
        {
            ResponseContext          response;
            OutputStream stream = null;
            byte[]                   bytes;

            // set the status code on the current response
            response = RequestContext.getResponse();
            if (response != null)
            {
               // we can only set the status if it hasn't already been set to an error
               if (response.getStatus().getCode() < 400)
               {
                  response.getStatus().setCode(status);
               }
            }

            // write the buffer out
            stream = node.output;
            bytes = TextEncoder.toUtf8Bytes(buffer.toString());
            if (stream != null)
            {
                stream.write(bytes);
                stream.flush();
            }

            // empty the buffer
            buffer.setLength(0);
        }
        catch (Exception e)
        {
            throw new EvaluationException("rsb:ds_response",
                                              "Unable to write an ATOM feed to the response stream." +
                                              "The write failed because of the following error." +
                                              CryptoException.getDetails(e));
        }
    }
}
