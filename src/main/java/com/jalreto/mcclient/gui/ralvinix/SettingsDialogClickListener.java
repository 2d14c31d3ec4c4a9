/*
 * Handles a choice in the log-level dialog: items 0, 1 and 2 each set both the file logger target
 * and the stored log level to that index. The SIP service then reloads its settings and restarts.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;

final class SettingsDialogClickListener implements DialogInterface.OnClickListener
{
    private final RalvinixSettingsScreen screen;

    SettingsDialogClickListener(RalvinixSettingsScreen paramRalvinixSettingsScreen)
    {
      this.screen = paramRalvinixSettingsScreen;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      // An index outside 0 to 2 matches no case but still leads to the reload and restart below.
      switch (paramInt)
      {
      case 0:
          FileLogger.setLogTarget(0);
          SettingsConfig.setLogLevel(RalvinixSettingsScreen.self(), 0);
    	  break;
      case 1:
          FileLogger.setLogTarget(1);
          SettingsConfig.setLogLevel(RalvinixSettingsScreen.self(), 1);
          break;
      case 2:
          FileLogger.logDebug(this.screen.TAG, paramInt + " is selected.");
          FileLogger.setLogTarget(2);
          SettingsConfig.setLogLevel(RalvinixSettingsScreen.self(), 2);
      }
      try
      {
        // Settings are reloaded before the restart; a failure in either call is logged, not
        // rethrown.
        SipService.reloadSettings();
        SipService.restart(Boolean.valueOf(true));
        return;
      }
      catch (Exception localException)
      {
        FileLogger.logException(localException);
      }
    }
}
