/*
 * Contract for the per-request state of an SAP connection. It covers session binding; keyed
 * parameters, properties, options, settings, headers and config values; connection details such as
 * user, host, port, server, database and client; counts such as rows, batch size and timeout; and
 * auth values such as token, secret and realm. The keyed lookups, the user, server, database, port
 * and host getters, openStream, and the property, catalog, secret and token setters may throw
 * EvaluationException. The other members declare no checked exception.
 */
package ObtaNia;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

interface SapRequestContext {
	
	void setSession(CallContext rssBusContext);

	void setParameter(String key, String value);
	
	void setProperty(String key, String value) throws EvaluationException;
	
	void setOption(String key, String value);

	String getUser() throws EvaluationException;
	
	String getParameter(String key) throws EvaluationException;
	
	String getServer() throws EvaluationException;
	
	String getProperty(String key) throws EvaluationException;

	String getDatabase() throws EvaluationException;
	
	String getOption(String key) throws EvaluationException;
	
	String getPort() throws EvaluationException;
	
	String getSetting(String key) throws EvaluationException;
	
	String getHost() throws EvaluationException;
	
	String getHeader(String key) throws EvaluationException;

	String getConfig(String key) throws EvaluationException;
	
	void reset();
	
	String getRequestUrl();
	
	int getTimeout();
	
	String getCatalog();

	String getSchema();

	String getAuthToken();

	byte[] getBody();
	
	/**
	 * Returns an in-memory ByteArrayInputStream; unlike getBody, it may throw EvaluationException.
	 */
	ByteArrayInputStream openStream() throws EvaluationException;

	Hashtable getPropertiesTable();

	Hashtable getTables();

	String getAlias();

	String getLanguage();

	String getClient();

	void setCatalog(String value) throws EvaluationException;

	String getCharset();

	void setCharset(String charset);

	Hashtable getColumns();

	void setColumns(Hashtable columns);

	String getUrl();

	void setUrl(String url);

	String getKey();

	void setKey(String key);

	String getName();

	void setName(String name);

	String getFormat();

	void setFormat(String format);

	int getRows();

	void setRows(int rows);

	String getEncoding();

	void setEncoding(String encoding);

	String getSource();

	void setSource(String source);

	String getTarget();

	void setTarget(String target);

	String getLocale();

	void setLocale(String locale);

	void setDataDir(String dataDir);

	String getMode();

	String getVersion();

	void setVersion(String version);

	int getBatchSize();

	void setBatchSize(int batchSize);

	void setLabel(String label);

	String getPrefix();

	void setPrefix(String prefix);

	String getLabel();

	String getSuffix();

	void setSuffix(String suffix);

	Hashtable getExtras();
	
	void setExtras(Hashtable extras);
	
	void addEntry(String key, String value);
	
	int getCount();

	void setCount(int count);

	String getSecret();

	void setSecret(String secret) throws EvaluationException;

	String getToken();

	void setToken(String token) throws EvaluationException;

	String getRealm();

	void setRealm(String realm);
	
	String getScope();
	
	boolean isEnabled();
	
	void setEnabled(boolean enabled);
	
	String getContext();

	void setContext(String context);

}
