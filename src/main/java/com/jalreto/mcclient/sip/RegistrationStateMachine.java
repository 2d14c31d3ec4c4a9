/*
 * Drives SIP registration through a state pattern: each event method is synchronized, hands the
 * event to the current RegistrationState object, and then, for the registration events and the
 * proxy-connected event, notifies each RegistrationListener in the order added. The seven state
 * objects are created once per machine, and setState switches the current one under the same
 * reentrant lock, so it can be called from inside a handler. connectAndRegister picks Wi-Fi-only
 * or GPRS-only SessionParams from the cellular setting and network checks, and
 * connectAndRegisterVia adds a ConnectAndRegisterListener before asking the current state to
 * connect. The query methods combine the current state, the settings and NetworkState.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

import java.util.Vector;

public final class RegistrationStateMachine
{
	public static final String notConnected = "Not Connected";
	public static final String connecting = "Connecting";
	public static final String notRegistered = "Not Registered";
	public static final String registering = "Registering";
	public static final String registrationFailed = "Registration Failed";
	public static final String deregistering = "Deregistering";
	public static final String registered = "Registered";
	private static final String logTag = "FmcRegistrationStateMachine";
	/**
	 * Static, so one mode value is shared by every machine; inside this class it is written only
	 * through setNetMode.
	 */
	private static int netMode;
	public SessionParams sipStack;
	
	/**
	 * One instance of each state per machine; isIdle, isRegistered and isRegistering test the
	 * current one with instanceof, so only the class of the current state matters to them.
	 */
	protected NotConnectedState idleState = new NotConnectedState();
	protected ConnectingState connectingState = new ConnectingState();
	protected NotRegisteredState notRegisteredState = new NotRegisteredState();
	protected RegisteredState registeredState = new RegisteredState();
	protected RegisteringState registeringState = new RegisteringState();
	protected DeregisteringState deregisteringState = new DeregisteringState();
	protected RegistrationFailedState failedState = new RegistrationFailedState();
    protected SipStackHelper context;
    /**
     * Holds RegistrationListener objects; addListener and removeListener are not synchronized on
     * the machine and rely on Vector's own per-call locking.
     */
    protected Vector listeners = new Vector();
    protected int retryCount = 0;
    /**
     * Read from Settings2 once, when the machine is constructed.
     */
    public int keepAliveInterval = Settings2.getWifiConnectThreshold();
    public boolean registerPending = false;
    /**
     * onRegOK does not write this field: its parameter of the same name shadows it and goes only
     * to the state handler.
     */
    protected int expires = 0;
    protected boolean needRegisterViaWifi = false;
	
    /**
     * Non-null after the constructor, since it starts at idleState; the event methods call it
     * without a null check.
     */
    private RegistrationState state;

    public RegistrationStateMachine(SipStackHelper context)
    {
        this.context = context;
        // Starts not connected, so the first logged transition is from [null].
        setState(idleState);
    }

    public static void setNetMode(int flags)
    {
        netMode = flags;
    }

    public static void connectAndRegister(RegistrationStateMachine context)
    {
        // A null machine is ignored with a warning log rather than throwing.
        if(context == null)
        {
            if(DebugFlags.enabled)
                StringUtils.getLogger().log(2, "WARNING: connectAndRegister called with null context, ignoring");
            return;
        }
        Settings2.isAlwaysDisabled();
        // Only these four cellular settings go on; any other value is logged at level 3 and
        // nothing connects.
        if(Settings2.isCellularOff() || Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork() || Settings2.isCellularMinimal())
        {
            // Wi-Fi-only mode wins over the cellular setting: it connects with wifiOnly parameters
            // even when cellular is off or minimal.
            if(StringUtils.isWifiOnlyMode())
            {
                // The register-via-Wi-Fi flag is cleared only when isNetworkReady holds; otherwise
                // it keeps its value.
                if(context.isNetworkReady())
                    context.setNeedRegisterViaWifi(false);
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "Calling connectAndRegister with WifiOnlyParameters");
                connectAndRegisterVia(context, SessionParams.wifiOnly());
            } else
            if(!StringUtils.isGprsAvailable())
            {
                // No GPRS coverage ends here with a log entry only; cellular off and cellular
                // minimal below do the same, leaving dynamic and local network to try GPRS.
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "According to CoverageInfo, no GPRS available");
            } else
            if(Settings2.isCellularOff())
            {
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "GPRS off and no wifi detected, not connecting");
            } else
            if(Settings2.isCellularMinimal())
            {
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "GPRS Minimal and no wifi detected, not connecting");
            } else
            {
                // Example: with the local-network setting and GPRS available, roaming returns
                // without connecting, while not roaming falls through to the GPRS-only connect, as
                // the dynamic setting always does.
                if(Settings2.isCellularLocalNetwork())
                {
                    if(StringUtils.isGprsRoaming())
                    {
                        if(DebugFlags.enabled)
                            StringUtils.getLogger().log(0, "Currently GPRS roaming, not connecting");
                        return;
                    }
                    if(DebugFlags.enabled)
                        StringUtils.getLogger().log(0, "We are not roaming, going to connect via GPRS");
                }
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "Calling connectAndRegister w/ grps only params");
                connectAndRegisterVia(context, SessionParams.gprsOnly());
            }
        } else
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(3, "FmcSettings dual mode net settings did not match one of the expected values");
    }

    /**
     * Adds a new ConnectAndRegisterListener on every call; the listener removes itself once it has
     * started the registration. It is added before connecting, so it is already in the list when
     * the resulting events come in.
     */
    public static void connectAndRegisterVia(RegistrationStateMachine context, SessionParams params)
    {
        if(context == null)
        {
            if(DebugFlags.enabled)
                StringUtils.getLogger().log(2, "WARNING: connectAndRegister called with null context, ignoring");
            return;
        } else
        {
            context.addListener(new ConnectAndRegisterListener(context));
            context.onConnect2Proxy(params);
            return;
        }
    }

    private synchronized void onConnect2Proxy(SessionParams params)
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onConnect2Proxy()");
        state.onConnect2Proxy2(this, params);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    public static int getNetMode()
    {
        return netMode;
    }

    /**
     * With debugging off the toString calls are never made; with it on, a null newState throws
     * inside the try and is logged at level 4 instead of propagating.
     */
    private void logTransition(RegistrationState newState)
    {
        try
        {
            if(state == null)
            {
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(1, "Registration State Transition [null] -> [" + newState.toString() + "]");
            } else
            {
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(1, "Registration State Transition [" + state.toString() + "] -> [" + newState.toString() + "]");
            }
        }
        catch(Exception e)
        {
            if(DebugFlags.enabled)
                StringUtils.getLogger().log(4, "error in logTransition: " + e.toString());
        }
    }

    private RegistrationState getState()
    {
        return state;
    }

    public final synchronized void onDeviceSleeping()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onDeviceSleeping()");
        state.onDeviceSleeping(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    private synchronized boolean isIdle()
    {
        return state instanceof NotConnectedState;
    }

    public final String getStateName()
    {
        return state.toString();
    }

    /**
     * The state sees expires first, then each listener receives remoteTag and contact in the order
     * added; listeners never get expires.
     */
    public final synchronized void onRegOK(int expires, String remoteTag, String contact)
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onRegOK(), expires in: " + expires);
        state.onRegOK2(this, expires);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onRegOK(remoteTag, contact);
        }

    }

    /**
     * The new state is assigned after the try, so a failure while building the log message never
     * blocks the transition. The lock is reentrant, so a state handler running inside a
     * synchronized event method can call this.
     */
    protected final synchronized void setState(RegistrationState state)
    {
        try
        {
            if(this.state == null)
            {
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(1, "Registration State Transition [null] -> [" + state.toString() + "]");
            } else
            {
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(1, "Registration State Transition [" + this.state.toString() + "] -> [" + state.toString() + "]");
            }
        }
        catch(Exception e)
        {
            if(DebugFlags.enabled)
                StringUtils.getLogger().log(4, "error in logTransition: " + e.toString());
        }
        this.state = state;
    }

    /**
     * Duplicates are kept, so a listener added twice gets every event twice; connectAndRegisterVia
     * adds a new listener on each call.
     */
    public final void addListener(RegistrationListener listener)
    {
        listeners.addElement(listener);
    }

    /**
     * Returns whether the value changed: false to true returns true and logs, while true to true
     * returns false and logs nothing.
     */
    public final boolean setNeedRegisterViaWifi(boolean needRegister)
    {
        boolean changed = needRegisterViaWifi != needRegister;
        needRegisterViaWifi = needRegister;
        if(DebugFlags.enabled && changed)
            StringUtils.getLogger().log(0, "setNeedRegisterViaInfoRegInWifi(): flag changed to " + needRegister);
        return changed;
    }

    /**
     * The result code goes only to the listeners; the state handler is called without it.
     */
    public final synchronized void onRegError(int result)
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onRegError()");
        state.onRegError2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onRegError(result);
        }

    }

    /**
     * Vector.removeElement drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public final void removeListener(RegistrationListener listener)
    {
        listeners.removeElement(listener);
    }

    public final int getExpires()
    {
        return expires;
    }

    public final int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Same order as the other events: the state handler runs first, so listeners see the state
     * after any transition it made.
     */
    public final synchronized void onRegTimeout()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onRegTimeout()");
        state.onRegTimeout2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onRegTimeout();
        }

    }

    public final synchronized void onRegExpire()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onRegExpire()");
        state.onRegExpire2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onRegExpire();
        }

    }

    public final synchronized void onRegUnauthorized()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onRegUnauthorized()");
        state.onRegUnauthorized2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onRegUnauthorized();
        }

    }

    public final synchronized void onStartReg()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onStartReg()");
        state.onStartReg2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onStartReg();
        }

    }

    public final synchronized void onStartUnreg()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onStartUnreg()");
        state.onStartUnreg2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    /**
     * Listeners hear this as onConnected, after the state has handled it.
     */
    public final synchronized void onConnected2Proxy()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onConnected2Proxy()");
        state.onConnected2Proxy2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            RegistrationListener rl = (RegistrationListener)listeners.elementAt(i);
            rl.onConnected();
        }

    }

    public final synchronized void onConnection2ProxyFailed()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onConnection2ProxyFailed()");
        state.onConnection2ProxyFailed2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    public final synchronized void onWlanDisconnected()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onWLANDisconnected()");
        state.onWLANDisconnected2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    public final synchronized void onWlanConnected()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onWLANConnected()");
        state.onWLANConnected2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    public final synchronized void onGprsDisconnected()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onGPRSDisconnected()");
        state.onGPRSDisconnected(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    public final synchronized void onGprsConnected()
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(0, "RegistrationStateMachine.onGPRSConnected()");
        state.onGPRSConnected2(this);
        for(int i = 0; i < listeners.size(); i++)
        {
            listeners.elementAt(i);
        }

    }

    /**
     * Synchronized with the event methods, so the answer is read between handlers and never in the
     * middle of a transition.
     */
    public final synchronized boolean isRegistered()
    {
        return state instanceof RegisteredState;
    }

    public final synchronized boolean isRegistering()
    {
        return state instanceof RegisteringState;
    }

    /**
     * Depends only on the current network type and subtype, not on the registration state.
     */
    public final synchronized boolean canRegister()
    {
        return NetworkState.isThreeG(NetworkState.getNetworkType(), NetworkState.getNetworkSubtype());
    }

    /**
     * Example: in single mode, true. On a mobile network that is 3G with VoIP over 3G allowed,
     * false; on a non-3G mobile network, or with that option off, true. Off mobile, the
     * needRegisterViaWifi flag decides.
     */
    public final synchronized boolean shouldRegisterNow()
    {
        if(Settings2.isSingleMode())
            return true;
        if(NetworkState.isMobileNetwork())
            return !(canRegister() && Settings2.isVoipOver3gAllowed());
        else
            return needRegisterViaWifi;
    }

    public final synchronized boolean isWifiOnly()
    {
        return NetworkState.getNetworkType() == 1;
    }

    public final synchronized boolean isNetworkReady()
    {
        return NetworkState.isRoamingFlag();
    }
}
