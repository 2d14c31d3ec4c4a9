/*
 * Stand-in for the maker's platform media API (com.jalreto.platform.device.api.media.control), which is not
 * to be had. JSR-135 VolumeControl shape, only the members the media code calls.
 */
package com.jalreto.platform.device.api.media.control;

import com.jalreto.platform.device.api.media.PlayerSource;

/**
 * The output volume of a player on a 0 to 100 scale.
 */
public interface VolumeControl extends PlayerSource {

    /**
     * The current level, 0 to 100, or -1 when it is not known.
     */
    int getLevel();

    /**
     * Sets the level (0 to 100) and returns the level actually set.
     */
    int updateLevel(int level);
}
