/*
 * Holds one routing rule parsed from a comma-separated LCR line: a target pattern, roaming and
 * mobile country code, four 0/1 route flags and a route type name derived from them. fromLcrLine
 * fills an entry that starts from the constructor defaults, and toString joins pattern, roaming
 * and route type.
 */
package com.jalreto.util;

import com.jalreto.mcclient.service.FileLogger;

public final class LcrEntry {

    public String        targetPattern;
    public boolean       valid;
    public String        comment;
    public String        roaming;
    public String        routeType;
    public int           callThrough;
    public int           gsmCallback;
    public int           directCellular;
    public int           httpsCallback;
    public String        mobileCountryCode;

    /**
     * Static, so all entries share it; each constructor call sets it back to false and nothing
     * here sets it true.
     */
    public static boolean loaded = false;

    /**
     * These defaults ('*' roaming and country code, target "-1", null route type) remain wherever
     * fromLcrLine does not overwrite them.
     */
    public LcrEntry() {
        valid             = true;
        targetPattern     = "-1";
        mobileCountryCode = "*";
        loaded            = false;
        roaming           = "*";
        routeType         = null;
    }

    /**
     * Creates a LCR wrapper from fields extracted from a line of (comma separated) values extracted from a LCR file.
     *
     * @param line The line of values to parse.
     * @return A new LcrEntry instance.
     */
    public static LcrEntry fromLcrLine(String line) {
        // The first six fields are required. String.split drops trailing empty fields, so
        // "0049,*,0,,," yields three fields and reading fields[3] throws
        // ArrayIndexOutOfBoundsException rather than IllegalArgumentException; a non-numeric flag
        // throws NumberFormatException.
        LcrEntry entry = new LcrEntry();
        String[] fields = line.split(",");
        FileLogger.logInfo("createFromLcrFile", "fields.length: " + fields.length);
        if(StringUtils.isEmpty(fields[0]))
            throw new IllegalArgumentException("Missing target number patter");
        else {
            // The target pattern is stored untrimmed, unlike the other fields.
            entry.targetPattern = fields[0];
        }

        if(StringUtils.isEmpty(fields[1]))
            throw new IllegalArgumentException("Missing Roaming");
        else {
            entry.roaming = fields[1].trim();
        }

        if(StringUtils.isEmpty(fields[2]))
            throw new IllegalArgumentException("Missing Call-Through");
        else {
            // routeType follows the last flag equal to exactly 1, in the order Call_Through,
            // GSM_Callback, Direct_Cellular, HTTPS_Callback, and stays null when none is 1.
            // Example: "0049*, *, 1, 0, 0, 1" gives HTTPS_Callback.
            entry.callThrough = Integer.parseInt(fields[2].trim());
            if (entry.callThrough == 1) {
                entry.routeType = "Call_Through";
            }
        }

        if(StringUtils.isEmpty(fields[3]))
            throw new IllegalArgumentException("Missing GSM Callback");
        else {
            entry.gsmCallback = Integer.parseInt(fields[3].trim());
            if (entry.gsmCallback == 1) {
                entry.routeType = "GSM_Callback";
            }
        }

        if(StringUtils.isEmpty(fields[4]))
            throw new IllegalArgumentException("Missing Direct Cellular");
        else {
            entry.directCellular = Integer.parseInt(fields[4].trim());
            if (entry.directCellular == 1) {
                entry.routeType = "Direct_Cellular";
            }
        }

        if(StringUtils.isEmpty(fields[5]))
            throw new IllegalArgumentException("Missing HTTPS Callback");
        else {
            entry.httpsCallback = Integer.parseInt(fields[5].trim());
            if (entry.httpsCallback == 1) {
                entry.routeType = "HTTPS_Callback";
            }
        }

        // A seventh field, when present and non-empty, replaces the default '*' country code; an
        // empty one is only logged.
        if(fields.length > 6 ){ // MCC-fied lcr !
            if(StringUtils.isEmpty(fields[6]))
                FileLogger.logError("FmcLcrEntry", "Missing Mobil Country Code");
            else {
                entry.mobileCountryCode = fields[6].trim();
            }
        }

        return entry;
    }

    private boolean isValid() {
        return valid;
    }

    private static boolean isLoaded()
    {
        return loaded;
    }

    public final String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public final String toString() {
        // Example: pattern "0049*", roaming "*" and GSM callback give "0049*-*-GSM_Callback"; a
        // null routeType prints as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(targetPattern)
          .append('-')
          .append(roaming)
          .append('-')
          .append(routeType);

        if (!valid) sb.append(" INVALID");

        return sb.toString();
    }
}
