package com.jalreto.mcclient.widget;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.contacts.ContactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Views and context live in static fields so the static helpers and package listeners can reach
 * them. Each onCreateView overwrites them, so they always refer to the most recently created
 * fragment.
 */
public class ContactPickerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	// ----------------------------------------------------------
	static final String TAG = "ContactBadgeCreator";
	// ----------------------------------------------------------

	private View rootView;

	/**
	 * Set in onCreateView. The static methods need onCreateView to have run first, or this field
	 * and the view fields are still null.
	 */
	private static Context appContext;

	/** Static class instance */
	private static ContactPickerFragment instance;

	static EditText nameField;
	private static ImageView photoView;
	private static Bitmap photoBitmap;
	private static FrameLayout photoFrame;
	private static Spinner numberSpinner;
	private static Spinner imSpinner;
	static Button saveButton;
	private Button cancelButton;
	private Button contactsButton;

	/**
	 * Shows the name and number controls again and redisplays the contact info.
	 */
	protected static void onPickerResult() {
    	// Runs after the picker returns. Name and number are shown again because add-contact mode
    	// hides them in onCreateView.
    	FileLogger.logDebug(TAG, "ContactBadgePickerFragment - activityResult");
    	nameField.setVisibility(View.VISIBLE);
    	numberSpinner.setVisibility(View.VISIBLE);
        displayContactInfo2();
	}

	/**
	 * Sets the name field to the current contact name.
	 */
	protected static void restoreNameField() {
		// Setting the text fires ContactNameWatcher, which may store the name and refresh tab 0.
		nameField.setText(ContactBadgeCreator.contactName);
	}

	/**
	 * Bind onClick listeners.
	 */
	private void bindListeners() {

		// The watcher writes edits back to ContactBadgeCreator.contactName and toggles the save
		// button.
		nameField.addTextChangedListener(new ContactNameWatcher(this));
        
		saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);

	}

    /** 
     * Opens the contact picker, or the main activity if the SIP service is not running.
     */
    private void openContactPicker() {
		if (WidgetStatusService.isSipServiceRunning(appContext)) {
	    	Intent contactsIntent = new Intent(appContext, ContactsActivity.class);
	    	contactsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contactsIntent.putExtra("contactPicker", true);
	    	// Request code 1001 tags the picker result.
	    	startActivityForResult(contactsIntent, 1001);
		}
		else {
			// start the main activity
			Intent mainActivityIntent = new Intent(appContext, MCClient.class);
			// NEW_TASK lets the main activity start from the application context as well as from
			// an activity.
			mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainActivityIntent);
		}
    }

    /**
     * Finishes the badge creator with the selected contact.
     */
    private static void saveContact() {
    	ContactBadgeCreator.finishWithContact(ContactBadgeCreator.contactName, ContactBadgeCreator.selectedPhoneNr, ContactBadgeCreator.selectedIm);
    }

    /**
     * Finishes the badge creator without a contact.
     */
    private static void cancelPicker() {
    	ContactBadgeCreator.finishWithCancel();
    }

    /**
     * Fills the name, number, IM and photo controls from the current contact.
     */
	private static void displayContactInfo2() {

		FileLogger.logWarning(TAG, "displayContactInfo()");

		// -----------------------------------
		// display contact info if present
		// -----------------------------------

	      //  - update the name using the mapped entry
	      if (StringUtils.isNotEmpty(ContactBadgeCreator.contactName )) {
	    	  nameField.setText(ContactBadgeCreator.contactName  );
	      }
	      else {
	    	  // The R.string.name placeholder marks an empty name. Save stays disabled while the
	    	  // name equals it.
	    	  nameField.setText(appContext.getString(R.string.name));
	      }

	      // phone number
	      // --------------
	      if (!(ContactBadgeCreator.contactNumbers.isEmpty()) && StringUtils.isNotEmpty(ContactBadgeCreator.phoneNumber) && 
	    		  !(ContactBadgeCreator.phoneNumber.equals(appContext.getString(R.string.sip_features_number_label)))) {
	    	  // the list is not empty and we have a phone number
	    	  int phoneIndex = ContactBadgeCreator.contactNumbers.indexOf(ContactBadgeCreator.phoneNumber);
	    	  // phone number not found -> add it
	    	  if (phoneIndex < 0) {
	    		  // An unknown number is appended so that the rotation below can bring it to the
	    		  // front.
	    		  ContactBadgeCreator.contactNumbers.add(ContactBadgeCreator.phoneNumber);
	    		  phoneIndex = ContactBadgeCreator.contactNumbers.size()-1;
	    	  }

	    	  // move the phone number at pos 0
	    	  if (phoneIndex > 0) {
	    		  // Entries 0..index-1 shift one slot right and the chosen one goes to 0, keeping
	    		  // the rest in order. For example, [a, b, c] with c chosen becomes [c, a, b]. The
	    		  // spinner then starts on the current number.
	    		  String tempObj = (String) ContactBadgeCreator.contactNumbers.get(phoneIndex);
	    		  for (int i = phoneIndex; i > 0; i--) {
	    			  ContactBadgeCreator.contactNumbers.set(i, ContactBadgeCreator.contactNumbers.get(i-1));
	    		  }
	    		  ContactBadgeCreator.contactNumbers.set(0, tempObj);
	    	  }
	      }
	      //    - update the spinner using the mapped entry
	      // create array of phone numbers
	      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_item, ContactBadgeCreator.contactNumbers);
	      spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	      // apply the adapter to the spinner
	      numberSpinner.setAdapter(spinnerAdapter);
	      // The spinner reports its initial selection through this listener, which sets
	      // selectedPhoneNr to entry 0.
	      numberSpinner.setOnItemSelectedListener(instance);

	      // With zero or one number there is nothing to choose, so the spinner is disabled.
	      if (ContactBadgeCreator.contactNumbers.size()<2) {
	    	  numberSpinner.setEnabled(false);
	      }
	      else {
	    	  numberSpinner.setEnabled(true);
	      }

	      if (ContactBadgeCreator.contactNumbers.isEmpty()) {
	    	  // In add-contact mode an empty spinner keeps its current visibility.
	    	  if (!ContactBadgeCreator.addContactMode) {
	    		  numberSpinner.setVisibility(View.GONE);
	    	  }
	      }

	      // im
	      // ---
	      if (!(ContactBadgeCreator.contactImIds.isEmpty()) && StringUtils.isNotEmpty(ContactBadgeCreator.contactIm) && 
	    		  !(ContactBadgeCreator.contactIm.equals("im"))) {
	    	  // the list is not empty and we have an IM id
	    	  int imIndex = ContactBadgeCreator.contactImIds.indexOf(ContactBadgeCreator.contactIm);
	    	  // IM id not found -> add it
	    	  if (imIndex < 0) {
	    		  // An IM id is handled the same way as the number: append it if missing, then
	    		  // rotate it to position 0. The literal "im" counts as no IM id.
	    		  ContactBadgeCreator.contactImIds.add(ContactBadgeCreator.contactIm);
	    		  imIndex = ContactBadgeCreator.contactImIds.size()-1;
	    	  }

	    	  // move the IM id at pos 0
	    	  if (imIndex > 0) {
	    		  String tempObj = (String) ContactBadgeCreator.contactImIds.get(imIndex);
	    		  for (int i = imIndex; i > 0; i--) {
	    			  ContactBadgeCreator.contactImIds.set(i, ContactBadgeCreator.contactImIds.get(i-1));
	    		  }
	    		  ContactBadgeCreator.contactImIds.set(0, tempObj);
	    	  }
	      }
	      //    - update the spinner using the mapped entry
	      // create array of IM ids
	      ArrayAdapter<String> imSpinnerAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_item, ContactBadgeCreator.contactImIds);
	      imSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	      // apply the adapter to the spinner
	      imSpinner.setAdapter(imSpinnerAdapter);
	      imSpinner.setOnItemSelectedListener(instance);

	      // The IM spinner is never enabled here. onCreateView disables it and starts it hidden.
	      if (ContactBadgeCreator.contactImIds.isEmpty()) {
	    	  if (!ContactBadgeCreator.addContactMode) {
	    		  imSpinner.setVisibility(View.GONE);
	    	  }
	      }

	      //  - update the photo using the mapped entry
          // if local contact
	      if (ContactBadgeCreator.localContact) {
	    	  // contactId is used only for local contacts.
	    	  Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactBadgeCreator.contactId);
	    	  // Returns null when the contact has no photo. That takes the else branch.
	    	  InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(instance.getActivity().getContentResolver(), contactPhotoUri);
	    	  if (photoDataStream != null) {
	    		  // a contact photo exists
	    		  try {
	    			  photoBitmap = BitmapFactory.decodeStream(photoDataStream);
	    		  } finally {
	    			  try {
	    				  photoDataStream.close();
	    			  } catch (IOException e) {
	    				  // nothing more to do
	    			  }
	    		  }
	    		  photoView.setImageBitmap(photoBitmap);
	    		  // show photo frame
	    		  photoFrame.setVisibility(View.VISIBLE);
	    	  } else {
	    		  // no contact photo: replace the view by the default contact photo
	    		  photoBitmap = null;
	    		  // The default image is set even though the frame is hidden, so the view holds no
	    		  // stale bitmap.
	    		  photoView.setImageResource(R.drawable.ic_contact_list_picture);
	    		  photoFrame.setVisibility(View.GONE);
	    	  }
          }
          else {
        	  // hide the photo
        	  photoFrame.setVisibility(View.GONE);
          }

          // enable the submit button if the entry is valid
          if (StringUtils.isNotEmpty(ContactBadgeCreator.contactName) && !(ContactBadgeCreator.contactName.equals(appContext.getString(R.string.name))) && 
        		  StringUtils.isNotEmpty(ContactBadgeCreator.selectedPhoneNr) && !(ContactBadgeCreator.selectedPhoneNr.equals(appContext.getString(R.string.sip_features_number_label)))) {
        	  // Save needs a non-empty name that is not the placeholder, and a non-empty selected
        	  // number that is not the number label.
        	  saveButton.setEnabled(true);
          }
          else {
        	  saveButton.setEnabled(false);
          }

	}

	/**
	 * Handles clicks on the contacts, save and cancel buttons.
	 */
	@Override
	public void onClick(View v) {
		
		// Button ids come from the contact_picker layout.
		switch (v.getId()) {
        
        case R.id.btnContacts:
        	if (WidgetStatusService.isSipServiceRunning(appContext)) {
		    	Intent contactsIntent = new Intent(appContext, ContactsActivity.class);
		    	contactsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				contactsIntent.putExtra("contactPicker", true);
		    	startActivityForResult(contactsIntent, 1001);
			}
			else {
				// start the main activity
				Intent mainActivityIntent = new Intent(appContext, MCClient.class);
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivityIntent);
			}
        	break;
        
        case R.id.btnSave:
        	// Passes the current name, selected number and selected IM to the badge creator.
        	ContactBadgeCreator.finishWithContact(ContactBadgeCreator.contactName, ContactBadgeCreator.selectedPhoneNr, ContactBadgeCreator.selectedIm);
        	break;

        case R.id.btnCancel:
        	ContactBadgeCreator.finishWithCancel();
        	break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.contact_picker, container, false);

		// The activity is stored as the context, so this reference lasts until the next
		// onCreateView.
		appContext = getActivity();
        // Initialize the static class instance handle.
		instance = this;

		// --------------------------------------------
		// extract the views
		// --------------------------------------------
        nameField = (EditText) rootView.findViewById(R.id.textName);
        photoView = (ImageView) rootView.findViewById(R.id.imageViewContact);
        photoFrame = (FrameLayout) rootView.findViewById(R.id.frameLayoutPhoto);
        numberSpinner = (Spinner) rootView.findViewById(R.id.spinnerNr);
        imSpinner = (Spinner) rootView.findViewById(R.id.spinnerIm);

        saveButton = (Button) rootView.findViewById(R.id.btnSave);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        
        contactsButton = (Button) rootView.findViewById(R.id.btnContacts);

		// initial state
		imSpinner.setVisibility(View.GONE);
		// The IM spinner starts hidden and disabled. displayContactInfo2 only hides it further.
		imSpinner.setEnabled(false);

		// hide the name & number controls for add contact
		if (ContactBadgeCreator.addContactMode) {
          // The photo frame is hidden too, but displayContactInfo2 may show it again for a local
          // contact with a photo.
          nameField.setVisibility(View.GONE);
          numberSpinner.setVisibility(View.GONE);
      	  photoFrame.setVisibility(View.GONE);
		}
		else {
			nameField.setVisibility(View.VISIBLE);
			numberSpinner.setVisibility(View.VISIBLE);
		}
		
		// make the name field non-editable 
		nameField.setInputType(0);
		// Input type 0 blocks editing until the field is touched. ContactTouchListener then
		// switches it to text input.
		nameField.setOnTouchListener(new ContactTouchListener(this));

		// --------------------------------------------
		// initialize component data
		// --------------------------------------------
		displayContactInfo2();

		// -----------------------------------
		// bind listeners for onClick events
		// -----------------------------------
		bindListeners();

		return rootView;
	}

	/**
	 * Called when an item of the number or IM spinner is selected.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos,
			long id) {

		// check which DropDown Spinner triggered the event
		if (parent.equals(numberSpinner)) {
				// Both fields are set, so a later displayContactInfo2 rotates this same number to
				// the front.
				ContactBadgeCreator.phoneNumber = ContactBadgeCreator.selectedPhoneNr = parent.getItemAtPosition(pos).toString();
				ContactBadgeCreator.refreshTab(0);
		}
		else if (parent.equals(imSpinner)) {
			// As with numbers, contactIm is kept in step with selectedIm for the next redisplay.
			ContactBadgeCreator.contactIm = ContactBadgeCreator.selectedIm = parent.getItemAtPosition(pos).toString();
			ContactBadgeCreator.refreshTab(0);
		}
		
	}

	/**
	 * Nothing to do when the selection disappears.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
