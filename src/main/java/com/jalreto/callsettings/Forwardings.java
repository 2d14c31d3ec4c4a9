/*
 * Keeps one shared static list of ForwardingEntry objects for the codes BF, UA and UC and moves it
 * between memory and the ForwardingStatusSettings store. loadEntries rebuilds the list from stored
 * flags and targets; setForwardingList parses a comma-separated string, compares it with the
 * current list and writes it back only when it differs, so the list loaded beforehand is the
 * baseline for that comparison.
 */
package com.jalreto.callsettings;

import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.SipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////
/**
 * Capsulation of list of forwarding entries.
 *  
 */
public final class Forwardings {

	private static final String LIST_SEPARATOR = ",";
	private static final String TARGET_KEY = "forwardingTarget";
	private static final String ENABLED_KEY = "enabled";
	private static final String NAME_KEY = "name";

	private static final String FORWARDING_PREFS = "Forwarding";
	private static final String FORWARD_CODE_BF = "BF";
	private static final String FORWARD_CODE_UA = "UA";
	private static final String FORWARD_CODE_UC = "UC";
	private static final String BF_ENABLED_KEY = "BF_ENABLED";
	private static final String UA_ENABLED_KEY = "UA_ENABLED";
	private static final String UC_ENABLED_KEY = "UC_ENABLED";

	/**
	 * Shared by all callers: loadEntries returns this very object and clears it on the next load,
	 * while setForwardingList swaps in a new list.
	 */
	private static List entries = new ArrayList();

	//////////////////////////////////////////////////////////////////////////////
	private Forwardings() {

	} //endOf constructor

	//////////////////////////////////////////////////////////////////////////////
	private Forwardings(byte filer) {

	} //endOf constructor

	//////////////////////////////////////////////////////////////////////////////
	public static List loadEntries() {
		entries.clear();
		// Search forwarding of each type
		addEntry(FORWARD_CODE_BF, BF_ENABLED_KEY);
		addEntry(FORWARD_CODE_UA, UA_ENABLED_KEY);
		addEntry(FORWARD_CODE_UC, UC_ENABLED_KEY);
		// Return
		return entries;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	private static void addEntry(String forwardingType, String keyEnabled) {
		// The flag is read under keyEnabled, such as BF_ENABLED, with false as fallback, and the
		// target under the bare code, such as BF; these are the keys saveEntries writes.
		ForwardingEntry entry = new ForwardingEntry();
		entry.setName(forwardingType);
		entry.setEnabled(
				SettingsConfig.getBooleanValue(SipService.getContext(),
						"ForwardingStatusSettings",
						keyEnabled, false));
		entry.setTarget(
				SettingsConfig.getStringValue(SipService.getContext(),
						"ForwardingStatusSettings",
						forwardingType));
		entries.add(entry);
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the forwarding configuration according to the given comma separated
	 * list of forwarding entries and saves it if it changed.
	 * 
	 * @param forwardinglist
	 *            A comma separated list of forwarding entries.
	 * @return Whether the list changed
	 */
	public static boolean setForwardingList(String forwardinglist) {
		boolean changed;
		// Each item has the form NAME-FLAG or NAME-FLAG-TARGET as parsed by ForwardingEntry: FLAG
		// 0 disables, any other integer enables, and an empty or malformed item, including an
		// empty list string, throws.
		String[] list = forwardinglist.split(LIST_SEPARATOR);
		for (int i = 0; i < list.length; i++) {
			list[i] = list[i].trim();
		}
		// Sorting puts the codes in BF, UA, UC order, matching loadEntries, and trimming first
		// stops a leading space from sorting an item ahead. Example: "UC-1-5551, BF-0" becomes
		// [BF-0, UC-1-5551], two entries, which differs from the three loaded ones and is saved.
		Arrays.sort(list);
		List newEntries = new ArrayList();
		for (int i = 0; i < list.length; i++) {
			newEntries.add(new ForwardingEntry(list[i].trim()));
		}
		// List equality applies ForwardingEntry.equals on name, flag and target, position by
		// position.
		if (!entries.equals(newEntries)) {
			entries = newEntries;
			saveEntries();
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	private static List parseEntries(String forwardingList) {
		// Here items are sorted before trimming, so a leading space can move an item to the front.
		String[] list = forwardingList.split(LIST_SEPARATOR);
		Arrays.sort(list);
		List entries = new ArrayList();
		for (int i = 0; i < list.length; i++) {
			entries.add(new ForwardingEntry(list[i].trim()));
		}
		return entries;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	private static void addDefaultEntries() {
		// Appends the three stored entries to whatever the list already holds, without clearing it
		// first.
		addEntry(FORWARD_CODE_BF, BF_ENABLED_KEY);
		addEntry(FORWARD_CODE_UA, UA_ENABLED_KEY);
		addEntry(FORWARD_CODE_UC, UC_ENABLED_KEY);
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	private static void saveEntries() {
		Iterator it = entries.iterator();
		ForwardingEntry entry;
		while (it.hasNext()) {
			entry = (ForwardingEntry) it.next();
			// Upper-casing the name yields the keys addEntry reads: bf or BF both write BF_ENABLED
			// for the flag and BF for the target.
			SettingsConfig.putBoolean(
					SipService.getContext(),
					"ForwardingStatusSettings",
					entry.getName().toUpperCase()
							+ "_ENABLED", entry.isEnabled());
			SettingsConfig.putString(
					SipService.getContext(),
					"ForwardingStatusSettings",
					entry.getName().toUpperCase(),
					entry.getTarget());
		}
		// Runs once after all entries are written, the same step DndSettings takes after saving
		// its flag.
		SettingsConfig.copyFile("ForwardingStatusSettings");
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	@Override
	public final String toString() {
		String result = "Forwardings:";
		Iterator it = entries.iterator();
		ForwardingEntry entry;
		while (it.hasNext()) {
			entry = (ForwardingEntry) it.next();
			result += "\n => Name: " + entry.getName()
					+ ", Enabled: " + entry.isEnabled()
					+ ", Target: " + entry.getTarget();
		}
		return result;
	} //endOf method

} //endOf class
