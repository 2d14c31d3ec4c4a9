package com.jalreto.mcclient.service;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Client of the corporate phonebook (directory) search on the account's HTTPS server.
 * <p>
 * Request: {@code https://<registrar host>:<https port>/cc.cgi?u=<user>&pw=<encoded password>
 * &a=search_phonebook&q=<query>&offset=<first entry>}.
 * Answer: one entry a line, fields separated by ';' in this order: name, full name, IM id, home
 * numbers, mobile numbers, work numbers, pager numbers, other numbers; several numbers in one
 * field are separated by ','. Each entry becomes a {@link SettingsBundle} (firstText name,
 * secondText full name, fourthText IM id, firstList home, secondList mobile, thirdList work,
 * fourthList pager, fifthList other).
 */
public final class ContactSearcher {

    private static final String LOG_TAG = "ContactSearcher";

    private static final String searchUrlFormat =
            "https://%s:%s/cc.cgi?u=%s&pw=%s&a=search_phonebook&q=%s&offset=%d";

    private final String query;

    private final Vector<SettingsBundle> results = new Vector<SettingsBundle>();

    private boolean successful = false;

    public ContactSearcher(String query) {
        this.query = query;
    }

    /** Fetches the first page of results. */
    public final ContactSearcher search() {
        return searchFrom(0);
    }

    /**
     * Fetches the page of results that starts at the given entry. The results of an earlier
     * request are replaced.
     */
    public final ContactSearcher searchFrom(int offset) {
        results.clear();
        successful = false;
        String url = String.format(searchUrlFormat, Settings2.getRegistrarHost(),
                Settings2.getHttpsPort(), StringUtils.urlEncode(Settings2.getUserName()),
                StringUtils.encodePassword(Settings2.getPassword()), StringUtils.urlEncode(query),
                offset);
        HttpsRequest request = new HttpsRequest(url);
        ConfigResult result = request.execute();
        if (result == null || !result.isSuccess()) {
            FileLogger.logDebug(LOG_TAG, "phonebook search failed for query " + query);
            return this;
        }
        successful = true;
        if (!StringUtils.isEmpty(request.responseBody)) {
            // HttpsRequest joins the answer's lines with "##".
            for (String line : request.responseBody.split("##")) {
                if (!StringUtils.isEmpty(line.trim())) {
                    results.add(parseEntry(line));
                }
            }
        }
        FileLogger.logDebug(LOG_TAG, results.size() + " phonebook entries for query " + query);
        return this;
    }

    private static SettingsBundle parseEntry(String line) {
        String[] fields = line.split(";", -1);
        SettingsBundle entry = new SettingsBundle();
        entry.firstText = field(fields, 0);
        entry.secondText = field(fields, 1);
        entry.fourthText = field(fields, 2);
        addNumbers(entry.firstList, field(fields, 3));
        addNumbers(entry.secondList, field(fields, 4));
        addNumbers(entry.thirdList, field(fields, 5));
        addNumbers(entry.fourthList, field(fields, 6));
        addNumbers(entry.fifthList, field(fields, 7));
        return entry;
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    @SuppressWarnings("unchecked")
    private static void addNumbers(ArrayList list, String numbers) {
        for (String number : numbers.split(",")) {
            if (!StringUtils.isEmpty(number.trim())) {
                list.add(number.trim());
            }
        }
    }

    /** @return whether the last request was answered successfully */
    public final boolean isSuccessful() {
        return successful;
    }

    /** @return the entries of the last successful request */
    public final Vector<SettingsBundle> getResults() {
        return results;
    }
}
