package com.jalreto.mcclient.gui.call;

/**
 * Audio routes the call card remembers so it can put back the route in use before the speaker or
 * Bluetooth was switched on. The names are saved across recreation, so they must stay stable.
 */
public enum AudioRoute {
    BLUETOOTH,
    EARPIECE,
    SPEAKERPHONE,
    WIREDHEADSET
}
