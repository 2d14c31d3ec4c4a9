package com.jalreto.mcclient;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.NetworkState;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 * Static accessors for the stored client settings.
 */
public final class Settings2 {

	/**
	 * Not final, so assigning it elsewhere changes the tag of every later log line from this
	 * class.
	 */
	public static String LOG_TAG = "FmcSettings";

	public static final String DEFAULT_IM_HOST_KEY = "FIELD_DEFAULT_IM_HOST";
	public static final String IM_ENABLED_KEY =  "FIELD_IM_ENABLED";
	public static final String IM_LAST_STATUS_KEY = "FIELD_IM_LAST_STATUS";

	/** Enables the one-time network mode correction. */
	public static boolean networkModeFixEnabled = true;

	/** False once the main settings file had to be created from the defaults (SettingsConfig.loadFile). */
	public static boolean settingsFound = true;

    public static boolean isAlwaysDisabled() {  
        return false;  }

////////////////////////////////////////////////////////////////////////////////
//
/// GPRS settings
    
	public static boolean isCellularOff() {
		// Cellular mode values are 0 off, 1 minimal, 2 local network and 3 dynamic. Each of these
		// checks reads the setting again.
		return (SettingsConfig.getIntValue(StringUtils.getContext(), "NetworkSettings", "settings_cellular_settings") == 0);
	}

	public static boolean isCellularDynamic() {
		return (SettingsConfig.getIntValue(StringUtils.getContext(), "NetworkSettings", "settings_cellular_settings") == 3);
	}

	public static boolean isCellularLocalNetwork() {
		return (SettingsConfig.getIntValue(StringUtils.getContext(), "NetworkSettings", "settings_cellular_settings") == 2);
	}

	
	public static boolean isCellularMinimal() {
		return (SettingsConfig.getIntValue(StringUtils.getContext(), "NetworkSettings", "settings_cellular_settings") == 1);
	}


	public static float getDefaultSampleRatio() {
		return 0.5f;
	}

	public static int getDefaultTimeout() {
		return 60;
	}
	public static boolean isDualMode() {
        // Reads through the application context, while isSingleMode passes the context as
        // returned.
        return (SettingsConfig.getIntValue(StringUtils.getContext().getApplicationContext(), "MainSettings", "settings_network_mode") == 1);
	}

    /**
     * 0 is single mode and 1 is dual mode. Other values match neither, so isAnyNetworkMode is
     * false for them.
     */
    public static boolean isSingleMode() {
        return (SettingsConfig.getIntValue(StringUtils.getContext(), "MainSettings", "settings_network_mode") == 0);
    }

	public static double getDefaultJitter() {
		return 20.045;
	}

    /** Returns the current replacement string for "+" character. */
	public static String getPlusReplacement() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "plus_replacement");
	}

    public static String getHttpsPort() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "https_port");
    }

    public static String getAnonymousCallPrefix() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "anonymous_call_prefix");
    }

	public static int getJitterBuffer() {
		String bufferStr = SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "settings_jitter_buffer");
		// An unset buffer gives 120. Non-numeric text throws NumberFormatException.
		if (StringUtils.isEmpty(bufferStr)) {
			return 120;
		} else {
			return Integer.parseInt(bufferStr);
		}
	}


	/** Gets the corresponding number for callThrough feature depending on the current profile. */
    public static String getCallThroughNumber() {
		// Ralvinix profiles use the PBX dial-in number, others the FMC call-through number.
		if (StringUtils.isRalvinixProfile()) {
    	    return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_pbxdialinginnumber_settings");
    	} else {
    	    return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "call_through_number");
    	}
    }

	/** Gets the simSwitchNumber. */
	public static String getSimSwitchNumber() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "sim_switch_number");
	}

	/** Gets the imsWlan number. */
	public static String getImsWlanNumber() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "ims_wlan");
	}

	/** Gets the MTC number. */
	public static String getMtcNumber()  {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "mtc_number");
	}

	/** Gets the call reverse number. */
	public static String getCallReverseNumber() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "call_reverse_number");
	}
	/** Gets the corresponding number for voice mail feature depending on the current profile. */
    public static String getVoiceMailNumber() {
		// Ralvinix profiles use the RalvinixSettings voice mail key, others the FMC number.
		if (StringUtils.isRalvinixProfile()) {
    	    return getRalvinixVoiceMailNumber();
    	} else {
    	    return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "voice_mail_number");
    	}
    }

	/** Gets the desk phone number. */
	public static String getDeskPhoneNumber() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "FMCNumberSettings", "desk_phone");
	}
	
	/** Gets the feature access number. */
	public static String getFeatureAccessNumber() {
		// Ralvinix profiles reuse the ECN number as the feature access number.
		if (StringUtils.isRalvinixProfile()) {
			return getEcnNumber();
		} else {
			return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "feature_access_number");
        }
	}
	

	public static boolean isEnergySavingEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings",
				"settings_energy_saving", false);
	}


	public static boolean isProximitySensorEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings",
				"settings_proximity_sensor", false);
	}

	public static boolean isAudioSeparationEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings",
				"audio_separation", false);
	}


    /** Gets state of usage of Reverse Call feature enabled or disabled. */
	public static boolean isCallReverseEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings",
				"call_reverse_enabled", false);
	}

	/** Gets the corresponding number for voice mail feature depending on the given context. */
	public static String getVoiceMailNumberFromContext(Context context) {
		// Same keys as getVoiceMailNumber, but read through the given context instead of the
		// shared one.
		if (StringUtils.isRalvinixProfile()) {
    	    return SettingsConfig.getStringValue(context, "RalvinixSettings", "ralvinix_settings_voicemailnumber_settings");
    	} else {
			return SettingsConfig.getStringValue(context, "FMCNumberSettings", "voice_mail_number");
		}
	}
	
    /** Replaces '+' symbol with whatever string is currently in settings. */
    public static String applyPlusReplacement(String s) {
    	String pluseReplacement = getPlusReplacement();
    	// Any '#' in the replacement becomes "%23" before it is inserted. With replacement "00",
    	// "+49#1" becomes "0049%231".
    	if (pluseReplacement != null && pluseReplacement.contains("#")) {
    		pluseReplacement = pluseReplacement.replace("#", "%23");
    	}
        // A null or empty input is returned unchanged without replacing anything.
        if (!StringUtils.isEmpty(s)) {
            s = s.replace("+", pluseReplacement);
            if(s.contains("#")){
            	s = s.replace("#", "%23");
            }
        }
        return s;
    }


    /** Gets whether the codec ulaw is set as preferred one. Default: yes */
    public static boolean isUlawCodec() {
		return isPreferredCodec(R.string.settings_voip_codec_ulaw);
	}

    /** Gets whether the codec with the given string resource is the preferred one. */
    private static boolean isPreferredCodec(int codecResId) {
		String codec = getPreferredCodec();
		// Compared with the localized resource text, so the stored value must equal that exact
		// string. An empty codec never matches.
		return StringUtils.isNotEmpty(codec)
				&& codec.equals(StringUtils.getContext().getResources().getString(codecResId));
	}
    

    /** Gets the corresponding state of home sim feature depending on the current profile. */
    public static boolean isHomeSimActive(TelephonyManager telephonManager) {
		// In the Ralvinix profile only the Ralvinix home SIM check counts, and a non-match gives
		// false. Other profiles use the extra home SIM check.
		if (StringUtils.isRalvinixProfile()) {
            if (isRalvinixHomeSimActive(telephonManager)) {
                return true;
            }
        }
		
		if (StringUtils.isRalvinixProfile()) {
            return false;
        } else {
            return isExtraHomeSimActive(telephonManager);
        }
	}


    /** Returns whether travel sim is or not on. */
    public static boolean isTravelSimEnabled() {
        return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_travelsim_settings", false);
    }

    
    public static boolean isAutoStartEnabled() {
        return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_autostart_settings", false);
    }

	
	/** Gets the corresponding state of operator support dialing feature depending on the current profile. */
    public static boolean isRalvinixOperatorSupportDialingEnabled() {
		if (StringUtils.isRalvinixProfile()) {
            return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_mcconfig_operator_supp_dialing_settings", false);
        } else {
            return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings", "settings_operator_surpport_dialing", false);
        }
	}
    

    /** Gets the pbx internal extension length. */
    public static String getInternalExtensionLength() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_internal_extension_length");
    }


    /** Gets the pbx minimumexternallength. */
	public static String getMinimumExternalLength() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_minimumexternallength_settings");
	}


	/** Gets the termination character. */
	public static String getTerminationCharacter() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_termination_character");
	}
	
    public static String getEcnNumber() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings",
        		"ralvinix_settings_mcconfig_ecn_number_settings");
    }

	public static String getCallingNumber() {
		if (StringUtils.isRalvinixProfile()) {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings",
            		"ralvinix_settings_mcconfig_calling_number_settings");
        } else {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings",
					"calling_number");
        }
	}
	
	public static String getLcrServerHost() {
		if (StringUtils.isRalvinixProfile()) {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings",
            		"ralvinix_settings_mcconfig_lcrserverhost_settings");
        } else {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "LcrSettings",
					"lcr_server_host");
        }
	}
	
	public static String getLcrServerPort() {
		if (StringUtils.isRalvinixProfile()) {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings",
            		"ralvinix_settings_mcconfig_lcrserverport_settings");
        } else {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "LcrSettings",
					"lcr_server_port");
        }
	}


	public static String getLcrDownloadInterval() {
		if (StringUtils.isRalvinixProfile()) {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings",
            		"ralvinix_settings_mcconfig_lcr_download_interval_settings");
        } else {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "LcrSettings",
					"lcr_download_interval");
        }
	}
	
	
	public static int getRalvinixDialMode() {
	    	return SettingsConfig.getIntValue(StringUtils.getContext(), "RalvinixSettings",
	    			"ralvinix_settings_dialmode_settings");
	    }
	
    /** Gets the ralvinix config file url. */
	public static String getConfigUrl() {
		return SettingsConfig.getStringValue(StringUtils.getContext(),
				"RalvinixSettings", "ralvinix_config_url");
	}


    public static boolean isDownloadEnabled() {
        // Stored as text rather than a boolean, so it goes through StringUtils.toBoolean.
        return StringUtils.toBoolean(SettingsConfig.getStringValue(StringUtils.getContext(), 
				"RalvinixSettings", "ralvinix_download"));
    }


    /** Returns true if LCR option is enabled. */
	public static boolean isLcrEnabled() {
		// The Ralvinix profile delegates to isLcrFeatureEnabled, which reads the mcconfig LCR flag
		// there. Other profiles read lcr_enabled, the same key isLcrFeatureEnabled uses outside
		// Ralvinix.
		return (StringUtils.isRalvinixProfile() && isLcrFeatureEnabled())
				|| (!StringUtils.isRalvinixProfile() && SettingsConfig.getBooleanValue(StringUtils.getContext(),
						"LcrSettings", "lcr_enabled", false));
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	// Debug ------------------------------------------------------------------------------

	
    /** Returns an String containing the most important settings for debugging purposes. */
    public static String getSettingsSummary() {
        // Every value is read at call time. getPreferredCodec may store the ulaw default as a side
        // effect of building this text.
        StringBuffer sb = new StringBuffer();
        
        //VOIP settings
        sb.append("\n--------------------------------");
        sb.append("\nVoipSettings:");
        sb.append("\n => SipUserName: " + getSipUsername());
        sb.append("\n => SipHost " + getSipRegistrar());
        sb.append("\n => SipHostPort: " + getSipPort());
        sb.append("\n => SipTransport: " + getTransportProtocol());
        sb.append("\n => PreferredVoipCodec: " + getPreferredCodec());
		sb.append("\n => MicVolume: " + getMicVolume());
        sb.append("\n => EchoCancellation: " + isEchoCancellationEnabled());

        
        //FMC numbers
        sb.append("\n--------------------------------");
        sb.append("\nFMCNumbers:");
        sb.append("\n => CallThroughNumber: " + getCallThroughNumber());
        sb.append("\n => SimSwitchNumber: " + getSimSwitchNumber());
        sb.append("\n => ImsWlan: " + getImsWlanNumber());
        sb.append("\n => MtcNumber: " + getMtcNumber());
        sb.append("\n => VoiceMailNumber: " + getVoiceMailNumber());
        sb.append("\n => SimNumber: " + getSimNumber());
        sb.append("\n => DeskPhoneNumber: " + getDeskPhoneNumber());

        //ModePreferences
        sb.append("\n--------------------------------");
        sb.append("\nModePreferences:");
        
        sb.append("\n => GPRSMode: ");
        // Checked in order 0, 1, 2, 3. Any other value leaves the GPRSMode entry empty.
        if (isCellularOff()) {
			sb.append("Off");
		} else if (isCellularMinimal()) {
			sb.append("Minimal");
		} else if (isCellularLocalNetwork()) {
			sb.append("Local Network");
		} else if (isCellularDynamic()) {
			sb.append("Dynamic");
		}

        
        sb.append("\n => DialMode: " + getDialMode());
        sb.append("\n => NetworkMode: " + getNetworkMode());
		sb.append("\n => VoIP over 3G allowed: " + isVoipOver3gAllowed());
        // Handover values are listed only outside the Ralvinix profile.
        if(!StringUtils.isRalvinixProfile()){
	        //HandoverSettings
	        sb.append("\n--------------------------------");
	        sb.append("\nHandover:");
	        sb.append("\n => MeasureFrequency: " + getDefaultMeasureFrequency());
	        sb.append("\n => MeasureCount: " + getDefaultMeasureCount());
	        sb.append("\n => Jitter: " + getDefaultJitter());
	        sb.append("\n => PacketLoss: " + getDefaultPacketLoss());
	        sb.append("\n => WifiDisconnectThreshold: " + getWifiDisconnectThreshold());
	        sb.append("\n => WifiConnectTreshold: " + getWifiConnectThreshold());
	        sb.append("\n => AutoHandover: " + isAutoHandoverEnabled());
	        sb.append("\n => Aplha: " + getHandoverAlpha());
	        sb.append("\n => ServerRecommendHandover: " + isServerRecommendHandoverEnabled());
        }
        //MiscSettings
        sb.append("\n--------------------------------");
        sb.append("\nMiscSettings:");
        sb.append("\n => PlusReplacement: " + getPlusReplacement());
        sb.append("\n => MaxNumberLength: " + getMaxNumberLength());
        sb.append("\n => HttpsPort: " + getHttpsPort());
        sb.append("\n => OtaUrl: " + SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "ota_url"));
        sb.append("\n => OperatorSuppDialing: " + isMiscOperatorSupportDialing());
        sb.append("\n => FeatureAccessNumber: " + getFeatureAccessNumber());
        sb.append("\n => CustomizedFeatureFile: " + isCustomizedFeatureFileEnabled());
        sb.append("\n => AudioSeparation: " + isAudioSeparationEnabled());
		sb.append("\n => ProximitySensor: " + isProximitySensorEnabled());
		sb.append("\n => EnergySaving: " + isEnergySavingEnabled());
		sb.append("\n => JitterBuffer: " + getJitterBuffer());
        sb.append("\n => CallingNumber: " + getCallingNumber());
        sb.append("\n => LogLevel: " + getLogLevel());
        //MiscSettings
        sb.append("\n--------------------------------");
        sb.append("\nMiscSettings (extended):");
        sb.append("\n => AutoLogin: " + isAutoLoginEnabled());
        sb.append("\n => UserCallNumber: " + getUserCallNumber());
        sb.append("\n => PIN: " + (StringUtils.isEmpty(getPin()) ? "not set" : "set"));
        sb.append("\n => VoiceMailNumber: " + getRalvinixVoiceMailNumber());
        sb.append("\n => TakeNumber: " + getTakeNumber());
        sb.append("\n => PBXExchangeBuisnessCode: "+ getPbxExchangeBusinessCode());
        sb.append("\n => PBXInternationalAccessCode: " + getPbxInternationalAccessCode());
        sb.append("\n => PBXVersion: " + getPbxVersion());
        sb.append("\n => AlarmNumber: " + getAlarmNumber());
        sb.append("\n => HideFeatures: " + getHideFeatures());
        sb.append("\n => MinimumExternalNumberLength: " + getMinimumExternalLength());		
        sb.append("\n => DialMode: " + getRalvinixDialMode());
        sb.append("\n => AutoStart: " + isAutoStartEnabled());
		sb.append("\n => Lcr: " + isLcrFeatureEnabled());
        sb.append("\n => OperatorSuppDialing: " + isRalvinixOperatorSupportDialingEnabled());
        sb.append("\n => CBServerHost: " + getCbServerHost());
        sb.append("\n => CBServerPort: " + getCbServerPort());
        sb.append("\n => LCRServerHost: " + getLcrServerHost());
        sb.append("\n => LCRServerPort: " + getLcrServerPort());
        sb.append("\n => CallingNumber: " + getCallingNumber());
        sb.append("\n => ECNNumber: " + getEcnNumber());
        sb.append("\n => LCRDownloadInterval: " + getLcrDownloadInterval());
		sb.append("\n => CustomizedFeature: " + isCustomizedFeatureEnabled());
        sb.append("\n => LCRDownloadSuccess: " + isLcrDownloadSucceeded());		
        sb.append("\n => FeatureFileDownloadSuccess: " + isFeatureFileDownloadSucceeded());
		sb.append("\n => TravelSIM: " + isTravelSimEnabled());
		sb.append("\n => Download: " + isDownloadEnabled());
        sb.append("\n => ConfigurationURL: " + getConfigUrl());
        sb.append("\n => InternalExtensionLength: " + getInternalExtensionLength());
        sb.append("\n => TerminationCharacter: " + getTerminationCharacter());
        
        return sb.toString();
    }



	
	/** Gets state of IM-Settings enabled or not. */
	public static boolean isImEnabled() {
		// Always false in the Ralvinix profile, whatever the IM setting holds.
		return !StringUtils.isRalvinixProfile() ? SettingsConfig.getBooleanValue(StringUtils.getContext(), "IMSettings", "settings_im", false) : false;
	}
	
	/** Gets the last IM status before application was destroyed. */
	public static int getImLastStatus() {
		// Like getPresenceStatusText, an empty value counts as status 1. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		String status = SettingsConfig.getStringValue(StringUtils.getContext(), "IMSettings", "last_im_status");
		if (StringUtils.isEmpty(status)) {
			return 1;
		}
		return Integer.parseInt(status);
	}
	
	/** Gets the status string depending on current status value. */
	public static String getPresenceStatusText() {
		String[] statusStrings = StringUtils.getContext().getResources().getStringArray(R.array.presence_states);
		String status = SettingsConfig.getStringValue(StringUtils.getContext(), "IMSettings", "last_im_status");
		// An unset status shows the first array entry, the same text as a stored "1".
		if (StringUtils.isEmpty(status)) {
			return statusStrings[0];
		} else {
			// Stored statuses count from 1. "1" selects statusStrings[0] and "3" selects
			// statusStrings[2]. A stored 0, a value past the array length or non-numeric text
			// throws.
			return statusStrings[Integer.parseInt(status) - 1];
		}
	}
	
    /** Gets the stored default im host. */
	public static String getImHost() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "IMSettings", "im_host");
	}
	
	/** Corrects the stored network mode once and marks the correction as done. */
	public static void correctNetworkMode() {
		// Runs at most once: the done flag below is set even when this branch is skipped, so
		// turning networkModeFixEnabled on after a skipped run never corrects the mode.
		if (!SettingsConfig.getBooleanValue(StringUtils.getContext(), "ConfigUpdateSetting", "is_networkmode_corrected", false) && networkModeFixEnabled) {
			int networkMode = getNetworkMode();
			// Mapping: 2 becomes 1, values above 2 are kept, and 0 or 1 (or anything lower) become
			// 0.
			if (networkMode > 1)
				networkMode = (networkMode == 2) ? 1 : networkMode;
			else
				networkMode = 0;
			SettingsConfig.setNetworkMode(SipService.getInstance(), networkMode);
		}
		// Set whether or not a correction was made, so a later call does nothing.
		SettingsConfig.putBoolean(StringUtils.getContext(), "ConfigUpdateSetting", "is_networkmode_corrected", true);
		SettingsConfig.copyFile("ConfigUpdateSetting");
	}

	/** Gets the current RTP priority. */
    public static int getDscpRtp() {
    	String dscpRtP = SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "Dscp-Rtp");
        if (StringUtils.isEmpty(dscpRtP)) {
        	// An unset value gives 46. A stored value is parsed as is, so non-numeric text throws.
        	return Integer.parseInt("46");
        } else {
        	return Integer.parseInt(dscpRtP);
        }
    }

    /** Gets the state of echo cancellation enabled or not. */
	public static boolean isEchoCancellationEnabled() {
		
		return SettingsConfig.getBooleanValue(
				StringUtils.getContext(), "SipSettings", "echo_cancellation", true);
	}

    /** Gets the state of the corporate phonebook feature. */
    public static boolean isCorporatePhonebookEnabled() {
				return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings", "corporate_phonebook_enabled", true);
    }

    public static boolean isClipLogEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings",
				"clip_log", false);
	}

	
	/** Gets the registrar fields for either host or port value. Separated by ':' */
	private static String[] getRegistrarParts() {
		String registrar = SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "registrar");
		// Splits on every ':'. "host:5061" gives ["host", "5061"], and a value without ':' gives a
		// single element.
		String[] parts = registrar.split(":");
		return parts;
	}
	
	/** Gets the customized feature file state either for Ralvinix or Extra customer. */
	public static boolean isCustomizedFeatureFileEnabled() {
		if (StringUtils.isRalvinixProfile()) {
		    return isCustomizedFeatureEnabled();
		} else {
		    return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings", "customized_feature_file", false);
		}
	}


	/** Gets the current max number length. */
	public static String getMaxNumberLength() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "max_number_length");
	}


	
	/** Gets the dial mode. */
	public static int getDialMode() {
    	if (StringUtils.isRalvinixProfile()) {
    	    // The Ralvinix dial mode is encoded the other way round: 1 maps to 0, and every other
    	    // value maps to 1.
    	    return getRalvinixDialMode() == 1 ? 0 : 1;
    	} else {
    	    return SettingsConfig.getIntValue(StringUtils.getContext(), "MainSettings", "settings_dial_mode");
    	}
    }

	
	/** Gets the current network mode. */
    public static int getNetworkMode() {
    	 return SettingsConfig.getIntValue(StringUtils.getContext(), "MainSettings", "settings_network_mode");
     }
    

    /** Gets the state of the auto handover feature. */
    public static boolean isAutoHandoverEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "HandoverSettings",
				"auto_handover", false);
    }

	/** Returns whether server recommended handover is enable or not. */
	public static boolean isServerRecommendHandoverEnabled() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "HandoverSettings",
				"server_recommend_handover", false);
	}

	public static double getHandoverAlpha() {
		String alpha = SettingsConfig.getStringValue(StringUtils.getContext(), "HandoverSettings",
				"alpha");
		if (StringUtils.isEmpty(alpha)) {
			StringUtils.log(LOG_TAG, "alpha not set; use default value 0.6", LogLevel.INFO);
			return 0.6;
		}
		// Double.valueOf throws NumberFormatException for non-numeric text. The result is unboxed
		// to a primitive.
		return Double.valueOf(alpha);
	}

	public static int getWifiConnectThreshold() {
		int connectThreshold;
		String strongWiFi = SettingsConfig.getStringValue(StringUtils.getContext(), "HandoverSettings", "strong_wifi");
		if (!StringUtils.isEmpty(strongWiFi)) {
			// Parsed as double, then cast to int, which truncates toward zero: "-75.9" becomes
			// -75. Non-numeric text throws NumberFormatException.
			connectThreshold = (int) Double.parseDouble(strongWiFi);
		} else {
			connectThreshold = -75;
			StringUtils.log(LOG_TAG, "connectThreshold not set; use default value " + connectThreshold,
					LogLevel.INFO);
		}
		// A positive stored value is taken as its magnitude. "75" and "-75" both give -75, and 0
		// stays 0.
		if (connectThreshold > 0) {
			return connectThreshold * (-1);
		} else {
			return connectThreshold;
		}
	}

	public static int getWifiDisconnectThreshold() {
		int disconnectThreshold;
		String weakWiFi = SettingsConfig.getStringValue(StringUtils.getContext(), "HandoverSettings", "weak_wifi");
		if (!StringUtils.isEmpty(weakWiFi)) {
			// Same parsing as the connect threshold: "-80.5" becomes -80, and non-numeric text
			// throws.
			disconnectThreshold = (int) Double.parseDouble(weakWiFi);
		} else {
			disconnectThreshold = -80;
			StringUtils.log(LOG_TAG, "disconnectThreshold not set; use default value " + disconnectThreshold,
					LogLevel.INFO);
		}
		// "80" and "-80" both give -80, so the returned value is never positive.
		if (disconnectThreshold > 0) {
			return disconnectThreshold * (-1);
		} else {
			return disconnectThreshold;
		}
	}


    /** Gets the sim value depending on the current profile. */
    public static String getSimNumber() {
	 if (StringUtils.isRalvinixProfile()) {
		 return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "sim");
		} else {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "ExtraSettings", "sim");
        }
    }


    /** Gets the pbx version. */
    public static String getPbxVersion() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_pbxversion_settings");
    }


    /** Gets the corresponding number for take feature depending on the current profile. */
	public static String getTakeNumber() {
    	if (StringUtils.isRalvinixProfile()) {
		    return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_takenumber_settings");
		} else {
            return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "take_number");
        }
    }


    /** Gets the corresponding number for alarm number feature depending on the current profile. */
    public static String getAlarmNumber() {
        if (StringUtils.isRalvinixProfile()) {
			return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_alarmnumber_settings");
		} else {
    	    return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "alarm_number");
		}
    }

	public static String getRalvinixVoiceMailNumber() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_voicemailnumber_settings");
	}

	public static boolean isCustomizedFeatureEnabled() {
	    return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_customized_feature", false);
	}

	/** Gets the state of feature file download. */
	public static boolean isFeatureFileDownloadSucceeded() {
		if (StringUtils.isRalvinixProfile()) {
			return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_feature_file_download_succeed", false);
		} else {
			return SettingsConfig.getBooleanValue(StringUtils.getContext(), "ExtraSettings", "feature_file_download_success", false);
        }
    }


	/** Gets the sate of lcr download. */
	public static boolean isLcrDownloadSucceeded() {
		if (StringUtils.isRalvinixProfile()) {
			return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_lcr_download_succeed", false);
		} else {
			return SettingsConfig.getBooleanValue(StringUtils.getContext(), "ExtraSettings", "lcr_download_success", false);
        }
    }


	/** Gets the hide feature information. */
	public static String getHideFeatures() {
		return SettingsConfig.getStringValue(StringUtils.getContext(),
				"RalvinixSettings", "ralvinix_settings_hidefeature_settings");
		
	}


	public static boolean isLcrFeatureEnabled() {
		if (StringUtils.isRalvinixProfile()) {
			return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings",
					"ralvinix_settings_mcconfig_lcr_settings", false);
		} else {
			return SettingsConfig.getBooleanValue(StringUtils.getContext(), "LcrSettings",
					"lcr_enabled", false);
		}
	}


	/** Gets the user call number. */
	public static String getUserCallNumber() {
		return SettingsConfig.getStringValue(StringUtils.getContext(),
				"RalvinixSettings", "ralvinix_settings_usercallnumber_settings");
	}

	
	/** Gets the callback server host address. */
	public static String getCbServerHost() {
		return SettingsConfig.getStringValue(StringUtils.getContext(),
				"RalvinixSettings", "ralvinix_settings_mcconfig_cbserverhost_settings");
	}
	

	/** Gets the callback server host port. */
	public static String getCbServerPort() {
		return SettingsConfig.getStringValue(StringUtils.getContext(),
				"RalvinixSettings", "ralvinix_settings_mcconfig_cbserverport_settings");
	}


	/** Gets the pbx international access code. */
	public static String getPbxInternationalAccessCode() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_pbxinternationalaccesscode_settings");
    }

	/** Gets the pbx exchange business code. */
	public static String getPbxExchangeBusinessCode() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_pbxexchangeaccessbuisneddcode_settings");
	}


	/** Gets the pin. */
	public static String getPin() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_pin_settings");
	}


    /** Gets the auto login feature state. */
    public static boolean isAutoLoginEnabled() {
        return SettingsConfig.getBooleanValue(StringUtils.getContext(), "RalvinixSettings", "ralvinix_settings_autologin_settings", false);
    }



    public static boolean isIlbcCodec() {
		return isPreferredCodec(R.string.settings_voip_codec_ilbc);
	}

	/** Gets the corresponding state of IM-Settings enabled or not using the given context. */  
	public static boolean isImEnabled(Context context) {
		// Same rule as isImEnabled(), but read through the given context.
		if(!StringUtils.isRalvinixProfile())
			return SettingsConfig.getBooleanValue(context, "IMSettings", "settings_im", false);
		else
			return false;
	}

	/** Gets the state of the extra home sim feature, compared by sim serial number. */
	private static boolean isExtraHomeSimActive(TelephonyManager telephonManager) {
		boolean homeSimCompare = false;
		
		// Same rule as the Ralvinix check, but gated by the MiscSettings operator dialing flag and
		// read from ExtraSettings.
		if (isMiscOperatorSupportDialing() && !telephonManager.isNetworkRoaming()) {
			String tmpHomeSim = SettingsConfig.getStringValue(StringUtils.getContext(), "ExtraSettings", "home_sim");
            if (StringUtils.isEmpty(tmpHomeSim)) {
                StringUtils.log(LOG_TAG, "No home Sim is set.", LogLevel.WARNING);
            } else {
                homeSimCompare = tmpHomeSim.equalsIgnoreCase(telephonManager.getSimSerialNumber());
            }
        }

		return homeSimCompare;
	}

    /** Gets the current preferred codec. */
	private static String getPreferredCodec() {
		String codec = SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "pref_voip_codec");
		
		// An unset codec is replaced by the ulaw name and written back, so even a read persists a
		// value and later reads find it stored.
		if (StringUtils.isEmpty(codec)) {
			codec = StringUtils.getContext().getResources().getString(R.string.settings_voip_codec_ulaw);
			SettingsConfig.setVoipCodec(StringUtils.getContext(), codec);
		}
		return codec;
	}

	
	private static long getDefaultTimerMs() {
		return 295L;
	}
	
	
	private static String getNetworkModeName() {
		int networkMode = SettingsConfig.getIntValue(StringUtils.getContext(), "MainSettings", "settings_network_mode");
		String mode = "DUAL_MODE";
		// Only 0 gives SINGLE_MODE. 1 and any other value give DUAL_MODE.
		switch (networkMode) {
		case 0:
			mode = "SINGLE_MODE";
			break;
		case 1:
			mode = "DUAL_MODE";
			break;
		default:
			mode = "DUAL_MODE";
			break;
		}
		return mode;
	}

	/** Returns true if there is any network mode set. */
	private static boolean isAnyNetworkMode() {
		// False for any stored network mode other than 0 or 1.
		return isSingleMode() || isDualMode();
	}

	private static double getDefaultPacketLoss() {
		return 20.045;
	}

	private static int getDefaultMeasureFrequency() {
		return 1000;
	}
	
	private static int getDefaultMeasureCount() {
		return 10;
	}
	
	private static int getDefaultHandoverTimeout() {
		return 180;
	}

	private static boolean isMiscOperatorSupportDialing(){
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "MiscSettings",
				"settings_operator_surpport_dialing", false);
	}
	
	private static String getLocalPort() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "local_port");
	}

	/** Gets the state of enabled of lcr. */
	private static boolean isLcrEnabledSetting() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), 
				"LcrSettings", "lcr_enabled", false);
	}
	
	/** Gets the url which is used for getting the OTA profile. */
	private static String getOtaUrl() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "MiscSettings", "ota_url");
	}
	
	/** Gets the state of lcr download succeed. */
	private static boolean isLcrDownloadSucceedSetting() {
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "LcrSettings", "lcr_download_succeed", false);
	}
	

	/** Gets the current value of the setting that indicates the log level. */
	public static int getLogLevel() {
		return SettingsConfig.getIntValue(StringUtils.getContext(), "MiscSettings", "settings_log_level");
	}

	
	/** Gets whether the extra home sim matches the current sim serial number. */
	private static boolean isExtraHomeSimMatch(TelephonyManager telephonManager) {
		// Same comparison as isExtraHomeSimActive, but without the operator dialing and roaming
		// conditions.
		String tmpHomeSim = SettingsConfig.getStringValue(StringUtils.getContext(), "ExtraSettings", "home_sim");
		boolean homeSimCompare = false;
        if (StringUtils.isEmpty(tmpHomeSim)) {
            StringUtils.log(LOG_TAG, "No home Sim is set.", LogLevel.WARNING);
        } else {
            homeSimCompare = tmpHomeSim.equalsIgnoreCase(
                    telephonManager.getSimSerialNumber());
        }

		return homeSimCompare;
	}

    /** Gets Sip user name. */
    public static String getSipUsername() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "username");
	}
	
	/** Gets state of dual mode setting using the given context. */
	private static boolean isDualModeForContext(Context context) {
		return (SettingsConfig.getIntValue(context.getApplicationContext(), "MainSettings", "settings_network_mode") == 1);
	}



	/** Gets whether the ralvinix home sim matches the current sim serial number. */
	private static boolean isRalvinixHomeSimMatch(TelephonyManager telephonManager) {
	    // Reads the RalvinixSettings home SIM, with the same comparison as isRalvinixHomeSimActive
	    // minus its conditions.
	    String homeSimPreference = SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "home_sim");
	    boolean match = false;
	    
	    if (StringUtils.isEmpty(homeSimPreference)) {
            StringUtils.log(LOG_TAG, "No home Sim is set.", LogLevel.WARNING);
        } else {
            match = homeSimPreference.equalsIgnoreCase(
            		telephonManager.getSimSerialNumber());
        }
	    
	    return match;
	}

    /** Gets the SIP password. */
    public static String getSipPassword() {
        return SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "password");
    }

	/**
	 * Gets a value indicating whether the ralvinix home sim is active or not.
	 */
	private static boolean isRalvinixHomeSimActive(TelephonyManager telephonManager) {
	    boolean homeSimActive = false;
	    String homeSimPreference = null;
		// Compared only while Ralvinix operator support dialing is on and the phone is not roaming.
		// Otherwise the result is false without reading the preference.
		if (isRalvinixOperatorSupportDialingEnabled() && !telephonManager.isNetworkRoaming()) {
			homeSimPreference = SettingsConfig.getStringValue(StringUtils.getContext(), "RalvinixSettings", "home_sim");
			if (StringUtils.isEmpty(homeSimPreference)) {
				StringUtils.log(LOG_TAG, "No home Sim is set.", LogLevel.WARNING);
			} else {
				// Case-insensitive comparison with the SIM serial number of the given
				// TelephonyManager.
				homeSimActive = homeSimPreference.equalsIgnoreCase(telephonManager.getSimSerialNumber());
			}
		}
	
		return homeSimActive;
	}

	/** Gets the registrar field value. Format can be sth like:
	 * host:port or just host */
	public static String getSipRegistrar() {
		return SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "registrar");
	}
	
	/** Gets only the 'Host' part of the registrar. */
	public static String getRegistrarHost() {
		String[] registrarParts = getRegistrarParts();
		// A registrar of just ":" splits to an empty array, so this returns null. An empty
		// registrar gives [""] and so returns "".
		if (registrarParts == null || registrarParts.length <= 0) {
			return null;
		} else {
			return registrarParts[0];
		}
	}
	
    //////////////////////////////////////////
	// API methods of protocol settings
	//
	/** Gets the current value for sip port. */
    public static String getSipPort() {
        String p = SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings", "port");
        // An empty port falls back to "5062", not getDefaultSipPort's 5060. The fallback is not
        // stored.
        if (StringUtils.isEmpty(p)) {
            FileLogger.logInfo(LOG_TAG, "Port not set; return default value: 5062");
    	    p = "5062";
        }
    	return p;
    }
	
    /** Gets only the 'Port' part of the registrar. */
	public static String getRegistrarPort() {
		String[] registrarParts = getRegistrarParts();
		// "host" alone has one part, so the port is null. "host:5061" gives "5061", and only the
		// second part is ever returned.
		if (registrarParts == null || registrarParts.length <= 1) {
			return null;
		} else {
			return registrarParts[1];
		}
	}

	/** Gets the whole registrar value. */
	public static String getRegistrarAddress() {
		return getSipRegistrar();
	}
	
    /** Gets the sip port value. */
	public static String getSipPortValue() {
		return getSipPort();
	}

    /** Returns sip transport protocol */
	public static String getTransportProtocol() {
    	// Lowercased, so "TCP" is returned as "tcp".
    	return SettingsConfig.getStringValue(StringUtils.getContext(), "SipSettings",
				"protocols").toLowerCase();
    }



	/////////////////////////////////////////////////////////////////////////////////
	//
    /// Generic Stack defaults
    public static int getDefaultTimeoutMs()  {
		return 1000; }
    
    
	public static int getDefaultSipPort() {
		return 5060;
	}
    
	public static String getUserName() {
		return getSipUsername();
	}
	
	public static String getPassword() {
		return getSipPassword();
	}

    /** Gets the microphone volume. */
	public static int getMicVolume() {
	    return SettingsConfig.getIntValue(StringUtils.getContext(), "SipSettings", "mic_volumn");
	}


	/** Gets the sipAddress. */
	public static String getSipUser(){
		return getSipUsername();
	}
	
	public static int getDefaultRtpPortStart() {
		return 50000;
	}
	
	public static int getDefaultRtpPort() {
		return 5004;
	}
	
	/** Returns the value for rtp packet time as an integer. */
	public static int getPacketTime() {
		// Ulaw uses 20 ms packets and every other codec 30 ms. Because getPreferredCodec falls
		// back to ulaw, an unset codec gives 20.
		if (isPreferredCodec(R.string.settings_voip_codec_ulaw)) {
			return 20; // ms
		} else {
			return 30;
		}
	}

	public static boolean isSrtpEnabled() {
		return false;
	}

	public static String getMediaDirection() {
		return "send/receive";
	}

	public static int getDefaultRegisterExpiry() {
		return 600;
	}

	/** Seconds until a failed or timed-out registration is tried again. */
	public static int getRegisterRetryInterval() {
		return 300;
	}
/** returns the current setting for GPRS mode */
	public static int getCellularSetting() {
		// Returns the raw cellular mode, 0 to 3 as used by the isCellular checks.
		return SettingsConfig.getIntValue(StringUtils.getContext(), "NetworkSettings", "settings_cellular_settings");
	}

	/** Gets state of voip over 3g allowed or not. */
	public static boolean isVoipOver3gAllowed() {
		// Requires the 3G setting to be on. While roaming, it also requires cellular mode 3
		// (dynamic).
		return SettingsConfig.getBooleanValue(StringUtils.getContext(), "NetworkSettings", "settings_voip_3g", false)
				&& (!NetworkState.isRoaming() || isCellularDynamic());
	}

}
