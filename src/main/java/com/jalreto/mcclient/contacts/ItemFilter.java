/*
 * Filters the adapter's shared contact vector in place by setting each contact's visible flag,
 * holding the adapter's static lock throughout. A null or empty prefix makes every item visible.
 * Otherwise a contact stays visible if its lower-cased display name starts with the prefix, if it
 * is corporate, or if a later space-separated word starts with the prefix. The results carry the
 * visible items, but publishResults ignores them and only notifies the adapter.
 */
package com.jalreto.mcclient.contacts;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Filters the adapter's items by marking them visible or invisible.
 */
final class ItemFilter extends Filter {
	/**
	 * Adapter whose items and visibility flags this filter changes; set once by the constructor.
	 */
	final SectionedArrayAdapter adapter;

	ItemFilter (final SectionedArrayAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(final CharSequence prefix) {

		FilterResults results = new FilterResults();

    	// The adapter's own methods lock this same object, so they cannot read or change items
    	// while filtering runs.
    	synchronized (SectionedArrayAdapter.lock) {
    		if (prefix == null || prefix.toString().length() <= 0) {
    			// Vector.clone is shallow: it holds the same Contact objects, so the visibility
    			// flags set below show through it.
    			results.values = adapter.items.clone();
    			results.count = adapter.items.size();
               	for (Iterator i = adapter.items.iterator(); i.hasNext(); ) {
                	Contact item = (Contact) i.next(); 
                	item.setVisible(true);
                }
    		} else {
    			/*
    			 * Entry is a filter expression; an item matches if its name starts with it,
    			 * or if any later word of the name starts with it. Corporate items always match.
    			 */
        		String prefixString = ((String) prefix).toLowerCase();
                   	for (Iterator i = adapter.items.iterator(); i.hasNext(); ) {
                    	Contact item = (Contact) i.next(); 
                    	String itemName = item.getDisplayName().toLowerCase();
                        if (itemName.startsWith(prefixString)) {
                        	item.setVisible(true);
                        } else if (item.getType() == ContactType.CORPORATE) { 
                        	item.setVisible(true);
                        } else {
                       		// Word 0 is skipped because the name's start was already tested; e.g.
                       		// prefix "sm" on "john smith" gives words "john" and "smith", and word
                       		// 1 truncates to "sm", which matches.
                       		String[] words = itemName.split(" ");
                       		boolean hasMatch = false;
                    		for (int w=1; w < words.length; w++) {
                        		// Words shorter than the prefix cannot match, and this check keeps
                        		// the substring below in range.
                        		if (words[w].length() >= prefixString.length()) {
                    				words[w] = words[w].substring(0, prefixString.length()); 
                        			if (words[w].startsWith(prefixString)) {
                        				hasMatch = true;
                                        break;
                            		}
                        		}
                    		}
                   			// This overwrites any earlier flag, so an item hidden by a previous
                   			// prefix reappears when it matches.
                   			item.setVisible(hasMatch);
                    	}
                    }
                    final ArrayList newValues = new ArrayList();
                   	for (Iterator i = adapter.items.iterator(); i.hasNext(); ) {
            			Contact item = (Contact) i.next();
            			if (item.isVisible()) {
                            newValues.add(item);
            			}
            		}
                    results.values = newValues;
                    results.count = newValues.size();
            }
        }
		return results;
	}
	/**
	 * Notifies the adapter that its data has changed.
	 */
	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results) {
		// Each contact's visible flag is already set, so notifying the adapter is enough.
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
}
