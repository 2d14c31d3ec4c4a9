/*
 * Intercepts outgoing native calls and headset-button presses as an ordered-broadcast receiver. On
 * ACTION_MEDIA_BUTTON, a key-down of the headset hook answers a ringing client call or hangs up an
 * active one, and stops the broadcast. On ACTION_NEW_OUTGOING_CALL, it sets SipService's static
 * dialerHandlerInvoked, gsmCallNumber and allowNativeCall. It then either lets the native call go
 * ahead, or cancels it and shows the client's call options. The static handlingNeeded flag,
 * cleared by disable(), makes exactly one outgoing call skip this handling.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.StringUtils;

public class DialerHandler extends BroadcastReceiver
{
	static final String TAG = "DialerHandler";
	private SipService sipService;
	/**
	 * A one-shot switch: disable() clears it, and the next outgoing call sets it back to true and
	 * returns without handling.
	 */
	private static boolean handlingNeeded = true;
	/**
	 * Classifies dialed numbers as emergency numbers or as numbers the client takes over.
	 */
	private PhoneChecker phoneChecker;
	
	/**
	 * Constructor
	 */
	public DialerHandler(SipService sipService) 
	{
		FileLogger.logError(TAG, "here establish the new phone checker!!!");
		
		this.sipService = sipService;
		this.phoneChecker = new PhoneChecker();
	}
	
	public static void disable()
	{
		DialerHandler.handlingNeeded = false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		FileLogger.logDebug(TAG, "intent captured! "+intent.getAction());
		
		/**
		 * The following is a special case for some HTC phones with Sense UI.
		 * These phones have a hardware button for music playback 
		 * which sends this intent; it is ignored.
		 */
		if (intent.getAction().equals("android.htc.intent.action.PLAYBACK_RINGTONE")) {
			return;
		}
		
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
		{
			/**
			 * Sometimes the key press isn't captured by the currently running activity
			 * (which doesn't "eat" input event), but by this receiver.
			 * In this case this is a solution to disable this button
			 */
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-down is acted on, so a press and release answer or hang up once.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyEvent.getKeyCode())
				{
				case KeyEvent.KEYCODE_HEADSETHOOK:
					// A ringing incoming call takes priority over an active one. abortBroadcast
					// keeps lower-priority receivers from also acting on the press.
					if (SipService.incomingCallRinging) {
						FileLogger.logDebug(TAG, "ACTION_MEDIA_BUTTON pressed: answerIncomingCall");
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
		else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
		{
			if (!handlingNeeded)
			{
				FileLogger.logDebug(TAG, "return; Handling is not needed");
				DialerHandler.handlingNeeded = true;
				return;
			}
			
			// Set before the number is checked, so it is true even when the native call goes
			// ahead.
			SipService.dialerHandlerInvoked = true;
			
			// The cleaned number is stored in SipService.gsmCallNumber before any branch is
			// chosen.
			String phoneNumber = StringUtils.cleanNumber(intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER));
			SipService.gsmCallNumber = phoneNumber;
			
			FileLogger.logInfo(TAG, "phone number: "+phoneNumber);
			
			boolean isAbortCallPhoneNumber = this.phoneChecker.isAbortCallPhoneNumber(phoneNumber);
			boolean isEmergencyCallNumber  = this.phoneChecker.isEmergencyCallNumber(phoneNumber);

        	// Checks run in order: empty number, emergency number, number not taken over, dial
        	// mode 1. Only a number that passes all four is cancelled and offered to the client.
        	// For example, an emergency number on a phone with no SIM sets allowNativeCall to
        	// false.
        	if (StringUtils.isEmpty(phoneNumber)) {
        		FileLogger.logDebug(TAG, "return because phone number is empty.");
        	} else 
            if (isEmergencyCallNumber) {
				SipService.allowNativeCall = new SimSwitchControl(StringUtils.getContext()).isSimCardExist();			
            	FileLogger.logDebug(TAG, "return because of isEmergencyNumber; phone number:" + phoneNumber); 
            }
        	else if (!isAbortCallPhoneNumber)
            {
				SipService.allowNativeCall = new SimSwitchControl(StringUtils.getContext()).isSimCardExist();			
            	FileLogger.logDebug(TAG, "return because of isAbortCallPhoneNumber ; phone number:" + phoneNumber);
            }
            else
            {
				if (Settings2.getDialMode() == 1) {
					SipService.allowNativeCall = new SimSwitchControl(StringUtils.getContext()).isSimCardExist();			
					FileLogger.logDebug(TAG, "return because of dialing from native dialer && dual Identity:" + phoneNumber);
					return;
				}
            	
            	// An empty number in the call manager means it has no pending call, so the
            	// trying-to-establish flag is set only when a number is present.
            	if (!"".equals(sipService.callManager.getNumber()))
            	{
                    FileLogger.logDebug(TAG, "setIsTryingToEstablish");
            		
            		sipService.callManager.setTryingToEstablish(true);
            	}
            	
                // Setting the result data to null cancels the native outgoing call in this ordered
                // broadcast.
                setResultData(null);
                FileLogger.logInfo(TAG, "SipService.DialerHandler: aborting call from Dialer.");
                
				// During an active GSM call the native call is still cancelled, but no call
				// options are shown.
				if (SipService.getInstance().isGsmCallActive()) {
					FileLogger.logInfo(TAG, "a gsm call is currently acctive, ignore the second call...");
				}else{
                    FileLogger.logInfo(TAG, "no acctive call, do call selector...");
					this.sipService.showCallOptions(phoneNumber, null, null);
					
				}
            }
		}
		else
		{
			FileLogger.logDebug(TAG, "return: is not ACTION_NEW_OUTGOING_CALL");
			return;
		}
	}

}
