/*
 * Scheduled by startTravel; when the delay passes it posts message 2 to the owner's handler, which
 * reports a timeout.
 */
package com.jalreto.mcclient.service;

import java.util.TimerTask;

final class SimTravelTimeoutTask extends TimerTask {

    final SimTravelManager owner;

    SimTravelTimeoutTask(SimTravelManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.sendEmptyMessage(2);
    }
}
