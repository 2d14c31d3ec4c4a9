package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/* Handles media button and phone state broadcasts on HTC Sense UI devices and
 * substitutes outgoing native calls with calls from the client.
 * */
public class BackupDialerHandler extends BroadcastReceiver
{
	static final String TAG = "BackupDialerHandler";
	/**
	 * These flags are static because a receiver instance may be created per broadcast. They carry
	 * the call sequence from one broadcast to the next.
	 */
	private static boolean enabled = true;
	private static boolean waitingForCallStateIdle = false;
	private static boolean incomingCall = false;
	private PhoneChecker phoneChecker;
	/**
	 * Constructor
	 */
	public BackupDialerHandler() 
	{
		FileLogger.logError(TAG, "here establish the new phone checker!!!");
		
		this.phoneChecker = new PhoneChecker();
	}
	
	/**
	 * Skips exactly one phone state broadcast. The next one re-enables handling and returns.
	 */
	public static void disable()
	{
		BackupDialerHandler.enabled = false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		FileLogger.logDebug(TAG, "intent captured! "+intent.getAction());
		
		// Only HTC Sense UI devices are handled here.
		if (!StringUtils.isHtcSenseDevice(context))
		{
			FileLogger.logDebug(TAG, "This is not a HTC Sense UI device, return.");
			return;
		}
		
		// These phones have a hardware button for music playback which sends this intent; it is ignored.
		if (intent.getAction().equals("android.htc.intent.action.PLAYBACK_RINGTONE")) {
			return;
		}
		
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
		{
			// Sometimes the key press isn't captured by the currently running activity
			// (which doesn't "eat" input event), but by this receiver.
			// In this case this is a solution to disable this button
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key down acts, so one press answers or hangs up once instead of on both down
			// and up.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyEvent.getKeyCode())
				{
				case KeyEvent.KEYCODE_HEADSETHOOK:
					if (SipService.incomingCallRinging) {
						FileLogger.logDebug(TAG, "ACTION_MEDIA_BUTTON pressed: answerIncomingCall");
						// Stops lower-priority receivers of the ordered media button broadcast
						// from acting on the same press.
						abortBroadcast();
						SipService.getInstance().answerIncomingCall();
					}
					else if (SipService.getInstance().isCallActive()) {
						FileLogger.logDebug(TAG, "ACTION_MEDIA_BUTTON pressed: hangUpCall");
						abortBroadcast();
						SipService.getInstance().hangUp();
					}
				break;
				}
			}
		}
		else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
		{
			// DialerHandler sets this flag on an outgoing call. The first phone state change after
			// that is consumed here and the flag cleared.
			if (SipService.dialerHandlerInvoked)
			{
				SipService.dialerHandlerInvoked = false;
				FileLogger.logDebug(TAG, "DialerHandler is already Invoked, return.");
				return;
			}
			
			if (!enabled)
			{
				FileLogger.logDebug(TAG, "return; Handling is not needed");
				BackupDialerHandler.enabled = true;
				return;
			}
			
			// ignore GSM call while CallBack in progress
			if (SipService.callbackActive) {
				FileLogger.logDebug(TAG, "return; Callback; Handling is not needed");
				return;
			}

			// Dial mode 1 lets the native call go through and marks it as allowed.
			if (Settings2.getDialMode() == 1) {
				SipService.allowNativeCall = true;
				FileLogger.logDebug(TAG, "return because of dialing from native dialer && dual Identity.");
				return;
			}

			FileLogger.logInfo(TAG, "phone intent.getExtras().getString(TelephonyManager.EXTRA_STATE): "+intent.getExtras().getString(TelephonyManager.EXTRA_STATE)+"; isWaitingForCallStateIdle: "+waitingForCallStateIdle);
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
			{
				if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(intent.getExtras().getString(TelephonyManager.EXTRA_STATE)))
				{
					// incoming GSM call
					StringUtils.log(TAG, "This is an incoming native call => don't handle it", LogLevel.DEBUG);
					// Marking the call as incoming keeps the following OFFHOOK (answer) from being
					// treated as an outgoing call.
					incomingCall = true;
				}
				else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(intent.getExtras().getString(TelephonyManager.EXTRA_STATE)))
				{
					// OFFHOOK without a preceding RINGING is taken as an outgoing native call.
					if (!incomingCall)
					{
						// outgoing GSM call => disconnect it and try to setup a client call instead
						StringUtils.log(TAG, "Outgoing native call detected => hang up and prepare to substitute with call from client", LogLevel.DEBUG);
						StringUtils.endGsmCall(SipService.getInstance());

						waitingForCallStateIdle = true;
					}
				}
				else if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(intent.getExtras().getString(TelephonyManager.EXTRA_STATE)))
				{
					// IDLE after the hang-up above triggers the client call to the last dialed
					// number. The flag is cleared first, so a later IDLE does not dial again.
					if (waitingForCallStateIdle)
					{
						// The outgoing GSM call has been disconnected, now it's time to setup the client call instead
						StringUtils.log(TAG, "Substitute native call with call from client", LogLevel.DEBUG);

						waitingForCallStateIdle = false;
						
						String phoneNumber = StringUtils.getLastDialedNumber();

						SipService.getInstance().call(phoneNumber);

						FileLogger.logInfo(TAG, "phone number2: "+phoneNumber);
					}
					else if (incomingCall)
					{
						// The incoming GSM call has been disconnected
						StringUtils.log(TAG, "Cleaning up after incoming native call", LogLevel.DEBUG);
						incomingCall = false;
					}
				}
			}
		}
		else
		{
			FileLogger.logDebug(TAG, "return: is not ACTION_PHONE_STATE_CHANGED ");
			return;
		}
	}

}
