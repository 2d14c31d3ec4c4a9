package com.jalreto.mcclient.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Acquires and releases CPU and screen wake locks.
 */
public final class AwakeProperty {

    private static final String tag = AwakeProperty.class.getName();

    private Context context;
    private android.os.PowerManager powerManager;
    private android.os.PowerManager.WakeLock cpuWakeLock;
    private android.os.PowerManager screenPowerManager;
    private android.os.PowerManager.WakeLock screenWakeLock;

    public AwakeProperty(Context ctx) {
        this.context = ctx;
    }

    /**
     * Acquire a CPU wakelock.
     */
    public void acquireCpuWakeLock() {
        if (this.cpuWakeLock == null) {
            this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            this.cpuWakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.jalreto.mcclient.service.AwakeProperty_CPU_ONLY");
            this.cpuWakeLock.acquire();
        }
    }

    /**
     * Acquire the screen wakelock if it has not already been acquired,
     * and also the CPU wakelock if cpu is true.
     */
    public void acquireWakeLocks(boolean cpu) {

        // acquire CPU wakelock
        if (cpu) {
            if (this.powerManager == null && this.cpuWakeLock == null) {
                this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                this.cpuWakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.jalreto.mcclient.service.AwakeProperty_CPU_ONLY");
                this.cpuWakeLock.acquire();

            }
        }

        // acquire Screen wakelock
        if (this.screenPowerManager == null && this.screenWakeLock == null) {
            this.screenPowerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            this.screenWakeLock = this.screenPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "com.jalreto.mcclient.service.AwakeProperty_SCREEN_ONLY");
            this.screenWakeLock.acquire();
        }
    }

    /**
     * Release the CPU wakelocks if it has been acquired already.
     */
    public void releaseCpuWakeLock() {
        if (this.cpuWakeLock != null && this.cpuWakeLock.isHeld() == true) {
            this.cpuWakeLock.release();
        }
        this.cpuWakeLock = null;
        this.powerManager = null;
    }


    /**
     * Release the wakelocks if it has been acquired already.
     */
    public void releaseWakeLocks(boolean cpu) {
        if (cpu) {
            if (this.cpuWakeLock != null && this.cpuWakeLock.isHeld() == true) {
                this.cpuWakeLock.release();
            }
            this.cpuWakeLock = null;
            this.powerManager = null;
        }

        if (this.screenWakeLock != null && this.screenWakeLock.isHeld() == true) {
            this.screenWakeLock.release();
        }
        this.screenWakeLock = null;
        this.screenPowerManager = null;
    }

    /**
     * Wakes the device fully: disables the keyguard, acquires a full
     * wakelock that turns the screen on, then releases the wakelock and
     * re-enables the keyguard.
     */
    public void wakeUpFully() {

        // unlock - re-enabled at the end
        KeyguardManager keymgr = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keylock = keymgr.newKeyguardLock("AwakeProperty.fullWakeUp.KeyguardLock");
        keylock.disableKeyguard();

        // wake up the screen
        PowerManager pwrmgr = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakelock = pwrmgr.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE,
                "com.jalreto.mcclient.service.AwakeProperty");

        wakelock.acquire();
        wakelock.release();

        // re-enable lock (i.e. show keyguard)
        keylock.reenableKeyguard();
    }
}
