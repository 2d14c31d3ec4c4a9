package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.RemoteException;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.ISipService;

/**
 * Dial pad of the call card (pager page 0). Each key sends its DTMF digit into the call through
 * the service, plays the key tone locally and is added to the digits field. Hardware digit keys
 * go through {@link #handleKeyEvent(KeyEvent)}; their tone lasts until the key is released.
 */
public class DTMFTwelveKeyDialer extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "DTMFTwelveKeyDialer";

    /** Length of the local tone of a tapped key, in ms. */
    private static final int TONE_LENGTH_MS = 150;

    private static final int TONE_VOLUME = 80;

    /** Key ids of the pad and the digit each one sends, index for index. */
    private static final int[] KEY_IDS = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound };
    private static final char[] KEY_DIGITS = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*',
            '0', '#' };

    /**
     * The dialer of the card on screen. The card reports key presses and releases without a
     * dialer instance.
     */
    private static DTMFTwelveKeyDialer activeDialer;

    /** A hardware key is held down. */
    private static boolean keyDown = false;

    private CallCard callCard;
    private EditText digits;

    /** Local key tones; null where the device has none. */
    private ToneGenerator toneGenerator;

    public DTMFTwelveKeyDialer(Context context) {
        super(context);
    }

    public DTMFTwelveKeyDialer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the pad for the given call card, whose service connection sends the digits.
     */
    public final void setupDialer(CallCard card) {
        callCard = card;
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.twelve_key_dialer, this, true);
        // Plus, dial, OK and delete belong to the main dial pad, not to a call.
        findViewById(R.id.plusDialDelete).setVisibility(View.GONE);
        digits = (EditText) findViewById(R.id.digits);
        digits.setInputType(InputType.TYPE_NULL);
        digits.setKeyListener(null);
        for (int i = 0; i < KEY_IDS.length; i++) {
            findViewById(KEY_IDS[i]).setOnClickListener(this);
        }
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
        } catch (RuntimeException e) {
            // No local tones on this device; the digits are still sent.
            FileLogger.logException(e);
        }
        activeDialer = this;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (KEY_IDS[i] == v.getId()) {
                processDtmf(KEY_DIGITS[i], TONE_LENGTH_MS);
                return;
            }
        }
    }

    /**
     * Handles a hardware key of the pad.
     *
     * @return true if the key is a DTMF key and was handled
     */
    public final boolean handleKeyEvent(KeyEvent event) {
        char c = event.getNumber();
        if (!isDtmfDigit(c)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                // The tone plays until onKeyReleased.
                processDtmf(c, -1);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            stopTone();
        }
        return true;
    }

    private static boolean isDtmfDigit(char c) {
        return (c >= '0' && c <= '9') || c == '*' || c == '#';
    }

    /**
     * Sends one digit into the call, shows it and plays its tone for the given time (-1 until
     * stopped).
     */
    private void processDtmf(char c, int toneLengthMs) {
        if (callCard == null) {
            return;
        }
        digits.append(String.valueOf(c));
        playTone(c, toneLengthMs);
        ISipService service = callCard.callController.getService();
        if (service == null) {
            FileLogger.logError(TAG, "DTMF '" + c + "' not sent: service is not bound yet");
            return;
        }
        try {
            service.unsubscribeWithTimeout(String.valueOf(c), -1);
        } catch (RemoteException e) {
            FileLogger.logException(e);
        }
    }

    private synchronized void playTone(char c, int lengthMs) {
        if (toneGenerator == null) {
            return;
        }
        int tone;
        switch (c) {
        case '*':
            tone = ToneGenerator.TONE_DTMF_S;
            break;
        case '#':
            tone = ToneGenerator.TONE_DTMF_P;
            break;
        default:
            tone = ToneGenerator.TONE_DTMF_0 + (c - '0');
            break;
        }
        toneGenerator.startTone(tone, lengthMs);
    }

    private synchronized void stopTone() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /**
     * Frees the key tones; the pad sends nothing afterwards.
     */
    public final void release() {
        callCard = null;
        synchronized (this) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        if (activeDialer == this) {
            activeDialer = null;
            keyDown = false;
        }
    }

    /** The card saw a key go down (first press, not a repeat). */
    public static void onKeyPressed() {
        keyDown = true;
    }

    /** The card saw a key come up: a tone held by a hardware key ends. */
    public static void onKeyReleased() {
        DTMFTwelveKeyDialer dialer = activeDialer;
        if (keyDown) {
            keyDown = false;
            if (dialer != null) {
                dialer.stopTone();
            }
        }
    }
}
