/*
 * Keeps a sorted list of feature names and stores each name as its own Feature element with a
 * value attribute, rebuilding the list one element at a time in readXml. setFeatures replaces the
 * list from a comma-separated string and reports whether the sorted contents changed.
 */
package com.jalreto.callsettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SupportedFeatures extends ElementWalker {
	/**
	 * Raw list of strings, kept sorted after every change; duplicates are kept.
	 */
	private List features = null;
	private final static String featureTag = "Feature";
	private final static String valueTag = "value";
	private final static String featureSeparator = ",";
	
	/**
	 * Constructor for SupportedFeatures.
	 */
	public SupportedFeatures() {
		super();
		features = new ArrayList();
	}
	
	/**
	 * Points at the same list object as the source, so additions through readXml on either
	 * instance appear in both until setFeatures gives one of them a new list.
	 */
	public SupportedFeatures(final SupportedFeatures supFeatBckUp){
		features = supFeatBckUp.features;
	}
	
	@Override
	public void resetToDefaults() {
		// Should not contain data by default
		}

	@Override
	public void writeXml(Document doc, Element root) {
		for (Iterator i = features.iterator(); i.hasNext();) {
			String feature = (String) i.next();

			Element element = doc.createElement(featureTag);
			element.setAttribute(valueTag, feature);
			root.appendChild(element);
		}
		
	}

	@Override
	public void readXml(Element element) {
		if (element.getNodeName().equals(featureTag)) {
			String name = element.getAttribute(valueTag);

			features.add(name);
			// Sorting after each add keeps the list ordered whatever order the elements arrive in.
			Collections.sort(features);
		}

	}

	/**
	 * Set the features.
	 * @param featuresString as String
	 * @return true if feature(s) have changed
	 */
	public boolean setFeatures(String featuresString) {
		List newFeatures = parseFeatures(featuresString);
		
		boolean isRegistrationRequired = false;
		// Both lists are sorted, so only content counts: with [chat, voice] stored, "voice,chat"
		// returns false and leaves the list alone.
		if (!features.equals(newFeatures)) {
			isRegistrationRequired = true;
			features = newFeatures;
		}
		
		return isRegistrationRequired;
	}

	private static List parseFeatures(String featuresString) {
		// Pieces are not trimmed, so "a, b" gives " b", which sorts before "a"; split drops
		// trailing empty pieces.
		String[] parts = featuresString.split(featureSeparator);
		
		Arrays.sort(parts);
		
		return new ArrayList(Arrays.asList(parts));
	}

	/**
	 * Returns the list of parsed features.
	 * @return a List of feature names
	 */
	private List getFeatures() {
		return this.features;
	}

	/**
	 * Adds feature.
	 * @param feature as String
	 */
	private void addFeature(String feature) {
		features.add(feature);
		Collections.sort(features);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SupportedFeatures: \n");
		sb.append(" => ");
		
		for (Iterator i = features.iterator(); i.hasNext();) {
			sb.append((String) i.next());
			// Leaves a trailing separator after the last name.
			sb.append(", ");
		}

		return sb.toString();
	}

	@Override
	public void release() {
	}
}
