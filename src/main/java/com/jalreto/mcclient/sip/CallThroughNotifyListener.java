/*
 * A response listener whose request name is NOTIFY when the helper reports the new stack version,
 * and INFO otherwise. Every outcome, whether a 200, another code or a timeout, first runs the base
 * handling and then wakes all threads blocked in awaitNotify. The wake-up uses one static lock
 * shared by every instance.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;
import com.jalreto.util.StringUtils;

public final class CallThroughNotifyListener extends ResponseListener {

	private static final Object lock = new Object();

	public CallThroughNotifyListener() {
		super(SipService.getInstance().sipStackHelper.isNewVersion() ? "NOTIFY" : "INFO");
	}

	public static void awaitNotify() {
		synchronized (lock) {
			try {
				// Blocks for at most 8000 ms. The method returns the same way after a timeout as
				// after a notify, so its return says nothing about which one happened.
				lock.wait(8000L);
			} catch (Exception e) {
				if (DebugFlags.enabled)
					StringUtils.getLogger().log(4, "FmcCallThroughNotifyResponseListener: exception while waiting on the lock: " + e.toString());
			}
		}
	}

	private static void notifyWaiters() {
		synchronized (lock) {
			try {
				lock.notifyAll();
			} catch (Exception e) {
				if (DebugFlags.enabled)
					StringUtils.getLogger().log(4, "FmcCallThroughNotifyResponseListener: exception while releasing the lock: " + e.toString());
			}
		}
	}

	@Override
	public final void onSuccess() {
		super.onSuccess();
		notifyWaiters();
	}

	@Override
	public final void onUnexpectedResponse(int responseCode) {
		super.onUnexpectedResponse(responseCode);
		notifyWaiters();
	}

	@Override
	public final void notifyTimeout(TimeoutEvent msg) {
		super.notifyTimeout(msg);
		notifyWaiters();
	}

}
