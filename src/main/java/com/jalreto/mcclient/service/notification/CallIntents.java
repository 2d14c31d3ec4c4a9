/*
 * Builds the implicit intents that open this client's call screens and starts each one through the
 * context held by SipService. Each public launcher puts the dialled number and a display name into
 * the extras EXTRA_PHONE_NUMBER and EXTRA_CONTACT_NAME. The name comes from
 * StringUtils.lookupContactName when that returns a non-empty value; otherwise the caller's
 * fallback is used. The system resolves each action string to whatever activity declares it.
 * Notifier uses buildCallCardIntent as the tap target of its ongoing-call notification.
 */
package com.jalreto.mcclient.service.notification;

import android.content.Context;
import android.content.Intent;

import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

/**
 * Holds only static members, so callers never need an instance.
 */
public final class CallIntents {
    /**
     * Receivers match on these strings exactly, so changing one breaks every activity or filter
     * that declares the old value.
     */
    public static final String ACTION_OUTGOING_CALL_STARTED = "com.jalreto.mcclient.service.OUTGOING_CALL_STARTED";
    public static final String ACTION_INCOMING_CALL_RECEIVED = "com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED";
    public static final String ACTION_IN_CALL = "com.jalreto.mcclient.service.IN_CALL";
    public static final String ACTION_CALLBACK_STARTED = "com.jalreto.mcclient.service.CALLBACK_STARTED";
    public static final String ACTION_CALL_REVERSE_REQUEST_RECEIVED = "com.jalreto.mcclient.service.CALL_REVERSE_REQUEST_RECEIVED";
    public static final String EXTRA_PHONE_NUMBER = "com.jalreto.mcclient.service.PHONE_NUMBER";
    public static final String EXTRA_CONTACT_NAME = "com.jalreto.mcclient.service.CONTACT_NAME";
    public static final String ACTION_SERVICE_REGISTERED = "com.jalreto.mcclient.service.SERVICE_REGISTERED";

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing CallCard to the front instead of stacking
     * a second copy; the returned intent is not started here.
     */
    public static Intent buildCallCardIntent(Context ctx) {
        return new Intent(ctx, CallCard.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    private static void startInCallActivity(Intent inCallIntent) {
        SipService.getContext().startActivity(inCallIntent);
    }

    private static void startOutgoingCallByNumber(String number) {
        startOutgoingCall(number, number);
    }

    /**
     * A contact found for the number wins over displayName. For example, number "1234" with
     * displayName "Front desk" and no stored contact yields name "Front desk". The same choice is
     * written to the intent and to the log line.
     */
    public static void startOutgoingCall(String number, String displayName) {
        String name = StringUtils.lookupContactName(number);
        Intent i = new Intent(ACTION_OUTGOING_CALL_STARTED);
        i.putExtra(EXTRA_PHONE_NUMBER, number);
        i.putExtra(EXTRA_CONTACT_NAME, StringUtils.isEmpty(name) ? displayName : name);

        StringBuilder logBuilder = new StringBuilder()
                .append("Updating incall screen with the following data:")
                .append(" number=").append(number)
                .append(", name=").append(StringUtils.isEmpty(name) ? displayName : name);
        ClipLogger.logIfEnabled(logBuilder.toString());

        // SipService.getContext() is not necessarily an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SipService.getContext().startActivity(i);
    }

    /**
     * Unlike the other launchers, the fallback name is the number itself, so EXTRA_CONTACT_NAME is
     * non-empty whenever the number is.
     */
    private static void startCallbackActivity(String number) {
        String cachedName = StringUtils.lookupContactName(number);
        Intent i = new Intent(ACTION_CALLBACK_STARTED);
        i.putExtra(EXTRA_PHONE_NUMBER, number);
        i.putExtra(EXTRA_CONTACT_NAME, StringUtils.isEmpty(cachedName) ? number : cachedName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SipService.getContext().startActivity(i);
    }

    /**
     * This builds the same extras as startOutgoingCall but uses ACTION_IN_CALL, so it re-targets
     * the in-call screen with refreshed number and name data.
     */
    public static void updateInCallScreen(String number, String displayName) {
        String name = StringUtils.lookupContactName(number);
        Intent i = new Intent(ACTION_IN_CALL);
        i.putExtra(EXTRA_PHONE_NUMBER, number);
        i.putExtra(EXTRA_CONTACT_NAME, StringUtils.isEmpty(name) ? displayName : name);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        StringBuilder logBuilder = new StringBuilder()
                .append("Update of incall screen with the following data:")
                .append(" number = ").append(number)
                .append(", name=").append(StringUtils.isEmpty(name) ? displayName : name);
        ClipLogger.logIfEnabled(logBuilder.toString());

        SipService.getContext().startActivity(i);
    }

    public static void startIncomingCallActivity(String number, String displayName) {
        String name = StringUtils.lookupContactName(number);
        Intent i = new Intent(ACTION_INCOMING_CALL_RECEIVED);
        i.putExtra(EXTRA_PHONE_NUMBER, number);
        i.putExtra(EXTRA_CONTACT_NAME, StringUtils.isEmpty(name) ? displayName : name);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SipService.getContext().startActivity(i);
    }

    /**
     * No contact lookup is done here; displayName is passed through as given, even if it is empty
     * or null.
     */
    public static void startCallReverseRequestActivity(String number, String displayName) {
        Intent i = new Intent(ACTION_CALL_REVERSE_REQUEST_RECEIVED);
        i.putExtra(EXTRA_PHONE_NUMBER, number);
        i.putExtra(EXTRA_CONTACT_NAME, displayName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SipService.getContext().startActivity(i);
    }

    private static Intent buildInCallIntent(String number, String displayName) {
        String name = StringUtils.lookupContactName(number);
        Intent i = new Intent(ACTION_IN_CALL);
        i.putExtra(EXTRA_PHONE_NUMBER, number);
        i.putExtra(EXTRA_CONTACT_NAME, StringUtils.isEmpty(name) ? displayName : name);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        StringBuilder logBuilder = new StringBuilder()
                .append("Update of incall screen with the following data:")
                .append(" number = ").append(number)
                .append(", name=").append(StringUtils.isEmpty(name) ? displayName : name);
        ClipLogger.logIfEnabled(logBuilder.toString());

        return i;
    }
}
