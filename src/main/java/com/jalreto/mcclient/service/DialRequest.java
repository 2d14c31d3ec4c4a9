package com.jalreto.mcclient.service;

/**
 * The number of a GSM or call-through call, carried in msg.obj of SipServiceHandler's messages
 * 10 and 24.
 */
final class DialRequest {

    private final String number;

    DialRequest(String number) {
        this.number = number;
    }

    final String getNumber() {
        return number;
    }
}
