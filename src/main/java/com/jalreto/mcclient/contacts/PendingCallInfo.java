/*
 * One queued lookup: a number, its list position and values stored in its row.
 */
package com.jalreto.mcclient.contacts;

final class PendingCallInfo {
    String number;
    int numberType;
    String numberLabel;
    String name;
    int position;
}
