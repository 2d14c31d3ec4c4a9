/*
 * Runs the in-call screen: a ViewPager with pages for the dialpad, the call details and in-call
 * features, whose look follows a CallState kept in the static viewState. Call events arrive
 * through updateViewFromSipState (numeric SIP or GSM states), updateFromCallStatus (a
 * CallStateSnapshot from the service) and updateViewFromIntent (intent actions), and these mostly
 * end in setViewState. setViewState redraws the page and starts timers, audio changes or a delayed
 * finish for the new state. User actions from buttons, keys and the sliding tab call the
 * SipServiceWrapper to answer or hang up, and switch speaker, mute, hold and Bluetooth through
 * AudioManager and SipService's static flags. Many fields are static, so caller data, the view
 * state and the saved audio route outlive one activity instance and are read again by the next
 * onCreate.
 */
package com.jalreto.mcclient.gui.call;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SipServiceListener;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.gui.features.FeatureDialogHolderActivity;
import com.jalreto.mcclient.gui.features.FeaturesMenuHelper;
import com.jalreto.mcclient.service.BluetoothHandler;
import com.jalreto.mcclient.service.CallTimeListener;
import com.jalreto.mcclient.service.DelayedRunner;
import com.jalreto.mcclient.service.CallbackCancelTask;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.Ringer;
import com.jalreto.mcclient.service.ServiceCallback;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.alert.Alert;
import com.jalreto.mcclient.service.model.CallInfo;
import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself as listener for its own buttons, the pager's touches, the sliding tab, the
 * service wrapper and the CallTimer, so all those callbacks arrive at the methods below on this
 * one instance.
 */
public class CallCard extends FeatureDialogHolderActivity implements
		View.OnClickListener, View.OnTouchListener, SipServiceListener, CallCardListener, CallTimeListener {

	private static final long ONE_SECOND_MS = 1000;
	/**
	 * 3,600,000 ms; onTimeElapsed divides by it to get the whole hours that its mm:ss format
	 * cannot show.
	 */
	private static final long MILLIS_PER_HOUR = 60 * 60 * 1000;
	/**
	 * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState; both
	 * sides must use the same strings.
	 */
	private final static String STATE_KEY_PREVIOUS_AUDIO = "mPreviousAudioState";
	private final static String STATE_KEY_CURRENT = "mCurrentState";
	public static final int ACTION_NONE = 0;
	/**
	 * Numeric SIP state saved for restoring; onCreate resets it to 0, updateFromCallStatus sets it
	 * to 12 for a held call, and onSaveInstanceState stores whatever it holds.
	 */
	static int currentSipState = 0;
	/**
	 * Static so the static restoreAudioRoute can use it; it stays null until the first onCreate,
	 * and restoreAudioRoute does nothing while it is null.
	 */
	static AudioManager audioManager;

	/**
	 * Static together with the listener so the static restoreInteraction can unregister the
	 * proximity listener without an activity reference.
	 */
	private static SensorManager sensorManager;
	private static SensorEventListener proximitySensorListener;
	private static final String SCREEN_BRIGHTNESS_MODE_KEY = "screen_brightness_mode";
	/**
	 * Values written to the system brightness mode setting: enableProximitySensor switches
	 * automatic (1) to manual (0), and disableProximitySensor writes the saved mode back.
	 */
	private static final int BRIGHTNESS_MODE_AUTO = 1;
	private static final int BRIGHTNESS_MODE_MANUAL = 0;

	/**
	 * Holds the thread that runs redKeyRunnable when openTimePicker hangs up a cellular call.
	 */
	private Thread hangupThread;

	/**
	 * Drives the once-per-second PeriodicUpdateTask started for an incoming call;
	 * stopTimerAndRingtone cancels it.
	 */
	private final DelayedRunner periodicTimer = new DelayedRunner();

	/**
	 * Static, so the state survives into a new CallCard instance, and onCreate without an intent
	 * action redraws from it. Most writes go through setViewState so the views, timers and swipe
	 * rule follow the value.
	 */
	static protected CallState viewState = CallState.UNKNOWN;
	/**
	 * Route to return to when the speaker or Bluetooth is switched off again or the call ends;
	 * saved by constant name under STATE_KEY_PREVIOUS_AUDIO, so renaming an AudioRoute constant
	 * changes what can be restored.
	 */
	private static AudioRoute audioRoutePreviousState = AudioRoute.EARPIECE;
	/**
	 * Stream in use before IN_CALL switched to STREAM_VOICE_CALL; -1 means nothing is saved, so
	 * restoreVolumeStream acts at most once per switch.
	 */
	private static int previousVolumeControlStream = -1;
	private static final String LOG_TAG = "NorthwindCallCard";
	private static final long DURATION_TICK_MS = 1000;
	/**
	 * Copy of the user setting read in enableProximitySensor; every unregister step checks it
	 * together with a non-null listener.
	 */
	private static boolean isProximitySensorEnabled = false;
	/**
	 * Public static flags read outside this class: isPause is true between onPause and the next
	 * onResume or onDestroy, and isKeepCallAlive records in onDestroy whether the service still
	 * had an active call.
	 */
	public static boolean isPause = false;
	public static boolean isKeepCallAlive = false;
	public static boolean isTerminatedFeature = false;
	/**
	 * When false, onClick ignores every button, onTouchEvent swallows touches and onKeyDown lets
	 * only the volume keys through; restoreInteraction, disableProximitySensor and onPause set it
	 * back to true.
	 */
	public static boolean isInteractionEnabled = true;
	/**
	 * Mirrors whether the pager may swipe; onTouch and onPrepareOptionsMenu read it, and
	 * setViewState keeps it in step with the page indicator.
	 */
	public static boolean isTabScrollEnabled = true;
	/**
	 * Reset on each snapshot that carries an alert list, and set when at least one call-waiting
	 * dialog was shown from it.
	 */
	public static boolean isCallWaitingDialogShown = false;
	/**
	 * Brightness mode found before enableProximitySensor changed it, or -1 when nothing is saved;
	 * the sentinel keeps a second enable from overwriting the saved mode with the manual mode it
	 * just wrote.
	 */
	private static int previousBrightnessMode = -1;
	/**
	 * ACTION_ANSWER and ACTION_END have the values 1 and 2 that setActiveCallsCount maps to
	 * answering and hanging up.
	 */
	public static final int ACTION_ANSWER = 1;
	public static final int ACTION_END = 2;

	
	/**
	 * Pager positions, also used as options-menu item ids so onOptionsItemSelected can pass the id
	 * straight to setCurrentItem; position 2 is the features page and has no constant.
	 */
	public static final int PAGE_DIALPAD = 0;
	public static final int PAGE_CALL = 1;

	private CallCardPagerAdapter pagerAdapter;
	private ViewPager pager;
	private TitlePageIndicator pageIndicator;
	LayoutInflater layoutInflater;
	private View headerBottom;
	
	DTMFTwelveKeyDialer dialer;
	View dialerPage;
	View dialerOfflineOverlay;
	
	InCallFeaturesView inCallFeaturesView;
	View featuresPage;
	private TextView featuresUnavailableText;
	
	private ViewGroup slidingTabHolder;
	private SlidingTab slidingTab;
	private TextView stateText;
	View callPage;
	private TextView timeText;
	protected TextView callerNameText;
	/**
	 * Static caller data shared with the next instance; onDestroy clears it only when no call is
	 * still active, and onCreate without an action reuses it.
	 */
	protected static String callerName;
	protected static String callerNumber;
	protected TextView callerNumberText;
	private ImageView contactPhoto;
	private TextView diversionNumberText;
	private View ongoingCallView;
	private View onHoldCallView;
	private TextView ongoingCallNameText;
	private TextView onHoldCallNameText;
	private View quickButtons;
	private ToggleButton speakerButton;
	private ToggleButton muteButton;
	private ToggleButton holdButton;
	private ToggleButton bluetoothButton;
	private Button endCallButton;
	View callCardLayout;

	Ringer ringtonePlayer;
	private KeyguardManager _keyguardManager;
	private KeyguardManager.KeyguardLock _keyguardLock;
	protected SipServiceWrapper callController;
	protected static final int DIALOG_CALL_NOT_MUTED = 1;
	protected Notifier callEventTracker;
	/**
	 * Set once a contact photo is loaded and never cleared in this class, so later redraws keep
	 * the photo instead of the default picture.
	 */
	private boolean isHavingPhoto = false;
	/**
	 * Guard so the SIP call is answered at most once per card, whether through the slider, the
	 * call key or the telecom fallback.
	 */
	private boolean isAnswerCallPressed = false;

	/**
	 * Callback handed to SipServiceWrapper in onCreate; onConnected and onRestoreInstanceState
	 * also feed numeric states into it directly.
	 */
	protected final ServiceCallback sipCallback = new ServiceCallbackHandler(
			this);

	/**
	 * Used to post NotMutedPostRunnable right after the not-muted dialog is shown.
	 */
	public final Handler uiHandler = new UiMessageHandler(this);

	private final Runnable redKeyRunnable = new RedKeyHangupTask(this);
	
	/**
	 * Chooses the view state from a service snapshot: status "Hold" gives ON_HOLD unless
	 * SipService.isHoldIgnored, a ringing first active call gives DIALING, and otherwise IN_CALL,
	 * or NO_NETWORK_CONNECTION when unregistered outside a callback. It then fills the caller
	 * views, reloads the features and opens a call-waiting dialog for each CallWaiting alert. A
	 * null snapshot, or one with no active and no held calls, changes nothing.
	 */
	void updateFromCallStatus(CallStateSnapshot callStatue) {
		try {
			if (callStatue == null
					|| (callStatue.getOnHoldCalls().isEmpty() && callStatue.getActiveCalls()
							.isEmpty())) {
				return;
			}

			List<CallInfo> callers = callStatue
					.getActiveCalls();

			List<CallInfo> onHoldCallers = callStatue
					.getOnHoldCalls();

			List<Alert> callWaitingList = callStatue
					.getAlerts();

			String status = null;
			
			status = callStatue.getStatus();
			if ("Hold".equals(status)) {
				if (!SipService.isHoldIgnored) {
					FileLogger.logDebug(LOG_TAG,
							"updateViewFromCallStatus new state: ON_HOLD");
					setViewState(CallState.ON_HOLD);
					// Recorded for onSaveInstanceState; when hold is ignored both the view state
					// and this value stay as they were.
					currentSipState = 12;
				}
			} else if (callers.get(0)
					.isRinging()) {
				FileLogger.logDebug(LOG_TAG,
						"updateViewFromCallStatus new state: In-Ringing");
				setViewState(CallState.DIALING);
			} else {
				FileLogger.logDebug(LOG_TAG,
						"updateViewFromCallStatus new state: IN_CALL");
				if (!SipService.getInstance()
						.isRegistered()
						&& viewState != CallState.CALLBACK) {
					FileLogger.logDebug(LOG_TAG,
							"but not registered and no callback, therefore state: NO_NETWORK_CONNECTION");
					setViewState(CallState.NO_NETWORK_CONNECTION);
				} else {
					setViewState(CallState.IN_CALL);
				}
			}

			status = callStatue.getStatus();
			
			updateActiveCallers(callers, status);

			updateOnHoldCallers(callers, onHoldCallers);

			inCallFeaturesView.startLoading();

			// A null alert list leaves isCallWaitingDialogShown untouched; two CallWaiting alerts
			// open two stacked dialogs.
			if (callWaitingList != null) {
				isCallWaitingDialogShown = false;
				for (Alert alert : callWaitingList) {
					if ("CallWaiting".equals(alert
							.getType())) {
						final String callwaitingName = alert
								.getName();
						new AlertDialog.Builder(this)
								.setTitle(callwaitingName)
								.setMessage(getString(R.string.answer_call))
								.setPositiveButton(getString(android.R.string.yes),
										new CallWaitingYesListener(this))
								.setNegativeButton(getString(android.R.string.no),
										new CallWaitingNoListener(this)).show();
						isCallWaitingDialogShown = true;
					}
				}
			}
		} catch (RemoteException e) {
			// A RemoteException from any snapshot or CallInfo getter ends the update at that point
			// and is only logged, so views already updated keep their new values.
			FileLogger.logException(e);
		}
	}

	/**
	 * Builds the same Yes/No answer dialog as the call-waiting loop in updateFromCallStatus,
	 * titled with the given name.
	 */
	private void showCallWaitingDialog(final String callerName) {
		new AlertDialog.Builder(this)
				.setTitle(callerName)
				.setMessage(getString(R.string.answer_call))
				.setPositiveButton(getString(android.R.string.yes),
						new CallWaitingYesListener(this))
				.setNegativeButton(getString(android.R.string.no),
						new CallWaitingNoListener(this)).show();
	}

	/**
	 * Fills the name, number and diversion views and looks the number up in the contacts. The name
	 * shown is a matching contact's display name, else the static callerName, else the number
	 * itself. With the outcall feature active both lines show the feature text and no lookup is
	 * made; with it inactive and an empty number both lines show the unknown-name text and the
	 * method returns.
	 */
	private void setCallData2(String callerNumber, String diversionData) {
		if (!SipService.isOutcallFeatureActive && StringUtils.isEmpty(callerNumber)) {
			callerNumberText.setText(getString(R.string.unknownName));
			callerNumberText.setVisibility(View.VISIBLE);
			callerNameText.setText(getString(R.string.unknownName));
			callerNameText.setVisibility(View.VISIBLE);
			StringUtils.log(LOG_TAG, "setCallData(): "
					+ "number is empty or null, aborting...",
					LogLevel.ERROR);
			return;
		}

		if (SipService.isOutcallFeatureActive) {
			callerNumberText.setText(getString(R.string.outcall_feature_text_in_incall_screen));
			callerNumberText.setVisibility(View.VISIBLE);
			callerNameText.setText(getString(R.string.outcall_feature_text_in_incall_screen));
			callerNameText.setVisibility(View.VISIBLE);
		} else {
			// The parameter shadows the static callerNumber, so this replacement changes only the
			// local copy used for display and lookup; for example 12%2334 is shown as 12#34.
			if (callerNumber.contains("%23")) {
				// display real #
				FileLogger.logInfo(LOG_TAG, "the number contains %23");
				callerNumber = callerNumber.replaceAll("%23", "#");
			}
			callerNumberText.setText(callerNumber);
			callerNumberText.setVisibility(View.VISIBLE);
			if (callerName != null && callerName.length() > 0) {
				callerNameText.setText(callerName);
				callerNameText.setVisibility(View.VISIBLE);
				
				// The diversion line appears only when diversion data is given, as the
				// call-forwarding text plus the data inside parentheses.
				if (!StringUtils.isEmpty(diversionData)) {
					diversionNumberText.setText("("
							+ getString(R.string.callcard_utitle_callforwarding)
							+ diversionData + ")");
					diversionNumberText.setVisibility(View.VISIBLE);
				}
			} else {
				callerNameText.setText(callerNumber);
				if (!StringUtils.isEmpty(diversionData)) {
					diversionNumberText.setText("("
							+ getString(R.string.callcard_utitle_callforwarding)
							+ diversionData + ")");
					diversionNumberText.setVisibility(View.VISIBLE);
				}
				FileLogger.logError(LOG_TAG, "Name shown in call card is: "
						+ callerNameText.getText());
				callerNameText.setVisibility(View.VISIBLE);
			}

			Cursor c = null;

			if (StringUtils.isNotEmpty(callerNumber)) {
				// Column order fixes the indices read below: 0 is the contact id for the photo, 1
				// the display name and 2 the custom ringtone.
				String[] cols = { ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup.CUSTOM_RINGTONE };
				Uri phoneLookupFilter = android.net.Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						android.net.Uri.encode(callerNumber));
				try {
					c = getContentResolver().query(phoneLookupFilter, cols,
							null, null, null);
				} catch (IllegalArgumentException e) {
					FileLogger.logException(e);
					c = null;
				}
				if (c != null) {
					c.moveToFirst();
					// isFirst is false on an empty cursor, so a number with no contact keeps the
					// text set above.
					if (c.isFirst()) {
						String name = c.getString(1);
						FileLogger.logError(LOG_TAG, "Contact found: " + name);
						
						callerNameText.setText(name);
						callerNameText.setVisibility(View.VISIBLE);
						
						String customRingtoneUri = c
						.getString(2);
						// A contact's own ringtone replaces the ringer's sound for this call.
						if (StringUtils.isNotEmpty(customRingtoneUri)) {
							ringtonePlayer.setRingtone(Uri
									.parse(customRingtoneUri));
						}

						Bitmap bitmap = StringUtils.loadContactPhoto(this, c.getLong(0));
						if (bitmap != null) {
							FileLogger.logDebug(LOG_TAG, "Contact has a picture");
							contactPhoto.setImageBitmap(bitmap);
							isHavingPhoto = true;
						}
					}
				}
				// Without a loaded photo, now or from an earlier lookup, the default contact
				// picture is shown.
				if (!isHavingPhoto) {
					contactPhoto.setImageDrawable(ContactsHandler.defaultPicture);
				}
			}
			// The cursor is closed whether or not a contact matched.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Shows the active calls: the last list entry drives the main caller views through
	 * setCallData2, and the ongoing-call badge lists the others. For example, active calls X, an
	 * unnamed call with number 200, and Z show Z as main caller and "X\n200" on the badge.
	 */
	private void updateActiveCallers(List<CallInfo> callers, String status) {
		// With one call only its data is shown; with more, the most recent
		// call is shown as the main caller and the others are listed below
		// by name, or by number where the name is empty.
		if (callers != null && !callers.isEmpty()) {
			String name = "";
			if (callers.size() == 1) {
				try {
					callerName = callers.get(0)
							.getName();
					setCallData2(
							callers.get(0)
									.getNumber(),
							null);
					ongoingCallView.setVisibility(View.GONE);
					// With a single call the badge stays hidden and the rest of the method is
					// skipped.
					return;
				} catch (RemoteException e) {
					FileLogger.logException(e);
				}
			} else if (callers.size() > 1) {
				try {
					callerName = callers.get(callers.size() - 1)
							.getName();
					setCallData2(
							callers.get(callers.size() - 1)
									.getNumber(),
							null);
				} catch (RemoteException e) {
					FileLogger.logException(e);
				}
				name = "";
				// Stops before the last index, which is already the main caller; a newline is
				// added only once name is non-empty, so no leading line break appears.
				for (int i = 0; i < callers.size() - 1; i++) {
					try {
						if (!StringUtils.isEmpty(name)) {
							name += "\n";
						}
						if (!StringUtils
								.isEmpty(callers
										.get(i)
										.getName())) {
							name += callers
									.get(i)
									.getName();
						} else {
							name += callers
									.get(i)
									.getNumber();
						}
					} catch (RemoteException e) {
						FileLogger.logException(e);
						e.printStackTrace();
					}
				}
				FileLogger.logError(LOG_TAG, "activeCallers.size() is "
						+ callers.size() + "name of the second call: " + name + " status: "
						+ status);
			}

			ongoingCallNameText.setText(name);
			ongoingCallView.setVisibility(View.VISIBLE);
		} else {
			// A null or empty list hides the badge without touching the main caller views.
			ongoingCallView.setVisibility(View.GONE);
		}

	}

	/**
	 * Lists every held call on the on-hold badge, one per line, by name or else by number. The
	 * badge is hidden when the held list is null or empty, or when there is exactly one held call
	 * and no active call. If every entry is empty the unknown-name text is shown; a
	 * RemoteException keeps whatever was built and still shows the badge.
	 */
	private void updateOnHoldCallers(List<CallInfo> callers,
			List<CallInfo> onHoldCallers) {
		String name = "";
		try {
			if (onHoldCallers == null
					|| (onHoldCallers.size() == 1 && callers.isEmpty())
					|| onHoldCallers.isEmpty()) { // If there's no OnHoldCall,
				// don't show it
				onHoldCallView.setVisibility(View.GONE);
				return;
			}
			// If there is OnHoldCall, show it
			name = "";
			for (int i = 0; i < onHoldCallers.size(); i++) {
				if (!StringUtils.isEmpty(name)) {
					name += "\n";
				}
				if (!StringUtils
						.isEmpty(onHoldCallers
								.get(i)
								.getName())) {
					name += onHoldCallers
							.get(i)
							.getName();
				} else {
					name += onHoldCallers
							.get(i)
							.getNumber();
				}
				FileLogger.logError(LOG_TAG,
						"displayOnHoldCallStatus; name [" + i
								+ "]:" + name);
			}
			if (StringUtils.isEmpty(name)) {
				name = getString(R.string.unknownName);
			}
		} catch (RemoteException e) {
			FileLogger.logException(e);
		}
		onHoldCallNameText.setText(name);
		onHoldCallView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets isTerminatedFeature; while it is true setViewState and onResume disable the end-call
	 * button, and onDestroy clears it.
	 */
	public static void openDialtacts(boolean f) {
		isTerminatedFeature = f;
	}

	/**
	 * Applies a window brightness override and adds or clears FLAG_FULLSCREEN; callers here pass
	 * -1, the platform's value for no override, so the user's own brightness applies again.
	 */
	void setScreenBrightness(boolean screenDim, float brightness) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (screenDim) {
			getWindow().addFlags(flags);
		} else {
			getWindow().clearFlags(flags);
		}
		getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Returns true only when a dialer exists and its handleKeyEvent consumed the event.
	 */
	private boolean dispatchDialerKey(KeyEvent event) {
		boolean processed = false;
		if (dialer != null && dialer.handleKeyEvent(event)) {
			processed = true;
		}
		return processed;
	}

	/**
	 * Redraws the buttons, texts, footer colour and offline overlay for newState exactly as the
	 * first part of setViewState does, but without changing viewState or starting timers, audio
	 * changes or the swipe rule.
	 */
	private void updateViewForState(CallState newState) {
		int unhold = View.GONE;
		// Without GSM mute support the mute button is shown only while SipService reports a call;
		// with it the button always shows, and it mirrors SipService.isMute whenever visible.
		if (!StringUtils.isGsmMuteSupported()) {
			if (!SipService.getInstance()
					.isInCall()) {
				muteButton.setVisibility(unhold);
			} else {
				muteButton.setVisibility(View.VISIBLE);
				muteButton.setChecked(SipService.isMute);
			}
		} else {
			muteButton.setVisibility(View.VISIBLE);
			muteButton.setChecked(SipService.isMute);
		}

		if (SipService.getInstance().isRegistered()) {
			holdButton.setVisibility(View.VISIBLE);
		} else {
			holdButton.setVisibility(View.GONE);
		}
		if (isTerminatedFeature) {
			FileLogger.logDebug(LOG_TAG,
					"Incall....Terminated feature, do not show red button");
			endCallButton.setEnabled(false);
		} else {
			FileLogger.logDebug(LOG_TAG,
					"Incall....Not Terminated feature, show red button");
			endCallButton.setEnabled(true);
		}

		FileLogger.logDebug(LOG_TAG, "isHavingPhoto is: " + isHavingPhoto);

		if (isHavingPhoto == false) {
			contactPhoto.setImageDrawable(ContactsHandler.defaultPicture);
		}

		switch (newState) {
		case NO_NETWORK_CONNECTION:
			stateText.setVisibility(View.INVISIBLE);
			setFooterColor(R.color.call_card_color_state_green);
			dialerOfflineOverlay.setVisibility(View.VISIBLE);
			featuresUnavailableText.setText(R.string.menu_noData_noFeature);
			holdButton.setEnabled(false);
			break;
		case IN_CALL:
			stateText.setVisibility(View.INVISIBLE);
			setFooterColor(R.color.call_card_color_state_green);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(true);
			break;
		case END_CALL:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_end_call);
			setFooterColor(R.color.call_card_color_state_red);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			break;
		case DIALING:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_dialing);
			setFooterColor(R.color.call_card_color_state_blue);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			break;
		case INCOMING_CALL:
			endCallButton.setVisibility(View.GONE);
			quickButtons.setVisibility(View.GONE);
			slidingTabHolder.setVisibility(View.VISIBLE);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(getString(R.string.EXTRA_FEATURE_HERO_CALL) + " "
					+ getString(R.string.call_card_via_office));
			setFooterColor(R.color.call_card_color_state_blue);
			break;
		case ON_HOLD:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_on_hold);
			setFooterColor(R.color.call_card_color_state_orange);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(true);
			break;
		case CALLBACK:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_callback);
			setFooterColor(R.color.call_card_color_state_blue);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Switching on remembers the current route in audioRoutePreviousState (speaker, Bluetooth or
	 * earpiece), turns the speaker off if needed, sets the shared Bluetooth flag and starts SCO;
	 * switching off stops SCO and clears the flag. Both paths update the Bluetooth button and show
	 * a toast.
	 */
	private void toggleBluetooth(boolean on) {
		if (on) {
			if (SipService.isSpeaker) {
				FileLogger.logDebug(LOG_TAG,
						"@toggleBluetooth; turn off speaker.........");
				audioRoutePreviousState = AudioRoute.SPEAKERPHONE;
				audioManager.setSpeakerphoneOn(false);
				speakerButton.setChecked(false);
				SipService.isSpeaker = false;
			} else {
				if (BluetoothHandler.bluetoothAudioConnected) {
					audioRoutePreviousState = AudioRoute.BLUETOOTH;
				} else {
					audioRoutePreviousState = AudioRoute.EARPIECE;
				}
			}
			FileLogger.logDebug(LOG_TAG, "turn on bluetooth.........");
			BluetoothHandler.bluetoothAudioConnected = true;
			bluetoothButton.setChecked(BluetoothHandler.bluetoothAudioConnected);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			BluetoothHandler.setBluetoothSco(true, audioManager);
			Toast.makeText(getApplicationContext(), R.string.bluetooth_on,
					Toast.LENGTH_SHORT).show();
		} else {
			FileLogger.logDebug(LOG_TAG, "turn off bluetooth.........");
			BluetoothHandler
					.setBluetoothSco(false, audioManager);
			BluetoothHandler.bluetoothAudioConnected = false;
			bluetoothButton.setChecked(BluetoothHandler.bluetoothAudioConnected);
			Toast.makeText(getApplicationContext(), R.string.bluetooth_off,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps a numeric state from the service to the view. The first branch serves SIP calls and the
	 * second runs while SipService.isGsmCallActive; unknown numbers are logged and ignored in the
	 * first and ignored silently in the second. Only the first branch can finish the card or move
	 * to END_CALL.
	 */
	void updateViewFromSipState(int state) {
		if (!SipService.isGsmCallActive) {
			CallState newState = CallState.UNKNOWN;
			switch (state) {
			// States 2 and 14 reload the features; if the view showed no network, the full status
			// is read again first so the real call state replaces it.
			case 2:
			case 14:
				if (viewState == CallState.NO_NETWORK_CONNECTION) {
					updateFromCallStatus(SipService.getInstance().getCallStatus());
				}
				inCallFeaturesView.startLoading();
				return;
			case 3:
			case 5:
				inCallFeaturesView.startLoading();
				return;
			// States 7, 8 and 9 all end the call, which schedules the delayed finish in
			// setViewState.
			case 7:
			case 8:
			case 9:
				FileLogger.logVerbose(LOG_TAG,
						"updateViewFromSipState new state: END_CALL");
				newState = CallState.END_CALL;
				break;
			case 10:
				FileLogger.logVerbose(LOG_TAG,
						"updateViewFromSipState new state: IN_CALL");
				newState = CallState.IN_CALL;
				break;
			case 11:
				return;
			case 13:
				// The card closes; no view state is drawn after finish().
				finish();
				return;
			// State 15 only stops the timer and ringtone; newState stays UNKNOWN, so setViewState
			// still runs with UNKNOWN, which disables swiping and shows the call page.
			case 15:
				stopTimerAndRingtone();
				break;
			case 16:
				FileLogger.logVerbose(LOG_TAG,
						"updateViewFromSipState new state: NO_CONNECTION");
				newState = CallState.NO_NETWORK_CONNECTION;
				break;
			// State 17 re-applies speaker, Bluetooth and mute; END_CALL_HANDOVER makes
			// setViewState put the previous view state back rather than show a new one.
			case 17:
				FileLogger.logVerbose(
						LOG_TAG,
						"GSM to SIP HANDOVER ended; SipService.isSpeaker: "
								+ SipService.isSpeaker
								+ "; BluetoothHandler.bluetoothAudioConnected: "
								+ BluetoothHandler.bluetoothAudioConnected);
				if (SipService.isSpeaker) {
					audioManager.setSpeakerphoneOn(true);
				}
				if (BluetoothHandler.bluetoothAudioConnected) {
					// On devices that need it the audio mode is cycled to MODE_IN_CALL and back to
					// MODE_NORMAL after a 1.7 s wait before Bluetooth is turned on again; the wait
					// blocks the calling thread.
					if (StringUtils.needsAudioModeReset()) {
						try {
							Thread.sleep(1700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						StringUtils.setAudioMode(
								audioManager,
								AudioManager.MODE_IN_CALL);
						StringUtils.setAudioMode(
								audioManager,
								AudioManager.MODE_NORMAL);
					}
					this.toggleBluetooth(true);
				}
				FileLogger.logDebug(LOG_TAG, "::::::is SipService.isMute? "
						+ SipService.isMute);
				// When the call is not muted and the device needs a reset, mute is pulsed on for
				// 200 ms and then off; otherwise the mute flag is simply applied again.
				if (!SipService.isMute
						&& (StringUtils.needsAudioModeReset() || StringUtils.needsMuteReset())) {
					StringUtils.setMute(true);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					StringUtils.setMute(false);
				} else {
					StringUtils.setMute(SipService.isMute);
				}
				// dismissDialog throws when the dialog was never shown, so that failure is
				// ignored.
				try {
					this.dismissDialog(DIALOG_CALL_NOT_MUTED);
				} catch (Exception ex) {
				}
				newState = CallState.END_CALL_HANDOVER;
				break;
			default:
				FileLogger.logWarning(LOG_TAG, "Unknown view state");
				return;
			}
			setViewState(newState);

			// Check on network connectivity
			try {
				// The offline overlay follows registration; a failure reaching the service is
				// logged instead of thrown.
				dialerOfflineOverlay
						.setVisibility(!SipService.getInstance().isRegistered() ? View.VISIBLE
								: View.INVISIBLE);
			} catch (Exception e) {
				StringUtils.logException(LOG_TAG, e);
			}
		}
		// GSM part
		else {
			switch (state) {
			case 2:
			case 14:
				// Same refresh as the SIP branch, and setViewState runs again with the unchanged
				// viewState so buttons and colours follow the new registration.
				if (viewState == CallState.NO_NETWORK_CONNECTION) {
					updateFromCallStatus(SipService.getInstance().getCallStatus());
				}
				inCallFeaturesView.startLoading();
				setViewState(viewState);
				dialerOfflineOverlay.setVisibility(View.INVISIBLE);
				break;
			// States 3 and 5 redraw the current state and cover the dialer with the offline
			// overlay.
			case 3:
			case 5:
				inCallFeaturesView.startLoading();
				setViewState(viewState);
				dialerOfflineOverlay.setVisibility(View.VISIBLE);
				break;
			case 16:
				FileLogger.logVerbose(LOG_TAG,
						"updateViewFromSipState new state: NO_CONNECTION");
				// A callback in progress keeps its state; otherwise the view switches to no
				// network.
				if (viewState != CallState.CALLBACK) {
					viewState = CallState.NO_NETWORK_CONNECTION;
					inCallFeaturesView.startLoading();
					setViewState(viewState);
				}
				break;
			case 17:
				FileLogger.logVerbose(LOG_TAG,
						"SIP to GSM HANDOVER: SipService.isSpeaker: "
								+ SipService.isSpeaker
								+ "; BluetoothHandler.bluetoothAudioConnected: "
								+ BluetoothHandler.bluetoothAudioConnected
								+ "; SipService.isMute: "
								+ SipService.isMute);

				// The speaker is switched off and on again, and Bluetooth off, then on after a 100
				// ms wait, so both routes are applied anew.
				if (SipService.isSpeaker) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setSpeakerphoneOn(true);
				}
				if (BluetoothHandler.bluetoothAudioConnected) {
					toggleBluetooth(false);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						FileLogger.logException(e);
					}
					toggleBluetooth(true);
				}

				// With GSM mute support, mute is checked nine times 100 ms apart and set again
				// whenever it reads as off, about 0.9 s in all.
				if (SipService.isMute) {
					if (StringUtils.isGsmMuteSupported()) {
						for (int i = 0; i < 9; i++) {
							if (!StringUtils.isGsmMuted()) {
								StringUtils.setGsmMute(true);
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				setViewState(viewState);
				// Without GSM mute support the warning dialog is shown, NotMutedPostRunnable is
				// posted, and SipService.isMute is cleared so later redraws show the button
				// unchecked.
				if (SipService.isMute) {
					if (!StringUtils.isGsmMuteSupported()) {
						try {
							showDialog(DIALOG_CALL_NOT_MUTED);
							uiHandler.post(new NotMutedPostRunnable(this));
						} catch (Exception e) {
							StringUtils
									.logException(LOG_TAG,
											"Exception while trying to show call-not-muted-anymore dialog: ",
											e);
						}
						SipService.isMute = false;
					}
				}
				break;
			// States 18 and 19 redraw the current state and set the overlay from registration.
			case 18:
			case 19:
				inCallFeaturesView.startLoading();
				setViewState(viewState);
				// Check on network connectivity
				try {
					dialerOfflineOverlay
							.setVisibility(SipService.getInstance().isRegistered() ? View.INVISIBLE
									: View.VISIBLE);
				} catch (Exception e) {
					StringUtils.logException(LOG_TAG, e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Calls the platform's AudioSystem.setDeviceConnectionState through reflection with identical
	 * first and third arguments and a second argument of 1 when state is true, 0 when false. Any
	 * failure, such as the class or method being absent, is caught and logged.
	 */
	private static void setWiredHeadsetState(boolean state) {
		try {
			Class<?> localClass = Class.forName("android.media.AudioSystem");
			Object[] arrayOfObject1 = new Object[3];
			arrayOfObject1[0] = new Integer(4);
			arrayOfObject1[1] = Integer.valueOf(0);
			arrayOfObject1[2] = new String("");
			Object[] arrayOfObject2 = new Object[3];
			arrayOfObject2[0] = new Integer(4);
			arrayOfObject2[1] = Integer.valueOf(1);
			arrayOfObject2[2] = new String("");
			Class<?>[] arrayOfClass = new Class[3];
			arrayOfClass[0] = Integer.TYPE;
			arrayOfClass[1] = Integer.TYPE;
			arrayOfClass[2] = String.class;
			Method localMethod = localClass.getMethod("setDeviceConnectionState",
					arrayOfClass);
			localMethod.setAccessible(true);
			if (state) {
				localMethod.invoke(null, arrayOfObject2);
			} else {
				localMethod.invoke(null, arrayOfObject1);
			}
		} catch (Exception e) {
			StringUtils.logException(LOG_TAG, e);
		}
	}
	
	/**
	 * Colours the page indicator footer and the header strip alike from the same colour resource.
	 */
	private synchronized void setFooterColor(int colorId) {
		pageIndicator.setFooterColor(getResources().getColor(colorId));
		headerBottom.setBackgroundColor(getResources().getColor(colorId));
	}
	
	/**
	 * Static so code outside the activity can give touch and keys back and stop the proximity
	 * listener; unlike disableProximitySensor it leaves the brightness mode and the screen as they
	 * are.
	 */
	public static void restoreInteraction() {
		isInteractionEnabled = true;
		if (isProximitySensorEnabled && proximitySensorListener != null) {

			sensorManager.unregisterListener(proximitySensorListener);
			proximitySensorListener = null;
		}
	}

	/**
	 * Returns audio to audioRoutePreviousState: Bluetooth turns SCO on, earpiece turns speaker and
	 * SCO off, speaker turns the speaker on, and wired headset turns the speaker off and
	 * reconnects the headset through setWiredHeadsetState.
	 */
	public static void restoreAudioRoute() {
		if (audioManager != null) {
			switch (audioRoutePreviousState) {
			case BLUETOOTH:
				audioManager.setBluetoothScoOn(true);
				break;
			case EARPIECE:
				audioManager.setSpeakerphoneOn(false);
				audioManager.setBluetoothScoOn(false);
				break;
			case SPEAKERPHONE:
				audioManager.setSpeakerphoneOn(true);
				break;
			case WIREDHEADSET:
				audioManager.setSpeakerphoneOn(false);
				setWiredHeadsetState(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Plays the beep twice at volume 100 on the voice call stream, each for 500 ms, so the caller
	 * blocks for about one second; the generator is released even when a step throws.
	 */
	protected static void playWarningTone() {
		StringUtils.log(LOG_TAG,
				"Playing warning sound.",
				LogLevel.DEBUG);
		ToneGenerator toneGenerator = null;
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
					100);
			for (int i = 0; i < 2; i++) {
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					// ignore
				}
				toneGenerator.stopTone();
			}
		} catch (Exception e) {
			StringUtils
					.logException(LOG_TAG,
							"Exception when playing the call-not-muted-anymore dialog warning sound: ",
							e);
		} finally {
			if (toneGenerator != null) {
				toneGenerator.release();
			}
		}
	}
	
	/**
	 * Must run after the pager has its adapter, because the dialer and call pages are built
	 * through instantiateItem. Looks up the views and wires the click and trigger listeners to
	 * this activity.
	 */
	private void initViews() {
	
		
		FileLogger.logDebug(LOG_TAG, ":::callcard initMembers:::");
		
		callCardLayout = findViewById(R.id.call_card_layout);
		
		dialerPage = (View)pager.getAdapter().instantiateItem(pager, PAGE_DIALPAD);
		dialer = (DTMFTwelveKeyDialer) dialerPage.findViewById(R.id.call_card_twelve_key_dialer);
		dialer.setupDialer(this);
		dialerOfflineOverlay = dialerPage.findViewById(R.id.dialer_offline_overlay);
		
		callPage = (View)pager.getAdapter().instantiateItem(pager, PAGE_CALL);

		// With features disabled the features layout is inflated detached from the pager, so
		// inCallFeaturesView and featuresUnavailableText still exist and later calls on them need
		// no null checks.
		if (StringUtils.isFeaturesDisabled()) {
			featuresPage = LayoutInflater.from(this).inflate(R.layout.call_card_features, null);
		} else {
			featuresPage = (View)pager.getAdapter().instantiateItem(pager, 2);
		}
		
		inCallFeaturesView = (InCallFeaturesView) featuresPage.findViewById(R.id.call_card_incall_features);
		inCallFeaturesView.attach(this);
		featuresUnavailableText = (TextView) featuresPage.findViewById(R.id.call_card_incall_features_unavailable);
		
		
		slidingTabHolder = (ViewGroup) findViewById(R.id.call_card_sliding_tab_holder);
		slidingTab = (SlidingTab) findViewById(R.id.call_card_sliding_tab);
		slidingTab.setOnTriggerListener(this);
		
		headerBottom = findViewById(R.id.call_card_header_bottom);
		
		stateText = (TextView) callPage.findViewById(R.id.call_card_state);
		
		timeText = (TextView) findViewById(R.id.call_card_time);
	
		callerNameText = (TextView) findViewById(R.id.call_card_caller_name);
		callerNumberText = (TextView) findViewById(R.id.call_card_caller_number);
	
		contactPhoto = (ImageView) callPage.findViewById(R.id.call_card_contact_img);
		
		diversionNumberText = (TextView) findViewById(R.id.call_card_diversion_number);
		
		// Set up the badge for a second (outgoing/already established) call.
		ongoingCallView = callPage.findViewById(R.id.call_card_another_ongoing_call);
		ongoingCallNameText = (TextView) callPage.findViewById(R.id.call_card_another_ongoing_call_name);
		
		onHoldCallView = callPage.findViewById(R.id.call_card_another_onhold_call);
		onHoldCallView.setOnClickListener(this);
		onHoldCallNameText = (TextView) callPage.findViewById(R.id.call_card_another_onhold_call_name);
		
		quickButtons = callPage.findViewById(R.id.call_card_quick_btns);
		speakerButton = (ToggleButton) callPage.findViewById(R.id.call_card_speaker_btn);
		speakerButton.setOnClickListener(this);
		muteButton = (ToggleButton) callPage.findViewById(R.id.call_card_mute_btn);
		muteButton.setOnClickListener(this);
		holdButton = (ToggleButton) callPage.findViewById(R.id.call_card_hold_btn);
		holdButton.setOnClickListener(this);
		bluetoothButton = (ToggleButton) callPage.findViewById(R.id.call_card_bluetooth_btn);
		bluetoothButton.setOnClickListener(this);
		endCallButton = (Button) findViewById(R.id.call_card_end_btn);
		endCallButton.setOnClickListener(this);
		
		// A new card starts with no hang-up requested; openTimePicker sets the flag again.
		SipService.isHangupRequested = false;
	}
	
	/**
	 * Applies the swipe rule also found at the end of setViewState: only IN_CALL, ON_HOLD and
	 * NO_NETWORK_CONNECTION allow swiping, and any other state forces the call page.
	 */
	private void updateSwipeState() {
		if (viewState == CallState.IN_CALL 
				|| viewState == CallState.ON_HOLD 
				|| viewState == CallState.NO_NETWORK_CONNECTION) {
			pageIndicator.setSwipingEnabled(true);
			isTabScrollEnabled = true;
		} else {
			pageIndicator.setSwipingEnabled(false);
			isTabScrollEnabled = false;
			showCallPage();
		}
	}
	
	/**
	 * Reads the caller name from the intent extra into the static field; a missing extra gives
	 * null, and only an exception gives an empty string.
	 */
	private void loadContactName() {
		try {
			
			callerName = getIntent().getStringExtra(
					"com.jalreto.mcclient.service.CONTACT_NAME");
			FileLogger.logInfo(LOG_TAG, "setContactName(): " + callerName);
		} catch (Exception e) {
			FileLogger.logException(e);
			callerName = "";
			FileLogger.logInfo(LOG_TAG, "Exception: setContactName(): " + callerName);
		}
	}

	/**
	 * Same pattern as loadContactName, for the phone number extra.
	 */
	private void loadContactNumber() {
		try {
			callerNumber = getIntent().getStringExtra(
					"com.jalreto.mcclient.service.PHONE_NUMBER");
			FileLogger.logInfo(LOG_TAG, "setContactNumber(): " + callerNumber);
		} catch (Exception e) {
			FileLogger.logException(e);
			callerNumber = "";
			FileLogger.logInfo(LOG_TAG, "Exception: setContactNumber(): " + callerNumber);

		}
	}
	
	/**
	 * True only for the outgoing-call action of the intent that started the activity; the answer
	 * paths check it so an outgoing call is never answered.
	 */
	private boolean isOutgoingCallIntent() {
		
		Intent intent = getIntent();
		return intent.getAction() != null && 
				intent.getAction().equals("com.jalreto.mcclient.service.OUTGOING_CALL_STARTED");
	}
	
	/**
	 * Starts the PeriodicUpdateTask at once and then every second, the same schedule setViewState
	 * uses for INCOMING_CALL.
	 */
	private void startElapsedTimer() {
		periodicTimer.schedule(new PeriodicUpdateTask(this), 0, DURATION_TICK_MS);
	}

	/**
	 * Cancels the periodic timer and stops the ringer together; called on IN_CALL, END_CALL, SIP
	 * state 15, volume-down during an incoming call and in onDestroy.
	 */
	final void stopTimerAndRingtone() {
		periodicTimer.cancel();
		ringtonePlayer.stop();
	}

	/**
	 * Restores the stream saved when IN_CALL switched to STREAM_VOICE_CALL, then clears the saved
	 * value so a second call does nothing.
	 */
	private void restoreVolumeStream() {
		if (previousVolumeControlStream != -1) {
			
			setVolumeControlStream(previousVolumeControlStream);
			previousVolumeControlStream = -1;
		}
	}

	/**
	 * Uses its own DelayedRunner so cancelling periodicTimer in stopTimerAndRingtone does not
	 * cancel the finish scheduled one second later.
	 */
	private void scheduleDelayedFinish() {
		
		DelayedRunner delayer = new DelayedRunner();
		delayer.schedule(new DelayedFinishTask(this), DURATION_TICK_MS);
	}

	/**
	 * Runs CallbackCheckTask after SipService.callbackTimeout on a separate runner, as
	 * setViewState does for CALLBACK.
	 */
	private void scheduleCallbackCheck() {
		DelayedRunner delayer = new DelayedRunner();
		delayer.schedule(new CallbackCheckTask(this), SipService.callbackTimeout);
	}

	/**
	 * Swaps the sliding answer tab for the end button and quick buttons and drops the tab;
	 * slidingTab is null afterwards, so nothing may use it once this has run.
	 */
	private void resetCallUi() {
		slidingTabHolder.setVisibility(View.GONE);
		endCallButton.setVisibility(View.VISIBLE);
		quickButtons.setVisibility(View.VISIBLE);
		slidingTab.release();
		slidingTabHolder.removeAllViews();
		slidingTab = null;
	}

	/**
	 * Turns proximity handling on when the user setting allows it: saves the brightness mode once,
	 * forces manual mode if it was automatic, and registers a ProximityListener at the fastest
	 * rate. If reading the setting throws, the previous isProximitySensorEnabled value is kept.
	 */
	private void enableProximitySensor() {
		
		try {
			isProximitySensorEnabled = Settings2
					.isProximitySensorEnabled();
		} catch (Exception e) {
			StringUtils.logException(LOG_TAG, e);
		}

		if (isProximitySensorEnabled) {
			try {
				if (previousBrightnessMode == -1) {
					// A SettingNotFoundException here skips the mode change but not the sensor
					// registration below.
					previousBrightnessMode = android.provider.Settings.System.getInt(
							getContentResolver(), SCREEN_BRIGHTNESS_MODE_KEY);
				}
				if (previousBrightnessMode == BRIGHTNESS_MODE_AUTO) {
					android.provider.Settings.System.putInt(
							getContentResolver(),
							SCREEN_BRIGHTNESS_MODE_KEY, BRIGHTNESS_MODE_MANUAL);
				}

			} catch (Settings.SettingNotFoundException e) {
				StringUtils.logException(LOG_TAG, e);
			}

			if (sensorManager == null) {
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			}

			// A listener is created only when none is registered. This runs from onCreate and
			// onResume and is paired with disableProximitySensor in onPause and onDestroy.
			if (proximitySensorListener == null) {
				proximitySensorListener = new ProximityListener(this);
				sensorManager.registerListener(proximitySensorListener,
								sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
								SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}

	/**
	 * Undoes enableProximitySensor and any dimming: interaction on, layout visible, brightness
	 * override cleared, listener removed, and the saved brightness mode written back and
	 * forgotten.
	 */
	private void disableProximitySensor() {
		isInteractionEnabled = true;

		callCardLayout.setVisibility(View.VISIBLE);
		setScreenBrightness(false, -1);

		if (isProximitySensorEnabled && proximitySensorListener != null) {
			sensorManager.unregisterListener(proximitySensorListener);
			proximitySensorListener = null;
		}

		if (previousBrightnessMode != -1) {
			android.provider.Settings.System.putInt(getContentResolver(),
					SCREEN_BRIGHTNESS_MODE_KEY, previousBrightnessMode);
			previousBrightnessMode = -1;
		}
	}
	
	/**
	 * Only DIALOG_CALL_NOT_MUTED is built here, and it may be null if building failed; other ids
	 * go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CALL_NOT_MUTED:
			dialog = createNotMutedDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * The hold button is checked exactly when inCallFeaturesView.hasSecondary() is true.
	 */
	public final void getNavigator() {
		holdButton.setChecked(inCallFeaturesView.hasSecondary());
	}

	/**
	 * Values 1 and 2, equal to ACTION_ANSWER and ACTION_END, answer through openDatePicker or hang
	 * up through openTimePicker, then resetCallUi; any other value does nothing.
	 */
	@Override
	public final void setActiveCallsCount(int value) {
		if (value == 1) {
			openDatePicker();
			resetCallUi();
		} else if (value == 2) {
			openTimePicker();
			resetCallUi();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalreto.mcclient.service.CallTimeListener#onTimeElapsed(long)
	 */
	@Override
	public final void onTimeElapsed(long elapsedMS) {
		// Zero clears the label instead of showing 00:00.
		if (elapsedMS == 0) {
			timeText.setText("");
			return;
		}

		// Minutes and seconds come from formatting the duration as a GMT instant, which keeps
		// local time-zone offsets out of them; whole hours are prefixed separately. For 3,725,000
		// ms: hours is 1, the format gives 02:05 and the label reads 1:02:05, while 65,000 ms
		// gives 01:05.
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		long hours = elapsedMS / MILLIS_PER_HOUR;
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String s = format.format(elapsedMS);
		if (hours > 0) {
			s = String.format("%s:%s", hours, s);
		}
		timeText.setText(s);
	}

	/**
	 * Maps the intent action to a state: outgoing start gives DIALING, or NO_NETWORK_CONNECTION
	 * when features are disabled; callback start gives CALLBACK; incoming gives INCOMING_CALL; the
	 * in-call action gives IN_CALL. A null or any other action leaves the view as it is.
	 */
	protected void updateViewFromIntent(Intent intent) {
		
		if (intent.getAction() != null) {
			FileLogger.logDebug(
					LOG_TAG,
					"updateViewFromCallIntent new state: "
							+ intent.getAction().toString());
			if (intent.getAction().equals("com.jalreto.mcclient.service.OUTGOING_CALL_STARTED")) {
				if (!StringUtils.isFeaturesDisabled()) {
					setViewState(CallState.DIALING);
				} else {
					setViewState(CallState.NO_NETWORK_CONNECTION);
				}
			} else if (intent.getAction().equals("com.jalreto.mcclient.service.CALLBACK_STARTED")) {
				FileLogger.logDebug(LOG_TAG, "updateView to CALLBACK");
				setViewState(CallState.CALLBACK);
			} else if (intent.getAction().equals("com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED")) {
				setViewState(CallState.INCOMING_CALL);
			} else if(intent.getAction().equals("com.jalreto.mcclient.service.IN_CALL")) {
				setViewState(CallState.IN_CALL);
			}
		}
	}

	/**
	 * Central state change: stores the new state, redraws the views for it, runs the state's side
	 * effects and then applies the swipe rule. IN_CALL stops ring and timer and switches audio to
	 * in-call; END_CALL restores the audio route and volume stream and finishes after one second;
	 * INCOMING_CALL starts the per-second update; CALLBACK starts the callback check.
	 */
	protected final void setViewState(CallState newState) {
		
		// Kept for END_CALL_HANDOVER, which puts the earlier state back.
		CallState previousState = viewState;
		viewState = newState;
		
		CallState currentState = viewState;
		int unhold = View.GONE;
		
		if (!StringUtils.isGsmMuteSupported()) {
			if (!SipService.getInstance()
					.isInCall()) {
				muteButton.setVisibility(unhold);
			} else {
				muteButton.setVisibility(View.VISIBLE);
				muteButton.setChecked(SipService.isMute);
			}
		} else {
			muteButton.setVisibility(View.VISIBLE);
			muteButton.setChecked(SipService.isMute);
		}

		if (SipService.getInstance().isRegistered()) {
			holdButton.setVisibility(View.VISIBLE);
		} else {
			holdButton.setVisibility(View.GONE);
		}
		if (isTerminatedFeature) {
			FileLogger.logDebug(LOG_TAG,
					"Incall....Terminated feature, do not show red button");
			endCallButton.setEnabled(false);
		} else {
			FileLogger.logDebug(LOG_TAG,
					"Incall....Not Terminated feature, show red button");
			endCallButton.setEnabled(true);
		}

		FileLogger.logDebug(LOG_TAG, "isHavingPhoto is: " + isHavingPhoto);

		if (isHavingPhoto == false) {
			contactPhoto.setImageDrawable(ContactsHandler.defaultPicture);
		}

		// States without a case here, such as END_CALL_HANDOVER and UNKNOWN, leave the views as
		// the steps above drew them.
		switch (currentState) {
		case NO_NETWORK_CONNECTION:
			stateText.setVisibility(View.INVISIBLE);
			setFooterColor(R.color.call_card_color_state_green);
			dialerOfflineOverlay.setVisibility(View.VISIBLE);
			featuresUnavailableText.setText(R.string.menu_noData_noFeature);
			holdButton.setEnabled(false);
			break;
		case IN_CALL:
			stateText.setVisibility(View.INVISIBLE);
			setFooterColor(R.color.call_card_color_state_green);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(true);
			break;
		case END_CALL:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_end_call);
			setFooterColor(R.color.call_card_color_state_red);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			break;
		case DIALING:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_dialing);
			setFooterColor(R.color.call_card_color_state_blue);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			break;
		case INCOMING_CALL:
			endCallButton.setVisibility(View.GONE);
			quickButtons.setVisibility(View.GONE);
			slidingTabHolder.setVisibility(View.VISIBLE);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(getString(R.string.EXTRA_FEATURE_HERO_CALL) + " "
					+ getString(R.string.call_card_via_office));
			setFooterColor(R.color.call_card_color_state_blue);
			break;
		case ON_HOLD:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_on_hold);
			setFooterColor(R.color.call_card_color_state_orange);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(true);
			break;
		case CALLBACK:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(R.string.call_card_state_callback);
			setFooterColor(R.color.call_card_color_state_blue);
			dialerOfflineOverlay.setVisibility(View.INVISIBLE);
			featuresUnavailableText.setText(R.string.menu_noFeature);
			holdButton.setEnabled(false);
			break;

		default:
			break;
		}

		switch (viewState) {
		case NO_NETWORK_CONNECTION:
			FileLogger.logDebug(LOG_TAG, "NO_NETWORK_CONNECTION received: " + this);
			bluetoothButton.setChecked(BluetoothHandler.bluetoothScoOn);
			break;
		case IN_CALL:
			FileLogger.logDebug(LOG_TAG, "IN_CALL received: " + this);
			stopTimerAndRingtone();
			// The audio mode is set only while the speaker is off; a cellular call gets
			// MODE_IN_CALL and a SIP call the device's in-call mode from StringUtils.
			if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
				if (SipService.isGsmCallActive) {
					StringUtils.setAudioMode(
							audioManager,
							AudioManager.MODE_IN_CALL);
				} else {
					StringUtils.setAudioMode(
							audioManager,
							StringUtils
									.getInCallAudioMode());
				}
			}

			// The previous stream is saved only on an actual switch, so repeated IN_CALL updates
			// never overwrite it with STREAM_VOICE_CALL.
			if (getVolumeControlStream() != AudioManager.STREAM_VOICE_CALL) {
				previousVolumeControlStream = getVolumeControlStream();
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}

			bluetoothButton.setChecked(BluetoothHandler.bluetoothScoOn);
			break;
		case END_CALL_HANDOVER:
			// Restoring previousState here means the swipe rule below is decided by the state
			// before the handover. Without SIP enabled the card finishes; otherwise the in-call
			// audio mode is set again.
			viewState = previousState;
			FileLogger.logDebug(LOG_TAG, "END_CALL_HANDOVER received: " + this);
			if (!SipService.isSipEnabled) {
				finish();
			} else {
				StringUtils.setAudioMode(audioManager,
						StringUtils.getInCallAudioMode());
			}
			if (!StringUtils.isGsmMuteSupported()) {
				if (!SipService.getInstance()
						.isInCall()) {
					muteButton.setVisibility(unhold);
				} else {
					muteButton.setVisibility(View.VISIBLE);
					muteButton.setChecked(SipService.isMute);
				}
			} else {
				muteButton.setVisibility(View.VISIBLE);
				muteButton.setChecked(SipService.isMute);
			}
			break;
		case END_CALL:
			FileLogger.logDebug(LOG_TAG, "END_CALL received: " + this);
			restoreAudioRoute();
			stopTimerAndRingtone();
			restoreVolumeStream();
			StringUtils
					.setAudioMode(
							audioManager,
							AudioManager.MODE_NORMAL);
			// A fresh runner, so the stopTimerAndRingtone call above does not cancel this finish.
			DelayedRunner delayer = new DelayedRunner();
			delayer.schedule(new DelayedFinishTask(this),
					DURATION_TICK_MS);
			break;
		case DIALING:
			FileLogger.logDebug(LOG_TAG, "DIALING received: " + this);
			break;
		case INCOMING_CALL:
			periodicTimer.schedule(new PeriodicUpdateTask(this), 0,
					DURATION_TICK_MS);
			break;
		case CALLBACK:
			FileLogger.logDebug(LOG_TAG, "CALLBACK waiting received: " + this);
			DelayedRunner callBackDelayer = new DelayedRunner();
			callBackDelayer.schedule(new CallbackCheckTask(this),
					SipService.callbackTimeout);
			break;
		case UNKNOWN:
			FileLogger.logDebug(LOG_TAG, "UNKNOWN received: " + this);
			break;
		default:
			break;
		}

		if (viewState == CallState.IN_CALL 
				 || viewState == CallState.ON_HOLD 
				 || viewState == CallState.NO_NETWORK_CONNECTION) {
			pageIndicator.setSwipingEnabled(true);
			isTabScrollEnabled = true;
		} else {
			pageIndicator.setSwipingEnabled(false);
			isTabScrollEnabled = false;
			showCallPage();
		}
		
	}

	/**
	 * Called with the service bound. An unlocked service gets state 8 fed through sipCallback; a
	 * locked one has its snapshot drawn and the static callerName taken from the first active
	 * call, or else the first held call.
	 */
	@Override
	public void onConnected() {
		try {
			if (!callController.getService()
					.isLocked()) {
				sipCallback.onStateChanged(8, "");
			} else {
				CallStateSnapshot callStatus = callController.getService().getAccount();
				updateFromCallStatus(callStatus);
				if (callStatus != null) {
					if (!callStatus.getActiveCalls().isEmpty()) {
						callerName = callStatus
								.getActiveCalls().get(0)
								.getName();
					} else if (!callStatus.getOnHoldCalls().isEmpty()) {
						callerName = callStatus
								.getOnHoldCalls().get(0)
								.getName();
					}
				}
			}
		} catch (RemoteException e) {
			FileLogger.logException(e);
		}
	}

	/**
	 * The user has clicked the button to accept an answer call
	 */
	protected void openDatePicker() {
		FileLogger.logDebug(LOG_TAG, "acceptButton is pressed. isAnswerCallPressed:"
				+ isAnswerCallPressed);

		// For a cellular call the ringing call is answered through TelecomManager (the hidden
		// ITelephony.answerRingingCall is gone from the platform).
		if (SipService.isGsmCallActive) {
			TelecomManager telecomManager = (TelecomManager) getApplicationContext()
					.getSystemService(Context.TELECOM_SERVICE);
			try {
				telecomManager.acceptRingingCall();
			} catch (Exception e) {
				// Any failure (such as a missing ANSWER_PHONE_CALLS permission) falls back to
				// answering through the SIP controller, but only once and never for an
				// outgoing-call intent. On that early return the proximity sensor is not enabled.
				FileLogger.logException(e);
				// The SIP fallback runs only once per card and never for an outgoing-call intent.
				if (isOutgoingCallIntent() || isAnswerCallPressed == true) {
					return;
				}
				callController.answerCall2();
				isAnswerCallPressed = true;
			}
			// Reached after a successful telecom answer or after the one-time SIP fallback, so the
			// sensor starts in both cases.
			enableProximitySensor();

		} else {
			// A SIP call is answered only once and never for an outgoing-call intent; the
			// proximity sensor starts only with that answer.
			if (!isOutgoingCallIntent() && isAnswerCallPressed == false) {
				if (!SipService.isGsmCallActive) {
					callController.answerCall2();
					isAnswerCallPressed = true;
					enableProximitySensor();
				}
			}
		}
	}

	/**
	 * The user has clicked the button to hang up the call
	 */
	protected void openTimePicker() {
		StringUtils
		.log(LOG_TAG,
				"red key pressed",
				LogLevel.DEBUG);
		try {
			// The flags are set and the notification cancelled before any branch, so they hold
			// whichever way the hang-up goes below.
			SipService.isCallConnecting = false;
			SipService.isHangupRequested = true;
			callEventTracker.cancelNotification(2);
			final int activeAndParkedCallsNum = FeaturesMenuHelper
					.getActiveCallsNum()
					+ FeaturesMenuHelper.getParkedCallsNum();
			// Branches are tried in order: more than one active or parked call sends the **49 code
			// with timeout -1; a cellular call hangs up through redKeyRunnable or by closing the
			// screens; a SIP call sends BYE when it can, else closes the screens; a pending call
			// closes them and fires state 9; otherwise the screens just close.
			if (activeAndParkedCallsNum > 1) {
				StringUtils.log(
						LOG_TAG,
						"activeAndParkedCallsNum > 1, sending **49...",
						LogLevel.DEBUG);
				callController.getService().unsubscribeWithTimeout("**49",-1);
				SipService.isOutcallFeatureActive = false;
			} else if (SipService.isGsmCallActive) {
				StringUtils
						.log(LOG_TAG,
								"GSM ACTIVE...",
								LogLevel.DEBUG);
				if (StringUtils.isLgDevice()) {
					// LG devices
					StringUtils
							.log(LOG_TAG,
									"is LG devices;",
									LogLevel.DEBUG);
					finishAllActivities();
				} else {
					// redKeyRunnable runs on a new thread rather than on the caller's.
					hangupThread = new Thread(redKeyRunnable);
					hangupThread.start();
				}
			} else if (SipService.getInstance()
					.isInCall()) {
				if (!SipService.getInstance()
						.canSendBye()) {
					FileLogger.logInfo(LOG_TAG, "finish the call card2.");
					finishAllActivities();
				} else {
					try {
						StringUtils
								.log(LOG_TAG,
										"sending bye...",
										LogLevel.DEBUG);
						callController.hangupCall2();
					} catch (Exception e) {
						// If sending BYE fails the screens are closed anyway.
						StringUtils.logException(LOG_TAG, e);
						finishAllActivities();
					}
				}
			} else if (SipService.getInstance()
					.hasPendingCall()) {
				FileLogger.logInfo(LOG_TAG, "no call is active. Finish the call card.");
				SipService.isCallOngoing = false;
				finishAllActivities();
				SipService.fireStateChanged(9, "");
			} else {
				FileLogger.logInfo(LOG_TAG, "default; finish the call card.");
				if (viewState == CallState.CALLBACK && SipService.callbackActive) {
					// The user stops waiting for the callback: it is cancelled at the server.
					new Thread(new CallbackCancelTask()).start();
				}
				finishAllActivities();
			}
		} catch (RemoteException e) {
			FileLogger.logException(e);
		}
	}
	
	/**
	 * Animates to the call page; setViewState calls it whenever swiping is disabled.
	 */
	public final void showCallPage() {
		pager.setCurrentItem(PAGE_CALL, true);
	}
	
	/**
	 * Closes this card and, where their static instances exist, the main and dialtacts activities;
	 * an exception is logged and skips the remaining finishes without reaching the caller.
	 */
	final void finishAllActivities() {
		StringUtils
				.log(LOG_TAG,
						"finish all the GUIs...",
						LogLevel.DEBUG);

		try {
			finish();
			if (MCClient.getInstance() != null) {
				MCClient.getInstance().finish();
			}
			if (DialtactsActivity.getInstance() != null) {
				DialtactsActivity.getInstance().finish();
			}
		} catch (Exception e) {
			StringUtils.logException(LOG_TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button is ignored while interaction is disabled.
		if (isInteractionEnabled) {
			
			switch (v.getId()) {
				case R.id.call_card_end_btn: {
					openTimePicker();
					break;
				}
				case R.id.call_card_another_onhold_call: {
					inCallFeaturesView.performSecondary();
					break;
				}
				case R.id.call_card_speaker_btn: {
					if (!SipService.isSpeaker) {
						SipService.isSpeaker = true;
						speakerButton.setChecked(true);
						// Turning the speaker on remembers which route it replaces: Bluetooth is
						// stopped and given 500 ms to release; a wired headset is disconnected
						// through setWiredHeadsetState where StringUtils.needsWiredHeadsetReset()
						// or the model check holds; otherwise the earpiece is remembered.
						if (audioManager.isBluetoothScoOn()
								|| audioManager.isBluetoothA2dpOn()
								|| BluetoothHandler.bluetoothAudioConnected) {
							audioRoutePreviousState = AudioRoute.BLUETOOTH;
							BluetoothHandler.setBluetoothSco(false,
									audioManager);
							BluetoothHandler.bluetoothAudioConnected = false;
							bluetoothButton.setChecked(BluetoothHandler.bluetoothAudioConnected);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else if ((StringUtils.needsWiredHeadsetReset() || Build.MODEL
								.toLowerCase().contains("wildfire"))
								&& audioManager.isWiredHeadsetOn()) {
							audioRoutePreviousState = AudioRoute.WIREDHEADSET;
							setWiredHeadsetState(false);
						} else {
							audioRoutePreviousState = AudioRoute.EARPIECE;
						}
						audioManager.setSpeakerphoneOn(true);
					} else {
						SipService.isSpeaker = false;
						speakerButton.setChecked(false);
						audioManager.setSpeakerphoneOn(false);
						// Turning it off restores the remembered route; after a Bluetooth restore
						// the remembered route becomes SPEAKERPHONE, and an earpiece route needs
						// nothing beyond the speaker being off.
						if (audioRoutePreviousState == AudioRoute.BLUETOOTH) {
							FileLogger.logDebug(LOG_TAG,
									"Restoring Bluetooth audio state");
							audioManager.setBluetoothScoOn(true);
							BluetoothHandler.bluetoothAudioConnected = true;
							BluetoothHandler
									.setBluetoothSco(
											true, audioManager);
							bluetoothButton.setChecked(BluetoothHandler.bluetoothAudioConnected);
							audioRoutePreviousState = AudioRoute.SPEAKERPHONE;
						}
						else if (audioRoutePreviousState == AudioRoute.WIREDHEADSET) {
							FileLogger.logDebug(LOG_TAG,
									"Restoring WIREDHEADSET audio state");
							setWiredHeadsetState(true);
						} else {
							FileLogger.logDebug(LOG_TAG,
									"Restoring Earpiece audio state: isSpeakerphoneOn? "
											+ audioManager.isSpeakerphoneOn());
						}
					}
					break;
				}
				case R.id.call_card_mute_btn: {
					// Mute flips the shared SipService.isMute flag and applies it through
					// StringUtils.setMute, keeping the button in step.
					if (!SipService.isMute) {
						muteButton.setChecked(true);
						SipService.isMute = true;
						StringUtils.setMute(true);
					} else {
						muteButton.setChecked(false);
						SipService.isMute = false;
						StringUtils.setMute(false);
					}
					break;
				}
				case R.id.call_card_hold_btn: {
					// The button ends up checked when performPrimary returns false.
					holdButton.setChecked(!inCallFeaturesView.performPrimary());
					break;
				}
				case R.id.call_card_bluetooth_btn: {
					// Toggles from the shared flag, not from the button's own checked state.
					toggleBluetooth(!BluetoothHandler.bluetoothAudioConnected);
					break;
				}
				default:
					break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		
		// Each new card starts with state 0 to save; a held snapshot later sets 12.
		currentSipState = 0;
		
		setContentView(R.layout.call_card_frame);
		
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				
		// The adapter must be set before initViews, which builds the pages through it.
		pagerAdapter = new CallCardPagerAdapter(this);
		pager = (ViewPager) findViewById(R.id.call_card_view_pager);
		pager.setOnTouchListener(this);
		pager.setAdapter(pagerAdapter);
		
		pageIndicator = (TitlePageIndicator) findViewById(R.id.call_card_indicator);
		pageIndicator.setViewPager(pager);
		pager.setCurrentItem(PAGE_CALL);

		
		initViews();
		
		callEventTracker = new Notifier(this);

		callController = new SipServiceWrapper(this, sipCallback, this);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Bluetooth counts as connected if it already was, or if A2DP or SCO is on now.
		BluetoothHandler.bluetoothAudioConnected = BluetoothHandler.bluetoothAudioConnected
				|| audioManager.isBluetoothA2dpOn()
				|| audioManager.isBluetoothScoOn();

		_keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		_keyguardLock = _keyguardManager.newKeyguardLock("endCallGuard");
		// The keyguard stays disabled while the card lives; onDestroy re-enables it.
		_keyguardLock.disableKeyguard();

		ringtonePlayer = new Ringer(this);

		if (getIntent().getAction() != null) {
			loadContactName();
			setCallData2(getIntent().getStringExtra(
					"com.jalreto.mcclient.service.PHONE_NUMBER"),
					SipService.diversionNumber);
			// Copies what is now displayed, including the unknown-name or outcall text, into the
			// static caller fields.
			callerName = callerNameText.getText().toString();
			callerNumber = callerNumberText.getText().toString();
			FileLogger.logDebug(LOG_TAG, "current intent is: "
					+ getIntent().getAction());
			// Unregistered, the card opens in NO_NETWORK_CONNECTION, except for a callback, which
			// keeps its own state.
			if (!SipService.getInstance().isRegistered()
					&& !getIntent().getAction().equals(
							"com.jalreto.mcclient.service.CALLBACK_STARTED")) {
				setViewState(CallState.NO_NETWORK_CONNECTION);
			} else {
				updateViewFromIntent(getIntent());
			}
		} else {
			// Without an action the static caller data from an earlier instance is reused, and
			// only missing values are read from the extras.
			if (StringUtils.isEmpty(callerName)) {
				loadContactName();
			}
			if (StringUtils.isEmpty(callerNumber)) {
				loadContactNumber();
			}
			callerNameText.setText(callerName);
			callerNumberText.setText(callerNumber);
			// A leftover END_CALL would schedule another delayed finish, so it is redrawn as
			// UNKNOWN.
			if (viewState == CallState.END_CALL) {
				viewState = CallState.UNKNOWN;
			}
			setViewState(viewState);
		}

		// Sets the starting route: a speaker call turns the speaker on, Bluetooth is remembered,
		// and otherwise the speaker is forced off and the earpiece remembered.
		if (SipService.isSpeaker) {
			speakerButton.setChecked(true);
			audioManager.setSpeakerphoneOn(true);
			audioRoutePreviousState = AudioRoute.SPEAKERPHONE;
		} else if (BluetoothHandler.bluetoothAudioConnected) {
			audioRoutePreviousState = AudioRoute.BLUETOOTH;
		} else {
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
			audioRoutePreviousState = AudioRoute.EARPIECE;
		}
		// The proximity sensor is not started while an incoming call rings; answering starts it in
		// openDatePicker.
		if (viewState != CallState.INCOMING_CALL) {
			enableProximitySensor();
		}
		FileLogger.logDebug(LOG_TAG, "End of onCreate with viewstate: " + viewState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Item ids equal the page positions, with 2 for the features page.
		menu.add(0, PAGE_DIALPAD, 0, R.string.menu_showDialpad).setIcon(R.drawable.ic_menu_dial_pad);
		menu.add(0, PAGE_CALL, 1, R.string.call_card_menu_call_details).setIcon(android.R.drawable.ic_menu_call);
		menu.add(0, 2, 2, R.string.tab_features).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		boolean isAlive = false;
		isPause = false;
		try {
			// An IllegalStateException from getInstance counts as no call to keep alive.
			isKeepCallAlive = SipService.getInstance().isCallActive();
		} catch (IllegalStateException e){
			isKeepCallAlive = false;
		}
		
		FileLogger.logDebug(LOG_TAG, "onDestroy @ CallCard");
		stopTimerAndRingtone();
		restoreVolumeStream();
		_keyguardLock.reenableKeyguard();
		com.jalreto.mcclient.service.CallTimer
				.removeListener(this);
		try {
			callController.unbind();
		} catch (Exception e) {
			StringUtils.logException(LOG_TAG, e);
		}
		
		// The dialer is released and cleared here; onKeyDown and onKeyUp check it for null.
		dialer.release();
		dialer = null;
		
		disableProximitySensor();
		isTerminatedFeature = false;
		try {
			isAlive = SipService.getInstance().isCallActive();
		} catch (Exception e) {
		}

		// Caller data is kept while a call is still active so a new card can show it again; any
		// exception in the check counts as no active call.
		if (!isAlive) {
			callerName = null;
			callerNumber = null;
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While interaction is disabled only the volume keys get through; every other key is
		// consumed by returning true.
		if (isInteractionEnabled || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_CALL: {
				// The call key answers a ringing SIP call once and is always consumed.
				if (!isOutgoingCallIntent()) {
					if (isAnswerCallPressed == false && !SipService.isGsmCallActive) {
						FileLogger.logVerbose(LOG_TAG, "Call key pressed");
						callController.answerCall2();
						isAnswerCallPressed = true;
					}
				}
				return true;
			}
			case KeyEvent.KEYCODE_MENU: {
				if (viewState == CallState.INCOMING_CALL) {
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				// Volume down during an incoming call silences the ringer and is consumed;
				// otherwise it goes to the superclass as usual.
				if (viewState == CallState.INCOMING_CALL) {
					stopTimerAndRingtone();
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				try {
					// A locked service returns false at once, skipping the superclass; otherwise
					// back on an unanswered incoming call hangs it up and is consumed.
					if (callController.getService().isLocked()) {
						FileLogger.logDebug(LOG_TAG,
								"onKeyDown for KeyEvent"
										+ callController.getService()
												.isLocked());
						return false;
					}
				} catch (RemoteException rex) {
					FileLogger.logException(rex);
				}
				String callIntent = getIntent().getAction();
				if (callIntent != null) {
					if (callIntent
							.equals("com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED") && isAnswerCallPressed == false) {
						callController.hangupCall2();
						return true;
					}
				}
				break;
			}
			default:
				break;
			}
			// Dialer specific key presses are passed to the dialer and then
			// default to the parent
			// if not repeating, then button is starting to be pressed
			if (event.getRepeatCount() == 0 && dialer != null) {
				DTMFTwelveKeyDialer.onKeyPressed();
			}
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (dialer != null) {
			// Paired with onKeyPressed in onKeyDown.
			DTMFTwelveKeyDialer.onKeyReleased();
		}
		return super.onKeyUp(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		FileLogger.logDebug(LOG_TAG, "onNewIntent @ CallCard");

		// setIntent is not called, so getIntent() keeps returning the starting intent and
		// isOutgoingCallIntent and onKeyDown still read its action.
		updateViewFromIntent(intent);
		super.onNewIntent(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case PAGE_DIALPAD:
		case PAGE_CALL:
		case 2:
			pager.setCurrentItem(item.getItemId(), true);
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Timer updates stop while paused; onResume adds the listener again.
		isPause = true;
		FileLogger.logDebug(LOG_TAG, "onPause @ CallCard");
		com.jalreto.mcclient.service.CallTimer
				.removeListener(this);
		disableProximitySensor();
		isInteractionEnabled = true;
		callCardLayout.setVisibility(View.VISIBLE);
		setScreenBrightness(false, -1);
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		
		// Returning false while swiping is disabled keeps the menu from showing at all; otherwise
		// the item for the current page is hidden.
		if (isTabScrollEnabled) {
			switch (pager.getCurrentItem()) {
			case PAGE_DIALPAD:
				menu.findItem(PAGE_DIALPAD).setVisible(false);
				menu.findItem(PAGE_CALL).setVisible(true);
				menu.findItem(2).setVisible(true);
				break;
			case PAGE_CALL: 
				menu.findItem(PAGE_DIALPAD).setVisible(true);
				menu.findItem(PAGE_CALL).setVisible(false);
				menu.findItem(2).setVisible(true);
				break;
			case 2: 
				menu.findItem(PAGE_DIALPAD).setVisible(true);
				menu.findItem(PAGE_CALL).setVisible(true);
				menu.findItem(2).setVisible(false);
				break;
			default:
				break;
			}
			if (StringUtils.isFeaturesDisabled()) {
				menu.findItem(2).setVisible(false);
			}
			result = true;
		} 
		else {
			result = false;
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved name must match an AudioRoute constant for valueOf to succeed.
		audioRoutePreviousState = AudioRoute
				.valueOf(savedInstanceState
						.getString(STATE_KEY_PREVIOUS_AUDIO));
		try {
			// Replays the saved numeric state through the service callback to rebuild the view.
			sipCallback.onStateChanged(savedInstanceState
					.getInt(STATE_KEY_CURRENT), "");
		} catch (RemoteException e) {
			FileLogger.logException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FileLogger.logDebug(LOG_TAG, "onResume @ CallCard");
		isPause = false;
		isKeepCallAlive = false;
		com.jalreto.mcclient.service.CallTimer
				.addListener(this);
		// When the wrapper reports features off, the remembered feature list is emptied.
		if (callController != null && !callController.isFeatureEnabled()) {
			FileLogger.logDebug(LOG_TAG, "empty the memorized feature list");
			callController.setFlag("", false, -1);
		}
		// The speaker route is applied again on each resume of a speaker call.
		if (SipService.isSpeaker) {
			audioManager.setSpeakerphoneOn(true);
		}
		if (isTerminatedFeature) {
			FileLogger.logDebug(LOG_TAG,
					"onResume....Terminated feature, do not show red button");
			endCallButton.setEnabled(false);
		} else {
			FileLogger.logDebug(LOG_TAG,
					"onResume....Not Terminated feature, show red button");
			endCallButton.setEnabled(true);
		}
		// Registration is checked again on each resume; a callback keeps its state.
		if (!SipService.getInstance().isRegistered() && viewState != CallState.CALLBACK) {
			viewState = CallState.NO_NETWORK_CONNECTION;
			setViewState(viewState);
		}
		if (viewState != CallState.INCOMING_CALL) {
			enableProximitySensor();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Holds 0 unless a held snapshot set 12 since onCreate.
		outState.putInt(STATE_KEY_CURRENT, currentSipState);
		outState.putString(STATE_KEY_PREVIOUS_AUDIO,
				audioRoutePreviousState.name());
		super.onSaveInstanceState(outState);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (!isTabScrollEnabled) {
			// disable swipe scrolling using the ViewPager on touch events
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// Touches not handled by the views are swallowed while interaction is disabled.
		if (isInteractionEnabled) {
			result = super.onTouchEvent(event);
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Builds the non-cancellable not-muted warning whose OK button goes to NotMutedOkListener;
	 * returns null if building fails, and onCreateDialog passes that on.
	 */
	private Dialog createNotMutedDialog() {
		AlertDialog dialog = null;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(R.string.warning) + "!")
					.setMessage(
							getResources().getString(
									R.string.call_not_muted_anymore)
									+ "!")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setNeutralButton(
							getResources().getString(R.string.dialog_ok),
							new NotMutedOkListener(this));
			dialog = builder.create();
		} catch (Exception e) {
			StringUtils
					.logException(LOG_TAG,
							"Exception when preparing the call-not-muted-anymore dialog: ",
							e);
		}
		return dialog;
	}
	
}
