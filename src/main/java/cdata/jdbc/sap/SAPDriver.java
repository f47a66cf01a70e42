/*
 * Implements the JDBC Driver entry point for SAP URLs: loading the class registers an instance
 * with DriverManager, acceptsURL decides which URLs it claims, and connect turns a URL plus a
 * Properties object into an opened connection. connect and getPropertyInfo strip the URL prefix
 * the same way and use the same property names and defaults, and in both a value parsed from the
 * URL takes precedence over one from Properties. getPropertyInfo reports a sorted, lower-cased
 * list of the known properties, plus any extra URL keys, with their effective values, without
 * opening anything.
 */
package cdata.jdbc.sap;

import ObtaNia.ConnectionFactory;
import ObtaNia.DriverException;
import ObtaNia.LicenseKeyManager;
import ObtaNia.Localization;
import ObtaNia.ParamLookup;
import ObtaNia.MetadataConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class SAPDriver implements Driver {

/**
 * Prefixes are compared against the lower-cased URL, so they must stay lower-case; connect and
 * getPropertyInfo strip one of them plus the separator character after it to get the parameter
 * string.
 */
private static final String LEGACY_URL_PREFIX = "jdbc:rssbus:sap";
private static final String VENDOR_URL_PREFIX = "jdbc:cdata:sap";
private static final String SAP_URL_PREFIX = "jdbc:sap";
  
static {
  // for localization
  Localization.setLanguage("en");
  // Runs once when the class is loaded, after the language is set; a failed registration is
  // swallowed, so it does not stop the class from loading.
  try {
    DriverManager.registerDriver(new SAPDriver());
  } catch (Exception ex) {
    // ignore
  }
}

/**
 * Both a null result and any exception from the key check, including one from creating the driver
 * instance, yield an empty string, so callers never receive null.
 */
public static String getRTK() {
  String s = null;
  try {
    s = LicenseKeyManager.checkMachineKey(14, new SAPDriver().getClass(), new int[1]);
  } catch (Exception ex) {
    // ignore
  }
  return (s == null) ? "" : s;
}

public boolean acceptsURL(String s) throws SQLException {
  String lowerUrl = (s == null) ? null : s.toLowerCase();
  // Matching is case-insensitive. The legacy and vendor prefixes always match; the bare "jdbc:sap"
  // prefix matches only when it ends the URL or a colon follows it, and not when a backslash or
  // "//" follows, so other "jdbc:sap..." URLs are declined and left for another registered driver.
  return s != null && (lowerUrl.startsWith(LEGACY_URL_PREFIX)|| lowerUrl.startsWith(VENDOR_URL_PREFIX) || ( (lowerUrl + ":").startsWith(SAP_URL_PREFIX + ":") && !(lowerUrl.startsWith("jdbc:sap:\\") ) && !(lowerUrl.startsWith("jdbc:sap://"))));
}

/**
 * Delegates with an empty Properties, so every setting comes from the URL or from the fixed
 * defaults.
 */
public Connection connect(String s) throws SQLException {
  return connect(s, new Properties());
}

/**
 * Follows the JDBC contract of returning null for a URL this driver does not accept, which lets
 * DriverManager try other drivers; otherwise it builds a MetadataConnection, applies defaults and
 * Properties values, then URL parameters, opens it and wraps it through ConnectionFactory.
 */
public Connection connect(String s, Properties p) throws SQLException {

  if (!acceptsURL(s)) return null;
  
  String userURL = "";
  // The prefix test runs on the lower-cased URL but the substring is taken from the original, so
  // parameter values keep their case; the +1 skips the separator, e.g. "jdbc:sap:Host=h;User=u"
  // gives "Host=h;User=u", and a URL equal to a bare prefix leaves userURL empty.
  if (s.toLowerCase().startsWith(LEGACY_URL_PREFIX) && s.length() > LEGACY_URL_PREFIX.length()) {
    userURL = s.substring(LEGACY_URL_PREFIX.length() + 1);		  
  } else if (s.toLowerCase().startsWith(SAP_URL_PREFIX) && s.length() > SAP_URL_PREFIX.length()) {          
    userURL = s.substring(SAP_URL_PREFIX.length() + 1);		  
  } else if (s.toLowerCase().startsWith(VENDOR_URL_PREFIX) && s.length() > VENDOR_URL_PREFIX.length()) {          
    userURL = s.substring(VENDOR_URL_PREFIX.length() + 1);		  
  }
          
  MetadataConnection odbcconn = null;
  try {
    odbcconn = new MetadataConnection("JDBC Driver");    
  } catch (Exception ex) {
    // A construction failure is reported as DriverException carrying only the original message.
    throw new DriverException(ex.getMessage());
  }
  
  // Normalize property names: strip spaces and lower-case
  Properties properties = new Properties();
              
  // Keys are copied with spaces removed and lower-cased, so "Max Rows" and "MAXROWS" both become
  // "maxrows" and match the lookups below; two keys that normalize alike leave whichever the
  // iteration reaches last. Keys must be Strings, and the cast sits outside the try, so a
  // ClassCastException is not turned into DriverException. Values are copied with get, and
  // Properties.getProperty ignores non-String values, so such a value falls back to the default.
  Iterator iterate = p.keySet().iterator();
  while(iterate.hasNext()){
    String key = (String) iterate.next();
    properties.put(key.replace(" ", "").toLowerCase(), p.get(key));
  }

  try {

    // The setProperty calls that follow give every known setting a value from the normalized
    // properties or a fixed default (for example MaxRows "1000" and Timeout "60" when
    // unspecified); they must run before the URL loop so that URL parameters overwrite them.
    odbcconn.url = s;
	
    // Set "AutoCache" property
    odbcconn.setProperty("AutoCache", properties.getProperty("autocache", "false").toString());
    // Set "CacheConnection" property
    odbcconn.setProperty("CacheConnection", properties.getProperty("cacheconnection", ""));
    // Set "CacheDriver" property
    odbcconn.setProperty("CacheDriver", properties.getProperty("cachedriver", ""));
    // Set "CacheLocation" property
    odbcconn.setProperty("CacheLocation", properties.getProperty("cachelocation", ""));
    // Set "CacheMetadata" property
    odbcconn.setProperty("CacheMetadata", properties.getProperty("cachemetadata", "false").toString());
    // Set "Charset" property
    odbcconn.setProperty("Charset", properties.getProperty("charset", "DEFAULT"));
    // Set "Client" property
    odbcconn.setProperty("Client", properties.getProperty("client", ""));
    // Set "Connection Type" property
    odbcconn.setProperty("ConnectionType", properties.getProperty("connectiontype", "Classic"));
    // Set "Destination" property
    odbcconn.setProperty("Destination", properties.getProperty("destination", ""));
    // Set "Endian Type" property
    odbcconn.setProperty("EndianType", properties.getProperty("endiantype", ""));
    // Set "Firewall Password" property
    odbcconn.setProperty("FirewallPassword", properties.getProperty("firewallpassword", ""));
    // Set "Firewall Port" property
    odbcconn.setProperty("FirewallPort", properties.getProperty("firewallport", ""));
    // Set "Firewall Server" property
    odbcconn.setProperty("FirewallServer", properties.getProperty("firewallserver", ""));
    // Set "Firewall Type" property
    odbcconn.setProperty("FirewallType", properties.getProperty("firewalltype", "NONE"));
    // Set "Firewall User" property
    odbcconn.setProperty("FirewallUser", properties.getProperty("firewalluser", ""));
    // Set "Gateway Host" property
    odbcconn.setProperty("GatewayHost", properties.getProperty("gatewayhost", ""));
    // Set "Gateway Service" property
    odbcconn.setProperty("GatewayService", properties.getProperty("gatewayservice", ""));
    // Set "Group" property
    odbcconn.setProperty("Group", properties.getProperty("group", ""));
    // Set "Host" property
    odbcconn.setProperty("Host", properties.getProperty("host", ""));
    // Set "Initial Value Mode" property
    odbcconn.setProperty("InitialValueMode", properties.getProperty("initialvaluemode", "Null"));
    // Set "Language" property
    odbcconn.setProperty("Language", properties.getProperty("language", "EN"));
    // Set "Location" property
    odbcconn.setProperty("Location", properties.getProperty("location", ""));
    // Set "Logfile" property
    odbcconn.setProperty("Logfile", properties.getProperty("logfile", ""));
    // Set "Max Log File Size" property
    odbcconn.setProperty("MaxLogFileSize", properties.getProperty("maxlogfilesize", ""));
    // Set "Max Rows" property
    odbcconn.setProperty("MaxRows", properties.getProperty("maxrows", "1000"));
    // Set "Message Server" property
    odbcconn.setProperty("MessageServer", properties.getProperty("messageserver", ""));
    // Set "Offline" property
    odbcconn.setProperty("Offline", properties.getProperty("offline", "false").toString());
    // Set "Other" property
    odbcconn.setProperty("Other", properties.getProperty("other", ""));
    // Set "Pagesize" property
    odbcconn.setProperty("Pagesize", properties.getProperty("pagesize", ""));
    // Set "Password" property
    odbcconn.setProperty("Password", properties.getProperty("password", ""));
    // Set "ProxyAuthScheme" property
    odbcconn.setProperty("ProxyAuthScheme", properties.getProperty("proxyauthscheme", ""));
    // Set "Proxy Auto Detect" property
    odbcconn.setProperty("ProxyAutoDetect", properties.getProperty("proxyautodetect", "True").toString());
    // Set "Proxy Password" property
    odbcconn.setProperty("ProxyPassword", properties.getProperty("proxypassword", ""));
    // Set "ProxyPort" property
    odbcconn.setProperty("ProxyPort", properties.getProperty("proxyport", ""));
    // Set "Proxy Server" property
    odbcconn.setProperty("ProxyServer", properties.getProperty("proxyserver", ""));
    // Set "ProxySSLType" property
    odbcconn.setProperty("ProxySSLType", properties.getProperty("proxyssltype", ""));
    // Set "ProxyUser" property
    odbcconn.setProperty("ProxyUser", properties.getProperty("proxyuser", ""));
    // Set "Pseudo Columns" property
    odbcconn.setProperty("PseudoColumns", properties.getProperty("pseudocolumns", ""));
    // Set "Query Cache" property
    odbcconn.setProperty("QueryCache", properties.getProperty("querycache", ""));
    // Set "Readonly" property
    odbcconn.setProperty("Readonly", properties.getProperty("readonly", "false").toString());
    // Set "Read Table Function" property
    odbcconn.setProperty("ReadTableFunction", properties.getProperty("readtablefunction", "RFC_READ_TABLE"));
    // Set "RFCUrl" property
    odbcconn.setProperty("RFCUrl", properties.getProperty("rfcurl", ""));
    // Set "RTK" property
    odbcconn.setProperty("RTK", properties.getProperty("rtk", ""));
    // Set "SNC Library Path" property
    odbcconn.setProperty("SNCLibPath", properties.getProperty("snclibpath", ""));
    // Set "SNC Mode" property
    odbcconn.setProperty("SNCMode", properties.getProperty("sncmode", "false").toString());
    // Set "SNC Name" property
    odbcconn.setProperty("SNCName", properties.getProperty("sncname", ""));
    // Set "SNC Partner Name" property
    odbcconn.setProperty("SNCPartnerName", properties.getProperty("sncpartnername", ""));
    // Set "SNC Qop" property
    odbcconn.setProperty("SNCQop", properties.getProperty("sncqop", ""));
    // Set "SSLCert" property
    odbcconn.setProperty("SSLCert", properties.getProperty("sslcert", ""));
    // Set "System ID" property
    odbcconn.setProperty("SystemId", properties.getProperty("systemid", ""));
    // Set "System Number" property
    odbcconn.setProperty("SystemNumber", properties.getProperty("systemnumber", "0"));
    // Set "Tables" property
    odbcconn.setProperty("Tables", properties.getProperty("tables", ""));
    // Set "Timeout" property
    odbcconn.setProperty("Timeout", properties.getProperty("timeout", "60"));
    // Set "User" property
    odbcconn.setProperty("User", properties.getProperty("user", ""));
    // Set "Use Unicode RFC" property
    odbcconn.setProperty("UseUnicodeRFC", properties.getProperty("useunicoderfc", "true").toString());
    // Set "Verbosity" property
    odbcconn.setProperty("Verbosity", properties.getProperty("verbosity", "1"));

    // URL parameters are applied last and therefore win over both defaults and Properties, e.g.
    // Properties user=a with URL "User=b" leaves User set to b; names here only lose their spaces,
    // not their case, and values are trimmed.
    Hashtable params = ParamLookup.parseParams(userURL);
    Enumeration enumLocal = params.keys();
    while (enumLocal.hasMoreElements()) {
      String key = (String) enumLocal.nextElement();
      String value = ((String) params.get(key)).trim();
      key = key.replace(" ", "");
      odbcconn.setProperty(key, value);
    }

    // The connection is opened before it is wrapped, so connect either returns an opened
    // connection or throws.
    odbcconn.open();

    return (ConnectionFactory.create(odbcconn));
  }  catch (Exception ex) {
    // Any failure while parsing, setting, opening or wrapping is rethrown as DriverException
    // carrying only the message.
    throw new DriverException(ex.getMessage());
  }
}

/**
 * Both version numbers are reported as 0.
 */
public int getMajorVersion() {
  return 0;
}

public int getMinorVersion() {
  return 0;
}

/**
 * Works without calling acceptsURL or opening a connection; a value comes from the URL parameters
 * first, then from p, then from the fixed default. Unlike connect, the keys of p are not
 * normalized, so only lower-case, space-free names in p are found.
 */
public DriverPropertyInfo[] getPropertyInfo(String s, Properties p) throws SQLException {

  // A null Properties is treated as empty, so each lookup below falls back to its default.
  if (p == null) {
    p = new Properties();
  }
      
  // Same prefix stripping as in connect; s must not be null, since toLowerCase is called on it
  // here.
  String userURL = "";
  if (s.toLowerCase().startsWith(LEGACY_URL_PREFIX) && s.length() > LEGACY_URL_PREFIX.length()) {
    userURL = s.substring(LEGACY_URL_PREFIX.length() + 1);		  
  } else if (s.toLowerCase().startsWith(SAP_URL_PREFIX) && s.length() > SAP_URL_PREFIX.length()) {          
    userURL = s.substring(SAP_URL_PREFIX.length() + 1);		  
  } else if (s.toLowerCase().startsWith(VENDOR_URL_PREFIX) && s.length() > VENDOR_URL_PREFIX.length()) {          
    userURL = s.substring(VENDOR_URL_PREFIX.length() + 1);		  
  }
          
  // get core values  
  Hashtable params = new Hashtable();
  // Parameters are parsed only when one of the three prefixes matches; otherwise params stays
  // empty and the result holds only values from p and the defaults.
  if (s != null && (s.toLowerCase().startsWith(SAP_URL_PREFIX) || s.toLowerCase().startsWith(LEGACY_URL_PREFIX) || s.toLowerCase().startsWith(VENDOR_URL_PREFIX))) {

    try {
      params = ParamLookup.parseParams(userURL);
    } catch (Exception ex) {
      throw new DriverException(ex.getMessage());
    }
  }
  // strip spaces from the param names and lower-case them
  Hashtable propertyValues = new Hashtable();
  // URL keys lose their spaces and are lower-cased, and values are trimmed, e.g. key "Max Rows"
  // with value " 5 " is stored as maxrows = "5"; keys that normalize alike keep whichever the
  // enumeration reaches last.
  Enumeration enumLocal = params.keys();
  while (enumLocal.hasMoreElements()) {
    String key = (String) enumLocal.nextElement();
    String value = ((String) params.get(key)).trim();

    key = key.replace(" ", "").toLowerCase();
    propertyValues.put(key, value);
  }
        
  // add our visible params        
  String key = "";
  String value = "";

  // The same block repeats for each known property, in the same order and with the same defaults
  // as in connect; a property added to one method must also be added to the other, or the two will
  // disagree.
  key = "AutoCache";
  value = p.getProperty("autocache", "false").toString();
  // The lookup uses the lower-cased name, as the URL keys are, so a URL value blocks this default.
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "CacheConnection";
  value = p.getProperty("cacheconnection", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "CacheDriver";
  value = p.getProperty("cachedriver", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "CacheLocation";
  value = p.getProperty("cachelocation", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "CacheMetadata";
  value = p.getProperty("cachemetadata", "false").toString();
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Charset";
  value = p.getProperty("charset", "DEFAULT");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Client";
  value = p.getProperty("client", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ConnectionType";
  value = p.getProperty("connectiontype", "Classic");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Destination";
  value = p.getProperty("destination", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "EndianType";
  value = p.getProperty("endiantype", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "FirewallPassword";
  value = p.getProperty("firewallpassword", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "FirewallPort";
  value = p.getProperty("firewallport", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "FirewallServer";
  value = p.getProperty("firewallserver", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "FirewallType";
  value = p.getProperty("firewalltype", "NONE");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "FirewallUser";
  value = p.getProperty("firewalluser", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "GatewayHost";
  value = p.getProperty("gatewayhost", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "GatewayService";
  value = p.getProperty("gatewayservice", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Group";
  value = p.getProperty("group", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Host";
  value = p.getProperty("host", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "InitialValueMode";
  value = p.getProperty("initialvaluemode", "Null");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Language";
  value = p.getProperty("language", "EN");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Location";
  value = p.getProperty("location", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Logfile";
  value = p.getProperty("logfile", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "MaxLogFileSize";
  value = p.getProperty("maxlogfilesize", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "MaxRows";
  value = p.getProperty("maxrows", "1000");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "MessageServer";
  value = p.getProperty("messageserver", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Offline";
  value = p.getProperty("offline", "false").toString();
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Other";
  value = p.getProperty("other", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Pagesize";
  value = p.getProperty("pagesize", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Password";
  value = p.getProperty("password", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxyAuthScheme";
  value = p.getProperty("proxyauthscheme", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxyAutoDetect";
  value = p.getProperty("proxyautodetect", "True").toString();
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxyPassword";
  value = p.getProperty("proxypassword", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxyPort";
  value = p.getProperty("proxyport", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxyServer";
  value = p.getProperty("proxyserver", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxySSLType";
  value = p.getProperty("proxyssltype", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ProxyUser";
  value = p.getProperty("proxyuser", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "PseudoColumns";
  value = p.getProperty("pseudocolumns", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "QueryCache";
  value = p.getProperty("querycache", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Readonly";
  value = p.getProperty("readonly", "false").toString();
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "ReadTableFunction";
  value = p.getProperty("readtablefunction", "RFC_READ_TABLE");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "RFCUrl";
  value = p.getProperty("rfcurl", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "RTK";
  value = p.getProperty("rtk", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SNCLibPath";
  value = p.getProperty("snclibpath", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SNCMode";
  value = p.getProperty("sncmode", "false").toString();
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SNCName";
  value = p.getProperty("sncname", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SNCPartnerName";
  value = p.getProperty("sncpartnername", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SNCQop";
  value = p.getProperty("sncqop", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SSLCert";
  value = p.getProperty("sslcert", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SystemId";
  value = p.getProperty("systemid", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "SystemNumber";
  value = p.getProperty("systemnumber", "0");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Tables";
  value = p.getProperty("tables", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Timeout";
  value = p.getProperty("timeout", "60");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "User";
  value = p.getProperty("user", "");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "UseUnicodeRFC";
  value = p.getProperty("useunicoderfc", "true").toString();
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  key = "Verbosity";
  value = p.getProperty("verbosity", "1");
  if (propertyValues.containsKey(key.toLowerCase()) == false) {
    propertyValues.put(key.toLowerCase(), value);
  }            
  
  // sort
  List paramsNames = new ArrayList();
  // Names are lower-cased before sorting so that the order ignores case.
  enumLocal = propertyValues.keys();
  while (enumLocal.hasMoreElements()) {
    String k = (String) enumLocal.nextElement();
    paramsNames.add(k.toLowerCase());
  }
  // Collections.sort on Strings gives plain lexicographic order, e.g. "autocache" before
  // "cachedriver" before "user".
  Collections.sort(paramsNames);
  
  // convert it to DriverPropertyInfo
  List retInfos = new ArrayList();
  // Each lookup uses the sorted name directly, which matches because every key in propertyValues
  // was stored lower-cased.
  for (int index = 0; index < paramsNames.size(); index++) {
    String szKey = (String) paramsNames.get(index);
    String szValue = (String) propertyValues.get(szKey);
    // Only user and password get a trailing space, so the returned names are "user " and "password
    // "; every other name is the lower-cased key as sorted.
    if (szKey.equalsIgnoreCase("user")) {
      szKey = szKey + " ";
    } else if (szKey.equalsIgnoreCase("password")) {
      szKey = szKey + " ";
    }
    retInfos.add(createPropertyInfo(szKey, szValue));
  }
  
  // The array follows the sorted name order and is never empty, because the defaults always add
  // entries.
  return (DriverPropertyInfo[]) retInfos.toArray(new DriverPropertyInfo[0]);
}

/**
 * Builds an entry with no description; a null value stays null.
 */
private DriverPropertyInfo createPropertyInfo(String name, String value) {
  DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
  dpi.value = (value == null) ? null : value.toString();
  return dpi;
}

/**
 * Returns the java.util.logging logger named after this package.
 */
public Logger getParentLogger() {
  return Logger.getLogger("cdata.jdbc.sap");
}

/**
 * Reports false, so callers should not assume full JDBC compliance.
 */
public boolean jdbcCompliant() {
return false;
}

}
