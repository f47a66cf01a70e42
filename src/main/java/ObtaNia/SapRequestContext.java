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

	void setFormat(String key);

	int getRows();

	void setRows(int key);

	String getEncoding();

	void setEncoding(String key);

	String getSource();

	void setSource(String key);

	String getTarget();

	void setTarget(String key);

	String getLocale();

	void setLocale(String key);

	void setDataDir(String dataDir);

	String getMode();

	String getVersion();

	void setVersion(String key);

	int getBatchSize();

	void setBatchSize(int key);

	void setLabel(String key);

	String getPrefix();

	void setPrefix(String key);

	String getLabel();

	String getSuffix();

	void setSuffix(String key);

	Hashtable getExtras();
	
	void setExtras(Hashtable extras);
	
	void addEntry(String key, String value);
	
	int getCount();

	void setCount(int key);

	String getSecret();

	void setSecret(String key) throws EvaluationException;

	String getToken();

	void setToken(String key) throws EvaluationException;

	String getRealm();

	void setRealm(String key);
	
	String getScope();
	
	boolean isEnabled();
	
	void setEnabled(boolean key);
	
	String getContext();

	void setContext(String key);

}
