/*
 * Wraps a fresh, empty list with an optional ContactsHandler owner.
 */
package com.jalreto.mcclient.contacts;

import java.util.ArrayList;

final class PendingContactList {
    final ContactsHandler owner;
    ArrayList items;

    private PendingContactList(ContactsHandler owner) {
        this.owner = owner;
        items = new ArrayList();
    }

    /**
     * The byte argument is unused; the list starts empty and the owner is kept.
     */
    PendingContactList(ContactsHandler owner, byte marker) {
        this(owner);
    }

    /**
     * A list without an owner; items starts empty.
     */
    PendingContactList() {
        this(null);
    }
}
