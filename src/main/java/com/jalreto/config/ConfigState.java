package com.jalreto.config;

/**
 * This class indicates the state of the configuration.
 */
public final class ConfigState {
    /**
     * The codes fit in a byte; only the error state is negative.
     */
    public static final byte STATE_IDLE = 0;
    
    public static final byte STATE_OK = 1;
    
    public static final byte STATE_ERROR = -1;
    
    /**
     * Token of this state.
     */
    final ConfigToken token;
    
    /**
     * Hide the constructor.
     * 
     * @param t the token for this state.
     */
    private ConfigState(ConfigToken t) {
        token = t;
    }

}
