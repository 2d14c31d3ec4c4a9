/*
 * Body of the worker thread that startTravel starts: run calls performSwitch and discards its
 * boolean result.
 */
package com.jalreto.mcclient.service;

final class SimTravelRunner implements Runnable {

    final SimTravelManager owner;

    SimTravelRunner(SimTravelManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.performSwitch();
    }
}
