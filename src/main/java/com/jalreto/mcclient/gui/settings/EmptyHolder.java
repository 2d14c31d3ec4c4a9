/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalreto.mcclient.gui.settings;

final class EmptyHolder {
}
