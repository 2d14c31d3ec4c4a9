package com.jalreto.mcclient.customization;

import java.util.Hashtable;

/**
 * Supplies extra SIP headers that SipStackHelper adds to each outgoing request.
 */
public interface CustomHeaderProvider {

    /**
     * @return header name to header value, both Strings
     */
    Hashtable getHeaders();
}
