/*
 * Shows a searchable contact list that merges local phone contacts from ContactsHandler with
 * corporate directory entries held in the static corporateContacts list, and either opens a
 * contact card or returns the chosen contact to a calling activity. onCreate registers the
 * fragment as a ContactsHandler listener. onCreateView loads the search-mode flags and builds the
 * list and its adapter. Each text change filters the adapter and, in corporate mode, schedules a
 * debounced background search through corpSearchTask; searchTimeoutHandler receives a timeout
 * message. onPause clears the query and saves the mode flags, and onResume rebuilds the adapter
 * for the current mode.
 */
package com.jalreto.mcclient.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.ContactCard;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.ContactSearcher;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

public class ContactsFragment extends Fragment implements TextWatcher, View.OnClickListener, View.OnKeyListener, ContactsCallback {

    private static final String TAG = "ContactsFragment";
    /**
     * Argument key read in onCreateView; when true, picking a row returns it as the activity
     * result instead of opening a contact card.
     */
    public static final String EXTRA_CONTACT_PICKER = "contactPicker";

    public static final String LOCAL_CONTACT_TYPE = "localContact";
    public static final String CORPORATE_CONTACT_TYPE = "corporateContact";

    /**
     * Preference keys, all stored under the "ContactsSettings" group by saveSearchSettings and
     * read back by loadSearchSettings and onCreateView.
     */
    private static final String PREF_SEARCH_LOCAL = "searchLocal";
    private static final String PREF_SEARCH_CORP = "searchCorp";
    private static final String PREF_SEARCH_PRESENCE = "searchPresence";

    private View rootView;
    private View pickerButton;
    private View allButton;
    private View localButton;
    private View localImButton;
    private View corpButton;

    private View progressOverlay;
    private ImageView searchIcon;
    private View popupView;
    private PopupWindow searchPopup;
    private EditText searchInput;
    ProgressBar searchProgress;

    ListView contactList;
    SectionedArrayAdapter contactAdapter;
    private Filter contactFilter;

    Vector corporateEntries;
    ContactSearcher serviceHandle;

    /**
     * Query text and paging offset of the current corporate search; startCorporateSearch resets
     * the offset to 0 for each new query.
     */
    String corpSearchQuery;
    int corpSearchOffset;

    private int listItemLayout;

    /**
     * Set when a row opens a contact card, so the next onPause keeps the query text and skips
     * saving settings; onPause then resets it.
     */
    boolean suppressTextClear = false;
    boolean contactPickerMode = false;

    /**
     * Mode flags: false means the popup offers only the local and local-IM rows. The three search
     * flags choose which sources fill the adapter, and presence takes priority over the others in
     * updateSearchIcon and onResume.
     */
    private boolean popupFullMode = true;
    boolean searchLocalEnabled = true;
    boolean searchCorpEnabled = false;
    boolean searchPresenceEnabled = false;
    boolean fastScrollEnabled = false;

    /**
     * Static, so it is shared by every instance; afterTextChanged clears it before each delayed
     * search, and the corporate-only button reads it to avoid starting a second search.
     */
    private static boolean corporateSearchRunning = false;

    private static final int SEARCH_TIMEOUT_MS = 15000;
    /**
     * Guards delayedSearchThread, which is replaced from the UI thread and read from the delayed
     * search thread itself.
     */
    private static final Object searchLock = new Object();

    Thread corporateSearchThread;
    private Thread delayedSearchThread;

    static boolean corporateSearchActive = false;
    /**
     * Static corporate results, shared across instances; emptied whenever the query becomes empty
     * and merged into the adapter in the modes that include corporate contacts.
     */
    static ArrayList corporateContacts;
    static Context appContext;

    /**
     * Static flag; updateList sets it from its argument and clears it again after sorting.
     */
    private static boolean pendingAdapterRefresh = false;

    final Handler uiHandler = new Handler();

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener () {
        public final void onItemClick(AdapterView parent, View view, int position, long id) {

            FileLogger.logDebug(TAG, "int position: " + position + ", long id (listId): " + id);

            // The adapter maps the list position to its own entry; a null entry is ignored.
            Contact contact = contactAdapter.getEntryAt(position);

            if (contact == null)
                return;

            // The footer row ("show more ...") starts another run of the shared search task on a
            // new thread without resetting corpSearchOffset, and shows the progress bar.
            if (contact.getType() == ContactType.FOOTER) {
                corporateSearchThread = new Thread(corpSearchTask);
                FileLogger.logDebug(TAG, "mSearchThread start for offsets");
                corporateSearchThread.start();
                searchProgress.setVisibility(View.VISIBLE);
            } else if (!contactPickerMode){
                // Keeps the query text when this fragment pauses behind the contact card.
                suppressTextClear = true;

                SettingsBundle bundle;
                // Local contacts are turned into a bundle from the phone provider through
                // buildVCard; corporate entries already carry their bundle.
                if (contact.getType() == ContactType.LOCAL) {
                    bundle = buildVCard(contact);
                    FileLogger.logDebug(TAG, "local contact");
                    FileLogger.logDebug(TAG, contact.toString());
                } else {
                    bundle = contact.getVcard();
                    FileLogger.logDebug(TAG, "corporate contact");
                }

                Intent intent = new Intent(getActivity(), ContactCard.class);
                intent.putExtra("finish_activity_after_call", true);
                intent.putExtra("contact", bundle);
                startActivity(intent);

                // When hosted by DialtactsActivity, the host is closed after the card opens.
                if(getActivity() instanceof DialtactsActivity)
                    getActivity().finish();

            } else {
                // Picker mode: local contacts are returned by their contact id under "_id",
                // corporate ones as their bundle under "contact".
                if (contact.getType() == ContactType.LOCAL) {
                    FileLogger.logDebug(TAG, "local contact");
                    Intent intent = new Intent();
                    intent.putExtra("_id", contact.getContactId());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    FileLogger.logDebug(TAG, "corporate contact");
                    Intent intent = new Intent();
                    intent.putExtra("contact", contact.getVcard());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Converts density-independent pixels to device pixels, truncating the result; at a density of
     * 2.0, 200 dp gives 400 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Copies the handler's contact list into the adapter once ContactsHandler is running, sorting
     * only when settleComplete is true. It then re-applies any typed filter, which refreshes the
     * list, or notifies the adapter directly. If the handler is only initialized, it shows the
     * progress overlay and disables the search controls; onContactsReady hides the overlay and
     * enables them again. If the handler is neither running nor initialized, nothing happens.
     */
    private void updateList(boolean settleComplete) {
        pendingAdapterRefresh = settleComplete;
        if (ContactsHandler.isRunning()) {

            this.contactAdapter.addItems(ContactsHandler.getContactList());

            if (pendingAdapterRefresh) {
                this.contactAdapter.sortItems();
                pendingAdapterRefresh = false;
            }
            if (searchInput.length() > 0) {
                this.contactFilter.filter(searchInput.getText().toString());
            } else {
                this.contactAdapter.notifyDataSetChanged();
            }
        } else if (ContactsHandler.isInitialized()) {
            progressOverlay.setVisibility(View.VISIBLE);
            searchInput.setEnabled(false);
            searchIcon.setEnabled(false);
            pickerButton.setEnabled(false);
        }
    }

    /**
     * Inflates the search-mode popup and sizes it by mode. In full mode it is 266 dp tall with the
     * IM row, or 200 dp tall with that row hidden. In limited mode with IM it is 133 dp tall and
     * keeps only the local and local-IM rows. In limited mode without IM no popup is shown. Each
     * row button routes back to onClick.
     */
    private void showSearchPopup() {
        popupView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_search_popup, null, false);
        allButton = popupView.findViewById(R.id.contactSearchAll);
        localButton = popupView.findViewById(R.id.contactSearchLocal);
        localImButton = popupView.findViewById(R.id.contactSearchLocalIm);
        corpButton = popupView.findViewById(R.id.contactSearchCorp);

        if (popupFullMode) {
            if (ContactsHandler.isImAvailable()) {
                searchPopup = new PopupWindow(popupView, dpToPx(200), dpToPx(266), true);
            } else {
                searchPopup = new PopupWindow(popupView, dpToPx(200), dpToPx(200), true);
                popupView.findViewById(R.id.separatorSearchLocalIm).setVisibility(View.GONE);
                localImButton.setVisibility(View.GONE);
            }

        } else {
            if (ContactsHandler.isImAvailable()) {
                searchPopup = new PopupWindow(popupView, dpToPx(200), dpToPx(133), true);
                popupView.findViewById(R.id.separatorSearchAll).setVisibility(View.GONE);
                allButton.setVisibility(View.GONE);
                popupView.findViewById(R.id.separatorSearchLocalIm).setVisibility(View.GONE);
                corpButton.setVisibility(View.GONE);
            } else {
                return;
            }
        }

        searchPopup.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.btn_quickdial_shape));
        // Anchored below the search icon, shifted 6 dp to the left.
        searchPopup.showAsDropDown(searchIcon, dpToPx(-6), 0);
        allButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        localImButton.setOnClickListener(this);
        corpButton.setOnClickListener(this);
    }

    /**
     * Starts a corporate search for the current query. It does nothing unless corporate mode is on
     * and the network check and the HTTPS check both pass. A pending delayed search is cancelled
     * first. The running flags are always set, but a thread starts only for queries of two or more
     * characters, and only if no search thread is still held. The timeout message is scheduled 15
     * s later. This method can run on the delayed search thread, so the progress bar is shown
     * through uiHandler.
     */
    final void startCorporateSearch() {

        if (!searchCorpEnabled) {
            return;
        }

        if (!StringUtils.isNetworkAllowed("corporate contact lookup") || !StringUtils.isHttpsAvailable()) {
            FileLogger.logDebug(TAG, "can't start corporate contact search. https not possible");
            return;
        }

        synchronized (searchLock) {
            if (delayedSearchThread != null) {
                delayedSearchThread.interrupt();
                delayedSearchThread = null;
            }
        }

        FileLogger.logDebug(TAG, "corporate contact search startet");
        corpSearchOffset = 0;
        corporateSearchRunning = true;
        corporateSearchActive = true;

        corpSearchQuery = searchInput.getText().toString();
        if (corpSearchQuery.length() >= 2) {
            uiHandler.post(new Runnable() {
                public void run() {
                    searchProgress.setVisibility(View.VISIBLE);
                }});

            if (corporateSearchThread == null) {
                corporateSearchThread = new Thread(corpSearchTask);
                FileLogger.logDebug(TAG, "mSearchThread start!!!!");
                corporateSearchThread.start();
            }

            // message 4: search timeout
            searchTimeoutHandler.sendEmptyMessageDelayed(4, SEARCH_TIMEOUT_MS);
        }
    }

    /**
     * Cancels the timeout and the search thread, then hides the progress bar; it must run on the
     * UI thread because it touches the view directly.
     */
    private void stopCorporateSearch() {
        cancelSearchTimeout();
        hideSearchProgress();
    }

    /**
     * Cancels the pending timeout message (what 4) and lets go of the search thread, so the next
     * query starts a new one.
     */
    final void cancelSearchTimeout() {
        searchTimeoutHandler.removeMessages(4);
        if (corporateSearchThread != null) {
            corporateSearchThread.interrupt();
            corporateSearchThread = null;
        }
    }

    final void hideSearchProgress() {
        searchProgress.setVisibility(View.GONE);
    }

    /**
     * Appends the paging row that itemClickListener recognises by its FOOTER type.
     */
    private void addShowMoreFooter() {

        contactAdapter.addItem("show more ...", ContactType.FOOTER);
        contactAdapter.notifyDataSetChanged();
        FileLogger.logDebug(TAG, "footer added (or not)");
    }

    /**
     * One Runnable instance shared by every search thread that is started; the task and the
     * handler both receive this fragment.
     */
    Runnable corpSearchTask = new ContactSearchTask(this);

    Handler searchTimeoutHandler = new SearchResultHandler(this);

    /**
     * Picks the icon by priority: presence mode first, then local plus corporate, then corporate
     * only, and otherwise the local icon.
     */
    private void updateSearchIcon() {
        if (searchPresenceEnabled) {
            searchIcon.setImageResource(R.drawable.ic_menu_friendslist_im_w);
        } else if (searchLocalEnabled && searchCorpEnabled) {
            searchIcon.setImageResource(R.drawable.ic_menu_allfriends_w);
        } else if (!searchLocalEnabled && searchCorpEnabled) {
            searchIcon.setImageResource(R.drawable.ic_menu_crop_w);
        } else {
            searchIcon.setImageResource(R.drawable.ic_menu_friendslist_w);
        }
    }

    /**
     * Skipped in restricted mode, so the mode flags only persist outside it. onPause calls this
     * from a background thread.
     */
    private void saveSearchSettings() {
        if (StringUtils.isRestrictedMode()) {
            return;
        }

        SettingsConfig.putBoolean(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_LOCAL, searchLocalEnabled);
        SettingsConfig.putBoolean(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_CORP, searchCorpEnabled);
        SettingsConfig.putBoolean(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_PRESENCE, searchPresenceEnabled);
    }

    /**
     * Restricted mode, or a disabled corporate phonebook, forces local-only search with the
     * limited popup. Otherwise the saved flags are read with false as the default, and local
     * search is switched on when both local and corporate are off, so at least one source is
     * always active.
     */
    private void loadSearchSettings() {
        if (StringUtils.isRestrictedMode() || !com.jalreto.mcclient.Settings2.isCorporatePhonebookEnabled()) {
            popupFullMode = false;
            searchLocalEnabled = true;
            searchCorpEnabled = false;
        } else {
            popupFullMode = true;
            searchLocalEnabled = SettingsConfig.getBooleanValue(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_LOCAL, false);
            searchCorpEnabled = SettingsConfig.getBooleanValue(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_CORP, false);
            searchPresenceEnabled = SettingsConfig.getBooleanValue(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_PRESENCE, false);

            if (!searchLocalEnabled && !searchCorpEnabled) {
                searchLocalEnabled = true;
            }
        }
    }

    /**
     * Returns early when local search is on but ContactsHandler is not running yet. Otherwise it
     * starts the corporate search, which does nothing outside corporate mode, and hides the soft
     * keyboard.
     */
    private void submitSearch() {

        if (searchLocalEnabled && !(searchLocalEnabled && ContactsHandler.isRunning())) {
            return;
        }

        startCorporateSearch();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contactList.getWindowToken(), 0);
    }

    /**
     * Builds a contact-card bundle from the phone numbers stored for the local contact id. Numbers
     * are sorted into the bundle lists by phone type, without duplicates. Fax numbers are dropped,
     * type 18 is filed with pagers, and unknown types go to fifthList. Any exception is logged and
     * the partly filled bundle is still returned.
     */
    public final SettingsBundle buildVCard(Contact contact) {

        SettingsBundle vCard = new SettingsBundle();
        boolean setDisplayName = true;

        try {
            Cursor cursor = getActivity().managedQuery(
                    Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + " = ?",
                    new String[] {contact.getContactId() + ""}, null);
            int type;
            String value;

            int typeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
            int valueColumnIndex = cursor.getColumnIndex(Phone.NUMBER);

            if (cursor.moveToFirst()) {
                do {
                    type = cursor.getInt(typeColumnIndex);
                    value = cursor.getString(valueColumnIndex);

                    // If the display name equals one of the numbers, ignoring case, firstText is
                    // left unset; for example, a contact whose name is just its number gets no
                    // separate name.
                    if (contact.getDisplayName().equalsIgnoreCase(value))
                        setDisplayName = false;

                    switch (type) {

                    case Phone.TYPE_MOBILE:
                        if (!vCard.secondList.contains(value))
                            vCard.secondList.add(value);
                        break;
                    case Phone.TYPE_HOME:
                        if (!vCard.firstList.contains(value))
                            vCard.firstList.add(value);
                        break;
                    case Phone.TYPE_WORK:
                        if (!vCard.thirdList.contains(value))
                            vCard.thirdList.add(value);
                        break;
                    case Phone.TYPE_FAX_WORK:
                    case Phone.TYPE_FAX_HOME:
                    case Phone.TYPE_OTHER_FAX:
                        break;
                    case Phone.TYPE_PAGER:
                        if (!vCard.fourthList.contains(value))
                            vCard.fourthList.add(value);
                        break;
                    case 18:
                        if (!vCard.fourthList.contains(value))
                            vCard.fourthList.add(value);
                        break;
                    default:
                        if (!vCard.fifthList.contains(value))
                            vCard.fifthList.add(value);
                        break;
                    }

                } while (cursor.moveToNext());
            }

            if (StringUtils.isNotEmpty(contact.getImId())) {
                vCard.fourthText = contact.getImId();
            }

            if (setDisplayName) {
                vCard.firstText = contact.getDisplayName();
            }
        } catch (Exception e) {
            StringUtils.logException(TAG, "Exception while creating vCard instance: ", e);
        }
        return vCard;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A typed newline (for example from a hardware Enter) cuts the text at the first newline
        // and submits the search. setText fires this watcher again with the shortened text, which
        // then runs the normal path below.
        if (s.toString().contains("\n")) {
            searchInput.setText(s.toString().substring(0, s.toString().indexOf("\n")));
            searchInput.selectAll();
            submitSearch();
            return;
        }

        // The adapter filter only runs once local contacts are loaded or corporate mode is on.
        if (ContactsHandler.isRunning() || searchCorpEnabled) {
            contactFilter.filter(s.toString());
        }

        // Debounce: each keystroke cancels the sleeping thread from the previous keystroke. A
        // query of two or more characters then gets a new thread that waits 3.5 s before
        // searching. For example, typing "ab" and then "abc" within 3.5 s starts only one search,
        // for "abc", 3.5 s after the last key.
        synchronized (searchLock) {
            // interrupt pending threads which were sleeping before to  call startCorporateSearch();
            if (delayedSearchThread != null) {
                delayedSearchThread.interrupt();
                delayedSearchThread = null;
            }

            if (searchCorpEnabled && s.length() >= 2) {
                corporateSearchRunning = false;

                delayedSearchThread = new Thread(new Runnable() {
                    public final void run() {
                        try {
                            Thread.sleep(3500);
                        } catch (InterruptedException e) {
                            return;
                        }
                        startCorporateSearch();
                    }
                });

                delayedSearchThread.start();
            }
        }

        // An empty query drops all corporate results. Their removal from the adapter is posted
        // through uiHandler, and fast scroll comes back only for the unfiltered list.
        if (s.length() == 0) {
            corporateContacts.clear();

            uiHandler.post(new Runnable() {
                public void run() {
                    contactAdapter.removeByType(ContactType.CORPORATE);
                    contactAdapter.notifyDataSetChanged();

                    if (fastScrollEnabled) {
                        contactList.setFastScrollEnabled(true);
                    }
                }});
        } else {
            if (fastScrollEnabled) {
                contactList.setFastScrollEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // don't care about this
    }

    /**
     * ContactsHandler callback once contacts are loaded. It is ignored in corporate-only mode.
     * Otherwise it rebuilds the adapter for the current mode: presence contacts, local contacts,
     * or local plus corporate. It then removes the loading overlay and enables the controls that
     * updateList disabled.
     */
    @Override
    public void onContactsReady() {
        if (!searchLocalEnabled) {
            return;
        }

        contactAdapter.clear();

        if (searchPresenceEnabled) {
            contactAdapter.addItems(ContactsHandler.getContacts());
            contactAdapter.sortItems();
        } else {
            contactAdapter.addItems(ContactsHandler.getContactList());

            if (searchCorpEnabled) {
                this.contactAdapter.addItems(corporateContacts);
                this.contactAdapter.sortItems();
            }
        }
        contactAdapter.notifyDataSetChanged();

        progressOverlay.setVisibility(View.GONE);
        searchInput.setEnabled(true);
        searchIcon.setEnabled(true);
        pickerButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Each mode button dismisses the popup, sets the three flags, updates the icon and
        // rebuilds the adapter. The search settings are only saved later, by onPause.
        switch (v.getId()) {

        case R.id.contactSearchAll:
            searchPopup.dismiss();

            if (fastScrollEnabled) {
                contactList.setFastScrollEnabled(false);
            }

            searchLocalEnabled = true;
            searchCorpEnabled = true;
            searchPresenceEnabled = false;
            updateSearchIcon();
            contactAdapter.clear();

            // Corporate results go in first, and the local list is added by updateList or below.
            // Passing true to updateList makes it sort the merged list.
            this.contactAdapter.addItems(corporateContacts);

            if (!ContactsHandler.isRunning()) {
                updateList(true);
            } else {
                this.contactAdapter.addItems(ContactsHandler.getContactList());
                this.contactAdapter.sortItems();
                if (searchInput.length() > 0) {
                    this.contactFilter.filter(searchInput.getText().toString());
                } else {
                    this.contactAdapter.notifyDataSetChanged();

                    if (fastScrollEnabled) {
                        contactList.setFastScrollEnabled(true);
                    }
                }
            }
            break;

        case R.id.contactSearchLocal:
            searchPopup.dismiss();

            if (fastScrollEnabled) {
                contactList.setFastScrollEnabled(false);
            }

            searchLocalEnabled = true;
            searchCorpEnabled = false;
            searchPresenceEnabled = false;
            updateSearchIcon();
            contactAdapter.clear();

            if (!ContactsHandler.isRunning()) {
                updateList(false);
            } else {
                this.contactAdapter.addItems(ContactsHandler.getContactList());
                if (searchInput.length() > 0) {
                    this.contactFilter.filter(searchInput.getText().toString());
                } else {
                    this.contactAdapter.notifyDataSetChanged();

                    if (fastScrollEnabled) {
                        contactList.setFastScrollEnabled(true);
                    }
                }
            }
            break;

        case R.id.contactSearchLocalIm:
            searchPopup.dismiss();

            if (fastScrollEnabled) {
                contactList.setFastScrollEnabled(false);
            }

            searchLocalEnabled = true;
            searchCorpEnabled = false;
            searchPresenceEnabled = true;
            updateSearchIcon();
            contactAdapter.clear();

            if (!ContactsHandler.isRunning()) {
                updateList(false);
            } else {
                this.contactAdapter.addItems(ContactsHandler.getContacts());
                this.contactAdapter.sortItems();
                if (searchInput.length() > 0) {
                    this.contactFilter.filter(searchInput.getText().toString());
                } else {
                    this.contactAdapter.notifyDataSetChanged();

                    if (fastScrollEnabled) {
                        contactList.setFastScrollEnabled(true);
                    }
                }
            }
            break;

        case R.id.contactSearchCorp:
            searchPopup.dismiss();

            if (fastScrollEnabled) {
                contactList.setFastScrollEnabled(false);
            }

            searchLocalEnabled = false;
            searchCorpEnabled = true;
            searchPresenceEnabled = false;
            updateSearchIcon();
            contactAdapter.clear();

            this.contactAdapter.addItems(corporateContacts);

            if (searchInput.length() > 0) {
                this.contactFilter.filter(searchInput.getText().toString());
            } else {
                this.contactAdapter.notifyDataSetChanged();

                if (fastScrollEnabled) {
                    contactList.setFastScrollEnabled(true);
                }
            }

            // Switching to corporate-only starts a search immediately when the query is long
            // enough and no search is flagged as running.
            if (!corporateSearchRunning && searchInput.length() >= 2) {
                startCorporateSearch();
            }
            break;

        // The picker button behaves like a tap on the search icon.
        case R.id.contactSearchPicker:
            onClick(searchIcon);
            break;

        // A second tap on the icon closes the open popup; otherwise a new popup is inflated and
        // sized with the same rules as showSearchPopup.
        case R.id.contactSearchIco:
            if (searchPopup != null && searchPopup.isShowing()) {
                if (searchPopup != null && searchPopup.isShowing()) {
                    searchPopup.dismiss();
                }
                return;
            }

            popupView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_search_popup, null, false);
            allButton = popupView.findViewById(R.id.contactSearchAll);
            localButton = popupView.findViewById(R.id.contactSearchLocal);
            localImButton = popupView.findViewById(R.id.contactSearchLocalIm);
            corpButton = popupView.findViewById(R.id.contactSearchCorp);

            if (popupFullMode) {
                if (ContactsHandler.isImAvailable()) {
                    searchPopup = new PopupWindow(popupView, dpToPx(200), dpToPx(266), true);
                } else {
                    searchPopup = new PopupWindow(popupView, dpToPx(200), dpToPx(200), true);
                    popupView.findViewById(R.id.separatorSearchLocalIm).setVisibility(View.GONE);
                    localImButton.setVisibility(View.GONE);
                }
            } else {
                if (ContactsHandler.isImAvailable()) {
                    searchPopup = new PopupWindow(popupView, dpToPx(200), dpToPx(133), true);
                    popupView.findViewById(R.id.separatorSearchAll).setVisibility(View.GONE);
                    allButton.setVisibility(View.GONE);
                    popupView.findViewById(R.id.separatorSearchLocalIm).setVisibility(View.GONE);
                    corpButton.setVisibility(View.GONE);
                } else {
                    return;
                }
            }

            searchPopup.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.btn_quickdial_shape));
            searchPopup.showAsDropDown(searchIcon, dpToPx(-6), 0);
            allButton.setOnClickListener(this);
            localButton.setOnClickListener(this);
            localImButton.setOnClickListener(this);
            corpButton.setOnClickListener(this);
            break;
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its fields, across configuration changes.
        // appContext is a static reference to the host activity and is used for the settings reads
        // and writes.
        setRetainInstance(true);
        appContext = getActivity();
        try {
            // The listener added here receives onContactsReady and onReset, and onDestroy removes
            // it.
            ContactsHandler.addListener(ContactsFragment.this);
        } catch (Exception e) {
            StringUtils.logException(TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact_search_main, container, false);

        // Same mode loading as loadSearchSettings, done before the views exist.
        if (StringUtils.isRestrictedMode() || !com.jalreto.mcclient.Settings2.isCorporatePhonebookEnabled()) {
            popupFullMode = false;
            searchLocalEnabled = true;
            searchCorpEnabled = false;
        } else {
            popupFullMode = true;
            searchLocalEnabled = SettingsConfig.getBooleanValue(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_LOCAL, false);
            searchCorpEnabled = SettingsConfig.getBooleanValue(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_CORP, false);
            searchPresenceEnabled = SettingsConfig.getBooleanValue(ContactsFragment.appContext, "ContactsSettings", PREF_SEARCH_PRESENCE, false);

            if (!searchLocalEnabled && !searchCorpEnabled) {
                searchLocalEnabled = true;
            }
        }

        // startet as a contact picker Activity?
        Bundle b = getArguments();
        if (b != null) {
            contactPickerMode = b.getBoolean(EXTRA_CONTACT_PICKER, false);
        }

        if (contactPickerMode && StringUtils.isEdTheme()) {
            rootView.setBackgroundResource(R.drawable.background_ed);
        }

        contactList = (ListView) rootView.findViewById(R.id.contactList);
        searchProgress = (ProgressBar) rootView.findViewById(R.id.searchProgress);
        searchInput = (EditText) rootView.findViewById(R.id.editTextSearch);
        pickerButton = rootView.findViewById(R.id.contactSearchPicker);
        searchIcon = (ImageView) rootView.findViewById(R.id.contactSearchIco);
        progressOverlay = rootView.findViewById(R.id.progressOverlay);

        corporateContacts = new ArrayList();

        listItemLayout = StringUtils.isDefaultTheme() ? R.layout.list_item: R.layout.list_item_theme_black;
        contactAdapter = new SectionedArrayAdapter(getActivity(), listItemLayout);

        searchInput.addTextChangedListener(this);
        searchInput.setOnKeyListener(this);

        // In restricted mode the picker and icon get no click listener, so the mode popup cannot
        // be opened.
        if (!StringUtils.isRestrictedMode()) {
            pickerButton.setOnClickListener(this);
            searchIcon.setOnClickListener(this);
        }

        // The filter is taken from the adapter, so filtering and row lookups in itemClickListener
        // use the same data.
        contactFilter = contactAdapter.getFilter();
        contactList.setAdapter(contactAdapter);
        contactList.setTextFilterEnabled(true);

        // A cache color hint of 0 keeps the list background transparent while scrolling.
        contactList.setCacheColorHint(0);
        contactList.setOnItemClickListener(itemClickListener);

        updateSearchIcon();

        // Local contacts are loaded only when local search is on; in corporate-only mode the list
        // starts empty.
        if (searchLocalEnabled) {
            updateList(false);
        }

        if (fastScrollEnabled) {
            contactList.setFastScrollEnabled(true);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            ContactsHandler.removeListener(ContactsFragment.this);
        } catch (Exception e) {
            StringUtils.logException(TAG, e);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Search and Enter key presses are consumed. Back is handled here but still
        // passed on, so the normal back behaviour runs too.
        boolean isConsumed = false;
        switch (keyCode) {

        case KeyEvent.KEYCODE_SEARCH:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);
                isConsumed = true;
            }
            break;

        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // When DialtactsActivity is initialized, Back also sends the string "**42" as DTMF
                // through SipService, with -1 as the second argument.
                if (DialtactsActivity.initialized) {
                    SipService.getInstance().sendDtmf("**42", -1);
                }

                if (searchPopup != null && searchPopup.isShowing()) {
                    searchPopup.dismiss();
                }
            }
            break;

        case KeyEvent.KEYCODE_ENTER:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                submitSearch();
                isConsumed = true;
            }
            break;
        }
        return isConsumed;
    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contactList.getWindowToken(), 0);

        // Unless a contact card was just opened, the query is cleared, which also clears the
        // corporate results through afterTextChanged. The mode flags are then saved off the UI
        // thread.
        if (!suppressTextClear) {
            searchInput.setText("");
            new Thread(new Runnable() {
                    public final void run() {
                        saveSearchSettings();
                    }
            }).start();
        } else {
            suppressTextClear = false;
        }

        // Resets the adapter filter so the full list shows again when this fragment returns.
        if (DialtactsActivity.initialized || MCClient.otaPending) {
            this.contactFilter.filter("");
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Rebuilds the adapter according to the mode flags, in the same priority as
            // updateSearchIcon. In corporate-only mode the adapter is left as it is. Nothing is
            // rebuilt before ContactsHandler is running.
            if (ContactsHandler.isRunning() && searchPresenceEnabled) {
                contactAdapter.clear();
                contactAdapter.addItems(ContactsHandler.getContacts());
                contactAdapter.sortItems();
            } else if (ContactsHandler.isRunning() && searchLocalEnabled && searchCorpEnabled) {
                contactAdapter.clear();
                contactAdapter.addItems(ContactsHandler.getContactList());
                contactAdapter.addItems(corporateContacts);
                contactAdapter.sortItems();
            } else if (ContactsHandler.isRunning() && (searchLocalEnabled || !searchCorpEnabled)) {
                contactAdapter.clear();
                contactAdapter.addItems(ContactsHandler.getContactList());
            }
            contactAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            StringUtils.logException(TAG, e);
        }
    }

    /**
     * ContactsHandler callback; the refresh is posted through uiHandler so the adapter and list
     * are updated on the thread that created the handler.
     */
    @Override
    public void onReset() {
        uiHandler.post (new Runnable() {
            public final void run() {
                contactAdapter.notifyDataSetChanged();
                contactList.invalidate();
            }});
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing..
    }
}
