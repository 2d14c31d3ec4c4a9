/*
 * Fans each ServiceCallback event out to a plain in-process list of ServiceCallback listeners.
 * Every dispatch loops over a copy of the list, so a listener that adds or removes listeners
 * inside a callback affects later events only, not the loop in progress. A RemoteException from
 * one listener is logged through FileLogger.logException and delivery goes on to the next.
 * addListener and removeListener throw NullPointerException on null.
 */
package com.jalreto.mcclient.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.jalreto.mcclient.service.model.CallStateSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * A Service Callback listener. Delegates all incoming callbacks to zero or more
 * registered listeners.
 */
public final class ListenerBroadcaster implements ServiceCallback {

  private List<ServiceCallback> listeners;

  {
    listeners = new ArrayList<ServiceCallback>(5);
  }

  @Override
  public final IBinder asBinder() {
    // Callers asking for a binder get null; this object is only usable through direct Java calls.
    return null;
  }

  public final void addListener(ServiceCallback listener) {
    if (listener == null) {
      throw new NullPointerException();
    }
    // Duplicates are not checked, so a listener added twice is called twice per event; remove
    // drops only its first occurrence.
    listeners.add(listener);
  }

  public final void removeListener(ServiceCallback listener) {
    if (listener == null) {
      throw new NullPointerException();
    }
    listeners.remove(listener);
  }

  @Override
  public final void onStateChanged(int newState, String status) {
    for (final ServiceCallback l : new ArrayList<ServiceCallback>(listeners)) {
      try {
        l.onStateChanged(newState, status);
      } catch (RemoteException ex) {
        FileLogger.logException(ex);
      }
    }
  }

  @Override
  public final void onStatusChanged(CallStateSnapshot notification) {
    for (final ServiceCallback l : new ArrayList<ServiceCallback>(listeners)) {
      try {
        l.onStatusChanged(notification);
      } catch (RemoteException ex) {
        FileLogger.logException(ex);
      }
    }
  }

  @Override
  public final void onSaveResult(boolean failed) {
    for (final ServiceCallback l : new ArrayList<ServiceCallback>(listeners)) {
      try {
        l.onSaveResult(failed);
      } catch (RemoteException ex) {
        FileLogger.logException(ex);
      }
    }
  }

  @Override
  public final void onMessage(String featureName) {
    for (final ServiceCallback l : new ArrayList<ServiceCallback>(listeners)) {
      try {
        l.onMessage(featureName);
      } catch (RemoteException ex) {
        FileLogger.logException(ex);
      }
    }
  }

  @Override
  public final void onSettingsSaved() {
    for (final ServiceCallback l : new ArrayList<ServiceCallback>(listeners)) {
      try {
        l.onSettingsSaved();
      } catch (RemoteException ex) {
        FileLogger.logException(ex);
      }
    }
  }

  @Override
  public final void onSmsReceived() {
    for (final ServiceCallback l : new ArrayList<ServiceCallback>(listeners)) {
      try {
        l.onSmsReceived();
      } catch (RemoteException ex) {
        FileLogger.logException(ex);
      }
    }
  }

}
