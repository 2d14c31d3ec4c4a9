package com.jalreto.mcclient.sip;

import java.util.Hashtable;

/**
 * Structure to hold status code and headers from a SIP response
 * 
 *
 */
public final class ResponseHeaders {

    int statusCode;
    Hashtable headers;

    /**
     * Only this constructor leaves headers null. The public one stores the table it is given.
     */
    private ResponseHeaders(int statusCode) {
        this.statusCode = statusCode;
        this.headers = null;
    }

    public ResponseHeaders(int statusCode, Hashtable headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }
}
