/*
 * Posts, replaces and cancels Android status-bar notifications for the SIP service, and mirrors
 * the same state to WidgetStatusService with a startService intent for each change. As a
 * ServiceCallback, it acts only on onStateChanged, which maps registration states to a single
 * ongoing status notification; the other callbacks do nothing. Call, chat, voicemail, missed-call,
 * forwarding and do-not-disturb notifications are shown through public methods. Each kind is
 * posted under a fixed ID, so posting again replaces the earlier one, and cancelNotification with
 * that ID also resets the matching widget value. Two static fields are shared by every instance:
 * the PendingIntent request-code counter and the flag that keeps only one ongoing-call
 * notification.
 */
package com.jalreto.mcclient.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ServiceCallback;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

public final class Notifier implements ServiceCallback {
    /**
     * These values are the notification IDs passed to NotificationManager. Posting a second
     * notification with an ID already in use replaces the first, and cancelNotification(int)
     * dispatches on these same values.
     */
    public static final int ID_ZERO = 0;
    public static final int ID_ERROR = 1;
    /** Notification ID used for notifying there is a call ongoing. */
    public static final int ID_IN_CALL = 2;
    public static final int ID_VOICEMAIL = 3;
    public static final int ID_FOUR = 4;
    public static final int ID_FIVE = 5;
    public static final int ID_SIX = 6;
    public static final int ID_SEVEN = 7;
    public static final int ID_EIGHT = 8;
    public static final int ID_NINE = 9;
    public static final int ID_MISSED_CALL = 10;
    public static final int ID_CALL_FORWARD = 11;
    public static final int ID_TWELVE = 12;
    public static final int ID_DO_NOT_DISTURB = 13;
    public static final int ID_CHAT = 14;
    public static final String VOICE_MAIL_EXTRA = "com.jalreto.mcclient.service.VOICE_MAIL";
    public static final String ENTERPRISE_NUMBER_SETTINGS_EXTRA = "com.jalreto.mcclient.service.ENTERPRISE_NUMBER_SETTINGS ";
    public static final String ENTERPRISE_RALVINIX_SETTINGS_EXTRA = "com.jalreto.mcclient.service.ENTERPRISE_RALVINIX_SETTINGS";
    static final String TAG = "Notifier";
    /**
     * This counter is static and shared by all instances. Each PendingIntent created with
     * FLAG_CANCEL_CURRENT takes the next value, so notifications do not share one PendingIntent.
     */
    private static int requestCodeCounter;
    /**
     * This flag is static, so it survives across Notifier instances. It is set by
     * showCallNotification and cleared only by cancelNotification(ID_IN_CALL) or
     * cancelAllNotifications.
     */
    private static boolean callNotificationActive = false;
    private Context context;
    private NotificationManager notificationManager;

    public Notifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Math.round(Math.random() * 100) gives a starting value from 0 to 100 inclusive. Every
        // new Notifier reseeds the shared counter.
        requestCodeCounter = (int) Math.round(Math.random() * 100);
    }

    /**
     * Builds the ongoing status notification under ID_ZERO, so each call replaces the previous
     * status. stateIcon and stateTxt also go to the widget, but only when the status is not
     * hidden.
     */
    private void showStatusNotification(int stateIcon, String text, String stateTxt) {
        // MCClient.clientName is filled in lazily from the app name the first time a status is
        // shown while it is still empty.
        if (StringUtils.isEmpty(MCClient.clientName)) {
            StringUtils.readAppName(this.context);
            FileLogger.logDebug(TAG, "read the appname @ Notifier" + MCClient.clientName);
        }
        if (this.notificationManager != null) {
            Notification notification;
            // When the status is hidden, the app icon and app name replace the state-specific icon
            // and ticker, and the body text is blank, so the notification reveals no registration
            // state.
            if (StringUtils.isStatusHidden()) {
                notification = new Notification(R.drawable.ap_amc,
                        this.context.getString(R.string.app_name), System.currentTimeMillis());
            }
            else {
                notification = new Notification(stateIcon, text, System.currentTimeMillis());
            }
            // FLAG_ONGOING_EVENT together with FLAG_NO_CLEAR keeps the status notification from
            // being swiped away or removed by "clear all". It disappears only through cancel or
            // cancelAll.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            Intent notificationIntent = new Intent(this.context, MCClient.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, requestCodeCounter++, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // The widget is updated only on this branch, so the widget keeps its last state while
            // the status is hidden.
            if (!StringUtils.isStatusHidden()) {
                notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), text, contentIntent);
                sendWidgetState(stateIcon, stateTxt);
            }
            else {
                notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), "", contentIntent);
            }
            this.notificationManager.notify(ID_ZERO, notification);
        }
        else {
            FileLogger.logInfo(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }

    private void sendWidgetState(int stateIcon, String stateTxt) {
        Intent widgetIntent = new Intent(this.context, WidgetStatusService.class);        
        widgetIntent.putExtra("stateIcon", stateIcon);
        widgetIntent.putExtra("stateTxt", stateTxt);       
        this.context.startService(widgetIntent);
    }

    private void sendMissedCallsCount(int missedCalls) {
        Intent widgetIntent = new Intent(this.context, WidgetStatusService.class);
        widgetIntent.putExtra("missedCalls", missedCalls);        
        this.context.startService(widgetIntent);
    }

    private void sendNewMessagesCount(int imNewMsgs) {
        Intent widgetIntent = new Intent(this.context, WidgetStatusService.class);
        widgetIntent.putExtra("imNewMsgs", imNewMsgs);        
        this.context.startService(widgetIntent);
    }

    /**
     * Integer.valueOf throws NumberFormatException if the part before the first '/' is not a
     * decimal integer. For "3/5" the widget receives 3, and for "0" it receives 0.
     */
    private void sendVoicemailCount(String voicemails) {
        // Only the part before the first '/' is sent as the count
        String vmsgCount[] = voicemails.split("/");        
        Intent widgetIntent = new Intent(this.context, WidgetStatusService.class);
        widgetIntent.putExtra("voicemails", Integer.valueOf(vmsgCount[0]));
        this.context.startService(widgetIntent);     
    }
    
    private void sendForwardingState(String forwarding) {
        Intent widgetIntent = new Intent(this.context, WidgetStatusService.class);
        widgetIntent.putExtra("forwarding", forwarding);
        this.context.startService(widgetIntent);
    }

    private void sendDoNotDisturbState(String doNotDisturb) { 
        Intent widgetIntent = new Intent(this.context, WidgetStatusService.class);
        widgetIntent.putExtra("doNotDisturb", doNotDisturb);
        this.context.startService(widgetIntent);
    }
    
    /**
     * Returns null because this callback is used in-process and never binds.
     */
    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void onMessage(String input) {
    }

    /**
     * Resets the widget as well as removing every notification of this app. The widget gets zero
     * counts, empty forwarding and do-not-disturb values, and the "off" state with the
     * ap_ready_gprs icon. The in-call flag is also cleared so the next showCallNotification posts
     * again.
     */
    public final void cancelAllNotifications() {
        callNotificationActive = false;
        this.notificationManager.cancelAll();
        sendMissedCallsCount(0);
        sendNewMessagesCount(0);   
        sendVoicemailCount("0");
        sendForwardingState("");
        sendDoNotDisturbState("");
        sendWidgetState(R.drawable.ap_ready_gprs, "off");
        FileLogger.logInfo(TAG, "cancelNotifications");
    }

    /**
     * Before the system notification is removed, the widget value tied to that ID is reset.
     * ID_IN_CALL additionally clears the in-call flag. IDs with no widget counterpart, such as
     * ID_ERROR, are only cancelled.
     */
    public final void cancelNotification(int notid) {       
        if (notid == ID_IN_CALL) {
            StringUtils.log(TAG, "cancelNotification " + notid, LogLevel.DEBUG);
            callNotificationActive = false;
        }       
        if (notid == ID_MISSED_CALL) {
            sendMissedCallsCount(0);
        }
        if (notid == ID_VOICEMAIL) {
            sendVoicemailCount("0");            
        }
        if (notid == ID_CALL_FORWARD) { 
            sendForwardingState("");
        }
        if (notid == ID_DO_NOT_DISTURB) {
            sendDoNotDisturbState("");
        }
        if(notid == ID_CHAT) {
            sendNewMessagesCount(0);
        }
        this.notificationManager.cancel(notid);
    }

    @Override
    public final void onSettingsSaved() {
    }

    /**
     * Each handled state selects an icon, a text resource and a widget word. Unlisted states leave
     * the current notifications unchanged.
     */
    @Override
    public final void onStateChanged(int newState, String reason) {
        FileLogger.logVerbose(TAG, "::::::newState @ Notifier::::::" + newState + ":::result:::" + reason);
        // States 0, 3 and 16 show the "offline" widget word, and state 5 shows "off". All four
        // cancel the forwarding and do-not-disturb notifications, so those do not stay visible
        // while not registered.
        switch (newState) {
            case 0:
                showStatusNotification(R.drawable.ap_ready_gprs, this.context.getString(R.string.sip_unregistered), "offline");
                cancelNotification(ID_CALL_FORWARD);
                cancelNotification(ID_DO_NOT_DISTURB);
                break;
            case 1:
                // While SipService reports that it is reconnecting, states 1 and 5 return early.
                // The previous status notification stays up, and in state 5 the forwarding and
                // do-not-disturb notifications are left as they are.
                if (SipService.getInstance().reconnecting)
                    return;
                showStatusNotification(R.drawable.ap_registering, this.context.getString(R.string.connecting),"conn.");
                break;
            // States 2 and 14 differ only in the icon. Both post the "online" status first and
            // then trigger the refresh and sync that follow registration.
            case 2:
                showStatusNotification(R.drawable.ap_ready, this.context.getString(R.string.sip_registered), "online");
                StringUtils.refreshAfterRegistration();
                StringUtils.syncAfterRegistration();
                break;
            case 3:
                showStatusNotification(R.drawable.ap_fail, this.context.getString(R.string.sip_unregistered), "offline");
                cancelNotification(ID_CALL_FORWARD);
                cancelNotification(ID_DO_NOT_DISTURB);               
                break;
            case 5:
                if (SipService.getInstance().reconnecting)
                    return;
                showStatusNotification(R.drawable.ap_ready_gprs, this.context.getString(R.string.sip_unregistered), "off");
                cancelNotification(ID_CALL_FORWARD);
                cancelNotification(ID_DO_NOT_DISTURB);
                 break;
            case 14:
                showStatusNotification(R.drawable.ap_inforeg_ready, this.context.getString(R.string.sip_registered), "online");
                StringUtils.refreshAfterRegistration();
                StringUtils.syncAfterRegistration();
                break;
            case 16:
                showStatusNotification(R.drawable.ap_ready_gprs, this.context.getString(R.string.sip_no_connection), "offline");
                cancelNotification(ID_CALL_FORWARD);
                cancelNotification(ID_DO_NOT_DISTURB);
                break;
        }
    }

    /**
     * Shows the chat notification without forcing the default sound, vibration and lights.
     */
    public final void showUnreadMessages(int numberOfUnreadMessages) {
        showUnreadMessagesNotification(numberOfUnreadMessages, false);
    }

    /**
     * A count of 0 removes the chat notification and sets the widget count to 0 through
     * cancelNotification. Any other count posts or replaces the ID_CHAT notification.
     */
    public final void showUnreadMessagesNotification(int numberOfUnreadMessages, boolean forceSound) {
        if (numberOfUnreadMessages == 0) {
            cancelNotification(ID_CHAT);
            return;
        }
        String text;
        // The count picks the singular or plural string. For example, 1 gives "1 " followed by
        // unread_message, and 3 gives "3 " followed by unread_messages.
        if (numberOfUnreadMessages == 1) {
            text = "1 " + this.context.getString(R.string.unread_message);
        }
        else {
            text = numberOfUnreadMessages + " " + this.context.getString(R.string.unread_messages);
        }      
        Notification notification = new Notification(
                    android.R.drawable.stat_notify_chat, 
                    text,
                    System.currentTimeMillis());
            // FLAG_AUTO_CANCEL removes the notification when tapped. The tap opens MCClient on the
            // "presence" tab.
            notification.flags |= Notification.FLAG_AUTO_CANCEL; 
            Intent notifyIntent = new Intent(this.context, MCClient.class);
            notifyIntent.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "presence");
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                this.context, requestCodeCounter++, 
                notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(
                this.context, 
                this.context.getString(R.string.chat), 
                text,
                pendingIntent);
            
        // DEFAULT_ALL adds the default sound, vibration and lights, which this notification
        // otherwise has none of.
        if (forceSound) {
            notification.defaults = Notification.DEFAULT_ALL;
        }       
        this.notificationManager.notify(ID_CHAT, notification);
        sendNewMessagesCount(numberOfUnreadMessages);
    }

    @Override
    public final void onSmsReceived() {
    }

    @Override
    public final void onSaveResult(boolean newState) {
    }

    @Override
    public final void onStatusChanged(CallStateSnapshot call) {
    }
    
    /**
     * Posted under ID_ERROR, so a new error replaces the previous one. The PendingIntent uses
     * request code 0 and a plain MCClient intent, so repeated calls resolve to the same
     * PendingIntent.
     */
    public final void showErrorNotification(String text) {
        if (this.notificationManager != null) {
            Notification notification = new Notification(R.drawable.stat_notify_error, text, System.currentTimeMillis());
           
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(this.context,
                    MCClient.class), PendingIntent.FLAG_IMMUTABLE);
            notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), text,
                    contentIntent);
            this.notificationManager.notify(ID_ERROR, notification);
            
        }
        else {
            FileLogger.logInfo(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }

    /**
     * The caller's type is used directly as the notification ID, so the caller decides which slot
     * is replaced. The tap intent carries ENTERPRISE_NUMBER_SETTINGS_EXTRA = true for MCClient to
     * act on.
     */
    public final void showNumberNotSetNotification(String settingName, int type) {
        if (this.notificationManager != null) {
            // For example, settingName "Voicemail" gives "Voicemail " followed by the
            // notification_number_not_set text.
            String text = String.format("%s %s", settingName, this.context.getString(R.string.notification_number_not_set));
            Notification notification = new Notification(android.R.drawable.stat_notify_error, text, System.currentTimeMillis());
            Intent i = new Intent(this.context, MCClient.class);
            i.putExtra(ENTERPRISE_NUMBER_SETTINGS_EXTRA, true);
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, requestCodeCounter++, i, PendingIntent.FLAG_IMMUTABLE);
            notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), text, contentIntent);
            this.notificationManager.notify(type, notification);
        }
        else {
            FileLogger.logVerbose(TAG, "Notifier.myNotificationListener is null");
        }
    }

    /**
     * voicemails is shown verbatim in the text, and its leading count goes to the widget. For
     * example, "3/5" shows "<voice_messages> 3/5" and sends 3.
     */
    public final void showVoicemailNotification(String voicemails) {
        if (this.notificationManager != null) {            
            String text = this.context.getString(R.string.voice_messages) + " " + voicemails;
            Notification notification = new Notification(android.R.drawable.stat_notify_voicemail, text, System.currentTimeMillis());
            Intent i = new Intent(this.context, SipService.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra(VOICE_MAIL_EXTRA, true);
            // Tapping this notification delivers the intent to SipService with VOICE_MAIL_EXTRA
            // set, rather than opening an activity.
            PendingIntent contentIntent = PendingIntent.getService(this.context, 0, i, PendingIntent.FLAG_IMMUTABLE);            
            notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), text, contentIntent);            
            this.notificationManager.notify(ID_VOICEMAIL, notification);
            sendVoicemailCount(voicemails);            
        }
        else {
            FileLogger.logVerbose(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }

    /**
     * Posts the ongoing-call notification only once. Calls made while the flag is set are only
     * logged, so a changed contactName is not shown until ID_IN_CALL is cancelled.
     */
    public final void showCallNotification(String contactName) {
        if (this.notificationManager != null) {
            if (!callNotificationActive) {
                Notification notification = new Notification();
                notification.icon = R.drawable.ic_vd_green_key;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // The tap opens CallCard through an intent that reorders an existing instance to
                // the front instead of starting a new one.
                notification.contentIntent = PendingIntent.getActivity(this.context, 0, CallIntents.buildCallCardIntent(this.context), 0);
                RemoteViews contentView = new RemoteViews(this.context.getPackageName(),	R.layout.ongoing_call_notification);
                contentView.setImageViewResource(R.id.icon, R.drawable.ic_vd_green_key);
                // The chronometer base is the current elapsedRealtime, so the timer counts from
                // when this notification is posted, not from when the call began.
                contentView.setChronometer(R.id.text1, SystemClock.elapsedRealtime(), this.context.getString(R.string.notification_ongoing_call_format), true);
                contentView.setTextViewText(R.id.text2, contactName);
                notification.contentView = contentView;
                FileLogger.logVerbose(TAG, "showCallNotification: " + contactName);
                this.notificationManager.notify(ID_IN_CALL, notification);
                callNotificationActive = true;                
            }
            else {
                FileLogger.logVerbose(TAG, "IN_CALL_NOTIFICATION already active, no need for another one!");
            }
        }
        else {
            FileLogger.logVerbose(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }
    
    /**
     * Each missed call replaces the ID_MISSED_CALL notification and sends a widget count of 1.
     * Tapping it opens MCClient on the "history" tab and auto-cancels it.
     */
    public final void showMissedCallNotification(String name) {
        if (this.notificationManager != null) {
            Notification notification = new Notification(R.drawable.stat_notify_missed_call,
                    "Missed call from " + name, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent notifyIntent = new Intent(this.context, MCClient.class);
            notifyIntent.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "history");
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, requestCodeCounter++, notifyIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(this.context, "Missed call", name, pendingIntent);
            Intent wipsIntent = new Intent(this.context, WidgetStatusService.class);
            wipsIntent.putExtra("missedCalls", 0);
            // The delete intent runs when the user dismisses the notification and sets the
            // widget's missed-call count back to 0. FLAG_UPDATE_CURRENT refreshes the extras of
            // any existing PendingIntent with request code 0.
            notification.deleteIntent = PendingIntent.getService(this.context, 0, wipsIntent, PendingIntent.FLAG_UPDATE_CURRENT);           
            this.notificationManager.notify(ID_MISSED_CALL, notification);
            sendMissedCallsCount(1);            
        }
        else {
            FileLogger.logInfo(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }

    /**
     * The forwarding target is the ticker, the body text and the widget value. The notification is
     * ongoing and not clearable, so it stays until cancelNotification(ID_CALL_FORWARD) or a state
     * in onStateChanged removes it.
     */
    public final void showCallForwardNotification(String forwardNumber) {
        if (this.notificationManager != null) {
            Notification notification = new Notification(R.drawable.call_forward, forwardNumber, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            Intent notifyIntent = new Intent(this.context, MCClient.class);
            notifyIntent.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "features");
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, requestCodeCounter++, notifyIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), forwardNumber, pendingIntent);         
            this.notificationManager.notify(ID_CALL_FORWARD, notification);
            sendForwardingState(forwardNumber);
        }
        else {
            FileLogger.logInfo(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }

    /**
     * This mirrors showCallForwardNotification but uses the ID_DO_NOT_DISTURB slot and icon. The
     * given string becomes the ticker, body and widget do-not-disturb value, and the tap opens the
     * "features" tab.
     */
    public final void showDoNotDisturbNotification(String forwardNumber) {
        if (this.notificationManager != null) {           
            Notification notification = new Notification(R.drawable.do_not_disturb, forwardNumber, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            Intent notifyIntent = new Intent(this.context, MCClient.class);
            notifyIntent.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "features");
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, requestCodeCounter++, notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), forwardNumber, pendingIntent);
            this.notificationManager.notify(ID_DO_NOT_DISTURB, notification);
            sendDoNotDisturbState(forwardNumber);
        }
        else {
            FileLogger.logInfo(TAG, "SipService: Notifier.myNotificationListener is null");
        }
    }    
   
}
