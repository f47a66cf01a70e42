package ObtaNia;

import cdata.jdbc.sap.sap2015LicenseInstaller;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public class LicenseKeyManager extends LicenseBase
{
    private static String machineKey = "";
    private static String cachedLicensePath = null;
    private static final String LICENSE_REGISTRY_KEY = "SOFTWARE\\CData\\RT\\RYRAV";

    static void writeSeedA(byte[] seed, int genSeed)
    {
    	int seedPos = 0;
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';

        if (genSeed != 0)
        	scrambleSeed(seed, (byte)'R', (byte)'V');
    }

    static void fillSeedA(byte[] seed)
    {
        writeSeedA(seed, 1);
    }

    static void writeSeedB(byte[] seed, int genSeed)
    {
    	int seedPos = 0;
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';
		seed[seedPos++] = 'X';

        if (genSeed != 0)
        	scrambleSeed(seed, (byte)'R', (byte)'V');
    }

    static void fillSeedB(byte[] seed)
    {
        writeSeedB(seed, 1);
    }

    static String getStatusMessage(int ret)
    {
		    if (ret == 9) {
		        return "<EXPIRED TRIAL KEY>";
		    }
		    if (ret == 8) {
		        return "<LICENSE ACTIVATION REQUIRED>";
		    }

        return null;
    }

    public static String GetMachineKey()
    {
        return machineKey;
    }
    public static void checkRuntimeKey(int optLevel, Class cls, String configKey, int[] outDaysLeftExpiration)
    {
      checkRuntimeKey(optLevel, cls, configKey == null ? null : getBytes(configKey + '\u0000'), outDaysLeftExpiration);
    }

    public static void checkRuntimeKey(int optLevel, Class cls, byte[] configKeyBytes, int[] outDaysLeftExpiration)
    {
    	if(runtimeKeyStatus(optLevel, cls, configKeyBytes) != 0){	
	    	try
	        {
	    		String userKey[] = {""};
		    	int daysLeftExpiration[]= {0};	        	
	    		checkMachineKey(optLevel, cls, daysLeftExpiration, userKey, true, outDaysLeftExpiration);
	
	        	if(machineKey.equals(""))
	        	{
	        		machineKey = userKey[0];
	        	}
	        	
	        }
	        catch(Exception e)
	        {
	            String vmName = System.getProperty("java.vm.name");
	            if (vmName != null & vmName.equalsIgnoreCase("Dalvik"))
	            {
	        		outDaysLeftExpiration[0] = 10;
	            }
	            else
	                throw new RuntimeException(e.getMessage());
	        }
    	}
    }	
    static int runtimeKeyStatus(int optLevel, Class cls, String userKeyString)
    {
    	return runtimeKeyStatus(optLevel, cls, userKeyString == null ? null : getBytes(userKeyString + '\u0000'));
    }

    static int runtimeKeyStatus(int optLevel, Class cls, byte[] userKeyBytes)
    {
        if (userKeyBytes == null){
            return 18;
        }
        byte seedB[] = new byte[17];
        fillSeedB(seedB);
    	
		return LIC_VERIFY_RTKEY(userKeyBytes, seedB, optLevel);
    }

    private static Reader openLicenseReader()
    {
        sap2015LicenseInstaller storeInstaller = new sap2015LicenseInstaller();
        ClassLoader loader = storeInstaller.getClass().getClassLoader();
        if (loader == null)
            return null;
        InputStream inputStream = loader.getResourceAsStream("cdata.jdbc.sap.lic");
        if (inputStream == null)
            return null;
        else
            return new InputStreamReader(inputStream);
    }

    private static String findLicenseResourcePath()
    {
        String path = "";
        try
        {
            java.lang.Class cls = (new sap2015LicenseInstaller()).getClass();
            String classPath = cls.getName().replace('.', '/');
            classPath = "/" + classPath + ".class";
            java.net.URL license_url = cls.getResource(classPath);
            String codebase = license_url.getFile();
            int colonPos = 0;
            if (codebase.startsWith("file:"))
                colonPos = 5;                
            int bangPos = codebase.indexOf("!");
            if (bangPos < 0)
                bangPos = codebase.length();
            int jarPos = codebase.lastIndexOf("cdata.jdbc.sap.jar", bangPos);
            if (jarPos < 0)                
                jarPos = codebase.lastIndexOf("deploy.jar", codebase.length());
            if (jarPos < 0)
                jarPos = codebase.lastIndexOf(classPath, codebase.length());
            if (jarPos < 0)
                jarPos = codebase.length();
            int slashPos = codebase.lastIndexOf("/", jarPos);
            if (slashPos >= 0)
            {
                String codeDir = codebase.substring(colonPos, slashPos);
                String decodedDir = codeDir;
                String licPath = decodedDir + "/cdata.jdbc.sap.lic";
                licPath = java.net.URLDecoder.decode(licPath, java.nio.charset.StandardCharsets.UTF_8);
                path = licPath;
            }
        }
        catch(Exception e) { }

        return path;
    }

    private static String findUserLicensePath()
    {

        String userDir = System.getProperty("user.home");

        String path = "";
        try
        {
            if (userDir != null)
            {
                if (!userDir.endsWith(java.io.File.separator))
                    userDir += java.io.File.separator;
                path = userDir + ".CData" + java.io.File.separator + "cdata.jdbc.sap.lic";
                path = java.net.URLDecoder.decode(path, java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        catch(Exception e) { }

        return path;
    }

    private static String locateLicenseFile()
    {
        if (cachedLicensePath != null)
        {
            java.io.File cached_license = new java.io.File(cachedLicensePath);
            if (cached_license.exists())
                return cachedLicensePath;
        }
        java.lang.Class cls = (new sap2015LicenseInstaller()).getClass();

        String classPath = cls.getName().replace('.', '/');
        classPath = "/" + classPath + ".class";
        java.net.URL license_url = cls.getResource(classPath);
        if (license_url == null)
        {
            cachedLicensePath = null;
            return null;
        }
        String codebase = license_url.getFile();

        if (java.io.File.separator.equals("\\"))
            codebase = codebase.replace('\\', '/');
        int colonPos = 0;
        if (codebase.startsWith("file:"))
            colonPos = 5;
        int bangPos = codebase.indexOf("!");
        if (bangPos < 0)
            bangPos = codebase.length();
        int jarPos = codebase.lastIndexOf("cdata.jdbc.sap.jar", bangPos);
        if (jarPos < 0)
            jarPos = codebase.lastIndexOf("deploy.jar", codebase.length());
        if (jarPos < 0)
            jarPos = codebase.lastIndexOf(classPath, codebase.length());
        if (jarPos < 0)
            jarPos = codebase.length();
        int slashPos = codebase.lastIndexOf("/", jarPos);
        if (slashPos < 0)
        {
            cachedLicensePath = null;
            return null;
        }
        String codeDir = codebase.substring(colonPos, slashPos);
        String decodedDir = codeDir;

        String licensePath = decodedDir + "/cdata.jdbc.sap.lic";
        java.io.File license_file = new java.io.File(java.net.URLDecoder.decode(licensePath, java.nio.charset.StandardCharsets.UTF_8));

        if (license_file.exists())
            return (cachedLicensePath = license_file.getAbsolutePath());
        String userDir = System.getProperty("user.home");
        if (userDir != null)
        {
            if (!userDir.endsWith(java.io.File.separator))
                userDir += java.io.File.separator;
            licensePath = userDir + ".CData" + java.io.File.separator + "cdata.jdbc.sap.lic";
            license_file = new java.io.File(java.net.URLDecoder.decode(licensePath, java.nio.charset.StandardCharsets.UTF_8));
            if (license_file.exists())
                return (cachedLicensePath = license_file.getAbsolutePath());
        }
        cachedLicensePath = null;
        return null;
    }

    private static String trimChars(String s, String trimList)
    {
        char ca[] = s.toCharArray();
        int len = ca.length;
        int st = 0;
        while ((st < len) && (trimList.indexOf(ca[st]) > -1))
            st++;

        while ((st < len) && (trimList.indexOf(ca[len - 1]) > -1))
            len--;

        return (((st > 0) || (len < ca.length)) ? s.substring(st, len) : s);
    }

    private static int readRegistryLicense(String interfaceKey, byte[] seedA, String[] outUserKeyString, byte[][] outUserKeyBytes) throws IOException
    {
      byte nullNodeId[] = new byte[20]; nullNodeId[0] = '*'; nullNodeId[1] = 0;
    	int retVal = 0;
        String licensePath = locateLicenseFile();
        Reader reader = null;
        if (licensePath == null)
            reader = openLicenseReader();
        else
            reader = new FileReader(licensePath);
            if (reader == null)
                return 6;
            Hashtable licInfo = new Hashtable();
            BufferedReader bufReader = new BufferedReader(reader);
            String line = "[HKEY_LOCAL_MACHINE\\" + interfaceKey + "]";
            try
            {
                while (((line = bufReader.readLine()) != null) && (!line.equalsIgnoreCase("[HKEY_LOCAL_MACHINE\\" + interfaceKey + "]"))) 
                { 
                } 
                if (line == null)
                    return 6;
                while (((line = bufReader.readLine()) != null) && (line.length() != 0))
                {
                    int eqPos = line.indexOf("=");
                    String key = line.substring(0, eqPos);
                    String value = line.substring(eqPos + 1);
                    licInfo.put(trimChars(key, "\""), trimChars(value, "\""));
                } 
            } finally 
            { 
                bufReader.close(); 
            }

            if (licInfo.containsKey("@"))
                outUserKeyString[0] = (String)licInfo.get("@");
            else
                return 6;
        outUserKeyBytes[0] = getBytes(outUserKeyString[0] + '\u0000');
        decodeKey(outUserKeyBytes[0], 0);
        if (outUserKeyBytes[0][0] == (byte)0)
            return 7;

        if (!LIC_CLASS_VALID(outUserKeyBytes[0][5]))
            return 10;
        
        byte userNodeId[];
        
        if (LIC_CLASS_NOACTIVATION(outUserKeyBytes[0][5]))
        {
          userNodeId = nullNodeId;
          userNodeId[0] = '*'; userNodeId[1] = 0;
        }
        else
            userNodeId = getBytes(LIC_GETNODEID());
        String nodeHash = null;
        byte caSeedA[] = null;
        try
        {
            String nodeIdString = getString(userNodeId, 0, 8);
          	String nodeKey_nodeId = nodeIdString;
          	
            if (nodeKey_nodeId.charAt(0) == '*')
            {
              nodeKey_nodeId = "*";
            }
            if (licInfo != null)
                nodeHash = (String)licInfo.get(nodeKey_nodeId);
            if (nodeHash == null)
                return 8;
            caSeedA = getBytes(nodeHash + '\u0000');
        }
        catch (Exception ex)
        {
            return 8;
        }
        int status = (userNodeId[0] == '*') ? LIC_VERSIG(outUserKeyBytes[0], null, caSeedA, seedA)
                : LIC_VERSIG(outUserKeyBytes[0], userNodeId, caSeedA, seedA);
        if (status != 0)
            return 8;
            
        status = LIC_CHECK_EXPIRATION(outUserKeyBytes[0]);

        retVal = status;
        return retVal;
    }

    // Single-control licenses carry their option level as two ASCII digits in key bytes 6 and 7;
    // on a mismatch the level-specific section is read instead.
    private static int checkLicenseForNode(String interfaceKey, byte[] seedA, int optLevel, String[] outUserKeyString, byte[][] outUserKeyBytes) throws IOException    
    {
        int status;
        int rc = status = readRegistryLicense(interfaceKey, seedA, outUserKeyString, outUserKeyBytes);
            if (rc != 0)
                return rc;
            if (outUserKeyBytes[0] == null)
                return rc;
            else if (!LIC_CLASS_SINGLECONTROL(outUserKeyBytes[0][5]))
                return rc;
            else if (optLevel == (10 * (outUserKeyBytes[0][6] - '0') + (outUserKeyBytes[0][7] - '0')))
                return 0;
            status = readRegistryLicense(interfaceKey + "\\" + optLevel, seedA, outUserKeyString, outUserKeyBytes);
            if (status != 0)
            {
                if (status == 5)
                    return rc;
                else
                    return status;
            }
            else if (!LIC_CLASS_SINGLECONTROL(outUserKeyBytes[0][5]))
                return 10;
            else if (optLevel != (10 * (outUserKeyBytes[0][6] - '0') + (outUserKeyBytes[0][7] - '0')))
                return 11;
            return 0;
    }

    public static String checkMachineKey(int optLevel, Class cls, int[] outDaysLeftExpiration) throws Exception
    {
        String[] ref = new String[1];
        int[] daysToExpiration = new int[1];
        return checkMachineKey(optLevel, cls, outDaysLeftExpiration, ref, true, daysToExpiration);
    }

    public static String checkMachineKey(int optLevel, Class cls, int[] outDaysLeftExpiration, String[] outUserKeyString,
            boolean printKey, int[] expirationFlagAndRemainingDays) throws Exception
    {
        String userKeyString = "";
        byte[] seedA = new byte[16];
        fillSeedA(seedA);
 
 		expirationFlagAndRemainingDays[0] = -1;
        byte[][] outUserKeyBytes = new byte[1][];
        outDaysLeftExpiration[0] = checkLicenseForNode(LICENSE_REGISTRY_KEY, seedA, optLevel, outUserKeyString, outUserKeyBytes);
        if (outDaysLeftExpiration[0] == 8)
        {
            if (LIC_CLASS_EXPIRING(outUserKeyBytes[0][5]))
            {
                try
                {
                    if (Class.forName("com.google.appengine.api.urlfetch.URLFetchService") != null)
                        outDaysLeftExpiration[0] = 0;
                }
                catch (Exception ex)
                {
                }
            }
        }
        if (outDaysLeftExpiration[0] != 0)
        {
            String msg;
            switch (outDaysLeftExpiration[0])
            {
                case 6:
                case 7:
                case 10:
                case 11:
                default:
                      msg = "Could not find a valid license for using {0} on this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}].";
                      if(!findLicenseResourcePath().equals("") || !findUserLicensePath().equals(""))msg = "Could not find a valid license for using {0} on this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}].If you believe you already have a license, please check the following path(s):{5}, {6}.";                
                      break;
                case 8:
                    msg = "This system contains a license for {0} that has been installed but not activated.  You must run setup in order to activate the license on this system [code: {3} nodeid: {4}].";
                    break;
                case 9:
                    msg = "This system contains a trial license for {0} that has expired.  Please visit {1} or email {2} for information on purchasing a license or extending your trial [code: {3} nodeid: {4}].";
                    break;
            }
            char reasonChar = (char)(65 + outDaysLeftExpiration[0]);
            String nodeId = LIC_GETNODEID();
            String productName = "Acme JDBC Driver for SAP 2015";
            String accessUrl = "www.acme.example";
            String salesEmail = "sales@acme.example";
            String licenseResourcePath = findLicenseResourcePath();
            String userLicensePath = findUserLicensePath();
            if (licenseResourcePath.equals("") && userLicensePath.equals(""))
                throw ServiceException.create("LicenseException:" + reasonChar, msg, new Object[] { productName, accessUrl, salesEmail,
                    Character.valueOf(reasonChar), nodeId });
            else
                throw ServiceException.create("LicenseException:" + reasonChar, msg, new Object[] { productName, accessUrl, salesEmail,
                        Character.valueOf(reasonChar), nodeId, licenseResourcePath, userLicensePath });
        }
        expirationFlagAndRemainingDays[0] = LIC_DAYS_TO_EXPIRATION(outUserKeyBytes[0]);
        if (!printKey)
        {
            if (LIC_CLASS_EXPIRING(outUserKeyBytes[0][5]))
                userKeyString = "EXPIRING TRIAL [" + LIC_DAYS_TO_EXPIRATION(outUserKeyBytes[0]) + " DAYS LEFT]";
            else
                userKeyString = outUserKeyString[0];        
        } else
        {
        	if (LIC_CLASS_EXPIRING(outUserKeyBytes[0][5]))
                return null;
            if(!LIC_CLASS_EMBEDDABLE(outUserKeyBytes[0][5]))
                return null;
            byte caSeedB[] = new byte[16];
            fillSeedB(caSeedB);
            byte runtimeKeyBytes[] = new byte[129];
            LIC_MAKE_RTKEY(runtimeKeyBytes, getBytes(outUserKeyString[0] + "                                           " + '\u0000'), caSeedB);
            userKeyString = getString(runtimeKeyBytes, 0, 128);
        }
        return userKeyString;
    }
    public static boolean checkTrial(int optLevel) throws IOException
    {
        byte[] seedA = new byte[16];
        fillSeedA(seedA);
        
        byte[][] outUserKeyBytes = new byte[1][];
        checkLicenseForNode(LICENSE_REGISTRY_KEY, seedA, optLevel, new String[1], outUserKeyBytes);
        if(outUserKeyBytes[0] != null && outUserKeyBytes[0].length > 5 && LIC_CLASS_EXPIRING(outUserKeyBytes[0][5])) {
            return true;
        }
        return false;
    }
}
