/*
 * Handles play and stop requests for a Ringer on its looper thread. MSG_PLAY loads the ringtone
 * lazily, sets the volume and plays it. MSG_STOP stops the ringtone carried in the message and
 * quits the looper, which ends that thread.
 */
package com.jalreto.mcclient.service;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

final class RingerHandler extends Handler {
    final Ringer ringer;

    RingerHandler(Ringer ringer, Looper looper) {
        super(looper);
        this.ringer = ringer;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == Ringer.MSG_PLAY) {
            if ((ringer.ringtone == null) && !hasMessages(Ringer.MSG_STOP)) {
                Ringtone rt = RingtoneManager.getRingtone(ringer.context, ringer.ringtoneUri);
                synchronized (ringer) {
                    // Rechecked under the Ringer lock so a stop queued while the ringtone loaded
                    // keeps it from being stored.
                    if (!hasMessages(Ringer.MSG_STOP)) {
                    	ringer.ringtone = rt;
                    }
                }
            }

            final Ringtone rt = ringer.ringtone;
            if ((rt != null) && (!hasMessages(Ringer.MSG_STOP))) {
            	ringer.setRingVolume(1);
                rt.play();
                synchronized (ringer) {
                	// Clearing scheduled lets Ringer.start queue another play; lastPlayTime is
                	// recorded only on the first play.
                	ringer.scheduled = false;
                    if (ringer.lastPlayTime < 0) {
                    	ringer.lastPlayTime = SystemClock.elapsedRealtime();
                    }
                }
            }
        } else if (msg.what == Ringer.MSG_STOP) {
            // Uses the ringtone carried in the message, since Ringer.stop clears its own field
            // right after sending.
            final Ringtone rt = (Ringtone) msg.obj;
            if (rt != null) {
                rt.stop();
            }

            this.getLooper().quit();
        }
    }
}
