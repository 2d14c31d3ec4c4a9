package com.jalreto.util;

/**
 * An interface to localize strings.
 */
public interface Localizer {
	/**
	 * Lookup by key; the second method lets the caller supply the fallback text.
	 */
	public String getValue(String key);
	public String getValueOrDefault(String key, String defaultValue);
	public String getAlternateValue(String key); 
}
