/*
 * Holds a display name and a number, optionally tied to a ContactsHandler; both fields stay
 * mutable after construction.
 */
package com.jalreto.mcclient.contacts;

final class LabelPair {
    final ContactsHandler owner;
    String displayName;
    String number;

    private LabelPair(ContactsHandler owner, String displayName, String number) {
        this.owner = owner;
        this.displayName = displayName;
        this.number = number;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    LabelPair(ContactsHandler owner, String displayName, String number, byte marker) {
        this(owner, displayName, number);
    }

    /**
     * Holds a display name and a number without an owner.
     */
    LabelPair(String displayName, String number) {
        this(null, displayName, number);
    }
}
