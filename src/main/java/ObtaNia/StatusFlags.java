/*
 * Two package constants holding the integer values zero and one.
 */
package ObtaNia;

class StatusFlags {
	final static int VALUE_ZERO = 0;

	final static int VALUE_ONE = 1;
	
}
