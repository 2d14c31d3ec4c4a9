/*
 * Keeps one process-wide array of emergency numbers, replaced by setNumbers and returned as is by
 * getNumbers.
 */
package com.jalreto.callsettings;

import com.jalreto.mcclient.service.FileLogger;

//////////////////////////////////////////////////////////////////////////////
/**
 * Capsulation of list of emergency numbers.
 */

public final class EmergencyNumbers {
	/**
	 * Null until setNumbers is first called.
	 */
	private static String[] numbers = null;

	//////////////////////////////////////////////////////////////////////////////
	private EmergencyNumbers() {
	} //endOf constructor

	//////////////////////////////////////////////////////////////////////////////
	public static void setNumbers(String[] values) {
		// Example: {"a","112","110","b"} keeps {"112","110"}; exactly two values give an empty
		// array, and fewer throw NegativeArraySizeException.
		String[] nums = new String[values.length - 2];
		System.arraycopy(values, 1, nums, 0, nums.length);// first and last string dropped
		numbers = nums;
		for (int i = 0, l = nums.length; i < l; i++) {
			FileLogger.logDebug("EmergencyCallNumber",
					"------------EmergencyCallNumber: " + nums[i]);
		}
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	public static String[] getNumbers() {
		return numbers;
	} //endOf method

} //endOf class
