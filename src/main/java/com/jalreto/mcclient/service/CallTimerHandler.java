package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Iterator;

/**
 * A Handler delivering the elapsed call time to the CallTimer listeners.
 *
 */
final class CallTimerHandler extends Handler {

    CallTimerHandler() {
    	// empty
    }//CallTimerHandler

    @Override
    public final synchronized void handleMessage(Message msg) {
           switch (msg.what) {
           // tick: update the elapsed time of every listener
           case 0:
               // Ignores ticks still queued when stop() ran.
               if (CallTimer.startTimeMillis > 0) {
                   // Iterates the live list, so a listener must not add or remove listeners from
                   // onTimeElapsed, or next() throws ConcurrentModificationException.
                   for (final Iterator i = CallTimer.listeners.iterator();
                        i.hasNext();) {
                       final
                       CallTimeListener l = (CallTimeListener) i.next();
                       l.onTimeElapsed((new Date()).getTime() - CallTimer.startTimeMillis);
                       }// for
                   }// if
               break;
           }// switch
       }// handleMessage
   }// CallTimerHandler
