package com.jalreto.util;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalreto.mcclient.gui.settings.SettingsConfig;

/**
 * Stores the number typed into the take number dialog as the take number setting.
 */
final class TakeNumberDialogListener implements android.content.DialogInterface.OnClickListener {

	final EditText input;

	TakeNumberDialogListener(EditText input) {
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		StringUtils.lastInput = input.getText().toString();
		dialog.cancel();
		// Empty input only closes the dialog.
		if (!StringUtils.isEmpty(StringUtils.lastInput)) {
			SettingsConfig.setTakeNumber(input.getContext(), StringUtils.lastInput);
		}
	}
}
