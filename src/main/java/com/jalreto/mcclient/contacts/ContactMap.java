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
     * A map built by the loader itself, which has no owner to give.
     */
    ContactMap() {
        this(null);
    }

    /**
     * Copies every entry from the other map, overwriting values for keys already present.
     */
    void putAllFrom(ContactMap contactMap) {
        entries.putAll(contactMap.entries);
    }
}
