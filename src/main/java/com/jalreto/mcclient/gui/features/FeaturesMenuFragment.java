package com.jalreto.mcclient.gui.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvinix.amcplus.gui.R;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List of the features available from the main screen.
 */
public class FeaturesMenuFragment extends ListFragment {

	private FeaturesNavigator navigator;
	/**
	 * The adapter wraps this same list, so refreshFeatures changes it in place with clear/addAll.
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	private List featureNames = new ArrayList();	
	private ArrayAdapter adapter;
	private int featureCount = 0;
	private static final String LOG_TAG = "FeaturesMenuFragment";
	/**
	 * Static, so it can be set while no fragment is resumed. One onResume of any instance reads it
	 * and clears it.
	 */
	private static boolean refreshPending = false;
	
	/**
	 * Marks the feature list to be rebuilt on the next resume.
	 */
	public static void setRefreshPending(boolean pending) {
		refreshPending = pending;
	}
	
	// to start Ralvinix Dialtacts Activity
	private void openDialtacts(){
		MCClient.otaPending = true;
		Intent dialtactsIntent = new Intent(getActivity(), DialtactsActivity.class);
	    dialtactsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialtactsIntent);
	}
	
	// to start Ralvinix Date Picker Activity
	private void openDatePicker(int pickerType){
		Intent datePickerIntent = new Intent(getActivity(), RalvinixDatePicker.class);
	    datePickerIntent.putExtra("com.jalreto.mcclient.RalvinixDatePicker.Format", pickerType);
	    datePickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(datePickerIntent);
	}
	
	// to start Ralvinix Time Picker Activity
	private void openTimePicker(int pickerType){
		Intent timePickerIntent = new Intent(getActivity(), RalvinixTimePicker.class);
		timePickerIntent.putExtra("com.jalreto.mcclient.RalvinixTimePicker.Format", pickerType);
		timePickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(timePickerIntent);
	}
	
	/**
	 * Rebuilds the list of feature names, dropping the features that are disabled in the given state map.
	 */
	public final void refreshFeatures(Map featureStateMap) {
		String displayName = null;
		long featureId = 0;
		if (FeatureManager.showDialogs) {
			// the feature list was loaded again: a new navigator builds the menu of the new list
			navigator = new FeaturesNavigator(this.getActivity(), NavigatorType.MAIN_SCREEN_NAVIGATOR, false);
		}
		featureNames.clear();
		
		featureNames.addAll(navigator.getFeatureList());
		// Walks backwards so that remove(index) only shifts entries that have already been
		// visited.
		for (int index = featureNames.size() - 1; index >= 0; index--) {
			displayName = (String) featureNames.get(index);
			// Not all features are shown - if this feature isn't shown then remove it from the list
			featureId = navigator.getFeatureIdForCode(displayName);
			// Only an explicit FALSE hides a feature. A null map, a missing key or a null value
			// keeps it shown. featureId is boxed to Long, so the map must be keyed by Long; an
			// Integer key never matches.
			if (featureStateMap != null && featureStateMap.get(featureId) != null && !((Boolean) featureStateMap.get(featureId)).booleanValue()) {
				FileLogger.logInfo(LOG_TAG, "removed feature from list: " + displayName);
				featureNames.remove(index);
			} else {
				// Until replaced here, an entry is a feature code. After the loop the list holds
				// only display names.
				featureNames.set(index, navigator.getDisplayName((String) featureNames.get(index)));
			}
		}
		// Taken from the navigator, not featureNames.size(), because clicks are resolved against
		// every navigator index, including the filtered-out ones.
		featureCount = navigator.getFeatureCount();
		
		// Null on the first call from onCreate, because the adapter is created after it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		
		// The tab is the first to show the feature list; it is read here unless it was loaded
		// already (the service reloads it on each registration).
		if (!FeatureManager.featuresLoaded) {
			FeatureManager.initFeatures(getActivity());
		}
		
		// Create a feature navigator. Needs the activity as a Context
		navigator = new FeaturesNavigator(this.getActivity(), NavigatorType.MAIN_SCREEN_NAVIGATOR, false);

		// Apply the current feature states
		refreshFeatures(((MCClient)getActivity()).getFeatureStates());
		
		adapter = new ArrayAdapter(this.getActivity(),
                StringUtils.isDefaultTheme()? R.layout.feature_list_item : R.layout.feature_list_item_theme_black, featureNames);

		setListAdapter(adapter);
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A retained instance is attached again to a recreated activity: rebuild what holds it as context
		if (navigator != null) {
			navigator = new FeaturesNavigator(activity, NavigatorType.MAIN_SCREEN_NAVIGATOR, false);
			// the count is known once getFeatureList has loaded the list
			navigator.getFeatureList();
			featureCount = navigator.getFeatureCount();
			adapter = new ArrayAdapter(activity,
	                StringUtils.isDefaultTheme()? R.layout.feature_list_item : R.layout.feature_list_item_theme_black, featureNames);
			setListAdapter(adapter);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Create a UI element from the resources specified by feature_screen.xml.
	    return inflater.inflate(R.layout.feature_screen, container, false);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void onDestroy() {
		// After this, refreshFeatures and onListItemClick must not be called, because both
		// dereference navigator.
		navigator = null;
		super.onDestroy();
	}

	/** 
	 * {@inheritDoc}
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		long featureId = 0;
		// position indexes the filtered display-name list, not navigator indexes, so the feature
		// is found by comparing names. The loop does not break, so every index whose name matches
		// is handled.
		String featureDisplayName = (String)featureNames.get(position);
		
		for (int i = 0; i < featureCount; i++) {
			// Fallback used when the name lookup throws. That index then matches only a row whose
			// text is exactly this string.
			String featureName = "unknown";
			try {
				featureName = navigator.getFeatureDisplayName(i);					
			} catch (Exception e) {
				FileLogger.logException(e);
			}
			if(featureDisplayName.equals(featureName)){
				if(!navigator.isMenuFeature(i)) {	// Menu features are handled below
					
					featureId = navigator.getFeatureIdAt(i);
					FileLogger.logInfo(LOG_TAG, "onListItemClick(): pos = " + i + ", selected feature: " + featureName);
					FileLogger.logInfo(LOG_TAG, "mNavigator.getFeatureIDFromDTMF(pos): " + featureId);
	
					// There is no else here, so after the setup screen is launched the checks
					// below still run for the same feature.
					if(featureId == 4L) {
						StringUtils.initDialer(getActivity());
					}
					
					if( StringUtils.isVoiceMailFeature(featureId) )	// catch the voice mail for android.
					{
						FileLogger.logDebug(LOG_TAG, "onListItemClick1: position = "+ i+", featureName: "+ featureName);
						try {
							SipService.getInstance().callVoiceMail();
						} catch (IllegalStateException e) {
							FileLogger.logError(LOG_TAG, "onListItemClick(): exception while trying to call voice mail.");
							FileLogger.logException(e);
						}
					} else if(navigator.hasSubMenu(i)) {
						
						// feature with template included with take number. take number must be set, so check it first.
						String take_number=null;
						FileLogger.logInfo(LOG_TAG, "get the take number from config, if not set,then type the number inside");
						try {
							take_number = Settings2.getTakeNumber();
						} catch (Exception e){
							FileLogger.logException(e);
						}
						// With no configured take number the user is asked for one and no DTMF is
						// sent.
						if(StringUtils.isEmpty(take_number)) {
							StringUtils.showTakeNumberDialog(getActivity());
						} else {	// put the take number into the dial template and send it as DTMF
							Feature feature = navigator.getFeature(i); 
							// Every occurrence of "TAKENUMBER" is replaced, e.g. "*21TAKENUMBER#"
							// with take number "123" gives "*21123#".
							String dtmfString = feature.getDtmfSequence().replace("TAKENUMBER", take_number);
							FeaturesNavigator.sendDtmf(dtmfString, feature.getType());
						}
					} else if (navigator.isNumberFeature(i)) {
						FileLogger.logDebug(LOG_TAG, "onListItemClick2: pos = "+ i+", featureName: "+ featureName);
						navigator.selectFeature(i);
						
						// The first matching check wins, so reordering these changes which picker
						// opens.
						if(navigator.isFeatureRoot(i)) {
							openDatePicker(2);
						} else if(navigator.isLeafFeature(i)) {
							openDatePicker(1);
						} else if(navigator.isFeatureSelectable(i)) {
							openTimePicker(1);
						} else if(navigator.isFeatureLocked(i)) {
							openTimePicker(2);
						} else {
							
							FileLogger.logDebug(LOG_TAG, "going to show dialog......");
							
							Feature feature = FeatureManager.getFeature((int)featureId);
							int nameId = StringUtils.toResourceId(Integer.valueOf((int) feature.getId()));
							String title = null;
							
							// -1 means no string resource. An empty title then falls back to the
							// parent feature's name.
							if(nameId != -1)
								title = getString(nameId);
							
							if(!StringUtils.isNotEmpty(title))
								title = feature.getParent().getDisplayName();
							
							MCClient.brandName = title;
							MCClient.otaPending = true;
							
							Intent dialtactsIntent = new Intent(getActivity(), DialtactsActivity.class);
						    dialtactsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(dialtactsIntent);
							
						}
						
					} else {
						// 116 and 117 are the DND on and off features
						if (!StringUtils.isMenuTreeEnabled() && (featureId == 116L || featureId == 117L)) {
							// The https variant only applies when the menu tree is disabled and
							// both flags are on. It runs on its own thread because it makes a
							// network request, and the result is stored by the runnable.
							if (StringUtils.isFeatureEnabled("dnd feature via https") && StringUtils.isHttpsAvailable()) {
								(new Thread(new DndFeatureRunnable(this, featureId))).start();
							} else {
								navigator.dispatchFeature(i);
							}
						} else {
							navigator.dispatchFeature(i);
						}
						FileLogger.logDebug(LOG_TAG, 
								"onPreferenceTreeClick3: i ="+ i+
								"featureName: "+ featureName+ 
								"featureNavigator.isRootFeature(i): "
								+ navigator.isFeatureAvailable(i));
					} 
				} else {	// Menu features handled here.
					navigator.onFeatureSelected(i);
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		// The flag is cleared even when the activity is not MCClient, so in that case the pending
		// refresh is dropped.
		if(refreshPending) {
			refreshPending = false;
			if (getActivity() instanceof MCClient) {
				refreshFeatures(((MCClient)getActivity()).getFeatureStates());
			}
		}
		super.onResume();
	}
	
	public void onStart() {
		super.onStart();
		// When launched from the widget, close the activity right away.
		if(WidgetStatusService.getLaunchingFromWidget()) {
			// Cleared before finishing so the next start is not also treated as a widget launch.
			WidgetStatusService.setLaunchingFromWidget(false);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();	// then finish the activity
		}	
	}
}
