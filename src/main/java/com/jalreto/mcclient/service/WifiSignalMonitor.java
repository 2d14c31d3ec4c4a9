package com.jalreto.mcclient.service;

import android.os.Handler;

import com.jalreto.mcclient.Settings2;

/**
 * Tracks the smoothed WiFi signal strength and posts weak/strong signal
 * events to the SipService.
 */
public final class WifiSignalMonitor{
    /**
     * Smoothing factor. The context for this value is that each time the WiFi
     * signal strength is measured the newly measured value contributes
     * (smoothingFactor * 100)% of the smoothed signal strength value to the
     * total.
     */
    private double smoothingFactor = 0.6;

    /**
     * Last measured RSSI value. Expected range -100 &lt;= RSSI &lt;= 0.
     */
    private double rssi = 0;
    /**
     * Shared by all monitors; the next smoothed update subtracts it once and then resets it to 0.
     */
    private static double serverHandoverCorrector;
    /**
     * Starts at 0; any value at or above 0 counts as "no measurement yet", so a reading of 0
     * leaves the monitor in that state.
     */
    public static double calculatedSignalStrength;

    /**
     * The threshold for a "strong" signal strength. If a measured signal is
     * above this value the "network strong" event is generated.
     *
     * Possible range -100 &lt;= RSSI &lt;= 0.
     */
    private final double strongSignalThreshold;

    /**
     * The threshold for a "weak" signal strength. If a measured signal is
     * below this value the "network weak" event is generated.
     *
     * Possible range -100 &lt;= RSSI &lt;= 0.
     */
    private final double weakSignalThreshold;
    SipService sipService;
    public Handler handler;
    /** Message: set the WiFi connection state (arg1 == 1 means connected). */
    private static final int MSG_SET_WIFI = 1;
    /** Message: the signal has become weak. */
    private static final int MSG_WEAK_SIGNAL = 2;
    /** Message: the signal has become strong. */
    private static final int MSG_STRONG_SIGNAL = 3;
    private static final String TAG = "WifiHandler";

    /**
     * Convenience method to set this statically declared corrector value from
     * dynamic non static context.
     * @param aMSHOCorrector - handover corrector recommended by the server
     */
    public static void setServerHandoverCorrector(double aMSHOCorrector) {
        // Takes effect at the next smoothed update only; the first, unsmoothed measurement neither
        // uses nor clears it.
        serverHandoverCorrector = aMSHOCorrector;
    }

    /**
     * Creates the monitor for the given service.
     *
     * @param sipService
     */
    public WifiSignalMonitor(SipService sipService) {
        this.sipService = sipService;
        // The handler binds to the Looper of the constructing thread, so build this monitor on a
        // thread that has one.
        handler = new WifiSignalHandler(this);

        // Thresholds are read once here; later setting changes need a new monitor.
        this.strongSignalThreshold = Settings2.getWifiConnectThreshold();
        this.weakSignalThreshold   = Settings2.getWifiDisconnectThreshold();
        this.smoothingFactor = Settings2.getHandoverAlpha();
    }

    private void updateSignal(double rssi) {
        this.rssi = rssi;

        if(calculatedSignalStrength >= 0d) {
            // no RSSI measured yet: take the first measurement unsmoothed
            calculatedSignalStrength = rssi;
        }
        else {
            calculatedSignalStrength = this.smoothingFactor * (this.rssi - serverHandoverCorrector) + (1.0 - this.smoothingFactor) * calculatedSignalStrength;

            //already considered smoothly in calculatedSignalStrength
            serverHandoverCorrector = 0;
        }

        FileLogger.logDebug(TAG, "rssi is: " + rssi + " calculatedSignalStrength: " + calculatedSignalStrength + "; mServerRecommendedHandoverCorrector is: "
                + serverHandoverCorrector);
    }

    /**
     * Updates the smoothed signal strength.
     * @return true if the smoothed signal is below the weak threshold
     */
    public boolean updateAndCheckWeak(double rssi) {
        this.rssi = rssi;

        if(calculatedSignalStrength >= 0d) {
            // no RSSI measured yet: take the first measurement unsmoothed
            calculatedSignalStrength = rssi;
        }
        else {
            // Example: factor 0.6, previous -70, rssi -60, corrector 5 gives 0.6 * -65 + 0.4 * -70
            // = -67.
            calculatedSignalStrength = this.smoothingFactor * (this.rssi - serverHandoverCorrector) + (1.0 - this.smoothingFactor) * calculatedSignalStrength;

            //already considered smoothly in calculatedSignalStrength
            serverHandoverCorrector = 0;
        }

        FileLogger.logDebug(TAG, "rssi is: " + rssi + " calculatedSignalStrength: " + calculatedSignalStrength + "; mServerRecommendedHandoverCorrector is: "
                + serverHandoverCorrector);

        // Strict comparison: a value equal to the threshold is not weak.
        return calculatedSignalStrength < weakSignalThreshold;
    }

    public void checkSignalThreshold(double rssi) {
        FileLogger.logDebug(TAG, "rssi is: " + rssi + " calculatedSignalStrength: " + calculatedSignalStrength + "; mStrongSignalThreshold: "
                + strongSignalThreshold + "; mWeakSignalThreshold: " + weakSignalThreshold);
        // Values between the two thresholds post nothing; weak is tested first.
        if (calculatedSignalStrength < weakSignalThreshold) {
            handler.sendEmptyMessage(MSG_WEAK_SIGNAL);
        } else if (calculatedSignalStrength > strongSignalThreshold) {
            handler.sendEmptyMessage(MSG_STRONG_SIGNAL);

        }
    }
}
