/*
 * Replacement for SAP JCo (not SAP software): a class-based ABAP exception that a server's
 * function handler may raise; the server answers the caller with a system failure.
 */
package com.sap.conn.jco;

public class AbapClassException extends Exception
{
}
