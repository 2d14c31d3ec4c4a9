/*
 * Stand-in for the maker's platform media API (com.jalreto.platform.device.api.media), which is not to be had.
 * JSR-135 Player shape, only the members the media code calls.
 */
package com.jalreto.platform.device.api.media;

/**
 * A media player.
 */
public interface MediaPlayer {

    /**
     * The player's controls, e.g. a {@link com.jalreto.platform.device.api.media.control.VolumeControl}.
     */
    PlayerSource[] getControls();

    void stop();

    void close();
}
