/*
 * Handles the confirm button of a number input dialog. It stores the typed text in the shared
 * StringUtils.lastInput and closes the dialog. For non-empty text it marks the SipService number
 * as changed and starts a SimTravelManager travel with that number.
 */
package com.jalreto.util;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SimTravelManager;
import com.jalreto.mcclient.service.SipService;

final class NumberInputDialogListener implements android.content.DialogInterface.OnClickListener {
	final EditText input;
	final String sessionId;
	NumberInputDialogListener(EditText input, String sessionId) {
		this.input = input;
		this.sessionId = sessionId;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// lastInput is static, so it always holds the text of the most recently confirmed dialog,
		// even when that text is empty.
		StringUtils.lastInput = input.getText().toString();
									
		dialog.cancel();
										
		FileLogger.logDebug(StringUtils.LOG_TAG, "::::newNum::::"+StringUtils.lastInput);
										
		// Empty input still overwrites lastInput and cancels the dialog, but leaves numberChanged
		// and travel untouched.
		if (!StringUtils.isEmpty(StringUtils.lastInput)) {
			SipService.numberChanged = true;
			SimTravelManager reStarter = new SimTravelManager(
					StringUtils.lastInput,
					true);
			reStarter.startTravel(StringUtils.lastInput);
		}
	}
}
