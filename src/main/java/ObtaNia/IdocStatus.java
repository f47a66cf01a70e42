package ObtaNia;

/** The last status of an IDoc (IdocSender.readIdocStatus): its code, text, date and time. */
public class IdocStatus
{
	/**
	 * All four fields start empty and clear() empties them again; the setters store whatever they
	 * are given, null included.
	 */
	private String status = "";
	private String statusText = "";
	private String creationDate = "";
	private String creationTime = "";

	public void clear()
	{
		status = "";
		statusText = "";
		creationDate = "";
		creationTime = "";
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getStatusText()
	{
		return statusText;
	}

	public void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}

	public void setCreationDate(String creationDate)
	{
		this.creationDate = creationDate;
	}

	public void setCreationTime(String creationTime)
	{
		this.creationTime = creationTime;
	}
}
