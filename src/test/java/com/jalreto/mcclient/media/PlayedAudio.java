package com.jalreto.mcclient.media;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The loudspeaker side of the tests: Robolectric's AudioTrack shadow with the 16-bit write the
 * player uses (write(short[]...), which ShadowAudioTrack leaves unhandled); it keeps what is played.
 */
@Implements(AudioTrack.class)
public class PlayedAudio extends ShadowAudioTrack {

    private static short[] samples = new short[8000 * 60];
    private static int count;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        synchronized (PlayedAudio.class) {
            for (int i = 0; i < size && count < samples.length; i++) {
                samples[count++] = data[offset + i];
            }
        }
        return size;
    }

    /** Samples played so far. */
    public static synchronized int count() {
        return count;
    }

    /** Samples from index from on that are louder than the threshold. */
    public static synchronized int loudSince(int from, int threshold) {
        int loud = 0;
        for (int i = from; i < count; i++) {
            if (Math.abs(samples[i]) > threshold) {
                loud++;
            }
        }
        return loud;
    }

    /** Sign changes per second of sound (silent samples left out) from index from on. */
    public static synchronized int crossingsPerSecondSince(int from) {
        int crossings = 0;
        int sound = 0;
        int last = 0;
        for (int i = Math.max(from, 0); i < count; i++) {
            if (samples[i] != 0) {
                sound++;
                if (last != 0 && (last < 0) != (samples[i] < 0)) {
                    crossings++;
                }
                last = samples[i];
            }
        }
        return sound == 0 ? 0 : (int) (crossings * 8000L / sound);
    }

    /** Forgets what was played. */
    public static synchronized void reset() {
        count = 0;
    }
}
