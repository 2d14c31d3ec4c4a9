package com.jalreto.mcclient.gui.features;

import com.jalreto.mcclient.service.FileLogger;

/**
 * Builds DTMF strings from feature patterns, with optional check digits.
 */
public final class DtmfHelper {

	/**
	 * returns number representing check sum of a string
	 * 
	 * @param s
	 *            string
	 * @return check sum number
	 */
	private static int dtmfChecksum(final String s) {
		// Adds digit values, counting * as 10, # as 11, A and + as 12, B as 13, C as 14 and D as
		// 15, then keeps the last digit. Example: "12#" gives 1+2+11 = 14, so 4. Any other
		// character, including a space, throws IllegalArgumentException.
		int c = 0;
		for (int i = 0; i < s.length(); i++) {
			char d = s.charAt(i);
			if (d >= '0' && d <= '9') {
				c += d - '0';
			} else {
				switch (d) {
				case '*':
					c += 10;
					break;
				case '#':
					c += 11;
					break;
				case 'A':
				case 'a':
				case '+':
					c += 12;
					break;
				case 'B':
				case 'b':
					c += 13;
					break;
				case 'C':
				case 'c':
					c += 14;
					break;
				case 'D':
				case 'd':
					c += 15;
					break;
				default:
					throw new IllegalArgumentException("Wrong character '" + d
							+ "' in number");
				}
			}
		}
		c = c % 10;
		return c;
	}

	/**
	 * last value passed to formatDialString; cleared for time and date patterns
	 */
	public static String number;

	/**
	 * formats given string into a suitable DTMF sequence
	 * 
	 * @param in
	 *            string to format
	 * @param value
	 *            variable part which will not be interpreted as format pattern
	 * @param entryData
	 *            true to append a check sum of the value
	 * @return formatted string
	 */
	public static String formatDialString(final String in, final String value,
			final boolean entryData) {
		String result = in;
		number = value;
		
		// Longer tokens are checked first because NUMBER, TIME and DATE are contained in them.
		// NUMBER takes precedence over TIME and DATE. When a token matches, the whole result is
		// upper-cased; otherwise in is returned unchanged.
		if (result != null && result.toUpperCase().contains("NUMBER")) {
			String tmp = in.toUpperCase();
			
			if(tmp.toUpperCase().contains("FASTFORWARDNUMBER")){
				// value is a replaceAll replacement string, so '$' and '\' in it are interpreted
				// rather than copied.
				result= tmp.replaceAll("FASTFORWARDNUMBER", value);
			}
			else if(tmp.toUpperCase().contains("DESKNUMBER")){
				result=tmp.replaceAll("DESKNUMBER", value);
			}
			else if(tmp.toUpperCase().contains("TAKENUMBER") == true){
				result=tmp.replaceAll("TAKENUMBER", value);
			}
			else{
				result = tmp.replaceAll("NUMBER", value);
			}
			
			
		}

		else if (result != null && result.toUpperCase().contains("TIME")) {
			number = "";
			if (result != null && result.toUpperCase().contains("TIMEHHMM")) {
				result = result.toUpperCase().replaceAll("TIMEHHMM", value);
			} else if (result != null && result.toUpperCase().contains("TIMEMMHH")) {
				result = result.toUpperCase().replaceAll("TIMEMMHH", value);
			} else {
				result = result.toUpperCase().replaceAll("TIME", value);
			}
		} else if (result != null && result.toUpperCase().contains("DATE")) {

			number = "";
			if (result != null && result.toUpperCase().contains("DATEMMDD")) {
				result = result.toUpperCase().replaceAll("DATEMMDD", value);
			} else if (result != null && result.toUpperCase().contains("DATEDDMM")) {
				result = result.toUpperCase().replaceAll("DATEDDMM", value);
			} else {
				result = result.toUpperCase().replaceAll("DATE", value);
			}
		}

		// value must not be null here. Example: "12#" gives the check digits "43" (sum digit 4,
		// length 3), appended as "*43".
		if (entryData) {
			String checksum = String.format("%d%d", dtmfChecksum(value),
					lengthCheckDigit(value));
			
			FileLogger.logDebug("+ Replacement @ DTMFHelper 25", "sequence: "
					+ result + "number(+ should be replaced): " + value
					+ "checkSum: " + checksum);
			
			result += "*" + checksum;
		}
		else{
			FileLogger.logDebug("+ Replacement @ DTMFHelper 28", "sequence: "
					+ result + "number(+ should be replaced): " + value);
		}

		return result;

	}

	private static int lengthCheckDigit(String d) {
		int n = d.length();
		int m = n % 10;
		return m;
	}
}
