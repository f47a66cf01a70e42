/*
 * Splits a string into tokens separated by delimiter characters, for use as an Enumeration:
 * hasMoreTokens finds the next token start and stores it in matchStart, and nextToken reuses that
 * start, reading up to the next delimiter. For example "a  b" with a space delimiter yields "a"
 * and then "b".
 */
package ObtaNia;

import java.util.Enumeration;

class Tokenizer implements Enumeration {

	private String text;

	private String delimiters;

	private int position;

	private boolean delimiterPending;

	private boolean returnDelims;

	private int length;

	private boolean skipDelims = true;

	private int matchStart;

	/**
	 * Any character above this one cannot be a delimiter, so the indexOf search is skipped for it.
	 */
	private char maxDelimChar;

	Tokenizer() {
		reset();
	}

	public void reset() {
		text = "";
		position = 0;
		matchStart = -1;
		delimiterPending = false;
		length = 0;
		delimiters = " \t\n\r\f";
		returnDelims = false;
		skipDelims = true;
	}

	public void setInputWithOffset(String s, int offset, String delimiters) {
		setInput(s, delimiters);
	}

	public void setInput(String s, String delimiters) {
		position = 0;
		matchStart = -1;
		delimiterPending = false;
		text = s;
		length = text.length();
		this.delimiters = delimiters;
		returnDelims = false;
		computeMaxDelimChar();
	}

	private void computeMaxDelimChar() {
		// A null delimiter set leaves the maximum at 0; skipDelimiters then replaces the null with
		// an empty string.
		if (delimiters == null) {
			maxDelimChar = 0;
			return;
		}
		char m = 0;
		for (int i = 0; i < delimiters.length(); i++) {
			char c = delimiters.charAt(i);
			if (m < c) {
				m = c;
			}
		}
		maxDelimChar = m;
	}

	private int skipDelimiters(int startPos) {
		if (delimiters == null) {
			delimiters = "";
		}
		int position = startPos;
		if (!skipDelims) {
			return position;
		}
		while (!returnDelims && (position < length)) {
			char c = text.charAt(position);
			if ((c > maxDelimChar) || (delimiters.indexOf(c) < 0)) {
				break;
			}
			position++;
		}
		return position;
	}

	private int scanToken(int startPos) {
		int position = startPos;
		while (position < length) {
			char c = text.charAt(position);
			// The token ends at the first delimiter or at the end of the text.
			if ((c <= maxDelimChar) && (delimiters.indexOf(c) >= 0)) {
				break;
			}
			position++;
		}
		if (returnDelims && (startPos == position)) {
			char c = text.charAt(position);
			if ((c <= maxDelimChar) && (delimiters.indexOf(c) >= 0)) {
				position++;
			}
		}
		return position;
	}

	public boolean hasMoreTokens() {
		// The start found here is kept, so nextToken does not scan the delimiters again.
		matchStart = skipDelimiters(position);
		return matchStart < length;
	}

	public String nextToken() {
		// Without a stored start from hasMoreTokens, the delimiters are skipped here instead.
		position = (matchStart < 0) || (delimiterPending) ? skipDelimiters(position) : matchStart;
		delimiterPending = false;
		matchStart = -1;
		// When only delimiters remain, an empty string is returned rather than an exception
		// thrown.
		if (position >= length) {
			return "";
		}
		int start = position;
		position = scanToken(position);
		if (skipDelims) {
			return text.substring(start, position);
		}
		position++;
		return text.substring(start, position - 1);
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public Object nextElement() {
		return nextToken();
	}
}
