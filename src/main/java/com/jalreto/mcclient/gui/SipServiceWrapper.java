package com.jalreto.mcclient.gui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.jalreto.mcclient.service.FileLogger;

import java.util.Date;

/**
 * Implements a class for accessing and managing the SIP Service from a
 * GUI thread according to the design of Android services.
 */
public final class SipServiceWrapper {
    
    /**  A tag string which identifies log output from this class.*/
    private static final String TAG = "SipServiceWrapper";
    
    /**
     * The most recently created instance.
     */
    private static SipServiceWrapper instance = null;
    
    /**
     * A pattern of Activity or Application used to bind to the service
     * and to start it (with or without reference to the service).
     */
    private Context context;
    
    /**
     * Is the SIP service bound to?
     */
    private boolean bound = false;
    
    /**
     * The service connection.
     */
    ServiceConnection connection = new SipServiceConnection(this);
    
    /**
     *  The ISipService interface to the SIP Service.
     */
    com.jalreto.mcclient.service.ISipService service;
    
    /**
     * A listener for SIP Service events.  There are only service binding
     * events so far.
     */
    SipServiceListener wrapperListener;
    
    /**
     * A callback for SIP Service events optionally passed as a parameter to
     * the constructor.
     */
    com.jalreto.mcclient.service.ServiceCallback callback;
    
    /**
     * Creates an instance of this with the given context and callback
     * and binds to the SIP service.
     * @param aContext The context
     * @param aCallback The (optional) service callback object.
     */
    private SipServiceWrapper(Context aContext, com.jalreto.mcclient.service.ServiceCallback aCallback) {
        // Every construction overwrites this, and nothing in this class clears it. getInstance()
        // therefore returns the newest wrapper, even after unbind().
        instance = this;
        callback = aCallback;
        context = aContext;
        // Binding is asynchronous. service stays null until
        // SipServiceConnection.onServiceConnected runs, so calls made before then take the
        // not-bound paths. The intent names this package: implicit service intents are refused
        // since API 21.
        context.bindService(new Intent("com.jalreto.mcclient.service.SIP_SERVICE")
                .setPackage(context.getPackageName()),
                connection,
                Context.BIND_AUTO_CREATE);
        // Records that bindService was requested, not that a connection exists. unbind() uses it
        // so unbindService is called at most once.
        bound = true;
        return;
    }
    
    /**
     * Creates an instance of this with the given context and no callback.
     * @param aContext The context
     */
    private SipServiceWrapper(Context aContext) { this(aContext, null);}
    
    /**
     * Creates an instance of this with the given context and callback
     * and with a listener for service events.
     * @param aContext The context
     * @param aCallback The (optional) service callback object.
     * @param aListener SIP service event listener.
     */
    public SipServiceWrapper(Context aContext,
            com.jalreto.mcclient.service.ServiceCallback aCallback,
            SipServiceListener aListener) {
        this(aContext, aCallback);
        // Set after the bind request. Connection callbacks arrive on the main thread, so a wrapper
        // built on that thread has its listener before onConnected() can fire.
        wrapperListener = aListener;
        return;
    }
    
    /**
     * Returns the most recently created instance of this class.
     * @return SipServiceWrapper the instance
     */
    public static SipServiceWrapper getInstance() {
        // Throws instead of returning null, so a missing wrapper fails at the lookup rather than
        // later.
        if (instance == null) {
            throw new NullPointerException("SipServiceWrapper is not created yet (or already has been destroyed).");
        }
        return instance;
    }
    
    /**
     * Starts the SIP service.
     */
    private void startService() {        
        context.startService(new Intent("com.jalreto.mcclient.service.SIP_SERVICE")
                .setPackage(context.getPackageName()));
        return;      
    }
    
    /**
     * Gets the time on the server, being safe about RemoteExceptions
     * @return current server time
     */
    private long getCurrentTime(){
        long result = 0;
        try {
            // A zero or negative server time, or any exception (including a null service), falls
            // back to the local clock. The invalid value is never returned.
            result = service.getServerTime();
            /*
             * fall back to the local time if no valid time is available
             */
            if (result <= 0)
                result = System.currentTimeMillis();
        } catch (Exception e) {
            result = System.currentTimeMillis();
        }
        return result;
    }
    
    /**
     * Gets the elapsed server time, being safe about RemoteExceptions
     * @return elapsed server time
     */
    private long getElapsedTime() {
        // Local time minus server time. With local 10,000 ms and server 9,400 ms the result is
        // 600. After the fallback it is about 0.
        return (new Date()).getTime() - getCurrentTime();
    }
    
    /**
     * Gets the current configuration from the service.
     * @return IUAConfig currently active configuration.
     */
    private com.jalreto.config2.IUAConfig getConfig2() {
        com.jalreto.config2.IUAConfig result = null;
        if (service == null) {
            FileLogger.logError(TAG, "getConfig(): service is not bound yet!");
        } else {
            try {
                result = service.getSession();
            } catch (RemoteException e) {
                FileLogger.logException(e);
            }
        }
        return result;        
    }
    
    /**
     * Unregisters the callback and unbinds from the service.
     */
    public final void unbind() {
        // The callback can only be unregistered while the service is connected. Unbinding below
        // still happens when it is not.
        if (service != null) { 
            if (callback != null) {
                try {
                    service.unregisterCallback(callback);
                }
                catch (RemoteException e) {
                    FileLogger.logException(e);
                }                
            }
        }
        // Cleared before unbinding so a later onServiceConnected does not call onConnected().
        wrapperListener = null;
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        return;
    }
    
    /**
     * Passes the given key and id to the service.
     * @param key The key of the parameter
     * @param subscriptionId The id passed along with the key
     */
    public final void setSetting(String key, int subscriptionId) {
        // Forwards to unsubscribeWithTimeout. While not bound, the request is dropped after
        // logging and is not retried.
        if (service == null) {
            FileLogger.logError(TAG, "getConfig(): service is not bound yet!");
        } else {
            try {
                service.unsubscribeWithTimeout(key, subscriptionId);
            } catch (RemoteException e) {
                FileLogger.logException(e);
            }
        }
        return;        
    }
    
    /**
     * Sets a flag setting in the service.
     * @param key The key of the parameter
     * @param value The new value for the parameter
     * @param subscriptionId The id passed along with the key
     */
    public final void setFlag(String key, boolean value, int subscriptionId) {
        if (service == null) {
            FileLogger.logError(TAG, "getConfig(): service is not bound yet!");
        } else {
            try {
                service.setOptionWithTimeout(key, value, subscriptionId);
            } catch (RemoteException e) {
                FileLogger.logException(e);
            }
        }
        return;        
    }
    
    /**
     * Stops the SIP service.
     */
    public final void stopService() {
        // Stops the service regardless of bindings. With BIND_AUTO_CREATE bindings still held,
        // Android keeps it running until they are released.
        context.stopService(new
                Intent("com.jalreto.mcclient.service.SIP_SERVICE")
                .setPackage(context.getPackageName()));
        return;
    }
    
    /**
     * Return a reference to the service interface (ISipService).
     * @return ISipService reference to the service implementation.
     */
    public final com.jalreto.mcclient.service.ISipService getService() {
        // Null before the first connection and after a disconnect.
        return service;        
    }
    
    /**
     * Calls unregister2() on the service, if it is bound.
     */
    public final void refresh() {
        if (service != null) {
            try {
                // Catches every exception, not only RemoteException, so runtime errors from the
                // call are logged and swallowed.
                service.unregister2();
            } catch (Exception exc) {
                FileLogger.logException(exc);
            }
        }
    }
    
    /**
     * Answers whether the service reports state 2.
     * @return true if the service state is 2
     */
    public final boolean isRegistered(){
        boolean result = false;
        try {
            // There is no null check here; a null service ends in the catch and yields false.
            // getState() is called twice, so the logged and the tested value can differ.
            FileLogger.logInfo(TAG, "getRegistrationMode() is: " + service.getState() );
            if(service.getState() == 2){
                result = true;
            }
            
        } catch (Exception e) {
            FileLogger.logException(e);
        }
        
        return result;
    }
    
    /**
     * Starts the answering of a Call via the SIP service.
     */
    public final void answerCall2() {
        if (service == null) {
            FileLogger.logError(TAG, "answerCall(): service is not bound yet!");
        } else {
            try {
                // Forwards to the service's refresh(). Errors are only logged.
                service.refresh();
            } catch (RemoteException e) {
                FileLogger.logException(e);
            }
        }
        return;
    }
    
    /**
     * Sends hangup command to the SIP service.
     */
    public final void hangupCall2() {
        if (service == null) {
            FileLogger.logError(TAG, "hangupCall(): service is not bound yet!");
        } else {
            try {
                service.resetSession();
            } catch (RemoteException e) {
                FileLogger.logException(e);
            }
        }
        return;                
    }
    
    /**
     * Answers the question if the service is fully registered.
     * @return boolean if the service is fully registered. 
     */
    public final boolean isFullyRegistered(){
        boolean result = false;
        try {
        	// isRegistered() already catches its own exceptions. It is queried twice here, once
        	// for the log line and once for the result.
        	FileLogger.logDebug(TAG, "isFullRegistered()? " + this.isRegistered());
        	result = this.isRegistered();
        } catch (Exception e) {
            FileLogger.logException(e);
        }
        return result;
    }
    
    /**
     * Answers the question if the service reports being online.
     * @return boolean the online state of the service, false if not bound
     */
    public final boolean isFeatureEnabled() {
        boolean result = false;
        
        // Returns false both when not bound and when the remote call fails, so callers cannot tell
        // these cases from offline.
        if (service == null) {
            FileLogger.logError(TAG, "getConfig(): service is not bound yet!");
        } else {
            try {
                result = service.isOnline();
            } catch (RemoteException e) {
                FileLogger.logException(e);
            }
        }
        
        return result;
    }
    
}
