/*
 * Turns the HOME and BACK keys on the received-settings dialog into a cancel: when the key is
 * released it runs the owner's negative listener and then dismisses the dialog.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;
import android.view.KeyEvent;

 final class BackKeyListener implements DialogInterface.OnKeyListener
 {
   final SettingsReceivedDialog owner;

   BackKeyListener(SettingsReceivedDialog paramSettingsReceivedDialog)
   {
     this.owner = paramSettingsReceivedDialog;
   }

   public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
   {
     boolean bool = false;
     // HOME or BACK: treat as cancel
     if ((paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME) || (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK))
     {
       // Only the release acts, so one press cancels once; the key-down event is still consumed,
       // because true is returned for both.
       if (paramKeyEvent.getAction() == KeyEvent.ACTION_UP)
       {
         this.owner.negativeListener.onClick(paramDialogInterface, 0);
         paramDialogInterface.dismiss();
       }
       bool = true;
     }
     return bool;
   }
 }
