/*
 * Stand-in for the maker's platform media API (com.jalreto.platform.device.api.media), which is not to be had.
 * JSR-135 Control shape: a marker for the controls a MediaPlayer hands out.
 */
package com.jalreto.platform.device.api.media;

/**
 * A control of a {@link MediaPlayer}.
 */
public interface PlayerSource {
}
