/*
 * Base for preference screens where tapping a row opens a PreferenceDialog built by the subclass's
 * createHandler. The open dialog's preference key and in-progress value, together with the dirty
 * flag, are packed into a SettingsState by onRetainNonConfigurationInstance. onCreate reads that
 * state back and reopens the dialog, so an edit survives a configuration change. On Back, if dirty
 * is set, the SIP service is asked to flush.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.BaseAdapter;

import com.jalreto.config2.IUAConfig;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.service.FileLogger;

/**
 * Base class for editable preference-based activities.
 *
 * abstract methods canEdit(), createHandler(), saveChanges() and getPreferencesResource() must be implemented.
 *
 */

public abstract class BaseEditableSettingsActivity extends PreferenceActivity {
    protected IUAConfig settingsStore;
    /**
     * Survives configuration changes through SettingsState. When it is true, Back triggers a
     * service flush.
     */
    protected boolean dirty = false;
    private DialogCallback listener = new SettingsDialogCallback(this);

    /**
     * The dialog opened most recently; its preference key and value are what gets retained across
     * a configuration change.
     */
    PreferenceDialog activeHandler;

    /**
     * Returns the index of the last matching entry in the string-array resource. With no match it
     * returns 0, the same as a match at index 0. For example, {"a","b","a"} searched for "a" gives
     * 2.
     */
    private int findIndexInArray(int rid, String value)
    {
        int i, selection=0;
        String stringArray[];

        stringArray=getResources().getStringArray(rid);
        for (i=0; i<stringArray.length; ++i) {
            if (stringArray[i].equals(value))
                selection = i;
        }

        return selection;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when i is outside the resource array.
     */
    private String getArrayItem (int rid, int i)
    {
        String stringArray[];

        stringArray=getResources().getStringArray(rid);
        return stringArray[i];
    }

    protected abstract void saveChanges();

    protected static boolean isReadOnly()
    {
        return false;
    }

    protected abstract boolean canEdit();

    private BaseEditableSettingsActivity self()
    {
        return this;
    }

    protected abstract int getPreferencesResource();

    private void restoreState () {

        // A state without a key or value restores only the dirty flag.
        SettingsState state = (SettingsState)getLastNonConfigurationInstance();

        if (state!=null) {
            dirty=state.isDirty();
            if (state.getValue()!=null && state.getKey()!=null) {
                activeHandler=createHandler(findPreference(state.getKey()), state.getValue());
                if (activeHandler!=null) {
                    activeHandler.setCallback(listener);
                    activeHandler.show();
                }
            }
        }
    }

    /**
     * @param preference the preference to edit
     * @param value the value to show in the dialog, or null for the preference's own value
     */
    protected abstract PreferenceDialog createHandler(Preference preference, String value);

    /**
     * Redraws the preference list so every row shows its current value.
     */
    final void refreshDisplay(BaseEditableSettingsActivity activity)
    {
        ((BaseAdapter) activity.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }

    private void attachHandler(Preference preference, String value)
    {
        // createHandler may return null for rows that need no dialog, in which case nothing is
        // shown. The callback is set before show() so that dialog results reach
        // SettingsDialogCallback.
        activeHandler=createHandler(preference, value);

        if (activeHandler!=null) {
            activeHandler.setCallback(listener);
            activeHandler.show();
        }
    }

    private static boolean isFlagged()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The preferences must be inflated before state is restored, so that findPreference can
        // resolve the retained key.
        addPreferencesFromResource(getPreferencesResource());

        /* load stored state */
        SettingsState state = (SettingsState)getLastNonConfigurationInstance();
        // The state is null on a fresh start, when nothing was retained.
        if (state!=null) {
            dirty=state.isDirty();
            if (state.getValue()!=null && state.getKey()!=null) {
                attachHandler(findPreference(state.getKey()), state.getValue());
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A RemoteException from the flush is only logged; super.onKeyDown still runs, so Back
        // proceeds.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (dirty) {
                SipServiceWrapper wrapper=SipServiceWrapper.getInstance();
                try {
                    wrapper.getService().flush();
                } catch (RemoteException e) {
                    FileLogger.logException(e);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	// A null value makes the dialog start from the preference's own value. Returning false leaves
	// default click handling in place.
	attachHandler(preference, null);
	return false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

	// Stays null, so nothing is retained, when no dialog was opened and nothing is dirty.
	SettingsState state=null;

	/* fill in data */
	if (activeHandler==null)
	{
	    if (dirty) {
		state = new SettingsState(null, null, true);
	    }
	}
	else
	{
	    // Captures the dialog's key and current value so that onCreate can reopen it with the
	    // in-progress edit.
	    state = new SettingsState(activeHandler.getPreference().getKey(), activeHandler.getValue(), dirty);
	}

	return state;
    }
}
