/*
 * Shows up to nine contact badges in a grid; a tap calls or chats with the contact, and badges can
 * be added, edited, removed, dragged to another slot, sorted or cleared. onCreate picks a 9- or
 * 4-slot layout from the screen size and rebuilds badges from the QuickdialSettings preferences.
 * It then calls compactContacts, which packs filled badges into the leading slots, sets
 * contactCount and refreshes the views. Adding and editing go through ContactBadgeCreator and come
 * back in onActivityResult, with pendingResult keeping onPause from finishing the activity in
 * between. A move starts from the context menu, moves a shadow view with the finger in onTouch and
 * swaps two entries of the contacts array when the finger lifts, and each onPause writes all slots
 * back to preferences on a new thread.
 */
package com.jalreto.mcclient.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactType;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.presence.ConversationActivity;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import java.util.Arrays;

/**
 * Acts as listener for its own views: clicks come from the badge frames and background pads, long
 * clicks from the pads, and touches from the drag shadow.
 */
public class QuickDialer extends Activity implements OnClickListener,
OnLongClickListener, OnTouchListener {

	/**
	 * contactCount is the number of filled badges, packed into slots 0 to contactCount-1 by
	 * compactContacts. selectedIndex is the badge last tapped or long-pressed, and the menu
	 * actions and the drag act on it. targetSlot is the drop slot of a drag. gridRows, gridCols
	 * and the grid arrays are rebuilt from contactCount before each drop lookup. dragHeight is the
	 * shadow height taken when a move starts and reapplied on every move event.
	 */
	private int contactCount, targetSlot, selectedIndex, screenWidth, screenHeight, gridRows, gridCols, dragHeight;
	/**
	 * Slots in use for this layout: 9 on a screen wider than 350 and taller than 510 pixels,
	 * otherwise 4; loops over views and preferences stop here.
	 */
	int maxSlots;
	/**
	 * Indexed [column][row]: gridX holds the left edge of each cell and gridY its top edge, though
	 * the lookup reads row tops only from column 0. An edge set to the full screen width can never
	 * be exceeded, so that cell is never matched.
	 */
	private int[][] gridX, gridY;
	private int[] buttonIds = new int[9];
	/**
	 * Call-type labels shown in the context menu; their positions become the item ids 0 to 3 that
	 * onContextItemSelected switches on.
	 */
	private String[] callTypes;
	/**
	 * True while ContactBadgeCreator is open for a result, so onPause saves without finishing;
	 * this boxed Boolean is set to false in onCreate before onPause can unbox it.
	 */
	private Boolean pendingResult;
	private boolean chatEnabled = false;
	private FrameLayout optionsPad;
	private FrameLayout.LayoutParams dragLayoutParams;
	private FrameLayout movePad;
	private LinearLayout dragShadow;
	/**
	 * These view arrays are filled by slot in onCreate, so index i of each refers to the same
	 * badge.
	 */
	private LinearLayout contactPads[] = new LinearLayout[9];
	private FrameLayout buttonLayouts[] = new FrameLayout[9];
	private LinearLayout quickdialPad;
	private ImageView contactPictures[] = new ImageView[9];
	private TextView contactNames[] = new TextView[9];
	static final String TAG = "QuickDialer";
	/**
	 * Name of the preferences file holding the badges, with one key set per slot.
	 */
	public static final String PREFS_NAME = "QuickdialSettings";
	public static final String EXTRA_ADD_CONTACT = "addContact";
	public static final String EXTRA_BUTTON_NR = "quickdialButtonNr";
	public static final String EXTRA_CONTACT_ID = "contactId";
	public static final String EXTRA_CONTACT_PHONE_NR = "contactPhoneNr";
	public static final String EXTRA_CONTACT_NAME = "contactName";
	public static final String EXTRA_LOCAL_CONTACT = "localContact";
	public static final String EXTRA_CONTACT_IM = "contactIm";
	private static final int REQUEST_ADD_CONTACT = 1;
	/**
	 * MENU_START and all later ids lie above the call-type ids 0 to 3 used in the context menu.
	 */
	private static final int MENU_START = Menu.FIRST + 3;
	/**
	 * Each id is also passed as the menu order, so these items sort after the call types.
	 */
	private static final int MENU_CHAT = MENU_START + 5;
	private static final int MENU_EDIT = MENU_START + 6;
	private static final int MENU_REMOVE = MENU_START + 7;
	private static final int MENU_MOVE = MENU_START + 8;
	private static final int MENU_ADD = MENU_START + 9;
	private static final int MENU_DELETE_ALL = MENU_START + 10;
	private static final int MENU_SORT = MENU_START + 11;

	/**
	 * Ten entries: slots 0 to 8 hold badges, and a null or a name of "" or "Name" counts as empty.
	 * Entry 9 lies beyond any maxSlots and serves as scratch space when two badges swap.
	 */
	com.jalreto.mcclient.contacts.Contact[] contacts = new Contact[10];

	/**
	 * Adding and editing both return here: the creator sends back the slot number, and the new
	 * badge replaces whatever was in that slot, with the returned name used for both name
	 * arguments. pendingResult is cleared for any result, a cancel included, so the next onPause
	 * finishes the activity again. compactContacts then closes any gap and redraws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_CONTACT:
			pendingResult = false;
			if (resultCode == Activity.RESULT_OK) {
				int buttonNr = data.getIntExtra(EXTRA_BUTTON_NR, 0);
				SettingsBundle bundle = new SettingsBundle();
				bundle.thirdText = data.getStringExtra(EXTRA_CONTACT_PHONE_NR);
				contacts[buttonNr] = new com.jalreto.mcclient.contacts.Contact(
						data.getStringExtra(EXTRA_CONTACT_NAME),
						ContactType.BADGE, data.getLongExtra(EXTRA_CONTACT_ID, 0), 
						bundle, data.getStringExtra(EXTRA_CONTACT_NAME), 
						data.getStringExtra(EXTRA_CONTACT_IM));
				compactContacts();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Badge frames and the two background pads share this listener. A badge with a phone number
	 * calls it, one with only an IM id opens a chat, and one with neither does nothing. A tap on
	 * the background goes through onPause, which saves and finishes unless a result is pending.
	 */
	@Override
	public void onClick(View v) {
		if (!v.equals(quickdialPad) && !v.equals(optionsPad)) {
			selectedIndex = indexOfButton(v.getId());
			// check if a call may be possible
			if (StringUtils.isNotEmpty(contacts[selectedIndex].getVcard().thirdText)) {
				callSelected();
			} else if (StringUtils.isNotEmpty(contacts[selectedIndex].getImId())) {
				openChat();
			}
		} else {
			onPause();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids 0 to 3 are positions in the filtered callTypes list rather than fixed types, so
		// cases 1 and 2 ask isCallbackUnavailable again to recover which label was shown. Example:
		// with callback unavailable and an anonymous prefix, the menu shows entries 0, 2 and 3 of
		// the resource array as ids 0, 1 and 2, and id 2 sets callType 3, as id 3 does when all
		// four are shown.
		switch (item.getItemId()) {
		case MENU_EDIT:
			// Edit reuses the add request code and passes the badge's current values, so the
			// result overwrites the same slot.
			pendingResult = true;
			Intent i = new Intent(this, ContactBadgeCreator.class);
			i.putExtra(EXTRA_BUTTON_NR, selectedIndex);
			i.putExtra(EXTRA_CONTACT_ID, contacts[selectedIndex].getContactId());
			i.putExtra(EXTRA_CONTACT_PHONE_NR, contacts[selectedIndex].getVcard().thirdText);
			i.putExtra(EXTRA_CONTACT_NAME, contacts[selectedIndex].getDisplayName());
			i.putExtra(EXTRA_LOCAL_CONTACT, contacts[selectedIndex].getContactId() != 0);
			i.putExtra(EXTRA_CONTACT_IM, contacts[selectedIndex].getImId());
			startActivityForResult(i, REQUEST_ADD_CONTACT);
			break;
		case MENU_MOVE:
			// Places the shadow over the chosen badge and copies its picture and name; the move
			// itself finishes in onTouch or is cancelled by back in onKeyDown.
			int[] loc = new int[2];
			buttonLayouts[selectedIndex].getLocationOnScreen(loc);
			dragLayoutParams.topMargin = loc[1] - 38;
			dragLayoutParams.leftMargin = loc[0];
			dragHeight = dragLayoutParams.height;
			dragShadow.setLayoutParams(dragLayoutParams);
			ImageView view = (ImageView) findViewById(R.id.imageViewShadow);
			view.setImageDrawable(contactPictures[selectedIndex].getDrawable());
			TextView name = (TextView) findViewById(R.id.textViewShadow);
			name.setText(contactNames[selectedIndex].getText());
			movePad.setVisibility(View.VISIBLE);
			break;
		case MENU_CHAT:
			openChat();
			break;
		case MENU_START:
			// starts MCClient, which starts the service
			isServiceRunning(getApplicationContext(), true);
			break;
		case MENU_REMOVE:
			// Clearing the slot leaves a gap that compactContacts fills by shifting later badges
			// down, so badge indexes change after a removal.
			contacts[selectedIndex] = null;
			contactPictures[selectedIndex].setImageDrawable(ContactsHandler.defaultPicture);
			compactContacts();
			break;

			// call types are only offered with a running SipService
		case 0:
			// pre_dynamic
			FileLogger.logDebug(TAG, "case 0 - pre_dynamic");
			SipService.callType = 4;
			callSelected();
			break;
		case 1:
			// callback or direct call
			FileLogger.logDebug(TAG, "case 1 - direct call / callback");
			if (SipService.getInstance().isCallbackUnavailable()) {
				SipService.callType = 0;
			} else {
				SipService.callType = 1;
			}
			callSelected();
			break;
		case 2:
			// anonymous or direct call
			FileLogger.logDebug(TAG, "case 2 - anonymous / direct call");
			if (SipService.getInstance().isCallbackUnavailable()) {
				SipService.callType = 3;
			} else {
				SipService.callType = 0;
			}
			callSelected();
			break;
		case 3:
			// anonymous
			FileLogger.logDebug(TAG, "case 3 - anonymous");
			SipService.callType = 3;
			callSelected();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WidgetStatusService.setLaunchingFromWidget(false);
		pendingResult = false;

		// get the screen resolution
		@SuppressWarnings("deprecation")
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// The raw display size chooses the layout below and scales the drop grid in onTouch.
		// Example: a 480 by 800 display passes both tests and gets nine slots, while a 320 by 480
		// one gets four.
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();

		// set the correct view and number of allowed buttons,
		// according to screen resolution
		if (screenWidth > 350 && screenHeight > 510) {
			setContentView(R.layout.quickdial);
			maxSlots = 9;
		} else {
			setContentView(R.layout.quickdial_small);
			maxSlots = 4;
		}
		chatEnabled = Settings2.isImEnabled(this);
		
		optionsPad = (FrameLayout) findViewById(R.id.frameLayoutQuickdial);
		quickdialPad = (LinearLayout) findViewById(R.id.quickdialPad);
		movePad = (FrameLayout) findViewById(R.id.movePad);
		dragShadow = (LinearLayout) findViewById(R.id.dragShadow);

		buttonIds[0] = R.id.contactLayoutButton1;
		buttonIds[1] = R.id.contactLayoutButton2;
		buttonIds[2] = R.id.contactLayoutButton3;
		buttonIds[3] = R.id.contactLayoutButton4;
		buttonIds[4] = R.id.contactLayoutButton5;
		buttonIds[5] = R.id.contactLayoutButton6;
		buttonIds[6] = R.id.contactLayoutButton7;
		buttonIds[7] = R.id.contactLayoutButton8;
		buttonIds[8] = R.id.contactLayoutButton9;
		contactNames[0] = (TextView) findViewById(R.id.textViewContact1);
		contactNames[1] = (TextView) findViewById(R.id.textViewContact2);
		contactNames[2] = (TextView) findViewById(R.id.textViewContact3);
		contactNames[3] = (TextView) findViewById(R.id.textViewContact4);
		contactNames[4] = (TextView) findViewById(R.id.textViewContact5);
		contactNames[5] = (TextView) findViewById(R.id.textViewContact6);
		contactNames[6] = (TextView) findViewById(R.id.textViewContact7);
		contactNames[7] = (TextView) findViewById(R.id.textViewContact8);
		contactNames[8] = (TextView) findViewById(R.id.textViewContact9);
		contactPictures[0] = (ImageView) findViewById(R.id.contactPicture1);
		contactPictures[1] = (ImageView) findViewById(R.id.contactPicture2);
		contactPictures[2] = (ImageView) findViewById(R.id.contactPicture3);
		contactPictures[3] = (ImageView) findViewById(R.id.contactPicture4);
		contactPictures[4] = (ImageView) findViewById(R.id.contactPicture5);
		contactPictures[5] = (ImageView) findViewById(R.id.contactPicture6);
		contactPictures[6] = (ImageView) findViewById(R.id.contactPicture7);
		contactPictures[7] = (ImageView) findViewById(R.id.contactPicture8);
		contactPictures[8] = (ImageView) findViewById(R.id.contactPicture9);
		contactPads[0] = (LinearLayout) findViewById(R.id.contactPad1);
		contactPads[1] = (LinearLayout) findViewById(R.id.contactPad2);
		contactPads[2] = (LinearLayout) findViewById(R.id.contactPad3);
		contactPads[3] = (LinearLayout) findViewById(R.id.contactPad4);
		contactPads[4] = (LinearLayout) findViewById(R.id.contactPad5);
		contactPads[5] = (LinearLayout) findViewById(R.id.contactPad6);
		contactPads[6] = (LinearLayout) findViewById(R.id.contactPad7);
		contactPads[7] = (LinearLayout) findViewById(R.id.contactPad8);
		contactPads[8] = (LinearLayout) findViewById(R.id.contactPad9);

		// register the context menu for all allowed buttons
		for (int i = 0; i < maxSlots; i++) {
			// Only the first maxSlots frames get a context menu and a click listener;
			// buttonLayouts entries beyond that stay null.
			registerForContextMenu(findViewById(buttonIds[i]));
			buttonLayouts[i] = (FrameLayout) findViewById(buttonIds[i]);
			buttonLayouts[i].setOnClickListener(this);
		}
		// The background pads close the dialer on tap and start an add on long press.
		optionsPad.setOnClickListener(this);
		quickdialPad.setOnClickListener(this);
		optionsPad.setOnLongClickListener(this);
		quickdialPad.setOnLongClickListener(this);
		// The move overlay stays hidden until the Move item is chosen; the shadow's layout params
		// are kept so that onTouch can reposition it in place.
		movePad.setVisibility(View.GONE);
		dragShadow.setOnTouchListener(this);
		dragLayoutParams = (FrameLayout.LayoutParams) dragShadow.getLayoutParams();
		
		// Keys are the extra names with the slot number appended, such as contactName0, matching
		// what saveContacts writes, and a slot saved with an empty name stays null. Any exception
		// is logged, and the badges read so far are kept.
		try {
			SharedPreferences settings = QuickDialer.this.getSharedPreferences(
					PREFS_NAME, MODE_PRIVATE);
			for (int i = 0; i < maxSlots; i++) {
				// check if contact details are stored
				String contactName = settings.getString(EXTRA_CONTACT_NAME + i, null);
				if (StringUtils.isNotEmpty(contactName)) {
					// recreate the contact
					SettingsBundle bundle = new SettingsBundle();
					bundle.thirdText = settings.getString(EXTRA_CONTACT_PHONE_NR + i, null);
					contacts[i] = new com.jalreto.mcclient.contacts.Contact(contactName,
							ContactType.BADGE, settings.getLong(EXTRA_CONTACT_ID + i, 0), 
							bundle, contactName, settings.getString(EXTRA_CONTACT_IM + i, null));
				} 
			}
		} catch (Exception e) {
			StringUtils.logException(TAG, "Exception while loading Contacts: ", e);
		}
		// Runs even after a failed load, so contactCount and the views are always set.
		compactContacts();
	}

	/**
	 * Depending on the state of the SipService a context menu gets offered with
	 * different options.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Records the long-pressed badge in selectedIndex, which every context action later reads.
		super.onCreateContextMenu(menu, v, menuInfo);
		selectedIndex = indexOfButton(v.getId());
		menu.setHeaderTitle(contacts[selectedIndex].getDisplayName());

		// With the service down, calls and chat are replaced by a single item that launches
		// MCClient. Edit and remove are offered either way, and move only when there is another
		// badge to swap with.
		if (isServiceRunning(getApplicationContext(), false)) {
			// offer the call types
			if (contacts[selectedIndex].getVcard().thirdText != null) {
				// The resource array is cut down: entry 1 is dropped when callback is unavailable
				// and entry 3 when no anonymous prefix is set, while entries 0 and 2 always stay.
				// Each kept label gets its position as both id and order.
				callTypes = getResources().getStringArray(R.array.call_type_preselection);
				if (SipService.getInstance().isCallbackUnavailable()) {
					if (!StringUtils.isEmpty(Settings2.getAnonymousCallPrefix())) {
						callTypes = new String[] { 
								callTypes[0], 
								callTypes[2],
								callTypes[3] };
					} else {
						callTypes = new String[] { 
								callTypes[0], 
								callTypes[2] };
					}
				} else if (!StringUtils.isEmpty(Settings2.getAnonymousCallPrefix())) {
					callTypes = new String[] { 
							callTypes[0], 
							callTypes[1],
							callTypes[2],
							callTypes[3] };
				} else {
					callTypes = new String[] { 
							callTypes[0], 
							callTypes[1],
							callTypes[2] };
				}
				for (int i = 0; i < callTypes.length; i++) {
					menu.add(1, i, i, callTypes[i]);
				}
			}
			// offer chat only, if an IM id is provided
			if (canChat()) {
				menu.add(1, MENU_CHAT, MENU_CHAT, getString(R.string.chat));
			}
		} else {
			menu.add(1, MENU_START, MENU_START, getString(R.string.start) + " "
					+ getString(R.string.app_name));
		}

		menu.add(1, MENU_EDIT, MENU_EDIT, R.string.edit);
		menu.add(1, MENU_REMOVE, MENU_REMOVE,
				R.string.recentCalls_removeFromRecentList);

		if (contactCount > 1) {
			menu.add(2, MENU_MOVE, MENU_MOVE, R.string.move);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add appears only while a slot is free and is labelled as starting the app when the
		// service is down; delete-all needs one badge and sort needs two.
		if (contactCount < maxSlots) {
			// offer to add a new contact badge, except if all exist
			if (isServiceRunning(getApplicationContext(), false)) {
				menu.add(1, MENU_ADD, MENU_ADD, R.string.add);
			} else {
				menu.add(1, MENU_ADD, MENU_ADD, getString(R.string.start) + " " + getString(R.string.app_name));
			}
			// set the add icon
			menu.findItem(MENU_ADD).setIcon(android.R.drawable.ic_menu_add);
		}

		if (contactCount > 0) {
			// offer to delete all contact badges
			menu.add(1, MENU_DELETE_ALL, MENU_DELETE_ALL,
					R.string.recentCalls_deleteAll);
			// set the clear icon
			menu.findItem(MENU_DELETE_ALL).setIcon(
					android.R.drawable.ic_menu_delete);
		}
		
		if (contactCount > 1) {
			// offer to sort the buttons alphabetically
			menu.add(1, MENU_SORT, MENU_SORT, R.string.sort);
			// set the sort icon
			menu.findItem(MENU_SORT).setIcon(
					android.R.drawable.ic_menu_sort_alphabetically);
		}

		return true;
	}

	/**
	 * Press back when in move state cancels the move.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Only the first back press of a hold counts; hiding the overlay drops the move without
		// touching contacts.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (movePad.getVisibility() == View.VISIBLE) {
				movePad.setVisibility(View.GONE);
				handled = true;
			}
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	public boolean onLongClick(View v) {
		// Opens ContactBadgeCreator for the first free slot, contactCount, when the service runs
		// and a slot is free; if the service is down, isServiceRunning launches MCClient instead.
		// Returning false reports the long click as not consumed.
		if (isServiceRunning(getApplicationContext(), true) && contactCount < maxSlots) {
			pendingResult = true;
			Intent i = new Intent(this, ContactBadgeCreator.class);
			i.putExtra(EXTRA_BUTTON_NR, contactCount);
			i.putExtra(EXTRA_ADD_CONTACT, true);
			startActivityForResult(i, REQUEST_ADD_CONTACT);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD:
			if (isServiceRunning(getApplicationContext(), true)) {
				pendingResult = true;
				Intent i = new Intent(this, ContactBadgeCreator.class);
				// A new badge goes to index contactCount, the first slot after the packed badges.
				i.putExtra(EXTRA_BUTTON_NR, contactCount);
				i.putExtra(EXTRA_ADD_CONTACT, true);
				startActivityForResult(i, REQUEST_ADD_CONTACT);
			}
			break;
		case MENU_SORT:
			// Sorting only reorders the array, so updateViews must redraw afterwards.
			sortContacts();
			updateViews();
			break;
		case MENU_DELETE_ALL:
			// dialog to clear the contacts
			new AlertDialog.Builder(this)
			.setTitle(R.string.recentCalls_deleteAll)
			.setMessage(R.string.dialog_confirm)
			.setPositiveButton(R.string.wifi_dialog_yes,
					new ClearDialogListener(this))
			.setNegativeButton(R.string.wifi_dialog_no, null).show();
			break;
		default:
			break;
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// save in the background
		new Thread(new Runnable() {
			// The save runs on its own thread so onPause returns at once; the preferences are
			// written with commit on that thread.
			public void run() {
				saveContacts();
			}
		}).start();
		// While ContactBadgeCreator is open the activity stays alive; otherwise leaving the screen
		// closes it.
		if (!pendingResult) {
			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilding on every open keeps the items in step with contactCount and the service
		// state, which both change while the activity runs.
		menu.clear();
		onCreateOptionsMenu(menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float mxPos = event.getRawX();
			float myPos = event.getRawY();
			// The shadow is 120 pixels wide, and its left edge sits 60 pixels left of the finger,
			// which centres it horizontally; the height is kept from the start of the move.
			dragLayoutParams.width = 120;
			dragLayoutParams.height = dragHeight;
			dragLayoutParams.leftMargin = ((int) mxPos) - 60;
			dragLayoutParams.topMargin = ((int) myPos) - 98;
			dragShadow.setLayoutParams(dragLayoutParams);
			break;
		case MotionEvent.ACTION_UP:
			float xPos = event.getRawX();
			float yPos = event.getRawY();

			// Raw screen coordinates are compared with grid edges derived from the full display
			// size.
			int x = (int) xPos;
			int y = (int) yPos;

			// locate the grid position of the button move action and act accordingly
			switch (contactCount) {
			// The grid shape follows the badge count, as in setupGrid. Three badges use rows of 2
			// and 1 cells, seven use 2, 3 and 2, eight use 3, 3 and 2, and nine use 3, 3 and 3.
			// Columns are split at half the width in two-cell rows and at thirds in three-cell
			// rows, and rows at thirds of the height.
			case 2:
				gridX = new int[2][1];
				gridY = new int[2][1];
				gridCols = 2;
				gridRows = 1;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) (0.5 * screenWidth);
				gridY[1][0] = 0;
				break;
			case 3:
				gridX = new int[2][2];
				gridY = new int[2][2];
				gridCols = 2;
				gridRows = 2;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) (0.5 * screenWidth);
				gridY[1][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = screenWidth;
				gridY[1][1] = screenHeight;
				break;
			case 4:
				gridX = new int[2][2];
				gridY = new int[2][2];
				gridCols = 2;
				gridRows = 2;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) (0.5 * screenWidth);
				gridY[1][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = (int) (0.5 * screenWidth);
				gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
				break;
			case 5:
				gridX = new int[2][3];
				gridY = new int[2][3];
				gridCols = 2;
				gridRows = 3;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) (0.5 * screenWidth);
				gridY[1][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = (int) (0.5 * screenWidth);
				gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[0][2] = 0;
				gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[1][2] = screenWidth;
				gridY[1][2] = screenHeight;
				break;
			case 6:
				gridX = new int[2][3];
				gridY = new int[2][3];
				gridCols = 2;
				gridRows = 3;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) (0.5 * screenWidth);
				gridY[1][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = (int) (0.5 * screenWidth);
				gridY[1][1] = 0 * screenHeight;
				gridX[0][2] = 0;
				gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[1][2] = (int) (0.5 * screenWidth);
				gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
				break;
			case 7:
				gridX = new int[3][3];
				gridY = new int[3][3];
				gridCols = 3;
				gridRows = 3;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) (0.5 * screenWidth);
				gridY[1][0] = 0;
				gridX[2][0] = screenWidth;
				gridY[2][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
				gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
				gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[0][2] = 0;
				gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[1][2] = (int) (0.5 * screenWidth);
				gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[2][2] = screenWidth;
				gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
				break;
			case 8:
				gridX = new int[3][3];
				gridY = new int[3][3];
				gridCols = 3;
				gridRows = 3;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) ((1.0 / 3.0) * screenWidth);
				gridY[1][0] = 0;
				gridX[2][0] = (int) ((2.0 / 3.0) * screenWidth);
				gridY[2][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
				gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
				gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[0][2] = 0;
				gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[1][2] = (int) (0.5 * screenWidth);
				gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[2][2] = screenWidth;
				gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
				break;
			case 9:
				gridX = new int[3][3];
				gridY = new int[3][3];
				gridCols = 3;
				gridRows = 3;
				gridX[0][0] = 0;
				gridY[0][0] = 0;
				gridX[1][0] = (int) ((1.0 / 3.0) * screenWidth);
				gridY[1][0] = 0;
				gridX[2][0] = (int) ((2.0 / 3.0) * screenWidth);
				gridY[2][0] = 0;
				gridX[0][1] = 0;
				gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
				gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
				gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
				gridX[0][2] = 0;
				gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[1][2] = (int) ((1.0 / 3.0) * screenWidth);
				gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
				gridX[2][2] = (int) ((2.0 / 3.0) * screenWidth);
				gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
				break;
			default:
			}
			// Rows are tried from the bottom and columns from the right, and the first cell whose
			// top and left edges lie strictly above and left of the point is taken. Example with
			// nine badges on 480 by 800: edges at x 0, 160, 320 and y 0, 266, 533, so a release at
			// (200, 300) fails row 2, passes row 1, fails column 2 and matches column 1, giving
			// slot 3.
			int i;
			search:
			for (i = gridRows - 1; i >= 0; i--) {
				if (y > gridY[0][i]) {
					for (int j = gridCols -1; j >= 0; j--) {
						if (x > gridX[j][i]) {
							// Cell-to-slot numbering: the first two columns fill slots 0 to 5 row
							// by row, and the third column holds 7 in row 0, 6 in row 1 and 8 in
							// row 2.
							if (j == 0 && i == 0) {
								targetSlot = 0;
								break search;
							} else if (j == 1 && i == 0) {
								targetSlot = 1;
								break search;
							} else if (j == 0 && i == 1) {
								targetSlot = 2;
								break search;
							} else if (j == 1 && i == 1) {
								targetSlot = 3;
								break search;
							} else if (j == 0 && i == 2) {
								targetSlot = 4;
								break search;
							} else if (j == 1 && i == 2) {
								targetSlot = 5;
								break search;
							} else if (j == 2 && i == 1) {
								targetSlot = 6;
								break search;
							} else if (j == 2 && i == 0) {
								targetSlot = 7;
								break search;
							} else if (j == 2 && i == 2) {
								targetSlot = 8;
								break search;
							}
						}
					}
				}
			}
			// no grid position matched: use the last badge
			if (i < 0) {
				// i ends at -1 only when the loop runs out without the labelled break, for example
				// on a release at x or y 0, which no strict comparison passes.
				targetSlot = contactCount-1;
			}
			movePad.setVisibility(View.GONE);

			// Entry 9 holds the target badge while the selected one moves into its slot, and a
			// drop on the badge's own slot swaps it with itself. contactCount is unchanged, so
			// updateViews redraws the same slots.
			contacts[9] = contacts[targetSlot];
			contacts[targetSlot] = contacts[selectedIndex];
			contacts[selectedIndex] = contacts[9];
			updateViews();

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Returns the index of the first contact badge with the given name.
	 * Returns 0 if no such contact is found
	 */
	private int indexOfContact(String name) {
		// Scans from slot 0; callers pass names taken from slots 0 to contactCount-1, so a match
		// is found before any empty slot is read, and badges sharing a name all return the first
		// of them.
		int index = 0;
		for (int i = 0; i < 9; i++) {
			if (contacts[i].getDisplayName().equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the index of the first contact badge with the given button id
	 * Returns -1 if no such button is found
	 */
	private int indexOfButton(int buttonId) {
		// Only ids of slots in this layout are searched, so a 4-slot layout never returns 4 to 8.
		int index = -1;
		for (int i = 0; i < maxSlots; i++) {
			if (buttonIds[i] == buttonId) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the slot index of the grid position at the given coordinates,
	 * or the last badge if no position matches
	 */
	private int findSlotAt(int xPos, int yPos) {
		// Builds the same grid as the drop handling in onTouch into the shared grid fields and
		// walks it the same way, returning the slot instead of storing it. Example with four
		// badges on a 320 by 480 screen: edges at x 0, 160 and y 0, 160, so (100, 400) lands in
		// row 1, column 0, which is slot 2.
		int i = 0, j = 0;
		switch (contactCount) {
		case 2:
			gridX = new int[2][1];
			gridY = new int[2][1];
			gridCols = 2;
			gridRows = 1;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			break;
		case 3:
			gridX = new int[2][2];
			gridY = new int[2][2];
			gridCols = 2;
			gridRows = 2;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = screenWidth;
			gridY[1][1] = screenHeight;
			break;
		case 4:
			gridX = new int[2][2];
			gridY = new int[2][2];
			gridCols = 2;
			gridRows = 2;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) (0.5 * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			break;
		case 5:
			gridX = new int[2][3];
			gridY = new int[2][3];
			gridCols = 2;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) (0.5 * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = screenWidth;
			gridY[1][2] = screenHeight;
			break;
		case 6:
			gridX = new int[2][3];
			gridY = new int[2][3];
			gridCols = 2;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) (0.5 * screenWidth);
			gridY[1][1] = 0 * screenHeight;
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) (0.5 * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		case 7:
			gridX = new int[3][3];
			gridY = new int[3][3];
			gridCols = 3;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[2][0] = screenWidth;
			gridY[2][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) (0.5 * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[2][2] = screenWidth;
			gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		case 8:
			gridX = new int[3][3];
			gridY = new int[3][3];
			gridCols = 3;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][0] = 0;
			gridX[2][0] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) (0.5 * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[2][2] = screenWidth;
			gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		case 9:
			gridX = new int[3][3];
			gridY = new int[3][3];
			gridCols = 3;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][0] = 0;
			gridX[2][0] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[2][2] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		default:
		}

		for (i = gridRows - 1; i >= 0; i--) {
			if (yPos > gridY[0][i]) {
				for (j = gridCols -1; j >= 0; j--) {
					if (xPos > gridX[j][i]) {
						if (j == 0 && i == 0) {
							return 0;
						} else if (j == 1 && i == 0) {
							return 1;
						} else if (j == 0 && i == 1) {
							return 2;
						} else if (j == 1 && i == 1) {
							return 3;
						} else if (j == 0 && i == 2) {
							return 4;
						} else if (j == 1 && i == 2) {
							return 5;
						} else if (j == 2 && i == 1) {
							return 6;
						} else if (j == 2 && i == 0) {
							return 7;
						} else if (j == 2 && i == 2) {
							return 8;
						}
					}
				}
			}
		}
		// fall back to the last badge
		return contactCount-1;
	}

	/**
	 * This loads the image from contacts or from the specified resource file.
	 */
	private Drawable loadContactPicture(com.jalreto.mcclient.contacts.Contact contact) {
		// A photo is looked up only for a local contact or a badge linked to a contacts entry by a
		// non-zero id; a missing photo or an unlinked badge gets the default ic_contact_picture
		// drawable.
		Drawable pic = null;
		if (contact.getType() == ContactType.LOCAL
				|| (contact.getType() == ContactType.BADGE && contact
						.getContactId() != 0)) {
			Bitmap bm = StringUtils.loadContactPhoto(this, contact
					.getContactId());
			if (bm != null) {
				pic = new BitmapDrawable(bm);
			}
		}
		if (pic == null) {
			// show a default picture
			pic = getResources().getDrawable(R.drawable.ic_contact_picture);
		}
		return pic;
	}

	/**
	 * Move all contact badges that are left over when deleting into the first
	 * free slots
	 */
	final void compactContacts() {
		// no free slot found yet
		contactCount = -1;
		// contactCount marks the first empty slot once one is seen, and each valid badge after it
		// moves to the mark. Example with slots A, empty, B, C: slot 1 sets the mark to 1, B moves
		// to 1 and C to 2, leaving a count of 3. With no empty slot the mark stays -1 and becomes
		// maxSlots.
		for (int i = 0; i < maxSlots; i++) {
			if (contacts[i] != null 
					&& !contacts[i].getDisplayName().equals(new String("")) 
					&& !contacts[i].getDisplayName().equals(new String("Name"))) {
				if (contactCount != -1) {
					contacts[contactCount] = contacts[i];
					contacts[i] = null;
					contactCount++;
				}
			} else if (contactCount == -1) {
				contactCount = i;
			}
		}
		if (contactCount == -1) {
			contactCount = maxSlots;
		}
		// show the remaining contacts
		updateViews();

		// remove unused buttons
		for (int i = contactCount; i < maxSlots; i++) {
			// updateViews only makes slots visible, so the slots past the packed badges are hidden
			// here.
			contactPads[i].setVisibility(View.GONE);
		}

		// With no badges the options pad is shown and an OpenOptionsMenuRunnable is posted 150 ms
		// later on a Handler for this thread; failures are only logged.
		if (contactCount == 0) {
			try {
				optionsPad.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new OpenOptionsMenuRunnable(this), 150);
			} catch (Exception ex) {
				StringUtils.logException(TAG, "exception while trying to display the options menu: ", ex);
			}
		} else {
			optionsPad.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns True if the SipService is running, otherwise optionally starts
	 * MCClient
	 */
	private static boolean isServiceRunning(Context context, boolean restart) {
		// restart only acts when the service is down: MCClient is launched and false is still
		// returned, so callers skip their action this time. FLAG_ACTIVITY_NEW_TASK is needed
		// because callers pass the application context, not an activity.
		if (WidgetStatusService.isSipServiceRunning(context)) {
			return true;
		}
		if (restart) {
			Intent i = new Intent(context.getApplicationContext(), MCClient.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);  
		}
		return false;
	}

	/**
	 * Load the Badge Views for all contacts
	 */
	private void updateViews() {
		// Draws slots 0 to contactCount-1 and loads each picture again on every call; it never
		// hides slots, which compactContacts does.
		for (int i = 0; i < contactCount; i++) {
			contactPads[i].setVisibility(View.VISIBLE);
			contactNames[i].setText(contacts[i].getDisplayName());
			contactPictures[i].setImageDrawable(loadContactPicture(contacts[i]));
		}
	}

	/**
	 * Store all badges where the contact entry was changed and remove all
	 * badges where the contact has been deleted
	 */
	private void saveContacts() {

		// Save user preferences. We need a SharedPrefrences.Editor object
		SharedPreferences settings = QuickDialer.this
				.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Every slot up to maxSlots is written, and empty ones get an empty name and a zero id, so
		// the non-empty name check in onCreate skips them on the next start.
		SharedPreferences.Editor editor = settings.edit();

		for (int i = 0; i < maxSlots; i++) {
			com.jalreto.mcclient.contacts.Contact contact = contacts[i];
			if (contact == null) {
				editor.putString(EXTRA_CONTACT_NAME + i, "");
				editor.putString(EXTRA_CONTACT_PHONE_NR + i, "");
				editor.putBoolean(EXTRA_LOCAL_CONTACT + i, false);
				editor.putLong(EXTRA_CONTACT_ID + i, 0);
				editor.putString(EXTRA_CONTACT_IM + i, "");
			} else {
				editor.putString(EXTRA_CONTACT_NAME + i, contact.getDisplayName());
				editor.putString(EXTRA_CONTACT_PHONE_NR + i, contact.getVcard().thirdText);
				editor.putBoolean(EXTRA_LOCAL_CONTACT + i, contact.getContactId() != 0);
				editor.putLong(EXTRA_CONTACT_ID + i, contact.getContactId());
				editor.putString(EXTRA_CONTACT_IM + i, contact.getImId());
			}
		}

		editor.commit();
	}

	/**
	 * Restores the stored contact badges from the preferences
	 */
	private void loadContacts() {
		// Uses the same keys and rules as the load in onCreate; slots with an empty stored name
		// are left as they are in contacts.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		for (int i = 0; i < maxSlots; i++) {
			String contactName = settings.getString(EXTRA_CONTACT_NAME + i, null);
			if (StringUtils.isNotEmpty(contactName)) {
				SettingsBundle bundle = new SettingsBundle();
				bundle.thirdText = settings.getString(EXTRA_CONTACT_PHONE_NR + i, null);
				contacts[i] = new com.jalreto.mcclient.contacts.Contact(contactName,
						ContactType.BADGE, settings.getLong(EXTRA_CONTACT_ID + i, 0),
						bundle, contactName, settings.getString(EXTRA_CONTACT_IM + i, null));
			}
		}
	}

	/**
	 * Attempts to call the number of the contact that is currently selected
	 */
	private void callSelected() {
		// The activity finishes only when the call was handed to SipService; otherwise MCClient is
		// launched and this activity is not finished.
		if (isServiceRunning(getApplicationContext(), true)) {
			SipService.getInstance().call(contacts[selectedIndex].getVcard().thirdText);
			finish();
		}
	}

	/**
	 * Opens a chat with the contact that is currently selected
	 */
	private void openChat() {
		// canChat is checked again here because onClick reaches this point having checked only for
		// a non-empty IM id; the id goes to ConversationActivity under argument_user_id.
		if (canChat()) {
			String myIntentData = contacts[selectedIndex].getImId();
			Intent i = new Intent(this, ConversationActivity.class);
			i.putExtra("argument_user_id", myIntentData);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Returns true if IM is enabled in account settings, an im_id is set and the 
	 * IM service is running.
	 * @return true if a chat can be opened
	 */
	private boolean canChat() {
		// chatEnabled is read once in onCreate, while the other three conditions are checked on
		// each call.
		return (chatEnabled && StringUtils.isNotEmpty(contacts[selectedIndex].getImId())
				&& ContactsHandler.isRunning() && SipService.getInstance().isImAvailable());
	}

	/**
	 * Sort the buttons alphabetically.
	 */
	private void sortContacts() {
		// Sorts a copy of the packed badges by Contact's natural ordering, then builds oldIndexes
		// so that oldIndexes[slot] is the old index of the badge meant for that slot.
		com.jalreto.mcclient.contacts.Contact[] unsorted = new com.jalreto.mcclient.contacts.Contact[contactCount];
		System.arraycopy(contacts, 0, unsorted, 0, contactCount);
		Arrays.sort(unsorted);
		int[] oldIndexes;
		// Up to six badges the slot order is the reading order, so sorted position i maps to slot
		// i. From seven on, the third-column slot numbers break the reading order, so positions
		// are placed by hand. With nine, reading order is slots 0, 1, 7, 2, 3, 6, 4, 5, 8; with
		// seven it is 0, 1, 2, 3, 6, 4, 5.
		if (contactCount <= 6) {
			oldIndexes = new int[contactCount];
			for (int i = 0; i < contactCount; i++) {
				oldIndexes[i] = indexOfContact(unsorted[i].getDisplayName());
			}
		} else {
			switch (contactCount) {
			case 7:
				oldIndexes = new int[7];
				oldIndexes[0] = indexOfContact(unsorted[0].getDisplayName());
				oldIndexes[1] = indexOfContact(unsorted[1].getDisplayName());
				oldIndexes[2] = indexOfContact(unsorted[2].getDisplayName());
				oldIndexes[3] = indexOfContact(unsorted[3].getDisplayName());
				oldIndexes[6] = indexOfContact(unsorted[4].getDisplayName());
				oldIndexes[4] = indexOfContact(unsorted[5].getDisplayName());
				oldIndexes[5] = indexOfContact(unsorted[6].getDisplayName());
				break;
			case 8:
				oldIndexes = new int[8];
				oldIndexes[0] = indexOfContact(unsorted[0].getDisplayName());
				oldIndexes[1] = indexOfContact(unsorted[1].getDisplayName());
				oldIndexes[7] = indexOfContact(unsorted[2].getDisplayName());
				oldIndexes[2] = indexOfContact(unsorted[3].getDisplayName());
				oldIndexes[3] = indexOfContact(unsorted[4].getDisplayName());
				oldIndexes[6] = indexOfContact(unsorted[5].getDisplayName());
				oldIndexes[4] = indexOfContact(unsorted[6].getDisplayName());
				oldIndexes[5] = indexOfContact(unsorted[7].getDisplayName());
				break;
			case 9:
				oldIndexes = new int[9];
				oldIndexes[0] = indexOfContact(unsorted[0].getDisplayName());
				oldIndexes[1] = indexOfContact(unsorted[1].getDisplayName());
				oldIndexes[7] = indexOfContact(unsorted[2].getDisplayName());
				oldIndexes[2] = indexOfContact(unsorted[3].getDisplayName());
				oldIndexes[3] = indexOfContact(unsorted[4].getDisplayName());
				oldIndexes[6] = indexOfContact(unsorted[5].getDisplayName());
				oldIndexes[4] = indexOfContact(unsorted[6].getDisplayName());
				oldIndexes[5] = indexOfContact(unsorted[7].getDisplayName());
				oldIndexes[8] = indexOfContact(unsorted[8].getDisplayName());
				break;
			default:
				oldIndexes= new int[0];
			}
		}
		com.jalreto.mcclient.contacts.Contact[] sorted = new com.jalreto.mcclient.contacts.Contact[10];
		boolean[] used = new boolean[10];
		// Example with old contacts Bob, Al, Bob: the sort gives Al, Bob, Bob and oldIndexes 1, 0,
		// 0. The second Bob finds index 0 used, steps on to index 2 with the same name and takes
		// it, so the badges come from old indexes 1, 0, 2.
		for (int i = 0; i < contactCount; i++) {
			int idx = oldIndexes[i];
			// badges sharing a name all map to the first of them, so take the next unused one
			for (int j = idx + 1; used[idx] && j < contactCount; j++) {
				if (contacts[j].getDisplayName().equals(contacts[idx].getDisplayName())) {
					idx = j;
				}
			}
			used[idx] = true;
			sorted[i] = contacts[idx];
		}
		// The fresh ten-entry array leaves every slot from contactCount on, and the scratch entry
		// 9, null.
		contacts = sorted;
	}

	/**
	 * Swaps the selected badge with the badge at the target slot
	 */
	private void swapWithTarget() {
		// Uses the same three-step swap through entry 9 as the drop in onTouch, followed by a
		// redraw.
		contacts[9] = contacts[targetSlot];
		contacts[targetSlot] = contacts[selectedIndex];
		contacts[selectedIndex] = contacts[9];
		updateViews();
	}

	/**
	 * Sets up the grid positions for the current number of badges
	 */
	private void setupGrid() {
		// Fills the shared grid fields for the current contactCount exactly as onTouch and
		// findSlotAt do; counts below 2 or above 9 leave the previous grid in place.
		switch (contactCount) {
		case 2:
			gridX = new int[2][1];
			gridY = new int[2][1];
			gridCols = 2;
			gridRows = 1;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			break;
		case 3:
			gridX = new int[2][2];
			gridY = new int[2][2];
			gridCols = 2;
			gridRows = 2;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = screenWidth;
			gridY[1][1] = screenHeight;
			break;
		case 4:
			gridX = new int[2][2];
			gridY = new int[2][2];
			gridCols = 2;
			gridRows = 2;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) (0.5 * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			break;
		case 5:
			gridX = new int[2][3];
			gridY = new int[2][3];
			gridCols = 2;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) (0.5 * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = screenWidth;
			gridY[1][2] = screenHeight;
			break;
		case 6:
			gridX = new int[2][3];
			gridY = new int[2][3];
			gridCols = 2;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) (0.5 * screenWidth);
			gridY[1][1] = 0 * screenHeight;
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) (0.5 * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		case 7:
			gridX = new int[3][3];
			gridY = new int[3][3];
			gridCols = 3;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) (0.5 * screenWidth);
			gridY[1][0] = 0;
			gridX[2][0] = screenWidth;
			gridY[2][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) (0.5 * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[2][2] = screenWidth;
			gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		case 8:
			gridX = new int[3][3];
			gridY = new int[3][3];
			gridCols = 3;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][0] = 0;
			gridX[2][0] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) (0.5 * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[2][2] = screenWidth;
			gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		case 9:
			gridX = new int[3][3];
			gridY = new int[3][3];
			gridCols = 3;
			gridRows = 3;
			gridX[0][0] = 0;
			gridY[0][0] = 0;
			gridX[1][0] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][0] = 0;
			gridX[2][0] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][0] = 0;
			gridX[0][1] = 0;
			gridY[0][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[1][1] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[2][1] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][1] = (int) ((1.0 / 3.0) * screenHeight);
			gridX[0][2] = 0;
			gridY[0][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[1][2] = (int) ((1.0 / 3.0) * screenWidth);
			gridY[1][2] = (int) ((2.0 / 3.0) * screenHeight);
			gridX[2][2] = (int) ((2.0 / 3.0) * screenWidth);
			gridY[2][2] = (int) ((2.0 / 3.0) * screenHeight);
			break;
		default:
		}
	}
}
