/*
 * Declares an empty package-private class with only an empty constructor.
 */
package com.jalreto.mcclient.contacts;

final class EmptyPlaceholder {

	EmptyPlaceholder() {
	}
}
