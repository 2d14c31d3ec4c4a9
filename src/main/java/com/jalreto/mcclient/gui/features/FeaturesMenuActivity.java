/*
 * Shows feature menus as preference entries built from a FeaturesNavigator and acts on taps.
 * onCreate builds either the top-level list, filtered by feature states, or, when a parent feature
 * code comes in the launch intent, a category titled with it followed by every feature of the
 * submenu navigator. A tapped preference is matched to a navigator index by title, then handled by
 * feature kind: voice mail, take number, date or time pickers, the dialer, a DND toggle over
 * HTTPS, or plain dispatch. A static flag makes onResume rebuild the top-level list from MCClient
 * feature states.
 */
package com.jalreto.mcclient.gui.features;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListView;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.ralvinix.RalvinixDatePicker;
import com.jalreto.mcclient.gui.ralvinix.RalvinixTimePicker;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.jalreto.util.Feature;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a menu of features for the user to access. Displays a hierarchy of
 * features.
 * 
 */
public class FeaturesMenuActivity extends PreferenceActivity {
	
	private static final String TAG="FeaturesMenuActivity";
	/**
	 * Package-private so DndToggleTask can read the feature id at its index. It is replaced on
	 * each rebuild and set to null in onDestroy.
	 */
	FeaturesNavigator navigator;
	/**
	 * Upper bound of the index search in onPreferenceTreeClick. It counts every navigator feature,
	 * including any that the state filter hid.
	 */
	private int featureCount;
	private String parentFeature;
	
	/**
	 * Static, so the flag is shared by every instance of this activity and read in onResume.
	 */
	private static boolean needsRefresh = false;
	
	public static final String PARENT_FEATURE_EXTRA = 
		"com.jalreto.mcclient.gui.features.EXTRA_PARENT_FEATURE";

	
	private void openDialtacts() {
		
		// MCClient.otaPending is set before the dialer is started, as in the fallback branch of
		// onPreferenceTreeClick.
		MCClient.otaPending = true;

		Intent intent = new Intent(this, DialtactsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openDatePicker(int type) {
		Intent intent = new Intent(this, RalvinixDatePicker.class); 
        // The type value becomes the picker's format under this extra key: 1 or 2, as chosen in
        // onPreferenceTreeClick.
        intent.putExtra("com.jalreto.mcclient.RalvinixDatePicker.Format", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	/**
	 * creates category with title of passed code
	 * 
	 * @param title
	 *            feature code of the title
	 */
	private void addCategory(final String title) {
		PreferenceCategory category = new PreferenceCategory(this);
		// The title is the navigator's display name for the given feature code, not the raw code.
		category.setTitle(navigator.getDisplayName(title));
		getPreferenceScreen().addPreference(category);

	}

	/**
	 * removes all preferences and fills screen with new ones taken from current
	 * feature node of navigator
	 * 
	 * @param voiceMailStatus
	 *            feature id to flag; features mapped to false are skipped
	 */
	private void rebuildPreferences(final Map voiceMailStatus) {
	
		// The screen is cleared first so a rebuild from onResume does not duplicate entries, then
		// a fresh top-level navigator replaces the old one.
		getPreferenceScreen().removeAll();
        
        navigator = new FeaturesNavigator(this, NavigatorType.MAIN_SCREEN_NAVIGATOR, false);
        // n starts at -1 so that its first increment gives navigator index 0. n counts every
        // feature, while i counts only the added preferences.
        int n=-1;
        
		List nodeFeatures = navigator.getFeatureList();
		
		String nodeFeature;
		long id;
		int i=0;
		
		for(final Iterator snfi = nodeFeatures.iterator(); snfi.hasNext();) {
        	nodeFeature     = (String) snfi.next();
        	id       = FeaturesNavigator.getFeatureIdForCode(nodeFeature);
        	
        	n++;
        	// A feature is shown when there is no map, no entry for its id, or an entry of true.
        	// The id is boxed to a Long for the lookup, so entries under other key types are not
        	// found.
        	if ((voiceMailStatus == null)|| (voiceMailStatus.get(id) == null) || ((Boolean)voiceMailStatus.get(id))) {
	        	Preference pref;
	
				if (navigator.isMenuFeature(n)) {
					pref = getPreferenceManager().createPreferenceScreen(this);
				} else {
					pref = new Preference(this);
				}
	
				// Keys follow the count of added preferences, so they stay consecutive when
				// features are skipped. With feature 1 hidden, feature 2 gets the key for 1.
				pref.setKey(makeKey(i));
				pref.setTitle(navigator.getDisplayName(nodeFeature));
	
				getPreferenceScreen().addPreference(pref);
				i++;
        	}
		}

		// featureCount is taken from the navigator after the loop, so it includes hidden features.
		featureCount=navigator.getFeatureCount();
		
	}

	private static void setNeedsRefresh(boolean needsRefresh) {
		FeaturesMenuActivity.needsRefresh = needsRefresh;
	}

	/**
	 * Runs the same theming steps as the inline block in onCreate. Any exception is logged and the
	 * default look stays.
	 */
	private void applyClientTheme(){
		try{
			StringUtils.applyTheme(this);
			FileLogger.logInfo(TAG, "Client name dected ::"+MCClient.clientName);
			
		                 
		    ListView lv = getListView(); 
		    lv.setCacheColorHint(Color.TRANSPARENT);
		    setTheme(android.R.style.Theme_Black);
		    
		                	    
		}
		catch (Exception e){
			FileLogger.logError(TAG, "Unrecognized Application name for this client... Check strings.xml");
			FileLogger.logException(e);
		}		 
	}
	
	/**
	 * opens time picker
	 * 
	 * @param type
	 *            format passed to the time picker
	 */
	private void openTimePicker(int type) {
		Intent intent = new Intent(this, RalvinixTimePicker.class); 
        intent.putExtra("com.jalreto.mcclient.RalvinixTimePicker.Format", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	/**
	 * generates preference keys/titles and adds them to menu list
	 * 
	 * @param voiceMailStatus
	 *            feature id to flag; features mapped to false are skipped
	 */
	private void addPreferences(final Map voiceMailStatus) {
		
		// Unlike rebuildPreferences, this neither clears the screen nor replaces the navigator; it
		// appends filtered entries to the current screen.
		List nodeFeatures = navigator.getFeatureList();
		
		String nodeFeature;
		long id;
		int i=0;
		int n=-1;
		
		for(final Iterator snfi = nodeFeatures.iterator(); snfi.hasNext();) {
        	nodeFeature     = (String) snfi.next();
        	id       = FeaturesNavigator.getFeatureIdForCode(nodeFeature);
        	n++;
        
        	if ((voiceMailStatus == null)|| (voiceMailStatus.get(id) == null) || ((Boolean)voiceMailStatus.get(id))) {
        		
	        	Preference pref;
	
				if (navigator.isMenuFeature(n)) {
					pref = getPreferenceManager().createPreferenceScreen(this);
				} else {
					pref = new Preference(this);
				}
	
				pref.setKey(makeKey(i));
				pref.setTitle(navigator.getDisplayName(nodeFeature));
	
				getPreferenceScreen().addPreference(pref);
				i++;
        	}
		}
	}

	/**
	 * generate keys and titles for current preferences
	 * 
	 */
	private void addFeaturePreferences() {

		// The loop index is used both as the navigator index and as the key, with no filtering, so
		// every submenu feature is listed.
		for (int i = 0; i < featureCount; i++) {
			final String title = navigator.getFeatureDisplayName(i);

			Preference pref;

			if (navigator.isMenuFeature(i)) {
				pref = getPreferenceManager().createPreferenceScreen(this);
			} else {
				pref = new Preference(this);
			}

			pref.setKey(makeKey(i));
			pref.setTitle(title);

			getPreferenceScreen().addPreference(pref);
		}
	}

	/**
	 * adds title with passed id
	 * 
	 * @param title
	 *            resource id
	 */
	private void addCategoryTitle(final int title) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		getPreferenceScreen().addPreference(category);
	}

	private static String makeKey(int i) {
		// For index i the key is i + 1 spaces: 0 gives " " and 2 gives "   ", so each index gets a
		// distinct key.
		StringBuffer buf = new StringBuffer(i);
		for (int q = 0; q <= i; q++) {
			buf.append(' ');
		}
		return buf.toString();
	}

	private static boolean isNeedsRefresh() {
		return needsRefresh;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty root screen must exist before addCategory or addPreference call
		// getPreferenceScreen().
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));

		featureCount = 0;

		final Intent launchIntent = getIntent();
		parentFeature = launchIntent.getStringExtra(PARENT_FEATURE_EXTRA);
		
		
		
		try{
			StringUtils.applyTheme(this);
			FileLogger.logInfo(TAG, "Client name dected ::"+MCClient.clientName);
			
		                 
		    ListView lv = getListView(); 
		    lv.setCacheColorHint(Color.TRANSPARENT);
		    setTheme(android.R.style.Theme_Black);
		    
		                	    
		}
		catch (Exception e){
			FileLogger.logError(TAG, "Unrecognized Application name for this client... Check strings.xml");
			FileLogger.logException(e);
		}

			
		
		// With no parent extra the top-level list is built unfiltered. Otherwise a submenu
		// navigator is built, featureCount must be set before addFeaturePreferences loops, and the
		// category title comes first.
		if (parentFeature == null) {
			rebuildPreferences(null);
		} else {
			navigator = new FeaturesNavigator(this, NavigatorType.MAIN_SCREEN_NAVIGATOR ,true);

			featureCount=navigator.getFeatureCount();		
			
			addCategory(parentFeature);
			addFeaturePreferences();
		}

		// Called in both onCreate and onResume, so the service holds this activity again after it
		// comes back to the foreground.
		SipService.registerActivity(this);

	}

	@Override
	public void onDestroy() {
		navigator = null;
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
			final Preference preference) {

		// Stays false except in the number-feature branch.
		boolean result = false;
		for (int i = 0; i < featureCount; i++) {
			// If reading the name throws, "unknown" is compared instead, so that index matches
			// only a preference with that exact title.
			String featureName = "unknown";
			try {
				featureName = navigator.getFeatureDisplayName(i);
				navigator.getFeatureKey(i);
			} catch (Exception e) {
				FileLogger.logException(e);
			}
			
			// Matching is by title, not key, so when two features share a display name the lower
			// index wins.
			if (preference.getTitle().equals(featureName)) {
				if (navigator.isMenuFeature(i)) {
					navigator.onFeatureSelected(i);
				} else {
					
					FileLogger.logInfo(TAG, "onPreferenceTreeClick(): i = " + i + ", selected feature: " + featureName);
					FileLogger.logInfo(TAG,"mNavigator.getFeatureIDFromDTMF(i): "+ navigator.getFeatureIdAt(i));
					
					// For id 4 the dialer is initialised, then the branches below still run for
					// the same feature.
					if(navigator.getFeatureIdAt(i)==4L){
						StringUtils.initDialer(this);
					}
					
					//check if the feature selected was voice mail button
					if(StringUtils.isVoiceMailFeature(navigator.getFeatureIdAt(i))){
						FileLogger.logDebug(TAG, "onPreferenceTreeClick1: i = " + i + ", featureName: " + featureName);
						try{
						
							// An IllegalStateException from the service is logged, and the finally
							// block still leaves the screen if the feature is not available.
							SipService.getInstance().callVoiceMail();
						}
						catch(IllegalStateException ex){
							FileLogger.logError(TAG, "onPreferenceTreeClick(): exception while trying to call voice mail.");
							FileLogger.logException(ex);
						}
						finally{
							if (!navigator.isFeatureAvailable(i)) {
								// get back to previous screen
								this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
										KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							}
						}
						
					}
					else if(navigator.hasSubMenu(i)){
						
						// The take number comes from Settings2, and a failure there leaves it
						// null. Null or empty opens the entry dialog; otherwise the number is put
						// into the DTMF sequence and sent.
						FileLogger.logInfo(TAG, "get the take number from config, if not set,then type the number inside");
						String takeNumber=null;
						try{
							takeNumber=Settings2.getTakeNumber();
						}
						catch(Exception e){
							FileLogger.logException(e);
						}
						
						if(StringUtils.isEmpty(takeNumber) == true){
							StringUtils.showTakeNumberDialog(this);
						}
						else{
							Feature f = navigator.getFeature(i);
							// replace is literal and case-sensitive, so only the exact upper-case
							// placeholder is substituted.
							String fName=f.getDtmfSequence().replace("TAKENUMBER", takeNumber);
							FeaturesNavigator.sendDtmf(fName,f.getType());
						}

					}
					else if (navigator.isNumberFeature(i)) {
						FileLogger.logDebug(TAG, "onPreferenceTreeClick2: i = " + i
								+ ", featureName: " + featureName);

						// The feature is selected before any picker or dialer opens.
						navigator.selectFeature(i);
						// The checks run in order, so the first true one picks the screen: root
						// opens the date picker with format 2, leaf the date picker with 1,
						// selectable the time picker with 1, locked the time picker with 2.
						if (navigator.isFeatureRoot(i)) {
							openDatePicker(2);
						} else if (navigator.isLeafFeature(i)) {
							openDatePicker(1);
						} else if (navigator.isFeatureSelectable(i)) {
							openTimePicker(1);
						} else if(navigator.isFeatureLocked(i)){
							openTimePicker(2);
						}
						else {
							FileLogger.logDebug(TAG, "going to show dialog......");
							
							// The label is read from the feature's string resource. When it is
							// empty, the parent's display name becomes MCClient.brandName before
							// the dialer opens.
							Feature f = FeatureManager.getFeature(((int) navigator.getFeatureIdAt(i)));
							
							String featureName1 = getString(StringUtils.toResourceId((int) f.getId()));
							MCClient.brandName = (!StringUtils.isNotEmpty(featureName1)?f.getParent().getDisplayName():featureName1);
							MCClient.otaPending = true;

							Intent intent = new Intent(this, DialtactsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						if (!navigator.isFeatureAvailable(i)) {
							// get back to previous screen
							this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						}
						result = true;
					} else {
						
						// Feature ids 116 and 117 take the DND path only when StringUtils does not
						// report DND as allowed. The HTTPS toggle needs both the feature switch
						// and HTTPS availability; otherwise the navigator dispatches as for any
						// other feature.
						if(!StringUtils.isDndAllowed()
								&& (navigator.getFeatureIdAt(i)==116L
								|| navigator.getFeatureIdAt(i)==117L)){
							
							if(StringUtils.isFeatureEnabled("dnd feature via https") && StringUtils.isHttpsAvailable()){
								// DndToggleTask runs the HTTPS request on its own thread rather
								// than the UI thread, and the screen check below runs without
								// waiting for it.
								Thread dndToggleThread=new Thread(new DndToggleTask(this, i));
								dndToggleThread.start();
							}
							else{
								navigator.dispatchFeature(i);
							}
						}
						else{
							// otherwise just dispatch feature
							navigator.dispatchFeature(i);
						}
						
						FileLogger.logDebug(TAG, "onPreferenceTreeClick3: i ="
										+ i + "featureName: " + featureName + 
										"featureNavigator.isRootFeature(i): "
										+ navigator.isFeatureAvailable(i));

						// An unavailable feature sends a synthetic BACK key down, so the screen
						// returns to the previous one.
						if (!navigator.isFeatureAvailable(i)) {
							// get back to previous screen
							this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						}
					}
				}
				// Only the first title match is handled.
				break;
			}
		}
		// Returns false for every branch except number features, so other taps are not reported as
		// consumed.
		return result;

	}

	@Override
	protected void onResume() {
			
		// The flag is cleared before rebuilding, so one request causes one rebuild. getParent()
		// must be an MCClient, whose feature states filter the list.
		if (isNeedsRefresh()) {
			setNeedsRefresh(false);
						
			rebuildPreferences(((MCClient) getParent()).getFeatureStates());
		}

		SipService.registerActivity(this);
		super.onResume();
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
        // The navigator is cleared before a configuration change, and the value returned from
        // super is passed on unchanged.
        if (navigator != null) {
        	navigator.clear();
        }
        
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	protected void onStart() {
		
		super.onStart();
		// When launched from the widget, the flag is reset and the activity finishes at once with
		// RESULT_OK.
		if (WidgetStatusService.getLaunchingFromWidget()) {
			WidgetStatusService.setLaunchingFromWidget(false);
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}
	
	

}
