package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.Logger;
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
      switch (paramInt)
      {
      case 0:
          Logger.setLogTarget(0);
          SettingsConfig.setLogLevel(RalvinixSettingsScreen.self(), 0);
    	  break;
      case 1:
          Logger.setLogTarget(1);
          SettingsConfig.setLogLevel(RalvinixSettingsScreen.self(), 1);
          break;
      case 2:
          Logger.logDebug(this.screen.tag, paramInt + " is selected.");
          Logger.setLogTarget(2);
          SettingsConfig.setLogLevel(RalvinixSettingsScreen.self(), 2);
      }
      try
      {
        SipService.reloadSettings();
        SipService.restart(Boolean.valueOf(true));
        return;
      }
      catch (Exception localException)
      {
        Logger.logException(localException);
      }
    }
}
