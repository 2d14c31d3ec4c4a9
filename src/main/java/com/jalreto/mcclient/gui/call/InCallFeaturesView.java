/*
 * Shows the features available during a call and runs them. attach() must come first: it binds the
 * child views and adapter, then loads features on a background thread. loadFeatures builds a
 * filtered copy of featureMenu's list, records the primary and secondary features, and posts
 * UpdateFeaturesTask to callCard's UI thread. Running a feature, from a list click or from
 * performPrimary or performSecondary, sends it to featureMenu and starts a fresh load on a new
 * thread.
 */
package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.gui.features.FeaturesMenuHelper;
import com.jalreto.mcclient.gui.features.FeaturesNavigator;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.Feature;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows the list of features available during a call.
 */
public class InCallFeaturesView extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "InCallFeaturesView";
	/**
	 * onItemClick indexes this by list position, so it must match the adapter's rows.
	 */
	ArrayList features;

	View loadingView;
	TextView unavailableView;

	private Feature primaryFeature;
	private Feature secondaryFeature;
	private ListView featuresList;
	LayoutInflater inflater;
	CallCard callCard;
	BaseAdapter adapter;
	/**
	 * While this is false, performPrimary and performSecondary do nothing.
	 */
	boolean featuresShown = false;
	FeaturesNavigator featureMenu;

	public InCallFeaturesView(Context context) {
		super(context);
	}

	public InCallFeaturesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InCallFeaturesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * After a feature is sent, the list is reloaded, because the available features may have
	 * changed.
	 */
	private void performFeature(Feature feature) {
		featureMenu.processDtmfFeature(feature);
		startLoading();
	}

	void loadFeatures() {
		// If getImsWlanNumber throws after the clone succeeds, menuFeatures is set but bandwithStr
		// stays null, so the handover features are removed.
		ArrayList menuFeatures = null;
		String bandwithStr = null;
		try {

			if (StringUtils.isDualModeTerminal() && MCClient.getSipService().isInGsmCall()) {
				//
				// no features for calls made over the CS network (GSM call).
				//
				FileLogger.logDebug(TAG, "in GSM call; do not show any features");
				menuFeatures = null;
			} else {
				//
				// clone the feature list.
				//
				menuFeatures = (ArrayList) featureMenu.getFeatures().clone();
				FileLogger.logDebug(TAG, "Menu features result count: " + menuFeatures.size());
			}

			bandwithStr = Settings2.getImsWlanNumber();

		} catch (Exception e) {
			FileLogger.logException(e);
		}

		// remove all the handover features if the IMS WLAN number is empty,
		// there is no active or parked call, or the service is not registered.

		if (menuFeatures != null) {
			// Example: one active call and zero parked calls give 1, which keeps the handover
			// features; zero of both gives 0, which removes them.
			if (bandwithStr == null
					|| bandwithStr.length() == 0
					|| (FeaturesMenuHelper.getActiveCallsNum() + FeaturesMenuHelper
							.getParkedCallsNum()) <= 0
					|| (SipService.registrationRequired && !SipServiceWrapper.getInstance()
							.isRegistered())) {
				removeHandoverFeatures(menuFeatures);
			}

			captureFeatures(menuFeatures);

		}

		// A GSM call or a failure before the clone yields an empty list, so the UI task always
		// gets a list.
		if (menuFeatures == null) {
			menuFeatures = new ArrayList();
		}

		// why use a runOnUiThread? because you will work with your UI items
		// only from the UI thread, from others threads you should ask to work.
		UpdateFeaturesTask updatetask = new UpdateFeaturesTask(this,
				menuFeatures);
		callCard.runOnUiThread(updatetask);
	}

	/**
	 * Removing through the iterator avoids ConcurrentModificationException. The inner try means a
	 * failing getCategory skips only that element.
	 */
	private static void removeHandoverFeatures(ArrayList menuFeatures) {
		try {
			for (Iterator it = menuFeatures.iterator(); it.hasNext();) {
				Feature nextFeature = (Feature) it.next();
				try {
					if ("Handover".equals(nextFeature.getCategory())) {
						it.remove();
					}
				} catch (Exception e) {
					FileLogger.logException(e);
				}

			}
		} catch (Exception e) {
			FileLogger.logException(e);
		}
	}

	/**
	 * A later match overwrites an earlier one: ids 101 or 102 set the primary feature and 104 sets
	 * the secondary. Only the primary is removed from the list. The fields are never cleared, so
	 * values from an earlier load remain when nothing matches.
	 */
	final void captureFeatures(ArrayList menuFeatures) {
		// capture the primary and secondary features
		if (menuFeatures != null) {
			Feature f;
			long featureId;
			for (Iterator it = menuFeatures.iterator(); it.hasNext();) {
				f = (Feature) it.next();
				featureId = f.getId();
				if (featureId == 101L
						|| featureId == 102L) {
					primaryFeature = f;
				}
				if (featureId == 104L) {
					secondaryFeature = f;
				}
			}
			menuFeatures.remove(primaryFeature);
		}
	}

	/**
	 * Each call starts a new thread; synchronized only serialises the thread starts.
	 */
	public final synchronized void startLoading() {
		Thread t = new Thread(new LoadFeaturesTask(this));
		t.start();
	}

	public final void attach(CallCard callCard) {
		this.callCard = callCard;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		featuresList = (ListView) findViewById(R.id.call_card_incall_features_list);
		loadingView = findViewById(R.id.call_card_incall_features_loading);
		unavailableView = (TextView) findViewById(R.id.call_card_incall_features_unavailable);
		adapter = new DialRequest(this, (byte) 0);

		featuresList.setAdapter(adapter);
		featuresList.setOnItemClickListener(this);
		featuresList.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		featuresList.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		featuresList.setDivider(new ColorDrawable(getResources().getColor(
				R.color.call_card_light_color)));
		featuresList.setDividerHeight(1);
		// The initial load runs off the UI thread and only after the views are bound.
		InitFeaturesTask initFeatures = new InitFeaturesTask(this);
		Thread t = new Thread(initFeatures);
		t.start();

	}

	/**
	 * Returns true only when the primary feature has id 101 and was run; id 102 runs it and
	 * returns false.
	 */
	public final boolean performPrimary() {
		boolean z = false;
		if (featuresShown && primaryFeature != null) {
			if (primaryFeature.getId() == 101L) {
				z = true;
			}
			performFeature(primaryFeature);
		}
		return z;
	}

	public final boolean hasSecondary() {
		// Only ids 101 and 102 become primary, so this is true exactly when the primary has id
		// 102. It does not look at secondaryFeature.
		return primaryFeature != null
				&& primaryFeature.getId() != 101L;
	}

	public final void performSecondary() {
		if (featuresShown && secondaryFeature != null) {
			performFeature(secondaryFeature);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// After the feature is sent, the card switches back to its call page.
		performFeature((Feature) features.get(position));
		callCard.showCallPage();
	}
}
