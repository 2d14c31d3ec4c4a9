package com.jalreto.mcclient.contacts;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.util.StringUtils;

/**
 *  This class represents a contact. It may be one of the following types:
 *  <li>Contacts of the type CORPORATE are contacts provided by the service
 *  <li>Contacts of the type LOCAL are contacts provided by the local address book
 *  <li>Contacts of the type TEMP represent a filesystem entry of the temporary cache; these
 *  contacts are only available in corresponding call history entries
 */
public final class Contact implements Comparable {

    private ContactType type;  // Type of the contact
    private String displayName;  // Name of the contact (used for display purposes)
    private String sortName;  // Key for sorting (depends on the type of the contact) 
    private SettingsBundle vcard;  // vCard settings (necessary for type CORPORATE, may be null otherwise)
    private long contactId;  // Contact ID (necessary for type LOCAL, zero otherwise)
    private boolean visible;  // Indicates if the entry is visible for the user in the list
    private Drawable icon;  // Icon to display besides the entry of the list
    private String imId;  // IM ID to be used to check the presence
    private int presenceState;  // Presence state of this contact 

    
    /**
     * Constructor; see info above for more details
     * @param aType Type of the contact
     * @param aDisplName Name of the contact as displayed to the user
     * @param aId Contact id if applicable (zero if not used)
     * @param aVcard Vcard data if the contact is a corporate contact (null if not used)
     * @param aName Name of contact which is used as a key for sorting/filtering (may be null for specific contact types)
     */
    public Contact(String aDisplName, ContactType aType, long aId, SettingsBundle aVcard, String aName, String anImId) {
        super();
        // A null display name throws here, so every contact needs one. Trimming applies only to
        // the stored display name; the sort key below is built from the untrimmed argument.
        this.displayName = aDisplName.trim();
        this.type = aType;
        this.contactId = aId;
        this.vcard = aVcard;
        this.visible = true;
        if(aName == null) {  // Use first part of display name as sorting string
            // Break up the name
            String[] nameElems = aDisplName.split(" ");
            this.sortName = nameElems[0].toLowerCase();
        } else {  // Use provided name as sort string
            this.sortName = aName.toLowerCase();
        }
        // A corporate contact given no IM id takes it from its vcard, so aVcard must be non-null
        // for CORPORATE in that case.
        if(anImId == null && aType == ContactType.CORPORATE) {  // Set IM id 
            this.imId = aVcard.fourthText;
        } else {
            this.imId = anImId;
        }
    }

    
    /**
     * Constructor; see info above for more details; the contact id is set to zero
     * @param aDisplName Name of the contact as displayed to the user
     * @param aType Type of the contact
     * @param aVcard Vcard data if the contact is a corporate contact (null if not used)
     * @param aName Name of contact which is used as a key for sorting/filtering (may be null for specific contact types)
     */
    public Contact(String aDisplName, ContactType aType, SettingsBundle aVcard, String aName) {
        // Contacts built this way have contact id zero and no explicit IM id.
        this(aDisplName, aType, 0, aVcard, aName, null);
    }

    
    /**
     * Method providing custom comparison
     * @param aContact Contact to compare with this one
     * @return negative, zero or positive value depending on the result (as usual for compareTo)
     */
    private int compareWith(Contact aContact) {
        int result = 0;
        
        // A footer always compares greater than a non-footer contact; two footers compare equal.
        if(type == ContactType.FOOTER || aContact.type == ContactType.FOOTER) {  // This is a footer, sort always after other contacts
            result = (type == ContactType.FOOTER ? 1 : 0) - (aContact.type == ContactType.FOOTER ? 1 : 0);
        } else {  // "Normal" contact; compare names
            // If either sort key is null, result stays zero and the display names decide.
            if(sortName != null && aContact.sortName != null) {  // Compare sort strings if both are set
                result = sortName.compareTo(aContact.sortName);
            }
            if(result == 0) {  // Sort strings match; compare names and IDs
                result = displayName.compareTo(aContact.displayName);
                if(result == 0) {
                    // On equal sort keys and display names, a local contact precedes a non-local
                    // one.
                    if(type == ContactType.LOCAL && aContact.type != ContactType.LOCAL) {  // Give local contacts precedence over other contacts
                        result = -1;
                    } else if(type != ContactType.LOCAL && aContact.type == ContactType.LOCAL) {  // Give local contacts precedence over other contacts
                        result = 1;
                    } else {
                        if(type == ContactType.LOCAL) {
                            // Two local contacts with equal names are ordered by their contact
                            // ids.
                            result = (int)(contactId - aContact.contactId);
                        } else {
                            // Two non-local contacts with equal names are ordered by vcard hash
                            // codes, so both vcards must be non-null here.
                            result = vcard.hashCode() < aContact.vcard.hashCode() ? -1 : (vcard.hashCode() > aContact.vcard.hashCode() ? 1 : 0);  // Yes, this is a hack!
                        }
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Accessor for display name
     * @return Display name
     */
    public final String getDisplayName() {
        return this.displayName;
    }
    
    /**
     * Method used to set the IM id
     * @param	anImId	IM id to be set
     */
    private void setImId(String anImId) {
		this.imId = anImId;
	}
    
    /**
     * Method used to set an icon for this contact if applicable
     */
    private void loadIcon() {
        // A photo is looked up only for local contacts and for badge contacts with a non-zero id.
        if (this.type == ContactType.LOCAL || (this.type == ContactType.BADGE && this.contactId != 0)) {
        	Bitmap tmpIcon = StringUtils.loadContactPhoto(StringUtils.getContext(), this.contactId);  // Try finding an icon
            if(tmpIcon != null) {
                this.icon = new BitmapDrawable(tmpIcon);  // Set up drawable
            }
        }
        // Every other case, or a failed lookup, falls back to the shared default picture.
        if (this.icon == null) {
            this.icon = ContactsHandler.defaultPicture;  // Use default contact picture
        }
    }

    /**
     * Utility method returning a string representation of this object (for logging)
     * @return String representation
     */
    private String describe() {
        
        // For corporate contacts this calls toString on the vcard, so the vcard must be non-null.
        return "displayname: " + this.displayName + ", type: " + this.type +
               (this.type == ContactType.CORPORATE ? ", vcard: " + this.vcard.toString() : ", contactId: " + this.contactId) +
               ", sortName: " + this.sortName + ", visible: " + this.visible + ", imId: " + this.imId 
               + ", presenceState: " + this.presenceState;
    }

	/**
     * Method used to set the presence state
     * @param	aPresence	 Presence state to be set 
     */
	public final void setPresenceState(int aPresence) {
		this.presenceState = aPresence;
	}

    /**
     * Method used to set visibility of the contact in the list
     * @param	aFlag	Flag with the desired visibility
     */
    public final void setVisible(boolean aFlag) {
        this.visible = aFlag;
    }

    /**
     * Accessor for type
     * @return Contact type
     */
    public final ContactType getType() {
        return this.type;
    }

    /**
     * Accessor for contact ID
     * @return Contact id
     */
    public final long getContactId() {
        return this.contactId;
    }

    /**
     * Method implementing Comparable interface
     * @param	aContact	Comparator object
     * @return negative, zero or positive value depending on result of the comparison
     */
    @Override
    public final int compareTo(Object aContact) {
        return this.compareWith((Contact)aContact);
    }

    /**
     * Accessor for contact vcard
     * @return Contact vcard
     */
    public final SettingsBundle getVcard() {
        return this.vcard;
    }

    /**
     * Accessor for the sortName
     * @return sortName
     */
    public final String getSortName() {
        return this.sortName;
    }

    /**
     * Method used to assess if the contact is visible in the list
     * @return	True if contact is visible, false otherwise
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Accessor for the icon
     * @return Icon (may be null if no icon)
     */
    public final Drawable getIcon() {
    	// The icon is loaded lazily on first access. It is cached afterwards unless the default
    	// picture is itself null.
    	if(this.icon == null) {
    		this.loadIcon();
    	}
    	return this.icon;
    }

    /**
     * Accessor for the IM id
     * @return IM id for this contact
     */
    public final String getImId() {
        return this.imId;
    }

    /**
     * Accessor for the presence state
     * @return Presence state of this contact
     */
    public final int getPresenceState() {
        return this.presenceState;
    }

    /**
     * Accessor for the presence icon
     * @return Drawable resource id of the icon for the presence state
     */
    public final int getPresenceIcon() {
    	int resId;
        // Only states 1 to 5 have their own icon. Any other value, including the initial 0, shows
        // the unknown icon.
        switch (presenceState) {
		case 1:
			resId = R.drawable.presence_online;
			break;
		case 2:
			resId = R.drawable.presence_away;
			break;
		case 3:
			resId = R.drawable.presence_dnd;
			break;
		case 4:
			resId = R.drawable.presence_unavailable;
			break;
		case 5:
			resId = R.drawable.presence_offline;
			break;
		default:
			resId = R.drawable.presence_unknown;
			break;
		}
		return resId;
    }

    /**
     * Return the contact name
     * @return String displayName of the contact.
     */
    @Override
    public final String toString() {
        return this.displayName;
    }
}
