package com.jalreto.mcclient.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import com.jalreto.util.StringUtils;

/**
 * Manages the ringtone and vibration of the phone.
 */
public final class Ringer {
    private static final String TAG = Ringer.class.getName();
    private static final boolean DEBUG = false;

    // Uri of the ringtone to play
    Uri ringtoneUri = RingtoneManager.getDefaultUri(
            RingtoneManager.getDefaultType(Settings.System.DEFAULT_RINGTONE_URI));

    // The Manager in charge of vibrating the phone
    final Vibrator vibrator;

    // The thread that vibrates our phone
    private VibrateThread vibrateThread;

    // flag to enable vibration in tandem with ringing
    volatile boolean vibrating;

    // A Looper thread that contains mHandler
    private LooperThread handlerThread;

    // A working handler that processes ring and stop requests
    private Handler handler;

    // Ringtone object to ring.
    Ringtone ringtone;

    // start time of the first ring of repeat ring
    private long startTime = -1;

    // play time of the last ring
    long lastPlayTime = -1;

    // A delayed task has been scheduled
    boolean scheduled;

    final Context context;

    /** static final int ring delay time */
    static final int REPEAT_DELAY_MS = 1000;

    /**
     * Each pulse lasts this long. With REPEAT_DELAY_MS, one vibrate cycle takes 2000 ms.
     */
    static final int VIBRATE_MS = 1000;

    /** play the ringtone */
    static final int MSG_PLAY = 1;

    /** stop */
    static final int MSG_STOP = 3;

    public Ringer(Context context) {
        this.context = context;

        vibrator = (Vibrator) this.context
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Sets our ringtone (user selected) if not null.
     */
    public final void setRingtone(Uri ringtone) {
        // A null argument keeps the previous URI, which starts as the default ringtone.
        if (ringtone != null) {
            ringtoneUri = ringtone;
        }
    }

    /**
     * If the phone is ringing or vibrating.
     */
    public final boolean isActive() {
        synchronized (this) {
            return (isPlaying() || isVibrating());
        }
    }

    /**
     * Starts ringing and vibrating. If ringing and/or vibrating are already in
     * progress, they are adjusted, when user preferences changed.
     */
    public final void start() {
        // This locks on the instance, which is the same lock RingerHandler takes. A second vibrate
        // thread is never started while one is referenced.
        synchronized (this) {
            // Vibrate.
            if (shouldVibrate2() && (vibrateThread == null)) {
                vibrating = true;
                vibrateThread = new VibrateThread(this);
                vibrateThread.start();
            }
            // Ring.
            int ringVolume = ((AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE))
                    .getStreamVolume(AudioManager.STREAM_RING);
            // With ring volume 0 no ring is queued, and only vibration can run.
            if (ringVolume != 0) {
                // A ring is queued only if none is playing or pending. The handler clears
                // scheduled after playing, so repeated start() calls do not queue duplicates.
                if (!isPlaying() && !scheduled) {
                    ensureHandler();

                    // Pending messages are dropped so that at most one MSG_PLAY is queued.
                    handler.removeCallbacksAndMessages(null);
                    scheduled = true;
                    // The first start plays at once. Later starts delay by the time it took to
                    // reach the first play. For example, startTime 10000 and lastPlayTime 10250
                    // give a 250 ms delay.
                    if (startTime < 0) {
                        startTime = SystemClock.elapsedRealtime();
                        handler.sendEmptyMessage(MSG_PLAY);
                    } else {
                        if (lastPlayTime > 0) {
                            handler.sendEmptyMessageDelayed(MSG_PLAY, lastPlayTime
                                    - startTime);
                        } else {
                            startTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops ringing and vibrating.
     */
    public final void stop() {
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                // The stop message carries the current ringtone, because the field is cleared
                // below before the looper thread handles the message.
                Message msg = handler.obtainMessage(MSG_STOP);
                msg.obj = ringtone;
                handler.sendMessage(msg);
                // The helper gets 0 here, and the handler passes 1 before each play.
                setRingVolume(0);
                // Clearing these makes the next start() build a fresh looper thread. The old one
                // quits when it handles MSG_STOP.
                handlerThread = null;
                handler = null;
                ringtone = null;
                // Resetting the timing makes the next start() play at once.
                startTime = -1;
                lastPlayTime = -1;
                scheduled = false;
            }
            if (vibrateThread != null) {
                // The thread ends its loop once the flag is cleared.
                vibrating = false;
                // Clearing the reference lets start() create a new thread. The old one may sleep
                // up to 2000 ms before it sees the flag.
                vibrateThread = null;
            }
            // This stops the current pulse immediately instead of waiting for the thread's loop to
            // end.
            vibrator.cancel();
        }
    }

    /**
     * To debug.
     */
    private static void log(String msg) {
        FileLogger.logDebug(TAG, "[Ringer] " + msg);
    }

    /**
     * If the ringtone is playing.
     */
    private boolean isPlaying() {
        synchronized (this) {
            if (ringtone == null || !ringtone.isPlaying()) {
                // A queued MSG_PLAY also counts as playing, so the gap between scheduling and play
                // is not seen as idle.
                if (handler == null || !handler.hasMessages(MSG_PLAY)) {
                    if (DEBUG) {
                        log("Ringer::mRingtone is null or not playing");
                    }
                    return false;
                }
            }

            if (DEBUG) {
                log("Ringer::mRingtone is playing");
            }

            return true;
        }
    }

    /**
     * If the phone is vibrating.
     * 
     * @return if it is vibrating
     */
    private boolean isVibrating() {
        synchronized (this) {
            return vibrateThread != null;
        }
    }

    /**
     * If the phone should vibrate.
     */
    private boolean shouldVibrate2() {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
    }

    /**
     * Ensure a handler, if not exists, create one.
     */
    private void ensureHandler() {
        // The thread and handler are created together and cleared together in stop(). The
        // LooperThread constructor returns only after its Looper exists.
        if (handlerThread == null) {
            handlerThread = new LooperThread(this, "ringer");
            handler = new RingerHandler(this, handlerThread.getLooper());
        }
    }

    /**
     * Sets the ringtone volume.
     * 
     * @param volume
     *            the value passed to the audio helper
     */
    void setRingVolume(int volume) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        StringUtils.setRingVolume(am, volume);
    }
}
