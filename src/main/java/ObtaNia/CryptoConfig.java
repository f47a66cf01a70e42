package ObtaNia;

import java.security.Provider;
import java.security.Security;

/** The security provider and FIPS mode that the package's crypto uses. */
public class CryptoConfig
{
	private static String providerName = "";
	static boolean fipsCompliant = false;

	public static void setFipsCompliant(boolean compliant)
	{
		fipsCompliant = compliant;
	}

	/** The named provider, or the first installed one where none is named. */
	public static Provider getProvider()
	{
		// An empty name picks the installed provider with the highest preference, which is index
		// 0.
		return providerName.length() == 0 ? Security.getProviders()[0] : Security.getProvider(providerName);
	}

	public static void setProvider(String name)
	{
		// An unknown name fails here. Without this check, getProvider would later return null for
		// it.
		if (Security.getProvider(name) == null)
			throw new KeyDataException(202, "Unknown crypto provider \"" + name + "\".");
		providerName = name;
	}
}
