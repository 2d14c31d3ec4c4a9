/*
 * Shows and edits a set of phone-number settings on top of BaseSettingActivity, which supplies the
 * preferences store, the save helpers and the change bookkeeping used here. onCreate binds seven
 * text entries and one plain entry by key. Clicking an entry fills its editor with the stored
 * value and picks a keyboard. Changing one saves the new string and then rewrites every summary
 * through isSettingsValid. Changing the mtc number also starts a NumberSettingsSyncThread, and
 * clicking the exception-numbers entry opens the ExceptionNumbers activity instead of an editor.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;

public class FMCNumberSettings extends BaseSettingActivity {
	
	// Preference keys
    public static final String simSwitchNumberKey = "sim_switch_number";
    public static final String callThroughNumberKey = "call_through_number";
    public static final String imsWlanKey = "ims_wlan";
    public static final String mtcNumberKey = "mtc_number";
    public static final String callReverseNumberKey = "call_reverse_number";
    public static final String voiceMailNumberKey = "voice_mail_number";
    public static final String deskPhoneKey = "desk_phone";
    /**
     * Key of the entry that opens ExceptionNumbers; this class never saves a value under it and
     * never gives it a summary.
     */
    public static final String exceptionNumbersKey = "exception_numbers";
    
    
    
	 // Class Tag
    private String tag = "FMCNumberSettings";
    
    // Preferences
    private EditTextPreference simSwitchNumberPref;
    private EditTextPreference callThroughNumberPref;
    private EditTextPreference imsWlanPref;
    private EditTextPreference mtcNumberPref;
    private EditTextPreference callReverseNumberPref;
    private EditTextPreference voiceMailNumberPref;
    private EditTextPreference deskPhonePref;
    private Preference exceptionNumbersPref;

    public NotificationManager notificationManager;
    
    
    
    @Override
	protected final void initPreferences() {
		super.initPreferences();
		// Summaries are refreshed right after the base setup. Any exception from that refresh,
		// such as a key that findPreference cannot find in the layout, is logged instead of ending
		// the activity.
		try {
	        isSettingsValid();
		} catch (Exception e) {
			FileLogger.logException(e);
		}
	}
	
	/**
     * Update the summaries from the stored settings.
     * Uses the "preferences" field.
     * @return Always false.
     */
	@Override
	protected final boolean isSettingsValid() {
		

		// Each of the seven text entries shows its stored string, or "N/A" when nothing is stored.
		// These locals shadow the same-named fields, which this method leaves untouched.
		Preference simSwitchNumberPref = findPreference(simSwitchNumberKey);
        simSwitchNumberPref.setSummary(preferences.getString(simSwitchNumberKey, "N/A"));
        Preference callThroughNumberPref = findPreference(callThroughNumberKey);
        callThroughNumberPref.setSummary(preferences.getString(callThroughNumberKey, "N/A"));
        Preference imsWlanPref = findPreference(imsWlanKey);
        imsWlanPref.setSummary(preferences.getString(imsWlanKey, "N/A"));      
        Preference mtcNumberPref = findPreference(mtcNumberKey);
        mtcNumberPref.setSummary(preferences.getString(mtcNumberKey, "N/A"));
        Preference callReverseNumberPref = findPreference(callReverseNumberKey);
        callReverseNumberPref.setSummary(preferences.getString(callReverseNumberKey, "N/A"));
        Preference voiceMailNumberPref = findPreference(voiceMailNumberKey);
        voiceMailNumberPref.setSummary(preferences.getString(voiceMailNumberKey, "N/A"));
        Preference deskPhonePref = findPreference(deskPhoneKey);
        deskPhonePref.setSummary(preferences.getString(deskPhoneKey, "N/A"));
        
		// The result carries no validation outcome, and both callers in this class ignore it.
		return false;
	}
	
	/**
     * Return the FMC settings resource.
     * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPreferencesResource()
     */
	@Override
	protected final int getPreferencesResource() {
		return R.xml.setting_fmc_numbers;
	}
	
	/**
     * Return the FMC preferences file name.
     * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPrefsFileName()
     */
	@Override
	protected final String getPrefsFileName() {
		return "FMCNumberSettings";
	}
	
	
	 @Override
	protected  void onCreate(Bundle savedInstanceState)
	    {
		 
		 FileLogger.logVerbose(tag,"preference is onCreate");
		 
	        super.onCreate(savedInstanceState);
	        
	        
	    
            // Each key is bound after super.onCreate. The first seven get the text-entry binding,
            // while exception_numbers is bound as a plain preference because clicking it launches
            // another screen instead of an editor.
            bindEditTextPreference(simSwitchNumberKey);
           
            bindEditTextPreference(callThroughNumberKey);
            
            bindEditTextPreference(imsWlanKey);
            
            bindEditTextPreference(mtcNumberKey);
            
            bindEditTextPreference(callReverseNumberKey);
            
            bindEditTextPreference(voiceMailNumberKey);
            
            bindEditTextPreference(deskPhoneKey);
            
            bindPreference(exceptionNumbersKey);
    }
	 
	/**
     * Update the settings. 
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */
	 @Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			 boolean handled = false;
			// The change flag is raised before the key is checked and lowered again at the end if
			// no branch claims the key. An unknown key therefore leaves the flag false and returns
			// false.
			setChanged(true);
			 FileLogger.logVerbose(tag,"preference is changed");
			 FileLogger.logVerbose(tag,preference.getKey());
			 // Each branch casts newValue to String and saves it under its own key before the
			 // shared refresh below.
			 if( preference.getKey().equals(simSwitchNumberKey))
			 {
				 FileLogger.logVerbose(tag,simSwitchNumberKey+" preference is changed to " +newValue.toString());
				 saveString(simSwitchNumberKey, (String)newValue);
				 handled=true;
			 }
			 else if( preference.getKey().equals(callThroughNumberKey))
			 {
				 FileLogger.logVerbose(tag,callThroughNumberKey+" preference is changed to " +newValue.toString());
				 saveString(callThroughNumberKey, (String)newValue);
				 handled=true;
			 }
			 else if( preference.getKey().equals(imsWlanKey))
			 {
				 FileLogger.logVerbose(tag,imsWlanKey+" preference is changed to " +newValue.toString());
				 saveString(imsWlanKey, (String)newValue);
				 handled=true;
			 }
			 else if( preference.getKey().equals(mtcNumberKey))
			 {
				 FileLogger.logVerbose(tag,"mtc_numberlist preference is changed to " +newValue);
				 saveString(mtcNumberKey, (String)newValue);
				 // Only the mtc number starts a sync thread. It is started after the save and runs
				 // on its own thread, so this listener returns without waiting for it.
				 new NumberSettingsSyncThread(this).start();
				 handled=true;
			 }
			 
			 else if( preference.getKey().equals(callReverseNumberKey))
			 {
				 FileLogger.logVerbose(tag,callReverseNumberKey+" preference is changed to " +newValue.toString());
				 saveString(callReverseNumberKey, (String)newValue);
				 handled=true;
			 }
			 
			 else if( preference.getKey().equals(voiceMailNumberKey))
			 {
				 FileLogger.logVerbose(tag,voiceMailNumberKey+" preference is changed to " +newValue.toString());
				 saveString(voiceMailNumberKey, (String)newValue);
				 handled=true;
			 }
			 
			 else if( preference.getKey().equals(deskPhoneKey))
			 {
				 FileLogger.logVerbose(tag,"desk_phonelist preference is changed to " +newValue);
				 saveString(deskPhoneKey, (String)newValue);
				 handled=true;
			 }
			 else if( preference.getKey().equals(exceptionNumbersKey))
			 {
				 // This branch only logs. Nothing is saved for this key, yet it counts as handled,
				 // so the summaries are refreshed and the base listener still runs.
				 FileLogger.logVerbose(tag,exceptionNumbersKey+" preference is changed to " +newValue);
				 handled=true;
			 }
			 
			 // For a handled key, the summaries are rewritten from the store first, and the base
			 // listener's answer becomes the result.
			 if (handled) {
				 isSettingsValid();
				 handled = super.onPreferenceChange(preference, newValue);
			 } else {
				 setChanged(false);
			 }
			 return handled;
		}
	 
		
	/**
     * Prepare the editor of the clicked preference.
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
		@Override
		public boolean onPreferenceClick(Preference preference) {
				
		 // Before the dialog opens, its text box is filled with the stored number, or "N/A" if
		 // none, and a phone keypad is requested. The literal keys in these branches match the
		 // constants above.
		 if( preference.getKey().equals(simSwitchNumberKey))
		 {
			 FileLogger.logVerbose("SystemSetting","sim_switch_number preference is clicked");
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("sim_switch_number", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			 return true;
		 }
		 else if( preference.getKey().equals(callThroughNumberKey))
		 {
			 FileLogger.logVerbose("SystemSetting","call_through_number preference is clicked");
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("call_through_number", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			 return true;
		 }
		 else if( preference.getKey().equals(imsWlanKey))
		 {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("ims_wlan", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			 return true;
		 }
		 else if( preference.getKey().equals(mtcNumberKey))
		 {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("mtc_number", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			 // The mtc editor above takes free text with capital letters; every other number
			 // editor in this method uses the phone input class.
			 return true;
		 }
		 
		 else if( preference.getKey().equals(callReverseNumberKey))
		 {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("call_reverse_number", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			 return true;
		 }
		 
		 else if( preference.getKey().equals(voiceMailNumberKey))
		 {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("voice_mail_number", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			 return true;
		 }
		 
		 else if( preference.getKey().equals(deskPhoneKey))
		 {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("desk_phone", "N/A"));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			 return true;
		 }
		 
		 else if( preference.getKey().equals(exceptionNumbersKey))
		 {
			 FileLogger.logVerbose(tag,exceptionNumbersKey+" preference is clicked. ");
			 // The exception list has no inline editor; a click starts ExceptionNumbers through an
			 // explicit class and reports the click as handled.
			 Intent in = new Intent();
			 in.setClass(this, ExceptionNumbers.class);
			     startActivity(in); 
			 return true;
		 }
		 
		
		 
		 
		 // Keys not listed return false, which leaves the click to the default handling.
		 return false;
		}		

}
