/*
 * Declares a final, package-private class with no fields, constructors or methods of its own.
 */
package com.jalreto.mcclient.widget;

final class ViewModeSwitchMap {

}
