package com.jalreto.mcclient.service;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.StringUtils;

/**
 * Turns a dialled number into the form the PBX expects for call-through: a leading '+' becomes the
 * PBX's international access code ("00" when none is set), and external numbers get the PBX's
 * exchange (outside line) code in front.
 */
final class NumberMapper {

    /**
     * Replaces a leading '+' and puts the given prefix in front.
     *
     * @param number the number to format
     * @param prefix put in front of the number; "" for none
     */
    final String formatNumber(String number, String prefix) {
        if (StringUtils.isEmpty(number)) {
            return number;
        }
        String result = number;
        if (result.startsWith("+")) {
            String internationalAccessCode = Settings2.getPbxInternationalAccessCode();
            result = (StringUtils.isEmpty(internationalAccessCode) ? "00" : internationalAccessCode)
                    + result.substring(1);
        }
        return (prefix == null ? "" : prefix) + result;
    }

    /**
     * Maps an external number for the PBX. An internal number, which ends with the termination
     * character, is left as it is.
     */
    final String applyNumberMapping(String number) {
        String terminationCharacter = Settings2.getTerminationCharacter();
        if (StringUtils.isEmpty(number)
                || (!StringUtils.isEmpty(terminationCharacter) && number.endsWith(terminationCharacter))) {
            return number;
        }
        String exchangeCode = Settings2.getPbxExchangeBusinessCode();
        return formatNumber(number, exchangeCode == null ? "" : exchangeCode);
    }
}
