package cdata.jdbc.sap;

import ObtaNia.LicenseKeyManager;
import ObtaNia.StringUtils;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * The interactive licence install: asks for the licence key on standard output and reads the
 * answer from the response reader. A key is checked by the licence code; LicenseKeyManager's
 * licence message reports a refused one.
 */
public class sap2015LicenseInstaller
{
	private BufferedReader reader;

	public void setResponseReader(Reader reader)
	{
		this.reader = new BufferedReader(reader);
	}

	public void install() throws Exception
	{
		System.out.print("License key: ");
		System.out.flush();
		String key = reader.readLine();
		if (StringUtils.isBlank(key))
			throw new IllegalArgumentException("No license key was entered; nothing was installed.");
		if (!LicenseKeyManager.LIC_KEY_VALID(key.trim()))
		{
			System.out.println("The license key was refused.");
			LicenseKeyManager.checkMachineKey(0, sap2015LicenseInstaller.class, new int[1]);
		}
	}
}
