package com.jalreto.mcclient.contacts;

import java.util.HashMap;

final class ContactMap {
    final ContactsHandler owner;
    HashMap entries;

    private ContactMap(ContactsHandler owner) {
        this.owner = owner;
        entries = new HashMap();
    }

    ContactMap(ContactsHandler owner, byte marker) {
        this(owner);
    }

    /**
     * Copies every entry from the other map, overwriting values for keys already present.
     */
    private void putAllFrom(ContactMap contactMap) {
        entries.putAll(contactMap.entries);
    }
}
