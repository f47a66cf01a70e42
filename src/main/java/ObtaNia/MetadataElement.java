package ObtaNia;

/** 
 * An element of a service's metadata: its name and attributes.
 */
public class MetadataElement
	implements Cloneable
{

	private String name = "";

	private AttributeMap attributes = new AttributeMap();

	public MetadataElement()
	{
	}

	public MetadataElement(String name, AttributeMap attributes)
	{
		this.name = name;
		this.attributes = attributes;
	}

	/** 
	 * Drops the namespace or alias of a qualified name: "Model.FK_Orders" gives "FK_Orders".
	 */
	protected String resolveName(String qualifiedName)
	{
		// A name without a dot comes back whole, since lastIndexOf gives -1 and substring starts
		// at 0.
		return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}
}
