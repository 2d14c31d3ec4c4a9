/*
 * Routes a tap in the call-type list to the activity's registered or unregistered handler, passing
 * the tapped row's text. It then closes the activity, so each launch handles a single choice.
 */
package com.jalreto.mcclient.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;

final class CallTypeClickListener implements AdapterView.OnItemClickListener {
	final OutgoingCallActivity activity;

	CallTypeClickListener(OutgoingCallActivity outgoingCallActivity) {
		activity = outgoingCallActivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		FileLogger.logInfo("OutgoingCallActivity","isSIPCallEnabled():"+activity.callService.isFullyRegistered()+", isInfoREG: "+SipService.getInstance().isInfoRegistered());
		// The registered path runs only when the service singleton is registered and not
		// info-registered; every other combination goes to the unregistered handler.
		if (SipService.getInstance().isRegistered() && ! SipService.getInstance().isInfoRegistered()) {
			FileLogger.logInfo("OutgoingCallActivity", "handleListItemSelectionRegistered");
			activity.handleRegisteredSelection(String.valueOf(((TextView) view).getText()));
		}
		else{
			FileLogger.logInfo("OutgoingCallActivity", "handleListItemSelectionUnregistered");
			activity.handleUnregisteredSelection(String.valueOf(((TextView) view).getText()));
		}
		activity.finish();
	}
}
