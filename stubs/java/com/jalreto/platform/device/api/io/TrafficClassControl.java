/*
 * Stand-in for the maker's platform I/O layer (the traffic class setter seen as com.jalreto.e.a.a.b.b and
 * com.jalreto.e.a.a.b.e), which is not to be had. Over java.net's setTrafficClass.
 */
package com.jalreto.platform.device.api.io;

import java.io.IOException;

/**
 * A connection whose IP traffic class (TOS byte: DSCP times 4) can be set for QoS.
 */
public interface TrafficClassControl {

    /**
     * Sets the IP traffic class of the packets this connection sends, e.g. 184 for DSCP 46 (EF).
     */
    void setTrafficClass(int trafficClass) throws IOException;
}
