/*
 * Declares an empty package-private final class with no members.
 */
package com.jalreto.mcclient.service;

final class EmptyPlaceholder {

}
