/*
 * Shows a contact, taken from the "contact" intent extra, as a list of rows. The rows are the
 * name, the full name, one row per number in each of five phone lists, and an IM/email row. Each
 * number row's key encodes its list and index, e.g. "tel_work###1". A tap splits the key, looks up
 * that number and dials it, while a long press shows call options instead. Tapping the IM row
 * opens a conversation when IM is enabled. The finish_activity_after_call extra makes the screen
 * close once a call is made.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.presence.ConversationActivity;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

public class ContactCard extends PreferenceActivity implements AdapterView.OnItemLongClickListener{
    private static final String TAG = "ContactCard";
    public static final String EXTRA_CONTACT = "contact";
    public static final String EXTRA_FINISH_ACTIVITY_AFTER_CALL = "finish_activity_after_call";
    private static final String KEY_NAME = "name";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_TEL_CELL = "tel_cell";
    private static final String KEY_TEL_HOME = "tel_home";
    private static final String KEY_TEL_WORK = "tel_work";
    private static final String KEY_TEL_PAGER = "tel_pager";
    private static final String KEY_TEL_OTHER = "tel_other";
    private static final String KEY_IM = "im";

    /**
     * Joins a row kind to its list index in keys. split() treats it as a regex, which is harmless
     * here because "#" is not special.
     */
    private static final String KEY_SEPARATOR = "###";

    private PreferenceScreen screen;
    private SettingsBundle contact;

    /**
     * Read from the intent. When true, a direct call finishes the activity, and this activity is
     * passed to showCallOptions; otherwise null is passed.
     */
    private boolean finishAfterCall;

    private void addPreferenceWithTitleRes(String key, int titleRes, String summary) {
        Preference p = new Preference(this);
        p.setKey(key);
        p.setTitle(titleRes);
        p.setSummary(summary);
        screen.addPreference(p);
    }

    private void addPreference(String key, String title, String summary) {
        Preference p = new Preference(this);
        p.setKey(key);
        p.setTitle(title);
        p.setSummary(summary);
        screen.addPreference(p);
    }

    /**
     * @param p the clicked preference
     * @return whether a call was initiated
     */
    private boolean handlePreferenceClick(Preference p, boolean startCallNow) {
        // Keys without the separator, such as name or im, split into a single element. Only the
        // tel branches read param[1].
        String key = p.getKey();
        String number = null;
        int index = -1;

        String param[] = key.split(KEY_SEPARATOR);
        key = param[0];

        try {
            // The mapping matches onCreate: cell→secondList, home→firstList, work→thirdList,
            // pager→fourthList, other→fifthList. For example, "tel_work###1" resolves to
            // thirdList.get(1).
            if (key.equalsIgnoreCase(KEY_TEL_CELL)) {
                index = Integer.parseInt(param[1]);
                number = (String) contact.secondList.get(index);
            } else if (key.equalsIgnoreCase(KEY_TEL_HOME)) {
                index = Integer.parseInt(param[1]);
                number = (String) contact.firstList.get(index);
            } else if (key.equalsIgnoreCase(KEY_TEL_WORK)) {
                index = Integer.parseInt(param[1]);
                number = (String) contact.thirdList.get(index);
            } else if (key.equalsIgnoreCase(KEY_TEL_PAGER)) {
                index = Integer.parseInt(param[1]);
                number = (String) contact.fourthList.get(index);
            } else if (key.equalsIgnoreCase(KEY_TEL_OTHER)) {
                index = Integer.parseInt(param[1]);
                number = (String) contact.fifthList.get(index);
            }
        } catch (NumberFormatException ex) {
            FileLogger.logException(ex);
        }

        boolean executed = false;
        if (number != null) {
            executed = true;
            // startCallNow is true for a long press, which shows call options. A normal tap
            // (false) dials immediately.
            if (startCallNow) {
                SipService.getInstance().showCallOptions(number, this, (finishAfterCall ? this : null));
            } else {
                SipService.getInstance().call(number);
                if (finishAfterCall) {
                    finish();
                }
            }
        } else if (!startCallNow) {
            // not long clicking the preference
            if (key.equalsIgnoreCase(KEY_IM)) {
                if (Settings2.isImEnabled()) {
                    Intent i = new Intent(this, ConversationActivity.class);
                    // fourthText serves both as the IM row's summary and as the conversation's
                    // user id.
                    i.putExtra("argument_user_id", contact.fourthText);

                    startActivity(i);
                }
            }
        }
        return executed;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent.
        finishAfterCall = getIntent().getBooleanExtra(EXTRA_FINISH_ACTIVITY_AFTER_CALL, false);
        // The contact extra must be present, because its fields are dereferenced directly below.
        contact = (SettingsBundle) getIntent().getSerializableExtra(EXTRA_CONTACT);
        screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        PreferenceCategory cat = new PreferenceCategory(this);
        cat.setTitle(R.string.contact_card);
        screen.addPreference(cat);

        if (!StringUtils.isEmpty(contact.firstText)) {
            addPreferenceWithTitleRes(KEY_NAME, R.string.contact_card_n, contact.firstText);
        }
        if (!StringUtils.isEmpty(contact.secondText)) {
            addPreferenceWithTitleRes(KEY_FULL_NAME, R.string.contact_card_fn, contact.secondText);
        }

        // Rows are added in the order cell, home, work, pager, other. The loop index i goes into
        // each key so that a tap maps back to the same list entry.
        for (int i = 0; i < contact.secondList.size(); i++) {
            String summary = (String) contact.secondList.get(i);
            addPreferenceWithTitleRes(KEY_TEL_CELL + KEY_SEPARATOR + i, R.string.contact_card_tel_cell, summary);
        }
        for (int i = 0; i < contact.firstList.size(); i++) {
            String summary = (String) contact.firstList.get(i);
            addPreferenceWithTitleRes(KEY_TEL_HOME + KEY_SEPARATOR + i, R.string.contact_card_tel_home, summary);
        }
        for (int i = 0; i < contact.thirdList.size(); i++) {
            String summary = (String) contact.thirdList.get(i);
            addPreferenceWithTitleRes(KEY_TEL_WORK + KEY_SEPARATOR + i, R.string.contact_card_tel_work, summary);
        }
        for (int i = 0; i < contact.fourthList.size(); i++) {
            String summary = (String) contact.fourthList.get(i);
            addPreferenceWithTitleRes(KEY_TEL_PAGER + KEY_SEPARATOR + i, R.string.contact_card_tel_pager, summary);
        }
        for (int i = 0; i < contact.fifthList.size(); i++) {
            String summary = (String) contact.fifthList.get(i);
            addPreferenceWithTitleRes(KEY_TEL_OTHER + KEY_SEPARATOR + i, R.string.contact_card_tel_other, summary);
        }

        // The IM row appears only when fourthText is non-empty.
        if (!StringUtils.isEmpty(contact.fourthText)) {
            String title = getString(R.string.chat) + " / " + getString(R.string.contact_card_email_work);
            String summary = contact.fourthText;
            Preference p = new Preference(this);
            p.setKey(KEY_IM);
            p.setTitle(title);
            p.setSummary(summary);
            screen.addPreference(p);
        }

        getListView().setOnItemLongClickListener(this);
        // The result is set to OK up front, carrying the launching intent, so the caller receives
        // OK even when the user leaves with Back.
        setResult(RESULT_OK, getIntent());
        getListView().setBackgroundResource(R.drawable.app_background_repeatable);
        // A cache color hint of 0 keeps the background drawable visible while the list scrolls.
        getListView().setCacheColorHint(0);
    }

    // long click on a preference opens the call options
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Only Preference items are handled, and the return value tells the list whether the long
        // press was consumed.
        Object item = this.getPreferenceScreen().getRootAdapter().getItem(position);

        if (item instanceof Preference) {
            return handlePreferenceClick((Preference)item, true);
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        FileLogger.logDebug(TAG, "onPreferenceTreeClick:" + (String) preference.getKey());
        return handlePreferenceClick(preference, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
