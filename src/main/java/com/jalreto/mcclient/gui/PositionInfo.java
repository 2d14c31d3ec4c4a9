/*
 * Mutable holder that GroupedCursorAdapter.resolvePosition fills with one list position's resolved
 * row details.
 */
package com.jalreto.mcclient.gui;

public final class PositionInfo {

    int type;
    boolean expanded;
    int cursorPosition;
    int groupSize;
    int groupIndex;
    int cachedPosition = -1;

    protected PositionInfo() {
    }
}
