/*
 * Background thread that sends a presence subscription request for each contact's IM id, pausing
 * between contacts. At most one instance is held in the StackProperties registry under a fixed
 * key, and every exit of run removes it again. A Thread cannot be started twice, so the next
 * startIfNotRunning then creates a fresh one. Before looping it publishes the last saved presence
 * status and skips work if a pass finished within 30 seconds. It also checks the SIP stack and
 * call state, and if the stack is unready or a call is in progress it schedules a single retry
 * five minutes later.
 */
package com.jalreto.mcclient.im;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.CallUtils;
import com.jalreto.mcclient.sip.RegistrationStateMachine;
import com.jalreto.mcclient.sip.SipStackHelper;
import com.jalreto.mcclient.sip.SubscribeResponseListener;
import com.jalreto.stack.api.sip.core.connection.StackProperties;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public final class SubscriptionRefresher extends Thread
{

    static final String TAG = "FmcSubscriptionRefresher";
    private volatile boolean shouldRun = true;
    /**
     * MODE_BUSY or MODE_IDLE, and it selects the delay between two contacts in getRefreshDelay.
     */
    private volatile int mode;
    public static final int MODE_IDLE = 0;
    public static final int MODE_BUSY = 1;
    private static SubscriptionRefresher instance;
    private Timer timer;
    /**
     * Set by pauseRefresh and cleared by resumeRefresh. The loop checks it before each contact and
     * blocks on waitLock while it is true.
     */
    private static volatile boolean waiting = false;

    private static final Object waitLock = new Object();
    /**
     * Completion time of the last pass, in milliseconds. Its start value of 0 makes
     * recentlyRefreshed false on the first run.
     */
    private static long lastRefreshTime = 0L;
    private static final long maxDelta = 30000;

    /**
     * Starts the registered thread if it is not alive, or a newly created one if none is
     * registered. A thread that has already finished but is still registered would throw
     * IllegalThreadStateException on start, which is caught as a RuntimeException and logged.
     */
    public static void startIfNotRunning()
    {
        SubscriptionRefresher subscriptionRefresher = null;
        try {
            FileLogger.logDebug("FmcSubscriptionRefresher", "FmcSubscriptionRefresher.startIfNotRunning() inside method");
            subscriptionRefresher = getOrCreateInstance();
            instance = subscriptionRefresher;
            if (subscriptionRefresher.isAlive()) {
                FileLogger.logDebug("FmcSubscriptionRefresher", "FmcSubscriptionRefresher thread already running, leave it alone..");
            } else {
                subscriptionRefresher.setShouldRun(true);
                subscriptionRefresher.start();
            }
        } catch (RuntimeException e) {
            String msg = "Exception in FmcSubscriptionRefresher.startIfNotRunning(). object: " + subscriptionRefresher;
            StringUtils.logException("FmcSubscriptionRefresher", msg, e);
        }
    }

    private void setShouldRun(boolean shouldRun)
    {
        this.shouldRun = shouldRun;
    }

    /**
     * Only raises the flag. The running thread blocks when it next reaches the top of its loop,
     * not during a request or a sleep already in progress.
     */
    public static void pauseRefresh()
    {
        StringUtils.log("FmcSubscriptionRefresher", "Thread waiting...", LogLevel.DEBUG);
        waiting = true;
    }

    /**
     * The flag is cleared before notify so the woken thread's recheck of waiting lets it proceed.
     */
    public static void resumeRefresh()
    {
        waiting = false;
        synchronized (waitLock)
        {
            StringUtils.log("FmcSubscriptionRefresher", "Send notify to wake up...", LogLevel.DEBUG);
            waitLock.notify();
        }
    }

    /**
     * Clears lastRefreshTime so the next pass is not skipped as recent. If no instance is
     * registered, this creates and registers an unstarted one, which a later startIfNotRunning
     * starts.
     */
    public static void stopIfRunning()
    {
        try {
            FileLogger.logDebug("FmcSubscriptionRefresher", "FmcSubscriptionRefresher.stopIfRunning()");
            lastRefreshTime = 0L;
            SubscriptionRefresher subscriptionRefresher = getOrCreateInstance();
            if (subscriptionRefresher != null)
                if (!subscriptionRefresher.isAlive()) {
                    FileLogger.logDebug("FmcSubscriptionRefresher", "FmcSubscriptionRefresher thread already dead, leave it alone.. ");
                } else {
                    // shouldRun is cleared before the interrupt because an interrupt that lands
                    // during sleep is swallowed and clears the interrupted flag. The loop then
                    // stops only through shouldRun.
                    subscriptionRefresher.setShouldRun(false);
                    try {
                        subscriptionRefresher.interrupt();
                    } catch (Exception e) {
                        StringUtils.logException("FmcSubscriptionRefresher", "Exception trying to interrupt FmcSubscriptionRefresher: ", e);
                    }
                }
        } catch (Exception e) {
            StringUtils.logException("FmcSubscriptionRefresher", "Exception FmcSubscriptionRefresher.stopIfRunning(): ", e);
        }
    }

    private Timer getTimer()
    {
        if (timer == null)
            timer = new Timer();
        return timer;
    }

    /**
     * Busy when info-registered with a GSM call active, or when a VoIP call is active or incoming.
     * Updated before every contact so the delay follows the current call state.
     */
    private void updateMode()
    {
        boolean infoRegWithGsmCall = SipService.getInstance().isInfoRegistered() && SipService.getInstance().isGsmCallActive();
        if (infoRegWithGsmCall || CallUtils.isCallActiveOrIncoming())
            mode = MODE_BUSY;
        else
            mode = MODE_IDLE;
    }

    /**
     * Example: a pass finished 20000 ms ago gives delta 20000, not above 30000, so true and the
     * new run exits at once.
     */
    private static boolean recentlyRefreshed()
    {
        long delta = System.currentTimeMillis() - lastRefreshTime;
        if (delta <= maxDelta)
        {
            FileLogger.logDebug("FmcSubscriptionRefresher", (new StringBuilder("recentlyRefreshedSubscriptions() called, delta <= maxDelta returning true.  delta: ")).append(delta).append(" maxdelta: ").append(maxDelta).toString());
            return true;
        } else
        {
            FileLogger.logDebug("FmcSubscriptionRefresher", (new StringBuilder("recentlyRefreshedSubscriptions() called, delta > maxDelta,. returning false.  delta: ")).append(delta).append(" maxdelta: ").append(maxDelta).toString());
            return false;
        }
    }

    /**
     * Fires once after 300000 ms, that is five minutes. It runs a RefreshTask, then cancels its
     * timer so the timer thread ends. The registry entry is removed now so the retry creates a new
     * thread rather than restarting this one.
     */
    private void scheduleRetry()
    {
        final Timer retryTimer = getTimer();
        final RefreshTask retryTask = new RefreshTask(this);
        retryTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    retryTask.run();
                } finally {
                    retryTimer.cancel();
                }
            }
        }, 0x493e0L);
        removeStoredInstance();
    }

    private static void doNothing()
    {
    }

    private void setSlowMode()
    {
        mode = MODE_BUSY;
    }

    private void setFastMode()
    {
        mode = MODE_IDLE;
    }

    /**
     * Milliseconds to sleep after each request: 10000 when busy, 1000 when idle. Example: 20
     * contacts take about 20 s idle or about 200 s busy.
     */
    private int getRefreshDelay()
    {
        return mode == MODE_BUSY ? 0x2710 : 1000;
    }

    /**
     * The registry is the source of truth for the current instance. A new instance is stored
     * before it is returned, so repeated calls get the same object until removeStoredInstance
     * runs.
     */
    private static SubscriptionRefresher getOrCreateInstance()
    {
    	if (StackProperties.getInstance().get("SUBSCRIPTION_REFRESHER_RTS_KEY") != null) {
            FileLogger.logDebug("FmcSubscriptionRefresher", "existing object with key: SUBSCRIPTION_REFRESHER_RTS_KEY, return it");
            return (SubscriptionRefresher)StackProperties.getInstance().get("SUBSCRIPTION_REFRESHER_RTS_KEY");
        } else {
            FileLogger.logDebug("FmcSubscriptionRefresher", "no existing object with key: SUBSCRIPTION_REFRESHER_RTS_KEY, create new");
            SubscriptionRefresher subscriptionRefresher = new SubscriptionRefresher();
            StackProperties registry = StackProperties.getInstance();
            registry.put("SUBSCRIPTION_REFRESHER_RTS_KEY", subscriptionRefresher);
            StackProperties.setInstance(registry);
            return subscriptionRefresher;
        }
    }

    private static void removeStoredInstance()
    {
    	if (StackProperties.getInstance().containsKey("SUBSCRIPTION_REFRESHER_RTS_KEY"))
            StackProperties.getInstance().remove("SUBSCRIPTION_REFRESHER_RTS_KEY");
    }

    /**
     * Cancels the retry timer, if any, when the object is collected.
     */
    protected final void finalize()
    {
        StringUtils.cancelTimer(timer);
    }

    public final void run()
    {
        try
        {
            // With IM disabled the thread unregisters itself and ends without touching
            // lastRefreshTime.
            if (!Settings2.isImEnabled())
            {
                removeStoredInstance();
                return;
            }
            try
            {
                // A failed presence publish is logged and does not stop the subscriptions.
                SipService.getInstance().chatController.setPresenceState(Settings2.getImLastStatus());
            } catch (Exception e) {
                StringUtils.logException("FmcSubscriptionRefresher", "subscribe_crash: ", e);
            }
            // Returning here skips the lastRefreshTime update at the end, so the 30-second window
            // still counts from the earlier pass.
            if (recentlyRefreshed()) {
                removeStoredInstance();
                return;
            }
            FileLogger.logDebug("FmcSubscriptionRefresher", (new StringBuilder("FmcSubscriptionRefresher.run() waitAddressEntriesLoaded() done, mShouldRun: ")).append(shouldRun).toString());
            SipStackHelper sipHelper = SipService.getInstance().sipStackHelper;
            RegistrationStateMachine registrationStateMachine = SipService.getInstance().registrationStateMachine;
            if (sipHelper == null)
            {
                scheduleRetry();
                FileLogger.logError("FmcSubscriptionRefresher", "sip stack helper is null, FmcSubscriptionRefresher cannot run(), re-schedule for later");
                return;
            }
            ListIterator listIterator = ContactsHandler.getContacts().listIterator();
            if (sipHelper.isStackUnset())
            {
                FileLogger.logDebug("FmcSubscriptionRefresher", "sip stack not running, re-schedule for later");
                scheduleRetry();
                return;
            }
            // An info registration during a GSM call is treated like a call in progress: no
            // requests, retry later.
            boolean busy = (SipService.getInstance().isInfoRegistered() && SipService.getInstance().isGsmCallActive());
            if (busy)
            {
                FileLogger.logDebug("FmcSubscriptionRefresher", "In infoReg and gsm call active, re-schedule for later");
                scheduleRetry();
                return;
            }
            busy = SipService.getInstance().isInCall();
            if (busy)
            {
                FileLogger.logDebug("FmcSubscriptionRefresher", "In call, re-schedule for later");
                scheduleRetry();
                return;
            }
            SubscribeResponseListener subscribeResponseListener = new SubscribeResponseListener();

            // Ends when shouldRun is cleared, the contacts run out, or the thread is interrupted.
            // Thread.interrupted also clears the flag.
            while (shouldRun && listIterator.hasNext() && !Thread.interrupted()) {
                try {
                    // Block while refreshing is paused
                    synchronized (waitLock) {
                        while (waiting && !Thread.interrupted()) {
                            try {
                                waitLock.wait();
                                StringUtils.log("FmcSubscriptionRefresher", "waking up...", LogLevel.DEBUG);
                            } catch (InterruptedException e) {
                                // Turning the interrupt into a RuntimeException sends it to the
                                // outer catch below, which logs it and breaks out of the loop.
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    updateMode();
                    Contact contact = (Contact)listIterator.next();
                    // One request per contact, all sharing the same response listener.
                    sipHelper.sendJabberRequest(registrationStateMachine, subscribeResponseListener, contact.getImId());
                    try {
                        sleep(getRefreshDelay());
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    // Any failure for one contact ends the whole pass rather than skipping to the
                    // next contact.
                    StringUtils.logException("FmcSubscriptionRefresher", "Exception in FmcSubscriptionRefresher run body while loop, exiting thread: ", e);
                    break;
                }
            }
        } catch (Exception exception) {
            StringUtils.logException("FmcSubscriptionRefresher", "Exception in FmcSubscriptionRefresher, outside of while loop, exiting thread: ", exception);
        }
		// Reached after the loop or an escaped exception, not after the early returns. This starts
		// the 30-second window checked by recentlyRefreshed.
		lastRefreshTime = System.currentTimeMillis();
        removeStoredInstance();
        FileLogger.logDebug("FmcSubscriptionRefresher", "Finished sending out presence subscription requests");
	}

}
