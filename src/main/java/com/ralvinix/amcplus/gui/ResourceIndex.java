package com.ralvinix.amcplus.gui;

/** 
 * Top-level holder of the application's resource IDs.
 */
public final class ResourceIndex {
}
