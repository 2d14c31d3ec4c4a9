/*
 * Tracks the widget's status and handles its button presses, both delivered as start commands.
 * onStartCommand splits each intent: one carrying BUTTON_PRESSED_EXTRA becomes a PendingIntent
 * that opens a screen or starts SipService, while any other goes through processStatusUpdate,
 * which folds one changed value into the stored counts, icon and texts. A result of 1 makes
 * sendWidgetUpdate broadcast the whole state to MCClientWidgetProvider, and 2 refreshes the
 * features screen. Texts and flags are static and reached through the accessors, while counts and
 * icon live only in this service instance.
 */
package com.jalreto.mcclient.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.CallIntents;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.StringUtils;

public class WidgetStatusService extends Service
{
    static final String LOG_TAG = "WidgetStatusService";

    /**
     * Extra keys; the status keys are read from incoming intents in processStatusUpdate and
     * written to the widget broadcast in sendWidgetUpdate, so both sides rely on the same names.
     */
    public static final String MSG_EXTRA = "msg";
    public static final String STATE_EXTRA = "state";
    public static final String SEND_UPDATE_EXTRA = "sendUpdate";
    public static final String STATE_ICON_EXTRA = "stateIcon";
    public static final String STATE_TXT_EXTRA = "stateTxt";
    public static final String VOICEMAILS_EXTRA = "voicemails";
    public static final String MISSED_CALLS_EXTRA = "missedCalls";
    public static final String FORWARDING_EXTRA = "forwarding";
    public static final String DO_NOT_DISTURB_EXTRA = "doNotDisturb";
    public static final String UPDATE_FLAG_EXTRA = "updateflag";
    public static final String QUICKDIAL_EXTRA = "quickdial";
    public static final String FEATURES_EXTRA = "features";
    public static final String VOICE_MAIL_EXTRA = "com.jalreto.mcclient.service.VOICE_MAIL";
    public static final String IM_NEW_MSGS_EXTRA = "imNewMsgs";
    public static final String BUTTON_PRESSED_EXTRA = "buttonPressed";

    /**
     * Static, so these texts outlive any one service object and getForwardingText and
     * getDoNotDisturbText can read them; each keeps its initial literal until an update changes
     * it.
     */
    private static String currentStateText = "off";
    private static String forwardingText = "";
    private static String doNotDisturbText = "";
    private static Boolean launchingFromWidget = false;
    private static Boolean widgetFeaturesVisible = false;

    /**
     * Instance fields: they start again at zero and the default icon whenever a new service object
     * is created.
     */
    private int voicemailCount = 0;
    private int imNewMsgCount = 0;
    private int missedCallCount = 0;
    private int stateIconRes = R.drawable.widget_ap_ready_gprs;

    // returns 0 if nothing changed, 1 if the widget needs an update,
    // 2 if forwarding or do-not-disturb changed
    private int processStatusUpdate(Intent intent)
    {
        int sendUpdate = 0;
        // An explicit refresh request returns 1 at once, ignoring every other extra.
        if (intent.getBooleanExtra(SEND_UPDATE_EXTRA, false))
        {
            sendUpdate = 1;
        }
        else
        {
            sendUpdate = 0;
            // -1 marks an absent count extra; a missing icon extra falls back to the current icon,
            // so it counts as unchanged.
            int newStateIconRes = intent.getIntExtra(STATE_ICON_EXTRA, stateIconRes);
            int newVoicemailCount = intent.getIntExtra(VOICEMAILS_EXTRA, -1);
            int updatedImNewMsgCount = intent.getIntExtra(IM_NEW_MSGS_EXTRA, -1);
            int newMissedCallCount = intent.getIntExtra(MISSED_CALLS_EXTRA, -1);
            String newStateText = intent.getStringExtra(STATE_TXT_EXTRA);
            String newForwardingText = intent.getStringExtra(FORWARDING_EXTRA);
            String newDoNotDisturbText = intent.getStringExtra(DO_NOT_DISTURB_EXTRA);
            // Only the first present or changed value in this chain is applied: an intent carrying
            // both missed calls and voicemails updates only missed calls.
            if (newMissedCallCount != -1)
            {
                // Missed calls accumulate: with 2 stored, an update of 3 gives 5, while an update
                // of 0 clears the count. Voicemail and IM counts below replace instead.
                if (newMissedCallCount == 0)
                    missedCallCount = 0;
                else
                    missedCallCount += newMissedCallCount;

                sendUpdate = 1;
            }
            else if (newVoicemailCount != -1)
            {
                sendUpdate = 1;
                voicemailCount = newVoicemailCount;
            }
            else if (updatedImNewMsgCount != -1)
            {
                sendUpdate = 1;
                imNewMsgCount = updatedImNewMsgCount;

            }
            else if (newStateText != null && !newStateText.equals(currentStateText))
            {
                // A new state text also takes the icon from the same intent, keeping text and icon
                // in step.
                sendUpdate = 1;
                currentStateText = newStateText;
                stateIconRes = newStateIconRes;
            }
            else if (newForwardingText != null && !newForwardingText.equals(forwardingText))
            {
                // Forwarding and do-not-disturb are not in the widget broadcast, so their changes
                // return 2 to refresh only the features screen.
                forwardingText = newForwardingText;
                sendUpdate = 2;
            }
            else if (newDoNotDisturbText != null && !newDoNotDisturbText.equals(doNotDisturbText))
            {
                doNotDisturbText = newDoNotDisturbText;
                sendUpdate = 2;
            }
            else if (newStateIconRes != stateIconRes)
            {
                // An icon change with unchanged text still redraws the widget.
                sendUpdate = 1;
                stateIconRes = newStateIconRes;
            }
        }

        return sendUpdate;
    }

    /**
     * Returning null means no client can bind; the service is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // this is not a bound service
        return null;
    }

    public static Boolean getLaunchingFromWidget()
    {
        return launchingFromWidget;
    }

    public static void setLaunchingFromWidget(Boolean fromWidget)
    {
        launchingFromWidget = fromWidget;
    }

    /**
     * Scans all running services and returns true on the first whose class name equals
     * SipService's fully qualified name, false when none matches.
     */
    public static boolean isSipServiceRunning(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo ae : am.getRunningServices(Integer.MAX_VALUE))
        {
            if ("com.jalreto.mcclient.service.SipService".equals(ae.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    public static String getForwardingText()
    {
        return forwardingText;
    }

    /**
     * onStartCommand calls WidgetFeatures.refreshViews for a result of 2 only while this is true.
     */
    public static void setWidgetFeaturesVisible(Boolean isVisible)
    {
        widgetFeaturesVisible = isVisible;
    }

    public static String getDoNotDisturbText()
    {
        return doNotDisturbText;
    }

    /**
     * Sends the full current state, not just the changed value, so the receiver can redraw from
     * one intent; UPDATE_FLAG_EXTRA marks it as a status update.
     */
    private void sendWidgetUpdate()
    {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MCClientWidgetProvider.class);
        intent.putExtra(VOICEMAILS_EXTRA, voicemailCount);
        intent.putExtra(IM_NEW_MSGS_EXTRA, imNewMsgCount);
        intent.putExtra(STATE_ICON_EXTRA, stateIconRes);
        intent.putExtra(STATE_TXT_EXTRA, currentStateText);
        intent.putExtra(UPDATE_FLAG_EXTRA, true);
        intent.putExtra(MISSED_CALLS_EXTRA, missedCallCount);

        FileLogger.logDebug(LOG_TAG, "send status update: icon: " + stateIconRes + ", text: "
                + currentStateText + ", vm: " + voicemailCount + ", im: " + imNewMsgCount
                + ", mc: " + missedCallCount + "; not sent: cf: " + forwardingText + ", dnd: "
                + doNotDisturbText);

        try {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with the latest values on each send.
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    .send();
        } catch (PendingIntent.CanceledException e) {
            StringUtils.logException(LOG_TAG, "exception while trying to send broadcast: ", e);
        }
    }

    /**
     * True only when FeatureManager reports all thirteen listed feature ids; decides whether the
     * features button opens WidgetFeatures.
     */
    private static boolean checkWidgetFeatures()
    {
        return FeatureManager.hasAllFeatures(new long[]
        		{
                109L, 110L, 116L, 117L, 160L, 161L, 162L, 163L, 164L, 165L, 166L, 167L, 168L
        		});
    }
   

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int sendUpdate = 0;

        // nothing to do without an intent
        if (intent == null)
        {
            FileLogger.logDebug(LOG_TAG, "onStartCommand intent == null");
            // A null intent is only logged and handed to the base class.
            return super.onStartCommand(intent, flags, startId);
        }

        // Button presses and status updates are exclusive: an intent with a button extra never
        // changes counts or texts.
        if (intent.hasExtra(BUTTON_PRESSED_EXTRA))
        {
            // This is a button request
            int requestCode = (int) Math.round(Math.random() * 100.0);
            // requestCode is a pseudo-random value from 0 to 100, so presses usually get distinct
            // PendingIntents.
            FileLogger.logDebug(LOG_TAG, "button pressed - " + intent.getIntExtra(BUTTON_PRESSED_EXTRA, 0));
            PendingIntent pendingIntent = null;

            try
            {
			// when a call is active, bring back the call card instead
			FileLogger.logDebug(LOG_TAG, "Button Pressed. Checking if in call & call card is needed");
			// During a call that is not suppressed, with the call card paused or kept alive, the
			// button is rewritten to 7 so any widget button reopens the call card; exceptions in
			// this check are ignored and the original button stays.
			if (SipService.getInstance() != null)
			{
				if (SipService.getCallManager().isInCall())
				{
				    if (!SipService.suppressCallCard && (CallCard.isPause
				    		|| CallCard.isKeepCallAlive))
					{
						FileLogger.logDebug(LOG_TAG, "relaunching the call card...");
						intent.putExtra(BUTTON_PRESSED_EXTRA, 7);
					}
				}
			}
            } catch (Exception e) {}

            // Falls back to 1, the dialer, if the extra cannot be read as an int.
            switch (intent.getIntExtra(BUTTON_PRESSED_EXTRA, 1))
            {
                case 1: // dialer
                    // CLEAR_TOP brings an existing MCClient to the front instead of stacking
                    // another, and the tab extra passes "dial".
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                            requestCode, (new Intent(getApplicationContext(), MCClient.class))
                                    .putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "dial")
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 7: // call card
			Intent callCardIntent = CallIntents.buildCallCardIntent(this);
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, callCardIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 2: // presence
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                            requestCode, (new Intent(getApplicationContext(), MCClient.class))
                                    .putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "presence")
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 3: // history
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                            requestCode, (new Intent(getApplicationContext(), MCClient.class))
                                    .putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "history")
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 5: // quick dial
                    // Set before launching; the send failure handler below resets it.
                    launchingFromWidget = true;
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                            requestCode, (new Intent(getApplicationContext(), QuickDialer.class))
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 4: // features
                    // WidgetFeatures opens only when SipService runs, features are not disabled
                    // and all widget features exist; otherwise MCClient opens on its features tab
                    // and launchingFromWidget is left unchanged.
                    if (isSipServiceRunning(this) && !StringUtils.isFeaturesDisabled()
                            && checkWidgetFeatures())
                    {
                        launchingFromWidget = true;
                        pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                requestCode, (new Intent(getApplicationContext(),
                                        WidgetFeatures.class))
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    else
                    {
                        pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                requestCode,
                                (new Intent(getApplicationContext(), MCClient.class))
                                        .putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME",
                                                "features")
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    break;
                case 6: // voice mail
                    // Voice mail opens no screen: it starts SipService with VOICE_MAIL_EXTRA set.
                    pendingIntent = PendingIntent.getService(getApplicationContext(), requestCode,
                            (new Intent(getApplicationContext(), SipService.class))
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .putExtra(VOICE_MAIL_EXTRA, true),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                default:
                    break;
            }

            try
            {
                // A canceled PendingIntent is logged and clears launchingFromWidget, undoing the
                // flag set for quick dial or features.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e)
            {
                StringUtils.logException(LOG_TAG, e);
                launchingFromWidget = false;
            }
        }
        else
        {
            // 1 redraws the widget, 2 refreshes the features screen only while it is visible, 0
            // does nothing.
            sendUpdate = processStatusUpdate(intent);
            if (sendUpdate == 1)
                sendWidgetUpdate();
            else if (widgetFeaturesVisible && sendUpdate == 2)
            {
                WidgetFeatures.refreshViews();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
