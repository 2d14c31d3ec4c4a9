package com.jalreto.mcclient.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.HttpsRequest;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.StringUtils;

/**
 * class for handling features screen widget behavior
 */
public class WidgetFeatures extends Activity implements View.OnClickListener,
		View.OnLongClickListener {
	static final String TAG = "WidgetFeatures";

	private static Context appContext;

	private Intent mcClientIntent;
	// layout views
	ScrollView featuresScroll;

	private View featuresMain;

	private LinearLayout callForwardingLayout;

	private LinearLayout dndLayout;

	private LinearLayout callForwardingStatusLayout;
	private static FrameLayout callForwardingCancelFrame;
	private ImageView separator7;
	private static ImageView separator6;
	private FrameLayout callForwardingAlwaysFrame;
	private FrameLayout callForwardingOnBusyFrame;
	private FrameLayout callForwardingOnNoAnswerFrame;
	private static TextView callForwardingStatusText;
	private static TextView callForwardingAlwaysText;
	private static TextView callForwardingOnBusyText;
	private static TextView callForwardingOnNoAnswerText;
	private static TextView dndToggleText;

	private static LinearLayout imLayout;
	private View imDropdown;
	private static ImageView presenceStateIcon;
	private static TextView presenceOnlineText;
	private static TextView presenceAwayText;
	private static TextView presenceDndText;
	private static TextView presenceUnavailableText;
	private static TextView presenceOfflineText;
	private static String[] presenceStates;

	// flag for indicating whether a dtmf was sent using a dialog
	// 0 - no dtmf sent
	// 1 - dtmf sent with no dialog shown
	// 2 - dtmf sent with a dialog shown, call key should force
	// call to dialtactsactivity
	private static int dtmfState = 0;

	// used to switch between call forwarding features
	private static boolean alwaysForwardingActive;
	private static boolean busyForwardingActive;
	private static boolean noAnswerForwardingActive;

	// flag for whether call forwarding is active
	private static boolean callForwardingEnabled;

	// general active and inactive colors
	private final static int colorActive = 0xffffffff;
	/**
	 * Opaque white marks the active item and opaque grey the inactive ones, in ARGB form.
	 */
	private final static int colorInactive = 0xff626263;

	// dnd icon status
	static boolean dndEnabled;
	private static ImageView callForwardingIcon;
	private static ImageView dndIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launch from the widget is taken, as QuickDialer does. Forwarding and DND changes are
		// passed on to this screen while it shows; onPause switches that off again when it
		// finishes the activity.
		WidgetStatusService.setLaunchingFromWidget(false);
		WidgetStatusService.setWidgetFeaturesVisible(true);

		setContentView(R.layout.widget_features);

		appContext = getApplicationContext();

		// initialize lists
		presenceStates = getResources()
				.getStringArray(R.array.presence_states);

		// create mcclientintent that can be re-used throughout the activity
		mcClientIntent = new Intent(getApplicationContext(), MCClient.class);
		mcClientIntent.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME",
                "features");
		// CLEAR_TOP closes any activities above an existing MCClient in the task instead of
		// stacking another one on top. The extra selects the features tab.
		mcClientIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// initialize all views
		featuresScroll = (ScrollView) findViewById(R.id.featuresScroll);
		featuresMain = findViewById(R.id.featuresMain);
		callForwardingLayout = (LinearLayout) findViewById(R.id.linearLayoutCF);
		dndLayout = (LinearLayout) findViewById(R.id.linearLayoutDND);
		imLayout = (LinearLayout) findViewById(R.id.linearLayoutIM);
		callForwardingIcon = (ImageView) findViewById(R.id.imageViewFeature1);
		dndIcon = (ImageView) findViewById(R.id.imageViewFeature2);
		callForwardingStatusLayout = (LinearLayout) findViewById(R.id.linearLayoutCFStatus);
		callForwardingCancelFrame = (FrameLayout) findViewById(R.id.frameLayoutCFCancel);
		separator7 = (ImageView) findViewById(R.id.separator7);
		separator6 = (ImageView) findViewById(R.id.separator6);
		callForwardingAlwaysFrame = (FrameLayout) findViewById(R.id.frameLayoutCFAlways);
		callForwardingOnBusyFrame = (FrameLayout) findViewById(R.id.frameLayoutCFOnBusy);
		callForwardingOnNoAnswerFrame = (FrameLayout) findViewById(R.id.frameLayoutCFOnNoAnswer);
		callForwardingStatusText = (TextView) findViewById(R.id.textViewCFStatus);
		callForwardingAlwaysText = (TextView) findViewById(R.id.textViewCFAlways);
		callForwardingOnBusyText = (TextView) findViewById(R.id.textViewCFOnBusy);
		callForwardingOnNoAnswerText = (TextView) findViewById(R.id.textViewCFOnNoAnswer);
		dndToggleText = (TextView) findViewById(R.id.textViewDNDToggle);
		imDropdown = findViewById(R.id.imDropdown);
		presenceStateIcon = (ImageView) findViewById(R.id.imageViewPresenceState);
		presenceOnlineText = (TextView) findViewById(R.id.presenceListOnline);
		presenceAwayText = (TextView) findViewById(R.id.presenceListAway);
		presenceDndText = (TextView) findViewById(R.id.presenceListDnd);
		presenceUnavailableText = (TextView) findViewById(R.id.presenceListUnavailable);
		presenceOfflineText = (TextView) findViewById(R.id.presenceListOffline);

		// set appropriate onClickListeners
		// main overlay onClickListener
		featuresMain.setOnClickListener(this);

		// onClickListeners for main layouts
		callForwardingLayout.setOnClickListener(this);
		dndLayout.setOnClickListener(this);
		imLayout.setOnClickListener(this);

		// onClickListeners for other framelayouts
		callForwardingCancelFrame.setOnClickListener(this);
		callForwardingAlwaysFrame.setOnClickListener(this);
		callForwardingOnBusyFrame.setOnClickListener(this);
		callForwardingOnNoAnswerFrame.setOnClickListener(this);
		presenceOnlineText.setOnClickListener(this);
		presenceAwayText.setOnClickListener(this);
		presenceDndText.setOnClickListener(this);
		presenceUnavailableText.setOnClickListener(this);
		presenceOfflineText.setOnClickListener(this);

		// onLongClickListeners
		callForwardingLayout.setOnLongClickListener(this);
		dndLayout.setOnLongClickListener(this);
		imLayout.setOnLongClickListener(this);
		callForwardingAlwaysFrame.setOnLongClickListener(this);
		callForwardingOnBusyFrame.setOnLongClickListener(this);
		callForwardingOnNoAnswerFrame.setOnLongClickListener(this);

		// collapse CF group
		callForwardingStatusLayout.setVisibility(View.GONE);
		callForwardingCancelFrame.setVisibility(View.GONE);
		separator7.setVisibility(View.GONE);
		separator6.setVisibility(View.GONE);

		// collapse IM group
		imDropdown.setVisibility(View.GONE);

		// set views
		refreshViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop the refreshes and finish activity when losing focus, unless a dtmf
		// was just sent
		FileLogger.logDebug(TAG, "onPause - startDTMF: " + dtmfState);
		// dtmfState counts pauses to ignore. After a plain send (1) the next pause is skipped.
		// After the number dialog (2) the pause from opening DialtactsActivity and one more are
		// skipped. Only at 0 does leaving the screen stop the refreshes and finish the activity.
		if (dtmfState == 0) {
			WidgetStatusService.setWidgetFeaturesVisible(false);
			finish();
		} else {
			dtmfState--;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		SipService.getInstance().isConnected();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.featuresMain:
			// A tap on the background overlay closes the screen.
			finish();
			break;
		case R.id.linearLayoutCF:
			// toggle call forwarding group
			if (callForwardingStatusLayout.getVisibility() == View.GONE) {
				callForwardingStatusLayout.setVisibility(View.VISIBLE);
				separator7.setVisibility(View.VISIBLE);
				if (callForwardingEnabled) {
					callForwardingCancelFrame.setVisibility(View.VISIBLE);
					separator6.setVisibility(View.VISIBLE);
				}
			} else {
				callForwardingStatusLayout.setVisibility(View.GONE);
				callForwardingCancelFrame.setVisibility(View.GONE);
				separator7.setVisibility(View.GONE);
				separator6.setVisibility(View.GONE);
			}
			break;
		case R.id.linearLayoutDND:
			// If the SIP service is not running, HTTPS DND is off, or the user is not logged
			// in, the tap only opens the client on its features tab.
			if (WidgetStatusService.isSipServiceRunning(this)) {
				// check login status, if login status is good
				// enable dnd widget
				if (StringUtils.isFeatureEnabled("dnd feature via https")
						&& StringUtils.isRegistered()) {
					// call it on a thread
					Thread httpsThread;

					// The HTTPS DND request runs off the UI thread, since Android rejects network
					// calls on the main thread.
					httpsThread = new Thread(new FeaturesRefreshRunnable(this));
					httpsThread.start();
				} else {
					startActivity(mcClientIntent);
				}
			} else {
				startActivity(mcClientIntent);
			}
			break;
		case R.id.linearLayoutIM:
			// toggle im group
			if (imDropdown.getVisibility() == View.GONE) {
				imDropdown.setVisibility(View.VISIBLE);

				// scroll to bottom
				featuresScroll.post(new ScrollToBottomRunnable(this));
			} else {
				imDropdown.setVisibility(View.GONE);
			}
			break;
		case R.id.frameLayoutCFCancel:
			SipService service = SipService.getInstance();
			if (service.isConnected()) {
				sendDtmf(110);
			} else {
				startActivity(mcClientIntent);
			}
			// The local flags and highlights are cleared even when not connected and only the
			// client was opened. The screen then shows forwarding off until the next refreshViews.
			callForwardingEnabled = false;
			callForwardingAlwaysText.setTextColor(colorInactive);
			callForwardingOnBusyText.setTextColor(colorInactive);
			callForwardingOnNoAnswerText.setTextColor(colorInactive);
			callForwardingCancelFrame.setVisibility(View.GONE);
			separator6.setVisibility(View.GONE);
			break;
		case R.id.frameLayoutCFAlways:
			// set call forwarding mode always
			SipService service1 = SipService.getInstance();
			if (service1.isConnected()) {
				sendDtmf(162);
			} else {
				startActivity(mcClientIntent);
			}
			break;
		case R.id.frameLayoutCFOnBusy:
			// set call forwarding mode on busy
			SipService service2 = SipService.getInstance();
			if (service2.isConnected()) {
				sendDtmf(165);
			} else {
				startActivity(mcClientIntent);
			}
			break;
		case R.id.frameLayoutCFOnNoAnswer:
			// set call forwarding mode on no answer
			SipService service3 = SipService.getInstance();
			if (service3.isConnected()) {
				sendDtmf(168);
			} else {
				startActivity(mcClientIntent);
			}
			break;
		case R.id.presenceListOnline:
			presenceOnlineText.setTextColor(colorActive);
			presenceAwayText.setTextColor(colorInactive);
			presenceDndText.setTextColor(colorInactive);
			presenceUnavailableText.setTextColor(colorInactive);
			presenceOfflineText.setTextColor(colorInactive);
			presenceStateIcon.setImageResource(R.drawable.presence_online);
			// The presence code is the list position plus one. Online is presenceStates[0] and is
			// sent as 1, and offline is presenceStates[4] and is sent as 5.
			SipService.getInstance().chatController.setPresenceState(1);
			break;
		case R.id.presenceListAway:
			presenceOnlineText.setTextColor(colorInactive);
			presenceAwayText.setTextColor(colorActive);
			presenceDndText.setTextColor(colorInactive);
			presenceUnavailableText.setTextColor(colorInactive);
			presenceOfflineText.setTextColor(colorInactive);
			presenceStateIcon.setImageResource(R.drawable.presence_away);
			SipService.getInstance().chatController.setPresenceState(2);
			break;
		case R.id.presenceListDnd:
			presenceOnlineText.setTextColor(colorInactive);
			presenceAwayText.setTextColor(colorInactive);
			presenceDndText.setTextColor(colorActive);
			presenceUnavailableText.setTextColor(colorInactive);
			presenceOfflineText.setTextColor(colorInactive);
			presenceStateIcon.setImageResource(R.drawable.presence_dnd);
			SipService.getInstance().chatController.setPresenceState(3);
			break;
		case R.id.presenceListUnavailable:
			presenceOnlineText.setTextColor(colorInactive);
			presenceAwayText.setTextColor(colorInactive);
			presenceDndText.setTextColor(colorInactive);
			presenceUnavailableText.setTextColor(colorActive);
			presenceOfflineText.setTextColor(colorInactive);
			presenceStateIcon.setImageResource(R.drawable.presence_unavailable);
			SipService.getInstance().chatController.setPresenceState(4);
			break;
		case R.id.presenceListOffline:
			presenceOnlineText.setTextColor(colorInactive);
			presenceAwayText.setTextColor(colorInactive);
			presenceDndText.setTextColor(colorInactive);
			presenceUnavailableText.setTextColor(colorInactive);
			presenceOfflineText.setTextColor(colorActive);
			presenceStateIcon.setImageResource(R.drawable.presence_offline);
			SipService.getInstance().chatController.setPresenceState(5);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayoutCF:
			startActivity(mcClientIntent);
			break;
		case R.id.linearLayoutDND:
			startActivity(mcClientIntent);
			break;
		case R.id.linearLayoutIM:
			Intent imIntent = new Intent(getApplicationContext(), MCClient.class);
			imIntent.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME",
					"presence");
			imIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(imIntent);
			break;
		case R.id.frameLayoutCFAlways:
			// call setting mode always dialog
			SipService service = SipService.getInstance();
			if (service.isConnected()) {
				sendDtmfShowNumberDialog(161);
			} else {
				startActivity(mcClientIntent);
			}
			break;
		case R.id.frameLayoutCFOnBusy:
			// call setting mode on busy dialog
			SipService service2 = SipService.getInstance();
			if (service2.isConnected()) {
				sendDtmfShowNumberDialog(164);
			} else {
				startActivity(mcClientIntent);
			}
			break;
		case R.id.frameLayoutCFOnNoAnswer:
			// call setting mode on no answer dialog
			SipService service3 = SipService.getInstance();
			if (service3.isConnected()) {
				sendDtmfShowNumberDialog(167);
			} else {
				startActivity(mcClientIntent);
			}
			break;
		}

		// Returning true consumes the long press, so the framework does not also deliver
		// onClick for the same view when the finger is lifted.
		return true;
	}

	/**
	 * Static, so it can run without an instance. It writes the static views and reads appContext,
	 * which are only assigned in onCreate, so a call before that throws a NullPointerException.
	 * Each onCreate rebinds these fields to the newest instance's views.
	 */
	public static void refreshViews() {
		FileLogger.logDebug(TAG, "refreshing views");
		// A null or empty status means forwarding is off. In that case the three mode flags are
		// cleared, because the status-text check further down only runs while forwarding is on.
		String callForwardingResponse = WidgetStatusService.getForwardingText();
		String dndResponse = WidgetStatusService.getDoNotDisturbText();

		// set call forwarding icon based on status
		if (callForwardingResponse == null
				|| callForwardingResponse.length() == 0) {
			// update icon
			callForwardingIcon.setImageResource(R.drawable.widget_call_forward_false);

			// update flag
			callForwardingEnabled = false;

			// reset forwarding modes
			alwaysForwardingActive = false;
			busyForwardingActive = false;
			noAnswerForwardingActive = false;
		} else {
			// update icon
			callForwardingIcon.setImageResource(R.drawable.widget_call_forward);

			// update flag
			callForwardingEnabled = true;
		}

		// set dnd icon based on status
		if (dndResponse == null || dndResponse.length() == 0) {
			// initialize for attempting to turn on
			dndIcon.setImageResource(R.drawable.widget_do_not_disturb_false);
			dndToggleText.setText(R.string.DTMF_ID_116);

			// update flag
			dndEnabled = false;
		} else {
			// initialize for attempting to turn off
			dndIcon.setImageResource(R.drawable.widget_do_not_disturb);
			dndToggleText.setText(R.string.DTMF_ID_117);

			// update flag
			dndEnabled = true;
		}

		// set call forwarding status text
		String callForwardingStatus;

		// When not connected the text is a fixed "not available" message. It contains none of the
		// mode labels, so all three modes read as inactive even if forwarding is on.
		if (isServiceAvailable())
			callForwardingStatus = StringUtils.getCallForwardingStatusText();
		else
			callForwardingStatus = appContext
					.getString(R.string.call_forwarding_not_available)
					+ '\n';

		callForwardingStatusText.setText(callForwardingStatus);

		// update call forwarding items and cancel cell based on the status
		// text
		if (callForwardingEnabled) {
			// Modes are found by substring match of the DTMF_ID_160, 163 and 166 labels in the
			// status text. Changing either the labels or the status wording changes which modes
			// light up.
			alwaysForwardingActive = callForwardingStatus
					.contains(appContext.getString(R.string.DTMF_ID_160));
			busyForwardingActive = callForwardingStatus
					.contains(appContext.getString(R.string.DTMF_ID_163));
			noAnswerForwardingActive = callForwardingStatus
					.contains(appContext.getString(R.string.DTMF_ID_166));
		} else {
			// Hides the cancel row even while the group is expanded. onClick shows it again only
			// while callForwardingEnabled is true.
			callForwardingCancelFrame.setVisibility(View.GONE);
			separator6.setVisibility(View.GONE);
		}

		// set text highlights
		callForwardingAlwaysText
				.setTextColor(alwaysForwardingActive ? colorActive
						: colorInactive);
		callForwardingOnBusyText
				.setTextColor(busyForwardingActive ? colorActive
						: colorInactive);
		callForwardingOnNoAnswerText
				.setTextColor(noAnswerForwardingActive ? colorActive
						: colorInactive);

		// update im group
		// display IM feature based on if service is available
		if (Settings2.isImEnabled()) {
			// display menu
			imLayout.setVisibility(View.VISIBLE);

			// set presence status
			String presenceCurrentState = Settings2.getPresenceStatusText();

			// presenceStates needs at least five entries. Index 0 to 4 are online, away, dnd,
			// unavailable and offline, in the same order as the list rows.
			presenceOnlineText.setTextColor(colorInactive);
			presenceAwayText.setTextColor(colorInactive);
			presenceDndText.setTextColor(colorInactive);
			presenceUnavailableText.setTextColor(colorInactive);
			presenceOfflineText.setTextColor(colorInactive);
			if (presenceCurrentState.equals(presenceStates[0])) {
				presenceStateIcon.setImageResource(R.drawable.presence_online);
				presenceOnlineText.setTextColor(colorActive);
			} else if (presenceCurrentState.equals(presenceStates[1])) {
				presenceStateIcon.setImageResource(R.drawable.presence_away);
				presenceAwayText.setTextColor(colorActive);
			} else if (presenceCurrentState.equals(presenceStates[2])) {
				presenceStateIcon.setImageResource(R.drawable.presence_dnd);
				presenceDndText.setTextColor(colorActive);
			} else if (presenceCurrentState.equals(presenceStates[3])) {
				presenceStateIcon
						.setImageResource(R.drawable.presence_unavailable);
				presenceUnavailableText.setTextColor(colorActive);
			} else if (presenceCurrentState.equals(presenceStates[4])) {
				presenceStateIcon.setImageResource(R.drawable.presence_offline);
				presenceOfflineText.setTextColor(colorActive);
			}

			// set presence list display
			presenceOnlineText.setText(presenceStates[0]);
			presenceAwayText.setText(presenceStates[1]);
			presenceDndText.setText(presenceStates[2]);
			presenceUnavailableText.setText(presenceStates[3]);
			presenceOfflineText.setText(presenceStates[4]);
		} else {
			imLayout.setVisibility(View.GONE);
		}
	}

	private static boolean isServiceAvailable() {
		return SipService.getInstance().isConnected();
	}

	private static void sendDtmf(long dtmfFeature) {
		dtmfState = 1;
		try {
			FileLogger.logDebug(TAG, "Sending dtmf: '" + dtmfFeature + "'");

			SipServiceWrapper.getInstance().getService().unsubscribeWithTimeout(
					FeatureManager.getFeatureValue(dtmfFeature), 1);
		} catch (RemoteException e) {
			// Only a RemoteException rolls dtmfState back to 0, so the next pause finishes the
			// activity as if nothing had been sent.
			StringUtils.logException(TAG, e);

			// something failed, so restore dtmf state to related that no dtmf
			// was attempted to be sent and move forward
			dtmfState = 0;
		}
	}

	private void sendDtmfShowNumberDialog(long dtmfFeature) {
		// Set before the dialer is started, because starting it pauses this activity and onPause
		// must already see 2.
		dtmfState = 2;

		FileLogger.logDebug(TAG, "Sending dtmf: '" + dtmfFeature
				+ "', showing number dialog");

		SipServiceWrapper.getInstance().setFlag(
				FeatureManager.getFeatureValue(dtmfFeature), false, 1);

		MCClient.otaPending = true;

		// The label comes from the feature one below the one sent. So 161 is labelled as 160, 164
		// as 163 and 167 as 166, the same IDs refreshViews looks for in the status text.
		String otaBrandTitle = getString(StringUtils
				.toResourceId(Integer.valueOf((int) (dtmfFeature - 1))));

		if (!StringUtils.isNotEmpty(otaBrandTitle)) { // no label resource,
			// fall back to the feature name
			otaBrandTitle = FeatureManager.getFeatureName(dtmfFeature - 1);
		}

		MCClient.brandName = getString(R.string.DTMF_ID_109) + " - "
				+ otaBrandTitle;

		// bring the dialtactivity
		Intent ussdDialerIntent = new Intent(this, DialtactsActivity.class);
		ussdDialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(ussdDialerIntent);
	}

	/**
	 * Switches DND on the server to the state the DND row offers: off while dndEnabled, else on.
	 * hreq.execute() returns only when the request is done, so this must not run on the UI thread.
	 * Only a body equal to "Enabled##" or "Disabled##", ignoring case, changes the DND flag. Any
	 * other body, or a failed request, leaves the flag as it was.
	 */
	static void refreshFeatures() {
		String url = dndEnabled ? StringUtils.getDndDisableUrl() : StringUtils.getDndEnableUrl();

		HttpsRequest hreq = new HttpsRequest(url);
		ConfigResult cr = hreq.execute();

		if (!cr.isSuccess()) {
			FileLogger.logError(TAG, "dnd feature via https failed");
		} else {
			FileLogger.logDebug(TAG, ": " + cr.getStatus() + ", response msg: '"
					+ hreq.responseBody + "'");

			if (hreq.responseBody.equalsIgnoreCase("Enabled##")) {
				StringUtils.setDndEnabled(true);
			} else if (hreq.responseBody.equalsIgnoreCase("Disabled##")) {
				StringUtils.setDndEnabled(false);
			}
		}
	}
}
