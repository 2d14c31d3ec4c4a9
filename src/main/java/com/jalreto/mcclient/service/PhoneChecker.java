/*
 * Provides static tests of a dialed number against configured numbers. isAbortCallPhoneNumber
 * matches by prefix against the call-through, SIM-switch and feature-access numbers from
 * Settings2. isEmergencyCallNumber needs an exact match in EmergencyNumbers. isReservedNumber
 * compares the number, ignoring case, with the list from ExceptionNumbers.loadNumbers.
 */
package com.jalreto.mcclient.service;

import com.jalreto.callsettings.EmergencyNumbers;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.settings.ExceptionNumbers;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class PhoneChecker {
	/**
	 * Returns true unless a special number is a prefix; e.g. with feature-access number 0800,
	 * dialing 08001234 returns false. Empty special numbers never match, and an empty phoneNumber
	 * always yields true.
	 */
	public static boolean isAbortCallPhoneNumber(String phoneNumber) {
        ArrayList specialNumbers = new ArrayList(5);
        specialNumbers.add(Settings2.getCallThroughNumber()); // callthrough
        											 // number
        specialNumbers.add(Settings2.getSimSwitchNumber());// sim switch number
        specialNumbers.add(Settings2.getFeatureAccessNumber()); // feature
                                                               // access number
        Iterator it = specialNumbers.iterator();
        while (it.hasNext()) {
            String number = (String) it.next();
            FileLogger.logError("PhoneChecker", "isAbortCallPhoneNumber:::" + number);
            if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(phoneNumber)) {
                if (phoneNumber.startsWith(number)) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isEmergencyCallNumber(String phoneNumber) {
        String[] stringArray = EmergencyNumbers.getNumbers();
        if (null != stringArray) {
            int length = stringArray.length;
            for (int i = 0; i < length; i++) {
                // Exact string equality, so a number with extra digits or formatting does not
                // count; a null array gives false.
                if (stringArray[i].equals(phoneNumber)) {
                    FileLogger.logDebug("PhoneChecker",
                            "isEmergencyCallNumber " + phoneNumber);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 
     * @param phoneNumber
     * @return whether the number equals one of the reserved numbers.
     */
    @SuppressWarnings("unused")
	static boolean isReservedNumber(String phoneNumber) {

        ArrayList reserved = ExceptionNumbers.loadNumbers();
        Iterator it = reserved.iterator();
        while (it.hasNext()) {
            String number = (String) it.next();
            FileLogger.logError("PhoneChecker", "added " + number
                    + "to reserved numbers");
            if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(phoneNumber)) {
                // Whole-number match ignoring case, unlike the prefix test in
                // isAbortCallPhoneNumber.
                if (phoneNumber.equalsIgnoreCase(number)) {
                    return true;
                }
            }
        }

        return false;
    }
}
