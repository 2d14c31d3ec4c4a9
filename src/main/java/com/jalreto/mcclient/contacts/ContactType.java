package com.jalreto.mcclient.contacts;

/**
 * Enumeration defining the type of the contact; note that not all types are used by
 * all sources
 */
public enum ContactType {
    /**
     * Wins ties against other types in Contact ordering.
     */
    LOCAL,  // Contact belongs to the local address book
    CORPORATE,  // Contact belongs to the service
    TEMP,  // Contact is a temporary contact and available as such in the call history
    /**
     * Always compares greater, so it sorts after every other contact.
     */
    FOOTER,  // Footer contact; contact used to provide display and control of lists with lots of entries (such as local address book)
    BADGE   // Contact which is based on a badge/pin
}
