/*
 * Runs on the Looper of the thread that built the owning SimTravelManager and reacts to the
 * outcome codes posted by the worker and the timer: 0 success, 1 or 3 failure, 2 timeout. Each
 * branch cancels the timer and interrupts and clears the worker thread so a later startTravel can
 * start a new one. Success stores the new number in settings and, if asked, in the database.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Message;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.settings.DataBaseWork;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.util.StringUtils;

final class SimTravelHandler extends Handler {

    final SimTravelManager owner;

    SimTravelHandler(SimTravelManager owner) {
        this.owner = owner;
    }

    @Override
    public final synchronized void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Cancelling first keeps the timer from posting a late timeout after a result has
                // arrived.
                StringUtils.cancelTimer(owner.timeoutTimer);
                FileLogger.logDebug(SimTravelManager.LOG_TAG, "Sim traveling succeeded because of: " + msg.toString());
                if (owner.searchThread != null) {
                    owner.searchThread.interrupt();
                    owner.searchThread = null;
                }
                int id = R.string.sim_switched_success_title;
                StringUtils.showToast(StringUtils.getContext(), id);

                // Saves the owner's newPhoneNumber, set by startTravel, as the current SIM and
                // clears the SIM-update flag.
                SettingsConfig.setSim(SipService.getContext(),
                        owner.newPhoneNumber);
                SipService.getInstance();
                SipService.setSimNeedsUpdate(Boolean.FALSE);
                // The database row, pairing newPhoneNumber with the constructor's phoneNumber, is
                // saved only when updateDatabase is true.
                if (owner.updateDatabase) {
                    new DataBaseWork(
                            SipService.getContext()).saveSimCard(
                            owner.newPhoneNumber, owner.phoneNumber);
                }
                break;
            case 1:
            // Code 3 is handled exactly like 1.
            case 3:
                StringUtils.cancelTimer(owner.timeoutTimer);
                if (owner.searchThread != null) {
                    owner.searchThread.interrupt();
                    owner.searchThread = null;
                }

                //If error is cause by timeout, should not show this msg
                if (!owner.timedOut) {
                    int idTimeError = R.string.sim_switched_failure_title;
                    StringUtils.showToast(StringUtils.getContext(), idTimeError);
                }
                FileLogger.logDebug(SimTravelManager.LOG_TAG, "Sim traveling failed because of: " + msg.toString());
                break;
            case 2:
                StringUtils.cancelTimer(owner.timeoutTimer);
                if (owner.searchThread != null) {
                    owner.searchThread.interrupt();
                    owner.searchThread = null;
                }
                // Set before the worker's own failure message arrives, so that message is logged
                // without a toast.
                owner.timedOut = true;
                int theId = R.string.socket_time_out;
                StringUtils.showToast(StringUtils.getContext(), theId);
                FileLogger.logDebug(SimTravelManager.LOG_TAG, "Sim traveling failed because of: " + msg.toString());
                break;
            default:
                break;
        }
    }
}
