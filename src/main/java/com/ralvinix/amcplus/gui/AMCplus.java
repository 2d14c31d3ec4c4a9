package com.ralvinix.amcplus.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;

/**
 * Only forwards to MCClient and closes itself.
 */
public class AMCplus extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.logDebug("AMCplus", "AMCplus onCreate called......");
        super.onCreate(savedInstanceState);

        this.startActivity(new Intent(this, MCClient.class));

    }

    @Override
    public void onDestroy() {
        FileLogger.logDebug("AMCplus", "AMCplus onDestroy called......");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        FileLogger.logDebug("AMCplus", "AMCplus onResume called......");
        super.onResume();
        // Finishes on the first resume, after onCreate has launched MCClient, so Back from
        // MCClient never returns here.
        AMCplus.this.finish();
    }

}
