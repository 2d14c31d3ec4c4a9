/*
 * Draws the home-screen widget. It shows a status icon, a message indicator and a missed-calls
 * indicator. The message indicator shows voicemail, IM or nothing; the missed-calls indicator
 * shows missed calls or IM. onUpdate only starts WidgetStatusService with "sendUpdate". Every
 * received broadcast then rebuilds the whole view: initIndicators, the status-icon mapping, the
 * indicator mode choice, updateIndicator and setupButtons. The result is pushed to all placed
 * instances. WidgetSettings fields hold view ids, and WidgetProviderState fields hold the icon
 * shown for a zero count and the one for a nonzero count.
 */
package com.jalreto.mcclient.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

public class MCClientWidgetProvider extends AppWidgetProvider {

    static final String TAG = "MCClientWidget";

    // Used for voicemail av imnewmsgs
    private WidgetSettings msgIndicator;
    // Used for missedCalls and imnewmsgs
    private WidgetSettings missedCallsIndicator;

    /**
     * In each set, cellWidth is the icon for a zero count and cellHeight the icon for a nonzero
     * count, as updateIndicator reads them.
     */
    private WidgetProviderState voicemailIcons;
    private WidgetProviderState presenceIcons;
    private WidgetProviderState missedCallIcons;
    private WidgetProviderState hiddenIcons;

    private int voicemailCount = 0;
    private int imNewMsgCount = 0;
    private int missedCallCount = 0;

    /**
     * The fallback when a broadcast carries no "stateIcon" extra.
     */
    private int stateIcon = R.drawable.widget_ap_ready_gprs;


    /**
     * Fills each indicator with view ids. minWidth is the clickable frame, minHeight the image
     * view, cellWidth the badge frame and cellHeight the count text. rowCount is the count.
     * onReceive overwrites viewMode and rowCount afterwards.
     */
    private void initIndicators(Context context) {
        // msgIndicator
        msgIndicator = new WidgetSettings(this, (byte) 0);

        msgIndicator.minWidth  = R.id.frameButton2;
        msgIndicator.minHeight = R.id.btnMsg;
        msgIndicator.cellWidth = R.id.frameLayoutIndicatorMsg;
        msgIndicator.cellHeight = R.id.textMsg;
        msgIndicator.rowCount = 0;

        // Starting mode: voicemail when a voicemail number is configured, else IM when IM is
        // enabled, else hidden.
        if(StringUtils.isNotEmpty(Settings2.getVoiceMailNumberFromContext(context)))
            msgIndicator.viewMode = ViewMode.VM;
        else if(Settings2.isImEnabled(context))
            msgIndicator.viewMode = ViewMode.IM;
        else
            msgIndicator.viewMode = ViewMode.HIDE;

        // missedCallsIndicator
        missedCallsIndicator = new WidgetSettings(this, (byte) 0);

        missedCallsIndicator.minWidth  = R.id.frameButton3;
        missedCallsIndicator.minHeight = R.id.btnMissedCalls;
        missedCallsIndicator.cellWidth = R.id.frameLayoutIndicatorMC;
        missedCallsIndicator.cellHeight = R.id.textMissedCalls;
        missedCallsIndicator.rowCount = 0;
        missedCallsIndicator.viewMode = ViewMode.MC;


        // voicemailIcons
        voicemailIcons = new WidgetProviderState(this, (byte) 0);
        voicemailIcons.cellWidth  = R.drawable.widget_notify_voicemail_false;
        voicemailIcons.cellHeight = R.drawable.widget_notify_voicemail;

        // presenceIcons
        presenceIcons = new WidgetProviderState(this, (byte) 0);
        presenceIcons.cellWidth  = R.drawable.widget_presence;
        presenceIcons.cellHeight = R.drawable.widget_presence;

        // missedCallIcons
        missedCallIcons = new WidgetProviderState(this, (byte) 0);
        missedCallIcons.cellWidth  = R.drawable.widget_notify_missed_call_false;
        missedCallIcons.cellHeight = R.drawable.widget_notify_missed_call;

        // hiddenIcons
        hiddenIcons = new WidgetProviderState(this, (byte) 0);
        // The hidden set uses resource id 0 for both states.
        hiddenIcons.cellWidth  = 0;
        hiddenIcons.cellHeight = 0;
    }

    /**
     * Request codes start at a random value from 0 to 100 and are incremented per PendingIntent.
     * This keeps service PendingIntents with the same target apart under FLAG_UPDATE_CURRENT.
     * Example: a start of 37 gives status 37 (activity), message 37, missed calls 38, features 39
     * and quickdial 40. The status and message buttons may share a code because one targets an
     * activity and the other a service.
     */
    private void setupButtons(Context context, RemoteViews views) {
        Intent intent;

        int buttonNr = (int) Math.round(Math.random() * 100);

        // button1
        intent = new Intent(context.getApplicationContext(), MCClient.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent button1pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), buttonNr, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.frameButtonStatus, button1pendingIntent);

        //Message Indicator
        bindButtonAction(msgIndicator, views, context, buttonNr ++);
        //MissedCall Indicator
        bindButtonAction(missedCallsIndicator, views, context, buttonNr ++);

        // features and quickdial buttons share one intent
        intent = new Intent(context.getApplicationContext(), WidgetStatusService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // button4
        int buttonPressedType = 4;
        // The same Intent object is reused. Its extra is overwritten before the quickdial
        // PendingIntent is made, and the separate request code keeps the features PendingIntent,
        // with value 4, from being replaced.
        intent.putExtra("buttonPressed", buttonPressedType);
        PendingIntent pi = PendingIntent.getService(context, buttonNr++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.frameButtonFeatures, pi);

        // button5
        buttonPressedType = 5;
        intent.putExtra("buttonPressed", buttonPressedType);
        PendingIntent pi1 = PendingIntent.getService(context, buttonNr, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.frameButtonQD, pi1);

        FileLogger.logDebug(TAG, "buttonbehaviour added");
    }

    /**
     * Maps the mode to a "buttonPressed" code sent to WidgetStatusService: voicemail 6, IM 2 and
     * missed calls 3, each bound to the frame id in minWidth. VM and IM make frameButton2 and its
     * separator visible and HIDE hides them, while MC leaves visibility alone.
     */
    private static void bindButtonAction(WidgetSettings widget, RemoteViews updateViews, Context context, int buttonNr) {
        switch(widget.viewMode) {
            case VM:{
                        Intent intent = new Intent(context.getApplicationContext(), WidgetStatusService.class);
                        intent.putExtra("buttonPressed", 6);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent buttonPendingIntent = PendingIntent.getService(context.getApplicationContext(), buttonNr, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews.setOnClickPendingIntent(widget.minWidth, buttonPendingIntent);
                        updateViews.setViewVisibility(R.id.frameButton2, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.separatorButton2, View.VISIBLE);
                    }
                    break;
            case IM: {
                        Intent intent = new Intent(context.getApplicationContext(), WidgetStatusService.class);
                        intent.putExtra("buttonPressed", 2);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent buttonPendingIntent = PendingIntent.getService(context.getApplicationContext(), buttonNr, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews.setOnClickPendingIntent(widget.minWidth, buttonPendingIntent);
                        updateViews.setViewVisibility(R.id.frameButton2, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.separatorButton2, View.VISIBLE);
                     }
                     break;
            case MC: {
                        Intent intent = new Intent(context.getApplicationContext(), WidgetStatusService.class);
                        intent.putExtra("buttonPressed", 3);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent buttonPendingIntent = PendingIntent.getService(context.getApplicationContext(), buttonNr, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews.setOnClickPendingIntent(widget.minWidth, buttonPendingIntent);
                     }
                     break;
            case HIDE:
                     updateViews.setViewVisibility(R.id.frameButton2, View.GONE);
                     updateViews.setViewVisibility(R.id.separatorButton2, View.GONE);
                     break;
            default:
                     break;
        }
    }

    /**
     * A count of 0 shows the zero icon and hides the badge. Counts up to 99 are shown as digits,
     * and larger ones as the infinity sign. Example: 150 shows "∞". A negative count also takes
     * the else branch and is printed as its number.
     */
    private static void updateIndicator(WidgetSettings indicator, WidgetProviderState iconSet, RemoteViews views) {
        if(indicator.rowCount == 0) {
            views.setImageViewResource(indicator.minHeight, iconSet.cellWidth);
            views.setViewVisibility(indicator.cellWidth, View.GONE);
        }
        else {
            if(indicator.rowCount <= 99)
                views.setTextViewText(indicator.cellHeight, "" + indicator.rowCount);
            else
                views.setTextViewText(indicator.cellHeight, "\u221E");

            views.setViewVisibility(indicator.cellWidth, View.VISIBLE);
            views.setImageViewResource(indicator.minHeight, iconSet.cellHeight);
        }
    }

    /**
     * Runs when the last widget instance is removed. The status service is stopped only if the SIP
     * service check reports it is not running.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        if(!WidgetStatusService.isSipServiceRunning(context)) {
            Intent stopService = new Intent(context.getApplicationContext(), WidgetStatusService.class);
            context.stopService(stopService);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so that AppWidgetProvider still dispatches onUpdate, onDisabled and the
        // other callbacks. The rebuild below then runs for every broadcast, including those
        // without counts.
        super.onReceive(context, intent);

        // A fresh RemoteViews describes the complete widget state on every broadcast.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        initIndicators(context);

        intent.getStringExtra("stateTxt");
        stateIcon = intent.getIntExtra("stateIcon", stateIcon);

        // Maps app status icons to their widget variants. Any id not listed is passed through
        // unchanged.
        switch(stateIcon) {
            case R.drawable.ap_ready:
                stateIcon = R.drawable.widget_ap_ready;
                break;
            case R.drawable.ap_inforeg_ready:
                stateIcon = R.drawable.widget_ap_inforeg_ready;
                break;
            case R.drawable.ap_fail:
                stateIcon = R.drawable.widget_ap_fail;
                break;
            case R.drawable.ap_ready_gprs:
                stateIcon = R.drawable.widget_ap_ready_gprs;
                break;
            case R.drawable.ap_registering:
                stateIcon = R.drawable.widget_ap_registering;
                break;
            default:
                break;
        }

        updateViews.setImageViewResource(R.id.btnStatus, stateIcon);

        // Absent counts read as 0, so a broadcast without them clears the indicators.
        voicemailCount  = intent.getIntExtra("voicemails", 0);
        imNewMsgCount   = intent.getIntExtra("imNewMsgs", 0);
        missedCallCount = intent.getIntExtra("missedCalls", 0);

        // Indicators Handling
        if( StringUtils.isNotEmpty(Settings2.getVoiceMailNumberFromContext(context)) &&
            (voicemailCount > 0 || imNewMsgCount == 0)) {
            msgIndicator.viewMode = ViewMode.VM;
            msgIndicator.rowCount = voicemailCount;
            updateIndicator(msgIndicator, voicemailIcons, updateViews);
        }
        else if( Settings2.isImEnabled(context) ) {
            msgIndicator.viewMode = ViewMode.IM;
            msgIndicator.rowCount = imNewMsgCount;
            updateIndicator(msgIndicator, presenceIcons, updateViews);
        }
        else {
            msgIndicator.viewMode = ViewMode.HIDE;
            msgIndicator.rowCount = 0;
            updateIndicator(msgIndicator, hiddenIcons, updateViews);
        }

        // The missed-calls slot shows the IM count only when there are no missed calls, there is
        // at least one IM message and the message slot is not already in IM mode. Example: 2
        // voicemails, 5 IM messages and 0 missed calls show voicemail 2 and IM 5.
        if(missedCallCount > 0 || imNewMsgCount == 0 || msgIndicator.viewMode == ViewMode.IM) {
            missedCallsIndicator.viewMode = ViewMode.MC;
            missedCallsIndicator.rowCount = missedCallCount;
            updateIndicator(missedCallsIndicator, missedCallIcons, updateViews);
        }
        else {
            missedCallsIndicator.viewMode = ViewMode.IM;
            missedCallsIndicator.rowCount = imNewMsgCount;
            updateIndicator(missedCallsIndicator, presenceIcons, updateViews);
        }

        // Push update for this widget to the home screen
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MCClientWidgetProvider.class);

        // Must run after the mode choice above, because bindButtonAction reads each indicator's
        // viewMode.
        setupButtons(context.getApplicationContext(), updateViews);

        // Replaces the views of every placed instance of this widget.
        manager.updateAppWidget(manager.getAppWidgetIds(thisWidget), updateViews);
    }

    /**
     * Draws nothing itself; it starts WidgetStatusService with "sendUpdate" set.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("MCClientWidget", "onUpdate called");

        Intent intent = new Intent(context.getApplicationContext(), WidgetStatusService.class);

        intent.putExtra("sendUpdate", true);
        context.startService(intent);
    }
}
