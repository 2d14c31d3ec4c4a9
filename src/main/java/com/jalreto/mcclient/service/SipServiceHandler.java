/*
 * Dispatches service work by integer message code: restarting the SIP engine, placing outgoing
 * calls by SIP, Wi-Fi, HTTPS callback or call-through, sending DTMF and feature sequences,
 * switching SIMs, and answering or ending calls. The branches share state through fields on the
 * owning SipService and static flags on SipService, such as lastDialed, forcePrefix,
 * dtmfInProgress and callbackActive, so earlier messages shape later ones. A restart takes two
 * codes: code 2 sets serviceRestarting and calls restartService, and code 28 shuts the stack down,
 * clears that flag and schedules the restart. Code 11 starts a callback worker thread and a
 * restart timer, and code 12 handles the callback result and cancels that timer.
 */
package com.jalreto.mcclient.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.features.DtmfHelper;
import com.jalreto.mcclient.gui.settings.DataBaseWork;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.notification.CallIntents;
import com.jalreto.mcclient.sip.CallThroughNotifyListener;
import com.jalreto.mcclient.sip.ResponseListener;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.util.Date;
import java.util.Timer;

final class SipServiceHandler extends Handler {
	
	/**
	 * Owning service, whose fields, such as callbackThread, restartTimer, pendingFeature and
	 * locked, carry state from one message to the next.
	 */
	final SipService service;
	
	SipServiceHandler(SipService paramSipService) {
	this.service = paramSipService;
	}
	

	/**
	 * Returns true only if the whole string parses as a long. Null, letters or symbols such as
	 * '*', and values beyond the long range all return false, e.g. "12*4" is false. Case 24 uses
	 * it to choose between the concatenated and the pause call-through forms.
	 */
	private static boolean isNumeric(String paramString) {
		boolean result = true;

		try {
			Long.parseLong(paramString);
		} catch (NumberFormatException localNumberFormatException) {
			result = false;
		}
		return result;
	}
	
	@Override
	public final synchronized void handleMessage(Message message) {
		String SIP_SERVICE = "SipService";
		switch (message.what) {
			// Restart request. While serviceRestarting is set, further restart requests, such as a
			// RestartTask firing again, are only logged, until case 28 clears the flag.
			case 2:
				FileLogger.logError(SIP_SERVICE, "RESTART_SIP_SERVICE, mServiceRestarting: " + 
						this.service.serviceRestarting);
				if (!this.service.serviceRestarting) {
					this.service.serviceRestarting = true;
					this.service.restartService();
				} 
				break; 
			// Outgoing call request. The UI is started first, and then the call goes through
			// placeCall unless GSM is disabled, in which case the number is reformatted and sent
			// over SIP.
			case 6: {
				FileLogger.logDebug(SIP_SERVICE, "PERFORM_OUTGOING_CALL number=" + (String) message.obj);
				String number = (String) message.obj;
				// While the in-call screen is up, a fixed text is shown in place of the number,
				// passed as both arguments.
				boolean inCallScreen = SipService.isInCallScreen();
				if (inCallScreen) {
					String text = service.getString(R.string.outcall_feature_text_in_incall_screen);
					CallIntents.startOutgoingCall(text, text);
				} else {
					CallIntents.startOutgoingCall(number, number);
				}
				if (!SipService.isGsmDisabled()) {
					service.placeCall(number, false);
				} else {
					
					FileLogger.logDebug(SIP_SERVICE, 
							"check the replacement: " + Settings2.getPlusReplacement());
					String strReformedNumber = FeatureManager.formatDialNumber(number);
					
					service.sendViaSip(strReformedNumber);
				}
				break;
			}

			 // Main dial path, checked in this order: a pending feature DTMF sequence, then
			 // service numbers dialled directly, then LCR or call-through outside the in-call
			 // screen, and last a fallback chosen by network mode.
			 case 9: {
	
			 	// The cleaned number is stored as lastDialed before any branch runs, so that case
			 	// 24 keeps it rather than its own number.
			 	String phoneNumber = StringUtils.cleanNumber((String)message.obj);
			 	SipService.lastDialed = phoneNumber;
			 	
			 	FileLogger.logDebug(SIP_SERVICE, 
			 			"mFeature.getDTMFSequence(): " + service.pendingFeature.getDtmfSequence());
			 	
			 	// An empty sequence means no feature is pending. After a feature is dialled, it is
			 	// reset to "", index -1 and not secondary, so the next dial takes the normal
			 	// route.
			 	if (!"".equals(service.pendingFeature.getDtmfSequence())) {
	
			 		SipService.contactCallLog.onMessage("FeatureWithNumber");
			 		SipService.sipCallLog.onMessage("FeatureWithNumber");
			 		
	                phoneNumber = DtmfHelper.formatDialString(service.pendingFeature.getDtmfSequence(), 
	                		phoneNumber,
	                		service.pendingFeature.isSecondary());
	 				this.service.dialFeature(phoneNumber, service.pendingFeature.getNumberIndex());
	                this.service.pendingFeature.setDtmfSequence("");
	                this.service.pendingFeature.setNumberIndex(-1);
	                this.service.pendingFeature.setSecondary(false);
	                MCClient.otaPending = false;
	            } else if (SipService.isServiceNumber(phoneNumber)) {
	                if (SipService.forcePrefix) {
	                    phoneNumber = SipService.applyPrefix(phoneNumber);
	                }
	                this.service.placeCall(phoneNumber, false);
	                FileLogger.logDebug(SIP_SERVICE, "isServiceNumber: make a direct call.");
	            } else {
	            	// tryLcr runs first, and tryCallThrough runs only if tryLcr returns false. A
	            	// true result from either ends handling in the empty branch. Inside the
	            	// in-call screen neither is tried.
	            	if (!SipService.isInCallScreen() && (this.service.tryLcr(phoneNumber) || this.service.tryCallThrough(phoneNumber))) {
	                }
	                // i don't know the suggested call type, so do as normal
	                
	                else {
	                    FileLogger.logDebug(SIP_SERVICE, "do not have a suggested CallType or do not consult lcr, " +
	                        "then do as normal");
	                    FileLogger.logDebug(SIP_SERVICE, "getdialmode: "+Settings2.getDialMode()+
								" | mode prev: 0");
	                    FileLogger.logInfo(SIP_SERVICE, "isWifiRegistered()? " + this.service.isWifiRegistered() + " " +
	                        "isInfoREG? " + this.service.isInfoRegistered() + " " +
	                        "isRegisteredOnlyForSignalling? " + this.service.isSignalOverGprs() + " " +
	                        "Network Mode is: " + Settings2.getNetworkMode());
	
	                    // Wi-Fi-only mode dials over Wi-Fi. Signalling over GPRS and the remaining
	                    // case both use placeCall with true. Each branch clears forcePrefix after
	                    // using it, so the prefix applies to one call.
	                    if (this.service.isWifiOnlyMode()) {
	                        String sphone = phoneNumber;
	                        if (SipService.forcePrefix) {
	                            sphone = SipService.applyPrefix(sphone);
	                        }
	                        this.service.dialWifi(sphone);
	                        // The log applies the prefix again because forcePrefix is still set at
	                        // this point.
	                        FileLogger.logDebug(SIP_SERVICE, "Wifi Mode out going call: " + 
	                        (SipService.forcePrefix ? SipService.applyPrefix(phoneNumber) : phoneNumber));
	                        SipService.forcePrefix = false;
	                    } else if (this.service.isSignalOverGprs()) {
	                        String sphone = phoneNumber;
	                        if (SipService.forcePrefix) {
	                            sphone = SipService.applyPrefix(sphone);
	                        }
	                        this.service.placeCall(sphone, true);
	                        FileLogger.logDebug(SIP_SERVICE, "We perform GSM call with signalling over GPRS call");
	                        SipService.forcePrefix = false;
	                    } else {
	                        FileLogger.logInfo(SIP_SERVICE, 
	                        		"Is Always MCClient : true; " + 
	                        "However no corresponding outgoing call method found." + 
	                            "Do call through");
	                        String sphone = phoneNumber;
	                        if (SipService.forcePrefix) {
	                            sphone = SipService.applyPrefix(sphone);
	                        }
	                        this.service.placeCall(sphone, true);
	                        SipService.forcePrefix = false;
	                    }
	                }
	            }
	            break;
			 }

			 // Plain GSM call. obj must be a DialRequest; its number is saved in gsmCallNumber and
			 // dialled through the platform CALL action for tel:<number>.
			 case 10: {
				String phoneNumber = ((DialRequest) message.obj).getNumber();
				SipService.gsmCallNumber = phoneNumber;
	
				FileLogger.logDebug(SIP_SERVICE, "PhoneNumber: " + phoneNumber);
				String dialString = String.format("tel:%s", phoneNumber);
				Uri uri = Uri.parse(dialString);
				FileLogger.logDebug(SIP_SERVICE, "Starting GSM call to uri: " + 
									uri + " isManualHandover: " + this.service.manualHandover);
				Intent intent = new Intent("android.intent.action.CALL", uri);
				// 268435456 equals Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), which an activity
				// started from a service context needs.
				intent.setFlags(268435456);
				DialerHandler.disable();
				BackupDialerHandler.disable();
				this.service.startActivity(intent);
				break;
			}
	
			/*
			 * Handling of HTTPS callback requests
			 */
			 case 11: {
				String phoneNumber = (String) message.obj;
				// Kept for case 12, which falls back to placeCall with this number on a timeout
				// and on some not-success results.
				this.service.callbackNumber = phoneNumber;
				// Display name is the number with its prefix stripped, or the full number if
				// stripping leaves nothing. A history entry is prepared only for a non-empty
				// number, and only the timeout branch of case 12 stores it.
				String displayName = StringUtils.stripPrefix(phoneNumber);
				if (!StringUtils.isEmpty(phoneNumber)) {
					if (StringUtils.isEmpty(displayName)) {
						displayName = phoneNumber;
					}
					this.service.pendingHistory = new HistoryEntry(null, new Date(), 
	                            phoneNumber, displayName, true);
				}
	            
	            // Both flags stay set until case 12 gets result 1 or 2. Result 0 leaves them as
	            // they are.
	            SipService.callbackActive = true;
	            this.service.locked = true;
	            
	            BackupDialerHandler.disable();
	            
	            // callbackTask runs on a new thread, which case 12 interrupts before dropping the
	            // reference.
	            this.service.callbackThread = new Thread(this.service.callbackTask);
	            this.service.callbackThread.start();
	            
	            this.service.restartTimer = new Timer();
	            // If no result arrives within RESTART_DELAY_MS, RestartTask sends restart code 2.
	            // Case 12 passes this timer to cancelTimer.
	            this.service.restartTimer.schedule(new RestartTask(this), SipService.RESTART_DELAY_MS);
	            
				Intent startIntent = new Intent("com.jalreto.mcclient.service.CALLBACK_STARTED");
				startIntent.putExtra("com.jalreto.mcclient.service.PHONE_NUMBER", phoneNumber);
				startIntent.putExtra("com.jalreto.mcclient.service.CONTACT_NAME", 
	                    StringUtils.isEmpty(displayName) ? 
	                    		phoneNumber : displayName);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SipService.getContext().startActivity(startIntent);
				break;
			}
	        
	        case 12: {
	        	// obj must be a non-null Integer: 0 success, 1 not-success, 2 timeout, as the log
	        	// texts name them.
	        	switch((Integer)message.obj) {
	        	case 0: 
	        		// Success only stops the worker thread; nothing is dialled.
	        		if (this.service.callbackThread != null) {
	        			this.service.callbackThread.interrupt();
	        			this.service.callbackThread = null;
	        		}
	        		FileLogger.logDebug(SIP_SERVICE, "HTTPSCALLBACK_SUCCESS_RESPONSE: successed");
	        		
	        		break;
	        	case 1: 
	        		FileLogger.logDebug(SIP_SERVICE, "HTTPSCALLBACK_SUCCESS_RESPONSE: HttpsCallback.Messages.NOT_SUCCESS_RESPONSE!!");
	                // A direct fallback call is placed only if HttpsCallback.enabled was already
	                // false. The flag is cleared in both cases, so after a first not-success with
	                // the flag true, the next not-success does dial.
	                if(!HttpsCallback.enabled) {
	                	if (this.service.callbackThread != null) {
	                		this.service.callbackThread.interrupt();
	                		this.service.callbackThread = null;
	                	}
	                	this.service.placeCall(this.service.callbackNumber, true);
	                }
	                HttpsCallback.enabled = false;
	                SipService.callbackActive = false;
	                this.service.locked = false;
	                
	                break;
	        	case 2:
	        		if (this.service.callbackThread != null) {
	        			this.service.callbackThread.interrupt();
	        			this.service.callbackThread = null;
	        		}
	                FileLogger.logDebug(SIP_SERVICE, "HTTPSCALLBACK_SUCCESS_RESPONSE: HttpsCallback.Messages.TIMEOUT!!");
	                // A timeout always dials directly and sets HttpsCallback.enabled back to true.
	                // The pending history entry is saved only here, and only when its text is
	                // non-empty.
	                this.service.placeCall(this.service.callbackNumber, true);
	                HttpsCallback.enabled = true;
	                SipService.callbackActive = false;
	                this.service.locked = false;
	                
	                if (this.service.pendingHistory != null && 
	                		!StringUtils.isEmpty(this.service.pendingHistory.text)) {
	                	this.service.historyStore.add(this.service.pendingHistory);
	                }
	                break;
	        	}               
	            // Runs for every result value, including values outside 0 to 2, so the case 11
	            // restart timer is always passed to cancelTimer once a result arrives.
	            StringUtils.cancelTimer(this.service.restartTimer);
	            break;
	        }
	        
	        case 13: {
	            SipService.setSimNeedsUpdate((Boolean)message.obj);
	            break;
	        }
	        
	        
	         // DTMF or feature sequence in obj, with arg1 choosing the local path when 0.
	         // dtmfInProgress is set first. The voice-mail and handover branches clear it; the SIM
	         // switch and send branches leave it set.
	         case 14: {  
	        	 String dialSeq = (String) message.obj;
	             int i = message.arg1;
	             SipService.dtmfInProgress = true;
	             FileLogger.logDebug(SIP_SERVICE, "dtmfSequence is::::::" + dialSeq);
	             if("Perform SIM Switch".equals(dialSeq)) {
	            	 this.service.startSimSwitch();
	            	 break;
	             }
	             // Voice-mail sequences are the exact text or any string containing
	             // VOICEMAILNUMBER in any case. They only clear the pending state.
	             if("Call Voice Mail".equals(dialSeq) || ( !StringUtils.isEmpty(dialSeq) && dialSeq.toUpperCase().contains("VOICEMAILNUMBER"))) {
	            	 SipService.dtmfInProgress = false;
	            	 this.service.clearPending();
	            	 break;
	             }
	             
	             // Manual handover. With a GSM call active, mode 1 is used only if the device
	             // supports handback; with no GSM call active, mode 0 is used.
	             if ("FDial:Dial".equals(dialSeq)) {
	            	 FileLogger.logDebug(SIP_SERVICE, "Do manual handover: Handover sequence: " + dialSeq);
	            	 if (this.service.isGsmCallActive()) {
	            		 if (StringUtils.isHandbackSupported()) {
	            			 SipService.performHandover(service, 1);
	            		 } else  {
	            			 StringUtils.log(SIP_SERVICE, "Handback of calls from GSM to VoIP not supported on this device, " +
                             "aborting...", LogLevel.WARNING); 
	            		 }
	                 } else {
	                 	SipService.performHandover(service, 0);
	                 } 
	                 SipService.dtmfInProgress = false;
	            	 break;
	             }
	             // now other than Dial and "Perform SIM Switch" are executed here
	             if (MCClient.clientName.equals("AMC")) {
	                 // For client AMC the sequence always goes over GSM, whatever arg1 says. Other
	                 // clients send locally after prepareDtmf when arg1 is 0, otherwise over SIP
	                 // if SIP dialling is enabled, otherwise over GSM.
	                 FileLogger.logDebug(SIP_SERVICE, "DTMF sent via GSM");
	                 this.service.sendGsmDtmf(dialSeq);
	             } else if (i == 0) {
	            	 SipService.prepareDtmf(this.service);
	            	 this.service.sendDtmfLocal(dialSeq);
	            } else if (this.service.isSipDialEnabled()) {
	            	FileLogger.logDebug(SIP_SERVICE, "DTMF sent via SIP 02");
	            	this.service.sendViaSip(dialSeq);
	            } else {
	            	FileLogger.logDebug(SIP_SERVICE, "DTMF sent via GSM 03");
	            	this.service.sendGsmDtmf(dialSeq);
	            }
	            break;
	        }

	        case 17: {
	            this.service.clearPending();
	            SipService.finishSend(this.service);
	            break;
	        	}
	        
	        case 18: {
	            FileLogger.logDebug(SIP_SERVICE, "Send DTMF triggered by dial pad");
	            SipService.sendDtmf(this.service, (String)message.obj);
	            break;
	        }
	
	        case 19: {
	
	            // SIM switch. AMC switches through SimTravelManager; other clients dial the
	            // configured switch number, or show a not-set notification when it is empty.
	            String simnum = Settings2.getSimSwitchNumber();
	            
	            if (MCClient.clientName.equalsIgnoreCase("AMC")) {
	            	
	            	// Only the AMC path clears dtmfInProgress here.
	            	SipService.dtmfInProgress = false;
	            	
	            	String newNum = this.service.telephonyManager.getLine1Number();
	            	final String newSimId = this.service.telephonyManager.getSimSerialNumber();
	            	
	            	FileLogger.logDebug(SIP_SERVICE, "newNum is: " + newNum + "newSimID is: " + newSimId);
	            	
	            	// A pending SIM change enters this block even when the number is known; in
	            	// that case the block only clears the flag.
	            	if (StringUtils.isEmpty(newNum) || this.service.simChangePending) {
	            		
	            		if (StringUtils.isEmpty(newNum)) {
	            			// With no line number from telephony, the number is looked up by SIM
	            			// serial in the local database. If that fails too, the serial is
	            			// saved, the flag is cleared, and the switch stops there.
	            			newNum = new DataBaseWork(SipService.getContext()).findPhoneNumber(newSimId);
	            			if (StringUtils.isEmpty(newNum)) {
	            				StringUtils.saveSim(MCClient.getInstance(), newSimId);
	                            this.service.simChangePending = false;
	                            break;
	            			}
	            		}
	            		
	            		FileLogger.logDebug(SIP_SERVICE, "sim switching...new number: " + newNum );
	            		
	            		this.service.simChangePending = false;
	            		
	            	}
	                SipService.simSwitching = true;
	                SimTravelManager simTravelManager = new SimTravelManager(newNum, false);  
	                
	                try {
	                	
		                // Exceptions from starting travel are only logged, while simSwitching
		                // stays true.
		                simTravelManager.startTravel(newSimId);
		                
	                } catch (Exception ex) {
	                	
	                	FileLogger.logException(ex);
	                	
	                }
	                
	            } else if (!"".equals(simnum)) {
	                // When a switch is detected, the current SIM serial is stored under
	                // ExtraSettings/sim and the update flag is cleared before dialling.
	                if (this.service.simSwitchControl.detectSimSwitch()) {
	                    SettingsConfig.putString(SipService.getContext(), "ExtraSettings", "sim", 
	                        this.service.telephonyManager.getSimSerialNumber());
	                    SipService.setSimNeedsUpdate(Boolean.valueOf(false));
	                }
	                SipService.simSwitching = true;
	                // Encoded so that characters such as '#' become %23 in the dialled string.
	                String encoded_simnum = Uri.encode(simnum);
	                this.service.placeCall(encoded_simnum, false);
	                SipService.registerPending = false;
	                SipService.gsmCallPending = true;
	            } else {
	                this.service.notifier.showNumberNotSetNotification(
	                        this.service.getString(R.string.enterprise_numbers_settings_sim_switch_numer), 8);
	            }
	            break;
	        }
	
	        // Feature access (ECN) call. For AMC the target is reformatted and the ECN number is
	        // used; other clients use the feature access number. An empty access number gives a
	        // notification and clears dtmfInProgress.
	        case 20: {
	            String featureAccessNumber;
	            String number = (String)message.obj;
	            if (MCClient.clientName.equals("AMC")) {
	            	number = this.service.numberMapper.formatNumber(number, "");
	            	FileLogger.logInfo(SIP_SERVICE, "AMC so + number is formated ::: " + number);
	                featureAccessNumber = Settings2.getEcnNumber();
	            } else {
	                featureAccessNumber = Settings2.getFeatureAccessNumber();
	            }
	
	            if (StringUtils.isEmpty(featureAccessNumber)) {
	                this.service.notifier.showNumberNotSetNotification(
	                        this.service.getString(R.string.settings_feature_access_number), 4);
	                SipService.dtmfInProgress = false;
	            } else {
	            	Uri intentUri = null;
	            	String dialString;
	            	
	            	// The access number and the target, after plus replacement, are joined by a
	            	// pause, e.g. access 555 gives tel:555,<target>, or tel:555p<target> on models
	            	// whose name contains htc hero.
	            	if (android.os.Build.MODEL.toLowerCase().contains("htc hero")) {
					   dialString =  String.format("tel:%sp%s", featureAccessNumber, Settings2.applyPlusReplacement(number));
					   intentUri = Uri.parse(dialString);
	            	} else {
	            		dialString = String.format("tel:%s,%s", featureAccessNumber, Settings2.applyPlusReplacement(number));
	            		intentUri = Uri.parse(dialString);
	            	}
	                 
	                Intent intent = new Intent("android.intent.action.CALL", intentUri);
	                
	                intent.setFlags(268435456);
	                DialerHandler.disable();
	                BackupDialerHandler.disable();
	                FileLogger.logDebug(SIP_SERVICE, "Staring ECN call to uri: " + intentUri + "PhoneNumber = " + number);
	                this.service.startActivity(intent);
	            }
	            break;
	        }
	        
			// Ends whichever call is active, checking GSM first, and does nothing if neither is.
			// callTerminating is cleared in every case.
			case 21: {
				SipService.callTerminating = false;
				FileLogger.logDebug(SIP_SERVICE, "Messages.TERMINATE_CALL" + service.isCallActive());
				if (service.isGsmCallActive()) {
					FileLogger.logDebug(SIP_SERVICE, "terminate gsm feature: isGsmCallActive()? true");
					StringUtils.endGsmCall(SipService.getContext());
				} else if (service.isCallActive()) {
					service.hangUp();
				} 
				break;
			}
			// Call-through dialling. obj must be a DialRequest.
			case 24: {
				String phoneNumber = ((DialRequest) message.obj).getNumber();
				// lastDialed is only filled when empty, so a number cleaned and stored by case 9
				// is kept.
				if (StringUtils.isEmpty(SipService.lastDialed)) {
					SipService.lastDialed = phoneNumber;
				}
	            SipService.callThroughActive = true;
	
	            /*
	             * If mapping is turned on we try to map the number
	             */
	            if (StringUtils.isNumberMappingEnabled()) {
	            	/*
	            	 * No mapping if phone number is already a dialString
	            	 */
	            	if (!SipService.dtmfInProgress) {
	            		// Internal length is the internal-extension setting, or the minimum
	            		// external length minus one, e.g. "5" gives 4. It stays -1 when neither is
	            		// set or a value is not numeric, and then no number gets the termination
	            		// character.
	            		int minInternLength = -1;
	            		String minInternString = Settings2.getInternalExtensionLength();
	            		try {
	            		if (StringUtils.isEmpty(minInternString)) {
	            			String minExternExtensionLength = Settings2.getMinimumExternalLength();
	            			if (StringUtils.isEmpty(minExternExtensionLength)) {
	            				StringUtils.showToast(SipService.getInstance().getString(
	            						R.string.notifierf_internal_extention_length_not_set));
	            			} else {
	            				minInternLength = Integer.valueOf(minExternExtensionLength) - 1;
	            			}
	            		} else {
	            			minInternLength = Integer.valueOf(minInternString);
	            		}  
	            		} catch (NumberFormatException ex) {
	            			StringUtils.log(SIP_SERVICE, "Extension length settings should only contain numbers!", 
	            					LogLevel.WARNING);
	            		}
		            	FileLogger.logInfo(SIP_SERVICE, "Minimum internal number length is: " + minInternLength);
		
		            	/*
		            	 * For internal numbers the termination character is appended to the phone number.
		            	 */
		            	
		            	if (phoneNumber.length() <= minInternLength) {
		            		phoneNumber = phoneNumber + Settings2.getTerminationCharacter();
		            		StringUtils.log(SIP_SERVICE, "Termination char has appended to phonenumber: " + phoneNumber, LogLevel.INFO);
		            	}
		            	
		                // While a DTMF sequence is in progress the number is only formatted, not
		                // mapped, as the comment above says.
		                phoneNumber = this.service.numberMapper.applyNumberMapping(phoneNumber);
		            } else {
			        	phoneNumber = this.service.numberMapper.formatNumber(phoneNumber, "");
		            }
	            	StringUtils.log(SIP_SERVICE, "AMC: phone number after mappings: " + 
	                		phoneNumber, LogLevel.INFO);
	            }

	            // maxnum stays 0 when the setting is not numeric. Any non-empty combined length
	            // then exceeds it, which forces the pause form below.
	            int maxnum = 0;
	            try {
	                maxnum = Integer.parseInt(Settings2.getMaxNumberLength());
	            } catch (NumberFormatException ex) {
	            	StringUtils.log(SIP_SERVICE, "Maximal GSM number length should only contain numbers!", 
	                    LogLevel.WARNING);
	            }
	
	            // An empty call-through number gives a notification naming the client-specific
	            // setting plus a toast, and no call is made.
	            if ("".equals(Settings2.getCallThroughNumber())) {
	                if (MCClient.clientName.equals("AMC")) {
	                    this.service.notifier.showNumberNotSetNotification(
	                        this.service.getString(
	                            R.string.enterprise_numbers_settings_call_pbx_dialin_number), 4);
	                } else {
	                    this.service.notifier.showNumberNotSetNotification(
	
	                        this.service.getString(
	                            R.string.enterprise_numbers_settings_call_through_number), 4);
	                }
	                StringUtils.showToast(this.service.getString(
	                        R.string.no_callthrough_number_alert));
	            } else {
	                String dialString;
	                Uri uri;
	                // Pause form for AMC, '+' numbers, combined lengths above maxnum, or
	                // non-numeric numbers. The length check uses the full setting, including the
	                // part before '#'.
	                if (MCClient.clientName.equals("AMC") || phoneNumber.startsWith("+") ||
	                    maxnum < Settings2.getCallThroughNumber().length() + 
	                    phoneNumber.length() || !isNumeric(phoneNumber)) {
					String callThroughNumber = Settings2.getCallThroughNumber();
					// Only the text after the first '#' is dialled; with no '#', indexOf gives -1
					// and the whole setting is used.
					String encCTNumber = callThroughNumber.substring(callThroughNumber.indexOf("#") + 1);
					
					if((android.os.Build.MODEL.toLowerCase().contains("htc hero"))) {
						dialString =  String.format("tel:%sp%s", Uri.encode(encCTNumber), Settings2.applyPlusReplacement(phoneNumber)); 
						uri = Uri.parse(dialString);												
	                	
		            }
					else {
						dialString =  String.format("tel:%s,%s", Uri.encode(encCTNumber), Settings2.applyPlusReplacement(phoneNumber));
						uri = Uri.parse(dialString);
					}
	                    
	                } else {
	                    // As in the pause form, only the part after the first '#' is dialled.
	                    String callThroughNumber = Settings2.getCallThroughNumber();
	                    dialString = String.format("tel:%s", 
	                        Uri.encode(callThroughNumber.substring(callThroughNumber.indexOf("#") + 1)) + phoneNumber);
	                    // Concatenated form, e.g. setting "1#800", number 42 and maxnum 10: length
	                    // 5 + 2 = 7, so the result is tel:80042.
	                    uri = Uri.parse(dialString);
	                }
				        
				        if (uri != null && dialString != null) {
				        	FileLogger.logDebug(SIP_SERVICE, "Performing Callthrough with number: " + dialString
						              + " using Uri: " + uri);
				        }
				
				        String message1 = "Starting outgoing callthrough call, intended Uri: " + uri;
				        ClipLogger.logIfEnabled(message1);
				        Intent intent = new Intent("android.intent.action.CALL", uri);
				        intent.setFlags(268435456);
				        DialerHandler.disable();
				        BackupDialerHandler.disable();
				        this.service.startActivity(intent);
				}
				break;
			}
			
			// Both start codes initialise the stack and then start the engine, differing only in
			// the boolean; the log name of code 27 links true to registering.
			case 26: {
                FileLogger.logInfo(SIP_SERVICE, "Messages.START_SIP_SERVICE_NG");
                SipService.initStack(service);
                SipService.startEngine(service, false);
                service.sipServiceStarted = true;
                break;
            }
            case 27: {
                FileLogger.logInfo(SIP_SERVICE, "Messages.START_SIP_SERVICE_AND_REGISTER_NG");
                SipService.initStack(service);
                SipService.startEngine(service, true);
                service.sipServiceStarted = true;
                break;
            }
            // Unregisters the phone and connectivity receivers, each in its own try, so a failure
            // on one does not skip the other. It then shuts the stack down and marks the service
            // stopped.
            case 28: {
            	FileLogger.logDebug(SIP_SERVICE, "STOP_SIP_SERVICE_NG");
            	if (this.service.phoneReceiver != null) {
                    try {
                    	this.service.unregisterReceiver(this.service.phoneReceiver);
                        SipService.removePhoneReceiver(this.service);
                    } catch (Exception ex) {
                    	StringUtils.logException(SIP_SERVICE, ex);
                    }
                }
                if (this.service.connReceiver != null) {
                    try {
                    	this.service.unregisterReceiver(this.service.connReceiver);
                        SipService.removeConnReceiver(this.service);
                    } catch (Exception ex) {
                    	StringUtils.logException(SIP_SERVICE, ex);
                    }
                }
                
                /*
                 * Try to cancel session first
                 */
                if (this.service.sipStackHelper != null) {
                    this.service.sipStackHelper.shutDown(this.service.registrationStateMachine);
                }
                this.service.sipServiceStarted = false;
                // Completes a restart begun by case 2: the flag is cleared before scheduleRestart,
                // so the next restart request is accepted.
                if (this.service.serviceRestarting) {
                    StringUtils.log(SIP_SERVICE, "Scheduling engine restart...", LogLevel.DEBUG);
                    this.service.serviceRestarting = false; 
                    this.service.scheduleRestart();
                }
                break;
            }
            // Answers an incoming call, clearing callTerminating as case 21 does. Exceptions from
            // startIncomingCall are only logged.
            case 35: {
                SipService.callTerminating = false;
                FileLogger.logInfo(SIP_SERVICE, "ANSWER_CALL_NG");
                if (this.service.sipStackHelper != null) {
                    try {
                        this.service.sipStackHelper.startIncomingCall();
                    } catch (Exception ex) {
                    	StringUtils.logException(SIP_SERVICE, "Exception while answering incoming call:", ex);
                    }
                }
                FileLogger.logInfo(SIP_SERVICE, "fireStateChanged: CALL_ACCEPTED");
                // CALL_ACCEPTED is fired even if startIncomingCall threw or there is no sipStackHelper.
                SipService.fireStateChanged(10, "");
                this.service.onCallAccepted();
                break;
            } 

			case 36: {
				try {
				    // obj must be Object[]{dial string, CallThroughNotifyListener, Boolean ECN
				    // flag}. With ECN the feature access number must be set, otherwise the
				    // call-through number must be. A missing number gives a notification and toast
				    // and leaves the switch without sending.
				    Object[] simsettings = (Object[]) message.obj;
				    String dialString = (String)simsettings[0];
				    CallThroughNotifyListener callThroughSIPListener = (CallThroughNotifyListener)simsettings[1];
				    boolean isECNEnabled = (Boolean)simsettings[2];
				    
				            if (isECNEnabled) {
				        		if (("").equals(Settings2.getFeatureAccessNumber())) {
					                String errorMsg = this.service.getString(R.string.ralvinix_settings_mcconfig_ecn_number_settings);
					                this.service.notifier.showNumberNotSetNotification(errorMsg, 4);
					                StringUtils.showToast(this.service.getString(
					                        R.string.no_callthrough_number_alert));
					                break;
				        		}
				        	} else if (("").equals(Settings2.getCallThroughNumber())) {
				                this.service.notifier.showNumberNotSetNotification(this.service.getString(
									R.string.enterprise_numbers_settings_call_through_number), 4);
				                StringUtils.showToast(this.service.getString(
				                        R.string.no_callthrough_number_alert));
				                break;
				        	 } 
		            this.service.sipStackHelper.sendDtmf(dialString,this.service.registrationStateMachine,callThroughSIPListener);
		        } catch(Exception ex) {
		            // Any exception, including a malformed array or a null sipStackHelper, is
		            // logged and nothing is sent.
		            StringUtils.logException(SIP_SERVICE, "Exception while sending callthrough call SIP message: ", ex);
		        }
			            break;
			        }
			        case 37: {
			        	try {
			        		// obj must be Object[]{DTMF sequence, ResponseListener}. The sequence
			        		// is sent over SIP with that listener.
			        		Object[] simsettings3 = (Object[])message.obj;		                
			        		String dialSeq = (String)simsettings3[0];
					        ResponseListener responseListener = (ResponseListener)simsettings3[1];
					        this.service.sipStackHelper.sendDtmf(dialSeq,this.service.registrationStateMachine,responseListener);
		            } catch(Exception ex) {
		                StringUtils.logException(SIP_SERVICE, "Exception while sending DTMF Seq via SIP message: ", ex);
		            }
		            break;
		        }
		        case 38: {
		        	try {
			            // Resends lastSipDtmf with a retry listener, so the outcome also reaches
			            // notifyRetrySuccess or notifyRetryFailure.
			            SipInfoCallbackRetry sipInfoCallbackRetry = new SipInfoCallbackRetry(this.service);
			            this.service.sipStackHelper.sendDtmf(this.service.lastSipDtmf,this.service.registrationStateMachine,sipInfoCallbackRetry);
		        } catch(Exception ex) {
		            StringUtils.logException(SIP_SERVICE, "Exception while sending DTMF Seq via SIP message: ", ex);
		        }
		            break;
		        }
		        
	        	case 39: {
	        		FileLogger.logDebug(SIP_SERVICE, "CONNECTIVITY_LOST_NG");
		            service.onNetworkLost();
		            break;
	        	}
	        
		        // Unknown codes go to Handler.handleMessage, which does nothing by default.
		        default: {
		            super.handleMessage(message);
		            break;
		        }
		    }
		}
}
