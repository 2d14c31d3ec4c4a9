package com.jalreto.mcclient;

import android.content.Context;
import android.media.AudioManager;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

/**
 * Audio preparation for a VoIP call.
 */
public final class MediaSetup {

    private MediaSetup() {
    }

    /**
     * Called before the RTP media of a call is started: switches the audio to the in-call mode
     * that SIP calls use on this device, so the players start on the call audio path.
     */
    public static void beforeRtpStart() {
        AudioManager audioManager = (AudioManager) SipService.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            StringUtils.setAudioMode(audioManager, StringUtils.getInCallAudioMode());
        }
    }
}
