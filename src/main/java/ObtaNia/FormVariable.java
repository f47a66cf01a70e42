package ObtaNia;

/** 
 * A form variable: a MIME part whose text is its value.
 */
public class FormVariable
	extends MimePartBase
{

	/** 
	 * Part types, by number: the disposition each gives.
	 */
	private static final String[] DISPOSITIONS = { "form-data", "attachment", "inline" };

	public FormVariable()
	{
	}

	public FormVariable(String name, String value)
	{
		setName(name);
		setText(value);
	}

	public String getValue()
	{
		return getText();
	}

	public void setValue(String value)
	{
		setText(value);
	}

	public void setType(int type)
	{
		// 0 gives form-data, 1 attachment, 2 inline; any other number throws
		// ArrayIndexOutOfBoundsException.
		setDisposition(DISPOSITIONS[type]);
	}
}
