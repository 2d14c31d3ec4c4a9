/*
 * Dialog button handler that cancels its dialog, which also fires any cancel listener set on that
 * dialog.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

final
class ScreenCancelListener implements DialogInterface.OnClickListener
{
	final RalvinixSettingsScreen s;
	
	ScreenCancelListener(final RalvinixSettingsScreen as)
	{
		s = as;
	}
	
	@Override
	public final void onClick(DialogInterface d, int w)
	{
		d.cancel();
	}
}
