/*
 * One-shot retry for the presence subscription refresher. When a timer fires it, the task starts
 * the refresher only if the SIP service reports registration. Otherwise it logs a warning and does
 * nothing more, so no further retry is scheduled from here. Runtime exceptions are logged so they
 * do not escape into the Timer thread.
 */
package com.jalreto.mcclient.im;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.util.TimerTask;

final class RefreshTask
    extends TimerTask
{

    final SubscriptionRefresher refresher;

    RefreshTask(SubscriptionRefresher subscriptionRefresher)
    {
        super();
        refresher = subscriptionRefresher;
    }

    public final void run()
    {
        try {
            if (SipService.getInstance().isRegistered())
                SubscriptionRefresher.startIfNotRunning();
            else
                FileLogger.logWarning("FmcSubscriptionRefresher", "Could NOT start SUBSCRIPTIONS, because we are not registered!");
        } catch (RuntimeException exception) {
            StringUtils.logException("FmcSubscriptionRefresher", "Exception starting subscription thread: ", exception);
        }
    }
}
