package com.jalreto.mcclient.gui;

import android.os.Bundle;

/**
 * Helper class for storing information about a tab
 */
final class TabInfo {

    final String tag;

    final Class contentClass;

    /**
     * Always null. getItem() passes it to Fragment.instantiate.
     */
    final Bundle args;

    final boolean keepsInput;

    /**
     * Creates a new instance of this class
     *
     * @param aTag The tag of the tab
     * @param clss The Fragment
     * @param keepsInput allow a permanent keyboard on swipe
     */
    TabInfo(String aTag, Class clss, boolean keepsInput) {
        tag = aTag;
        contentClass = clss;
        args = null;
        this.keepsInput = keepsInput;
    }

}
