/*
 * Static entry points that act on the SipStackHelper of the running SipService: stop ends the RTP
 * media, while pause and resume switch its paused state.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.SipStackHelper;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Stops, pauses and resumes the RTP media of the current VoIP call (the RtpManager held by the
 * service's SipStackHelper).
 */
public final class MediaController {

    private MediaController() {
    }

    public static void stop() {
        try {
            // Any exception here is swallowed and logged at level 4 only when DebugFlags.enabled,
            // so callers never see a failure.
            SipService.getInstance().sipStackHelper.stopRtp2();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "MediaController: error stopping media: " + e.toString());
        }
    }

    public static void pause() {
        SipStackHelper helper = SipService.getInstance().sipStackHelper;
        // With no rtpManager there is no media to pause, so the call does nothing; resume does the
        // same.
        if (helper.rtpManager != null) {
            helper.setRtpPaused(true);
        }
    }

    public static void resume() {
        SipStackHelper helper = SipService.getInstance().sipStackHelper;
        if (helper.rtpManager != null) {
            helper.setRtpPaused(false);
        }
    }
}
