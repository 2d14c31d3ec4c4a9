// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import gov.nist.javax.sip.header.SIPHeader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes headers from a name and a value, parsed by JAIN-SIP.
 */
public final class HeaderFactory {

    /** The JAIN-SIP factories every stack shares (they keep no state). */
    static final javax.sip.header.HeaderFactory HEADERS;
    static final javax.sip.message.MessageFactory MESSAGES;
    static final javax.sip.address.AddressFactory ADDRESSES;

    static {
        // Made directly, not through javax.sip.SipFactory: the factory loads the gov.nist classes
        // through its own class loader, which under a test host (Robolectric) is not the one that
        // loaded this class, and its headers then don't cast to the stack's.
        HEADERS = new gov.nist.javax.sip.header.HeaderFactoryImpl();
        MESSAGES = new gov.nist.javax.sip.message.MessageFactoryImpl();
        ADDRESSES = new gov.nist.javax.sip.address.AddressFactoryImpl();
    }

    /** Headers that may hold several values; others take one and are replaced when added. */
    private static final String[] LIST_HEADERS = { "via", "route", "record-route", "allow",
        "supported", "require", "proxy-require", "unsupported", "accept", "accept-encoding",
        "accept-language", "warning", "allow-events", "in-reply-to", "proxy-authorization",
        "authorization", "www-authenticate", "proxy-authenticate" };

    HeaderFactory() {
    }

    /**
     * Makes a header, e.g. createHeader("X-Jalreto-InfoREG", "enabled").
     *
     * @throws SipParseException if the name or value is not valid SIP
     */
    public static Header createHeader(String name, String value) throws SipParseException {
        try {
            return new Header(parse(name, value));
        } catch (ParseException e) {
            throw new SipParseException("cannot parse header " + name + ": " + value + " ("
                    + e.getMessage() + ")");
        }
    }

    /** Parses a header line into JAIN-SIP headers (several for a comma separated list). */
    @SuppressWarnings("unchecked")
    static List<javax.sip.header.Header> parse(String name, String value) throws ParseException {
        List<javax.sip.header.Header> fields = new ArrayList<javax.sip.header.Header>(1);
        try {
            fields.add(HEADERS.createHeader(name, value));
        } catch (ParseException single) {
            // "Supported: 100rel, timer" and the like: a list in one line
            List<javax.sip.header.Header> list =
                ((gov.nist.javax.sip.header.HeaderFactoryImpl) HEADERS).createHeaders(name + ": " + value);
            for (Object field : list) {
                if (field instanceof java.util.Collection) {
                    fields.addAll((java.util.Collection<javax.sip.header.Header>) field);
                } else {
                    fields.add((javax.sip.header.Header) field);
                }
            }
        }
        return fields;
    }

    /** Whether a header of that name may occur more than once in a message. */
    static boolean isListHeader(String name) {
        for (String listHeader : LIST_HEADERS) {
            if (listHeader.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** The value of a JAIN-SIP header, as it stands after the colon. */
    static String valueOf(javax.sip.header.Header field) {
        if (field instanceof SIPHeader) {
            return ((SIPHeader) field).getHeaderValue().trim();
        }
        String line = field.toString();
        int colon = line.indexOf(':');
        return (colon < 0 ? line : line.substring(colon + 1)).trim();
    }
}
