/*
 * Cached phone lookup result per number; the shared EMPTY instance marks numbers that are awaiting
 * or lacking a match.
 */
package com.jalreto.mcclient.contacts;

final class ContactInfo {
    public long contactId;
    public String displayName;
    public int numberType;
    public String numberLabel;
    public String number;
    public String cachedLabel;
    
    public static ContactInfo EMPTY = new ContactInfo();
}
