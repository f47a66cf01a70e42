package ObtaNia;

/**
 * Settings of a connection: a connector's SAP address and logon, or one part (proxy, firewall,
 * logon, timeouts) of the SOAP client's.
 */
public class ConnectionConfig extends PropertySet
{
	public ConnectionConfig()
	{
		super(false);
	}

	/** 0 Netweaver, 1 Classic, 2 Classic_Unicode, 3 SOAP, 4 JCo. */
	public int getConnectionType()
	{
		return StringUtils.parseInt(get("ConnectionType"));
	}

	public String getClient()
	{
		return get("Client");
	}

	public String getHost()
	{
		return get("Host");
	}

	public String getPort()
	{
		return get("Port");
	}

	public String getSoapUrl()
	{
		return get("SoapUrl");
	}

	public boolean isAutoDetect()
	{
		return StringUtils.toBoolean(get("AutoDetect"), false);
	}

	/**
	 * Stored as "true" or "false", the text isAutoDetect reads back.
	 */
	public void setAutoDetect(boolean autoDetect)
	{
		set("AutoDetect", String.valueOf(autoDetect));
	}
}
