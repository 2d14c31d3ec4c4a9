package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Array adapter for contact items that supports filtering by visibility and
 * fast scrolling by the first letter of each item's sort name.
 */
public final class SectionedArrayAdapter extends ArrayAdapter implements SectionIndexer {
	public static final String TAG = "SeparatedArrayAdapter";

	private Context context;
	private int layoutResId;
	
    /**
     * Contacts live in this Vector, not in ArrayAdapter's own storage. That is why count, item
     * lookup and clear are overridden here. Every access must hold lock.
     */
    Vector items = new Vector();
    /**
     * Static, so every adapter instance and ItemFilter share this one lock.
     */
    static Object lock = new Object();

    /*
     * FAST SCROLL
     */
    private Object[] sectionPositions;
    /**
     * TreeMap keeps the section letters sorted. Each letter maps to the visible position of the
     * first item with that letter.
     */
    private TreeMap sectionIndex = new TreeMap();

    /**
     * The type of the entries that setContacts replaces.
     */
    private ContactType contactType;

    public SectionedArrayAdapter(Context c, int textViewResourceId) {
        super(c, textViewResourceId);
        context = c;
        layoutResId = textViewResourceId;
    }
    
    /**
     * Return the index of an item based on its visible label. Invisible items are not
     * counted.
     * 
     * @param label
     *            - Label to search
     * @return index - position in array
     */
    private int indexOfLabel(String label) {
    	// Only visible items are counted, so the result is a list position. The first equal
    	// display name wins; -1 means no visible item has the label.
    	int index = 0;
    	synchronized (lock) {
        	for (Iterator i = items.iterator(); i.hasNext(); ) {
        		Contact item = (Contact) i.next();
        		if (item.isVisible()) {
        			if (item.getDisplayName().equals(label)) {
        				return index;
        			}
        			index++;
        		}
        	}
    	}
    	return -1;
    }
    /**
     * Return the index of an item based on its label. This index differs from indexOfLabel
     * as it include invisible items.
     * 
     * @param label
     *            - Label to search
     * @return index - position in array
     */
    private int indexOfAnyLabel(String label) {
    	// Hidden items are counted too, so the index addresses the Vector rather than the visible
    	// list.
    	int index = 0;
    	synchronized (lock) {
        	for (Iterator i = items.iterator(); i.hasNext(); ) {
        		Contact item = (Contact) i.next();
        		if (item.getDisplayName().equals(label)) {
    				return index;
    			}
    			index++;
        	}
    	}
    	return -1;
    }
    /**
     * Return the label at a specific index. Invisible items are not counted in index.
     * @param index - item index in collection.
     * @return label of item.
     */
    private String labelAt(int index) {
		// index must be below getCount(), because getEntryAt returns null past the last visible
		// item.
		Contact item = getEntryAt(index);
		return item.getDisplayName();
    }
    
    private void createIndex2 ()
    {
    	FileLogger.logDebug(TAG, "fastscroll - createIndex()");
    	sectionIndex.clear();
		int index = 0;
    	synchronized (lock) {
           	for (Iterator i = items.iterator(); i.hasNext(); ) {
        		Contact item = (Contact) i.next();
        		if (item.isVisible()) {            	
                   	if (!sectionIndex.containsKey(item.getSortName().substring(0, 1).toUpperCase()))
                   	{
                 		sectionIndex.put(item.getSortName().substring(0, 1).toUpperCase(), index);
                   	}
           			index++;
           		}
            }
    	}
    	sectionPositions = sectionIndex.values().toArray();
    }

    private void logSectionIndex ()
    {
    	synchronized (lock) {
    		for (Iterator i = items.iterator(); i.hasNext(); ) {
    			Object item = i.next();
            }
    	}
    	Object [] sectionArray = sectionIndex.keySet().toArray();
    	for (int i = 0; i < sectionArray.length; i++)
    	{
    		FileLogger.logDebug(TAG, "section: " + i + ", label: " + sectionArray[i] + ", position: " + sectionPositions[i]);
    	}
    
    }

    
    /**
     * Get the array entry at the given index.
     * @param position - item index in collection (index only counts visible items).
     * @return Contact entry at given location, or null if there is none.
     */
    public final Contact getEntryAt(int position) {
    	// count tracks the visible items seen so far. The returned item is the one that brings it
    	// to position + 1, so with visible A, B, C, position 1 returns B. Null and hidden items
    	// are skipped, and a negative or too large position gives null.
    	int count = 0;
    	synchronized (lock) {
        	for (Iterator i = items.iterator(); i.hasNext(); ) {
        		Contact item = (Contact) i.next();
                if (item == null) {
                    continue;
                } else {
                	if (item.isVisible()) {
	                	if (count < position + 1 && (++count == position + 1)) {
	                		return item;
	                	}
                	}
                }
            }
    	}
    	return null;
    }
    /**
     * Sort the items in the list.
     */
    public final void sortItems() {
    	synchronized (lock) {
    		// Uses Contact's natural ordering. Section positions come from the order at the time
    		// getSections() last ran.
    		Collections.sort(items);
    	}
    }
    /**
     * Remove all items of specified type from array adapter.
     * Does not invoke notifyDataSetChanged(). 
     * @param type of contact to remove
     */
    public final void removeByType(ContactType type) {
    	synchronized (lock) {
        	for (Iterator i = items.iterator(); i.hasNext(); ) {
        		Contact item = (Contact) i.next();
                if (item == null) {
                    continue;
                } else {
                    if (item.getType() == type) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // from the Vector.
                        i.remove();
                    } 
                }
            }
    	}
    }

    /**
     * Add a normal item without Photo ID or presence identity.
     * Does not invoke notifyDataSetChanged(). 
     * @param label - Display name
     * @param type - Contact type
     */
    public final void addItem(String label, ContactType type) {
    	synchronized (lock) {
        	items.add(new Contact(label, type, 0L, null, null, null));
    	}
    }
    /**
     * Add all items from a list.
     * Does not invoke notifyDataSetChanged(). 
     * @param itemList - items to add; ignored if null
     */
    public final void addItems(ArrayList itemList) {
    	if (itemList != null) {
        	synchronized (lock) {
                for (Iterator i = itemList.iterator(); i.hasNext(); ) {
                	// Items are appended in list order, unsorted, and duplicates are kept.
                	items.add(i.next());
                }
        	}
    	}
    }
    /**
     * Set the type of the entries that setContacts replaces.
     * @param type - Contact type
     */
    public final void setContactType(ContactType type) {
    	contactType = type;
    }
    /**
     * Replace all items of the type set by setContactType with the items of a list.
     * Does not invoke notifyDataSetChanged(). 
     * @param itemList - the new items of that type; null leaves none
     */
    public final void setContacts(ArrayList itemList) {
    	synchronized (lock) {
    		removeByType(contactType);
    		addItems(itemList);
    	}
    }
    /**
     * Bring the items back into order after new ones were set.
     * Does not invoke notifyDataSetChanged(). 
     */
    public final void refreshItems() {
    	sortItems();
    }
    /**
     * Remove all items from array adapter.
     * Does not invoke notifyDataSetChanged(). 
     */
    @Override
    public final void clear() {
    	synchronized (lock) {
        	// Only the own Vector is emptied; ArrayAdapter's internal list is not touched.
        	items.clear();
    	}
    }
    
    @Override
    public final int getCount() {
    	// Null and hidden items are excluded, so this is the range of positions getEntryAt
    	// resolves.
    	int count = 0;
    	synchronized (lock) {
        	for (Iterator i = items.iterator(); i.hasNext(); ) {
                Object item = i.next();
                if (item == null) {
                    continue;
                } else {
                    if (((Contact) item).isVisible()) {
                        count++;
                    } 
                }
            }
    	}
        return count;
    }
    
    @Override
    public final Filter getFilter() {
        return new ItemFilter(this);
    }
    /**
     * Get the array entry at the given index.
     * @param position - item index in collection (index only counts visible items).
     * @return Returns the Contact.displayName() of the Contact item.
     */
    @Override
    public final Object getItem(int position) {
    	// Returns the label, not the Contact, which getPosition() maps back to a position.
    	// position must be below getCount().
    	Contact c = getEntryAt(position);
        return c.getDisplayName();
    }
    /**
     * Get the identifier for an array entry.
     * @param position Position of the item within the visible items.
     * @return 1 for an entry that is not a local contact, otherwise 0.
    */
    @Override
    public final long getItemId(int position) {
    	Contact item = getEntryAt(position);
    	if (item != null) {
        	// The id is a type flag, not a unique key. It is 1 for non-local entries and 0 for
        	// local ones and for positions without an entry.
        	return (item.getType() != ContactType.LOCAL ? 1 : 0);
    	} else {
    		return 0;
    	}
    }
    @Override
    public final int getPosition(Object item) {
    	// Expects a String label like those getItem() returns, and gives -1 when no visible item
    	// has it.
    	return indexOfLabel((String) item);
    }
	@Override
	public final int getPositionForSection(int section) {
		
		FileLogger.logDebug(TAG, "fastscroll - getPositionForSection(int section) - " + section);
		
		// sectionPositions exists only after getSections() has run, and section must be below its
		// length.
		return (Integer) (sectionPositions[section]);
	}

	
	@Override
	public final int getSectionForPosition(int position) {
		
		FileLogger.logDebug(TAG, "fastscroll - getSectionForPosition(int position) - " + position);
		
		// The section is the one with the greatest start position at or before position; section 0
		// if none starts there.
		int section = 0;
		int best = -1;
		for (int i = 0; i < sectionPositions.length; i++)
		{
			int start = (Integer) sectionPositions[i];
			if (start <= position && start > best)
			{
				best = start;
				section = i;
			}
		}
		return section;
	}
	
	@Override
	public final Object[] getSections() {
		
		FileLogger.logDebug(TAG, "fastscroll - getSections()");
		FileLogger.logDebug(TAG, "fastscroll - createIndex()");
    	// The index is rebuilt from the visible items on every call, so it follows the current
    	// filter and order. For example, visible sort names adam, Alice, bob give sections A and B
    	// at positions 0 and 2.
    	sectionIndex.clear();
		int index = 0;
    	synchronized (lock) {
           	for (Iterator i = items.iterator(); i.hasNext(); ) {
        		Contact item = (Contact) i.next();
        		if (item.isVisible()) {            	
                   	// Sort names must be non-empty, since substring(0, 1) throws on an empty one.
                   	// Upper-casing keeps a and A in one section, and only the first item of each
                   	// letter sets its position.
                   	if (!sectionIndex.containsKey(item.getSortName().substring(0, 1).toUpperCase()))
                   	{
                 		sectionIndex.put(item.getSortName().substring(0, 1).toUpperCase(), index);
                   	}
           			index++;
           		}
            }
    	}
    	// Values come out in key order, so sectionPositions[i] pairs with the i-th returned
    	// section.
    	sectionPositions = sectionIndex.values().toArray();

    	return sectionIndex.keySet().toArray();
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

    	ViewHolder2 holder;

    	if (convertView == null) {
            // Inflate a new view and setup the view holder for future use
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, attachToRoot is ignored and the layout's root parameters are not
            // applied against parent.
            convertView = inflater.inflate(layoutResId, null, true);
            holder = new ViewHolder2();
            holder.labelView = (TextView) convertView.findViewById(R.id.listItemLabel);
            holder.flagView = (ImageView) convertView.findViewById(R.id.listItemFlag);
            holder.presenceView = (ImageView) convertView.findViewById(R.id.listItemPresence);
            convertView.setTag(holder);
        } else {
            // View is being recycled, retrieve the view holder and reuse that one
            holder = (ViewHolder2) convertView.getTag();
        }

        Contact c = getEntryAt(position);
        
        if (c != null) {
            holder.labelView.setText(c.getDisplayName());
        }

        // Every branch sets both the flag colour and presence visibility, because a recycled view
        // still carries the previous row's state.
        if (c != null && c.getType() == ContactType.LOCAL) {
        	holder.flagView.setBackgroundColor(Color.rgb(68, 142, 217));
        	// The presence icon appears only for local contacts with a non-empty IM id.
        	if (StringUtils.isNotEmpty(c.getImId())) {
                holder.presenceView.setImageResource(c.getPresenceIcon());
                holder.presenceView.setVisibility(View.VISIBLE);
        	} else {
                holder.presenceView.setVisibility(View.GONE);
        	}
        } else if (c != null && c.getType() == ContactType.FOOTER) {
        	holder.flagView.setBackgroundColor(Color.rgb(128, 128, 128));
        	holder.presenceView.setVisibility(View.GONE);
        } else {
        	holder.flagView.setBackgroundColor(Color.rgb(0, 64, 128));
        	holder.presenceView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
	/**
	 * Notify the array adapter that the underlying data has changed.
	 */
	@Override
	public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
	}
	/**
	 * Sorts the items by their natural order; the given comparator is ignored.
	 **/
	@Override
	public final void sort (Comparator comparator) {
		sortItems();
	} 
}
