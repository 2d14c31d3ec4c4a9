package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvinix.amcplus.gui.R;

/**
 * Implements a simple dialog to inform the user that the SIM card has
 *    been switched.
 */
public final class SimSwitchedDialog {

    private AlertDialog dialog;

    private Context context;

    /**
     * Package-visible so SimSwitchedOkListener can call flush() on it. It is stored as given.
     */
    com.jalreto.mcclient.service.ISipService service;

    private DialogInterface.OnClickListener okListener =
        new SimSwitchedOkListener(this);

    private DialogInterface.OnClickListener laterListener = 
        new SimSwitchedLaterListener(this);

    /**
     * Package-visible because SimSwitchedKeyListener calls it directly for Home and Back, so those
     * keys behave like the cancel button.
     */
    DialogInterface.OnClickListener cancelListener =
        new SimSwitchedCancelListener(this);

    private DialogInterface.OnKeyListener keyListener = new SimSwitchedKeyListener(this);

    /**
     * Creates an instance of this with the given context
     * @param aContext The context
     * @param aService The SIP service
     */
    SimSwitchedDialog(Context aContext,
                      com.jalreto.mcclient.service.ISipService aService) {
        context = aContext;
        service = aService;
    }

    /**
     * Creates and displays the dialog for the given view
     * @param aView The view
     */
    private void showView(View aView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(aView);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNeutralButton(R.string.sim_switched_button_later,
                                 laterListener);
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        builder.setOnKeyListener(keyListener);
        builder.setView(aView);    
        dialog = builder.create();
        dialog.setTitle(R.string.sim_switched_title);
        dialog.show();
    }

    /**
     * Creates and displays the dialog
     */
    public final void show() {
        // Inflated without a parent; setView below makes the dialog its container.
        View view = LayoutInflater.from(context).
            inflate(R.layout.sim_switched_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNeutralButton(R.string.sim_switched_button_later,
                                 laterListener);
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        builder.setOnKeyListener(keyListener);
        builder.setView(view);    
        // Each call builds a new dialog and replaces the stored reference. An earlier dialog is
        // not dismissed here.
        dialog = builder.create();
        // The title is set on the created dialog, after create(), and not on the builder.
        dialog.setTitle(R.string.sim_switched_title);
        dialog.show();
    }
}
