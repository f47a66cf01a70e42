/*
 * Command-line entry point: it parses the arguments and checks the node-id, version and install
 * options in that order, so only the first one present runs, printing or installing and then
 * returning. With none of them, the parsed arguments go to CommandLine.runDaemon together with a
 * new daemon instance.
 */
package cdata.jdbc.sap;

import ObtaNia.CommandLineArgs;
import ObtaNia.CommandLine;
import ObtaNia.LicenseKeyManager;

import java.io.InputStreamReader;

public class SAPDriverMain {
  public static void main(String[] args) {
    try {
      CommandLineArgs cmdargs = CommandLine.parse(args);
      if (cmdargs.hasOption(CommandLine.nodeIdOption)) {
        System.out.println(LicenseKeyManager.LIC_GETNODEID());
        return;
      } else if (cmdargs.hasOption(CommandLine.versionOption)) {
        System.out.println("\r\nSample JDBC Driver for SAP 2015 (Build: 15.0.5816.0)\r\nCopyright (c) 2015 Sample Vendor - All rights reserved.");
        return;
      } else if (cmdargs.hasOption(CommandLine.installOption)) {
        sap2015LicenseInstaller installer = new sap2015LicenseInstaller();
        installer.setResponseReader(new InputStreamReader(System.in));
        installer.install();
        return;
      }
      CommandLine.runDaemon(new sap2015Daemon(), cmdargs, "Sample JDBC Driver For SAP 2015");
    } catch (Exception ex) {
      // Any failure, including one in the installer or the daemon, prints its message and exits
      // with status -1.
      System.out.println("Error: " + ex.getMessage());
      System.exit(-1);
    }
  }
}
