package com.jalreto.mcclient.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.RadioManager.Service.NetworkManagerService;
import com.jalreto.callsettings.EmergencyNumbers;
import com.jalreto.config2.ConfigManager;
import com.jalreto.config2.WriteStatus;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.gui.OutgoingCallActivity;
import com.jalreto.mcclient.gui.settings.ConfigUpdater;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.service.model.CallInfo;
import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.mcclient.service.notification.CallIntents;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.mcclient.sip.OutgoingCallListener;
import com.jalreto.mcclient.sip.RegistrationStateMachine;
import com.jalreto.mcclient.sip.SipStackHelper;
import com.jalreto.util.LcrTable;
import com.jalreto.util.LogLevel;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SIP service: the application's Android Service and the one place that owns the SIP engine
 * (SipStackHelper and RegistrationStateMachine), the call state, IM, the licence check, the
 * notifications and the dialer interception.
 * <p>
 * Clients bind it through action {@link #ACTION_SIP_SERVICE} and get a {@link SipServiceBinder};
 * the work itself runs on {@link SipServiceHandler}'s message loop. Only one instance exists, and
 * it serves as the application's Context for the other packages through {@link #getContext()}.
 */
public class SipService extends Service implements LicenseListener, StatusChecker {

    private static final String TAG = "SipService";

    /** The action clients bind and start this service with. */
    public static final String ACTION_SIP_SERVICE = "com.jalreto.mcclient.service.SIP_SERVICE";

    /**
     * After an HTTPS callback request has been sent, the service is restarted when no result
     * arrives within this time (message 2 through RestartTask). Longer than HttpsCallback's 20 s
     * socket timeout, so a request that times out reports first.
     */
    public static final long RESTART_DELAY_MS = 30000L;

    /** Delay between stopping the engine for a restart and starting it again. */
    private static final long ENGINE_RESTART_DELAY_MS = 2000L;

    /** How long a reject may take before the call is rejected by force. */
    private static final long FORCE_REJECT_DELAY_MS = 5000L;

    /** Pause, in ms, between the tones of a locally played DTMF string; ',' pauses twice as long. */
    private static final int DTMF_TONE_MS = 150;

    /** callType values (QuickDialer): direct call, callback, anonymous call, normal routing. */
    static final int CALL_TYPE_DIRECT = CallType.TYPE_DIRECT;
    static final int CALL_TYPE_CALLBACK = CallType.TYPE_CALLBACK;
    static final int CALL_TYPE_ANONYMOUS = 3;
    static final int CALL_TYPE_DYNAMIC = 4;

    private static SipService instance;

    // ------------------------------------------------------------------------------------------
    // Shared state, read and set across the application.
    // ------------------------------------------------------------------------------------------

    /** The client carries a valid activation key (set by LicenseManager). */
    public static volatile boolean isActivated = false;
    /** The 30-day trial has run out (set by LicenseManager). */
    public static volatile boolean isTrialPeriodExpired = false;
    public static volatile boolean serverLicensingDisabled = false;
    public static volatile boolean otaDownloadRequested = false;

    public static volatile boolean allowNativeCall = false;
    public static volatile boolean dialerHandlerInvoked = false;
    public static volatile boolean incomingCallRinging = false;
    public static volatile boolean callbackActive = false;
    /** Time the call card waits for the callback call to come in, in ms. */
    public static volatile long callbackTimeout = 60000L;
    public static volatile boolean callRejectPending = false;
    public static volatile boolean callTerminating = false;
    public static volatile boolean callThroughActive = false;
    public static volatile boolean dtmfInProgress = false;
    /** The next outgoing call gets the anonymous call prefix (see applyPrefix). */
    public static volatile boolean forcePrefix = false;
    public static volatile String lastDialed = "";
    public static volatile boolean simSwitching = false;
    public static volatile boolean registerPending = false;
    public static volatile boolean gsmCallPending = false;
    public static volatile boolean gsmCallRequested = false;
    public static volatile boolean gsmCallInProgress = false;
    /** The number of the latest GSM call, dialled on the phone or by the client. */
    public static volatile String gsmCallNumber = "";
    public static volatile boolean numberChanged = false;
    /** Call type chosen in the quick dialer: 0 direct, 1 callback, 3 anonymous, 4 normal routing. */
    public static volatile int callType = CALL_TYPE_DYNAMIC;

    public static volatile boolean isMute = false;
    public static volatile boolean isSpeaker = false;
    public static volatile boolean isGsmCallActive = false;
    public static volatile boolean isCallConnecting = false;
    public static volatile boolean isCallOngoing = false;
    public static volatile boolean isHangupRequested = false;
    public static volatile boolean isHoldIgnored = false;
    public static volatile boolean isOutcallFeatureActive = false;
    /** The SIP engine is running. */
    public static volatile boolean isSipEnabled = false;
    public static volatile boolean isDirectCall = false;
    public static volatile String diversionNumber = null;
    public static volatile boolean featureRequested = false;
    public static volatile boolean feature103Requested = false;
    public static volatile boolean registrationRequired = false;
    public static volatile boolean suppressCallCard = false;

    /** The bound clients' callbacks (ISipService.registerCallback). */
    public static final RemoteListenerBroadcaster sipCallLog = new RemoteListenerBroadcaster();
    /** The in-process callbacks: the notifier and the contacts. */
    public static final ListenerBroadcaster contactCallLog = new ListenerBroadcaster();

    private static volatile boolean networkAvailable = false;
    private static volatile boolean gsmCallOnHold = false;
    private static WeakReference<Activity> registeredActivity = null;

    // ------------------------------------------------------------------------------------------
    // The engine and its helpers.
    // ------------------------------------------------------------------------------------------

    public SipStackHelper sipStackHelper;
    public RegistrationStateMachine registrationStateMachine;
    /** The call the stack is setting up, cleared when it ends (torn down by the stack on failure). */
    public RegistrationStateMachine pendingCall;
    public Call call;
    public CallManager callManager;
    /** Rings for an incoming call. */
    public Ringer callNotifier;
    public ChatController chatController;
    /** A feature waiting for its number (ISipService.setOptionWithTimeout). */
    public final PendingFeature pendingFeature = new PendingFeature();
    /**
     * Smooths the Wi-Fi signal for the handover; made by NetworkEventReceiver on the first Wi-Fi
     * report and dropped when the settings are reloaded, since it reads its thresholds once.
     */
    public WifiSignalMonitor wifiSignalMonitor;

    SipServiceHandler handler;
    private SipServiceBinder binder;
    ConfigManager configManager;
    LicenseManager licenseManager;
    Notifier notifier;
    SimSwitchControl simSwitchControl;
    TelephonyManager telephonyManager;
    final NumberMapper numberMapper = new NumberMapper();
    /** Calls that ended without reaching the call log (HTTPS callback timeouts). */
    final List<HistoryEntry> historyStore = new ArrayList<HistoryEntry>();
    private LcrDownloader lcrDownloader;

    BroadcastReceiver phoneReceiver;
    BroadcastReceiver connReceiver;

    HistoryEntry pendingHistory;
    /** The server time last reported, if any; read by ISipService.getServerTime(). */
    HistoryEntry serverTimeInfo;
    String callbackNumber;
    final Runnable callbackTask = new HttpsCallbackTask(this);
    Thread callbackThread;
    Timer restartTimer;
    /** The DTMF string last sent in a SIP request; message 38 sends it again. */
    String lastSipDtmf = "";
    private boolean infoRetried = false;
    private ToneGenerator toneGenerator;

    CallStateSnapshot currentSignalingState;
    boolean serviceRestarting = false;
    boolean sipServiceStarted = false;
    boolean simChangePending = false;
    boolean manualHandover = false;
    /** The server settings the running stack was made with (serverSettings()). */
    String stackServerSettings;
    /** The SIP engine has been stopped (or not started yet by a client). */
    boolean stopped = false;
    /** A SIP call is dialling, ringing or up, or a callback is awaited: it holds the call card. */
    boolean locked = false;
    /** The peer has put the SIP call on hold (its re-INVITE offered sendonly or inactive). */
    boolean callHeld = false;
    /**
     * The connection to the proxy was lost and opened again, and the registration is being
     * renewed; the notifier then keeps the current status. Cleared by the next registration
     * result.
     */
    public volatile boolean reconnecting = false;
    private boolean registerAfterRestart = true;
    private boolean configUpdated = false;
    private boolean mobileNetworkAvailable = false;
    private boolean wifiNetworkAvailable = false;
    private boolean threeGConnection = false;
    private boolean roaming = false;
    private String registeredUserName;
    private String registeredDisplayName;

    // ------------------------------------------------------------------------------------------
    // Instance and context.
    // ------------------------------------------------------------------------------------------

    /**
     * @return the running service
     * @throws IllegalStateException when the service is not created or already destroyed
     */
    public static SipService getInstance() {
        SipService service = instance;
        if (service == null) {
            throw new IllegalStateException("SipService is not running");
        }
        return service;
    }

    /**
     * @return the running service as the application's Context
     * @throws IllegalStateException when the service is not running
     */
    public static Context getContext() {
        return getInstance();
    }

    // ------------------------------------------------------------------------------------------
    // Life cycle.
    // ------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Missing settings files are made from their defaults before anything reads a setting.
        SettingsConfig.clearSettings();
        FileLogger.logInfo(TAG, "onCreate()");
        // The stored log target (0 off, 1 terminal, 2 file); target 2 opens the log file.
        FileLogger.setLogTarget(Settings2.getLogLevel());
        if (Settings2.isClipLogEnabled()) {
            ClipLogger.openLog();
        }

        handler = new SipServiceHandler(this);
        binder = new SipServiceBinder(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        notifier = new Notifier(this);
        contactCallLog.addListener(notifier);
        // Loads the address book and adds the contacts handler to contactCallLog.
        ContactsHandler.init(this);
        configManager = new ConfigManager(this);
        ConfigUpdater.updateConfig();
        loadEmergencyNumbers();

        simSwitchControl = new SimSwitchControl(this);
        try {
            simSwitchControl.checkSimSwitch();
        } catch (SecurityException ex) {
            // Newer platforms give the SIM serial only to privileged apps; no switch can then be
            // detected.
            StringUtils.logException(TAG, "SIM serial not readable: ", ex);
        }

        call = new Call();
        call.setListener(new SipCallEvents(this));
        callManager = new CallManager();
        callNotifier = new Ringer(this);
        chatController = new ChatController();
        CallTimer.ensureHandler();

        // The trial check runs before anything registers: an expired trial sets
        // isTrialPeriodExpired and calls onExpired().
        licenseManager = new LicenseManager(this, this);
        licenseManager.startCheck2();

        // The engine and the dialer and network receivers exist from the start; registering
        // waits for a client's start (messages 26/27 find them made).
        initStack(this);

        lcrDownloader = new LcrDownloader();
        lcrDownloader.startPeriodicRefresh();

        startService(new Intent(this, NetworkManagerService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLogger.logDebug(TAG, "onBind(): " + intent);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.logDebug(TAG, "onStartCommand(): " + intent);
        if (intent != null && intent.getBooleanExtra(Notifier.VOICE_MAIL_EXTRA, false)) {
            notifier.cancelNotification(Notifier.ID_VOICEMAIL);
            callVoiceMail();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        FileLogger.logInfo(TAG, "onDestroy()");
        licenseManager.stopExpirationTimer();
        StringUtils.cancelTimer(restartTimer);
        handler.removeCallbacksAndMessages(null);
        unregisterReceivers();
        if (sipStackHelper != null) {
            sipStackHelper.shutDown(registrationStateMachine);
        }
        sipServiceStarted = false;
        isSipEnabled = false;
        CallTimer.stop();
        callNotifier.stop();
        releaseTones();
        stopService(new Intent(this, NetworkManagerService.class));
        notifier.cancelAllNotifications();
        contactCallLog.removeListener(notifier);
        LcrDownloader.stopRefresh();
        instance = null;
        super.onDestroy();
    }

    private void unregisterReceivers() {
        if (phoneReceiver != null) {
            try {
                unregisterReceiver(phoneReceiver);
            } catch (Exception ex) {
                StringUtils.logException(TAG, ex);
            }
            removePhoneReceiver(this);
        }
        if (connReceiver != null) {
            try {
                unregisterReceiver(connReceiver);
            } catch (Exception ex) {
                StringUtils.logException(TAG, ex);
            }
            removeConnReceiver(this);
        }
    }

    /** Posts an empty message to the service handler. */
    final void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    // ------------------------------------------------------------------------------------------
    // Licence.
    // ------------------------------------------------------------------------------------------

    /**
     * @return true when the client may register: it is activated, or its trial still runs
     */
    static boolean canRegister() {
        return isActivated || !isTrialPeriodExpired;
    }

    /**
     * The trial ran out: registration stops and the clients are asked to show the activation
     * dialog.
     */
    @Override
    public final void onExpired() {
        StringUtils.log(TAG, "trial licence expired", LogLevel.INFO);
        if (!isActivated) {
            isTrialPeriodExpired = true;
        }
        if (!canRegister()) {
            if (registrationStateMachine != null && sipStackHelper != null
                    && registrationStateMachine.isRegistered()) {
                // Through the state machine: Registered -> Deregistering, which sends the
                // REGISTER with Expires 0 and takes its answer.
                StringUtils.cancelTimer(restartTimer);
                registrationStateMachine.onStartUnreg();
            }
            fireStateChanged(3, "licence expired");
        }
        sipCallLog.onSmsReceived();
        contactCallLog.onSmsReceived();
    }

    /**
     * Reads the emergency numbers (res/raw/emergencycallno, one line: the numbers between commas,
     * e.g. ",112,911,"): the first and last element EmergencyNumbers drops are the empty ends.
     */
    private void loadEmergencyNumbers() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.emergencycallno)));
            try {
                EmergencyNumbers.setNumbers(reader.readLine().split(",", -1));
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            FileLogger.logException(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // SIP engine.
    // ------------------------------------------------------------------------------------------

    /** Starts the SIP engine, registering when the licence allows it. */
    final void startSip() {
        FileLogger.logDebug(TAG, "startSip()");
        stopped = false;
        if (canRegister()) {
            handler.sendEmptyMessage(27);
        } else {
            handler.sendEmptyMessage(26);
            sipCallLog.onSmsReceived();
            contactCallLog.onSmsReceived();
        }
    }

    /** Stops the SIP engine. */
    final void stopSip() {
        FileLogger.logDebug(TAG, "stopSip()");
        stopped = true;
        isSipEnabled = false;
        handler.sendEmptyMessage(28);
    }

    /** Message 2: stops the engine; message 28 then schedules the start again. */
    final void restartService() {
        handler.sendEmptyMessage(28);
    }

    /** Starts the engine again after a restart stopped it. */
    final void scheduleRestart() {
        handler.sendEmptyMessageDelayed(registerAfterRestart && canRegister() ? 27 : 26,
                ENGINE_RESTART_DELAY_MS);
    }

    /**
     * Restarts the SIP engine (message 2).
     *
     * @param register whether to register once it runs again
     */
    public static void restart(Boolean register) {
        SipService service = getInstance();
        service.registerAfterRestart = register != null && register.booleanValue();
        service.handler.sendEmptyMessage(2);
    }

    /**
     * Creates the stack, its registration state machine and the dialer and network receivers,
     * unless they exist already.
     */
    static void initStack(SipService service) {
        if (service.sipStackHelper == null || !service.sipStackHelper.isAlive()) {
            FileLogger.logInfo(TAG, "initStack(): creating the SIP stack");
            service.sipStackHelper = new SipStackHelper();
            service.stackServerSettings = serverSettings();
            service.sipStackHelper.setCallListener2(new SipCallEvents(service));
            service.sipStackHelper.start();
            service.registrationStateMachine = new RegistrationStateMachine(service.sipStackHelper);
            service.registrationStateMachine.addListener(new SipSessionCallback(service));
        }
        if (service.phoneReceiver == null) {
            // DialerHandler has no no-argument constructor, so it is registered here and not in
            // the manifest. High priority so it sees the native dialer's call first.
            IntentFilter phoneFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            phoneFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
            service.phoneReceiver = new DialerHandler(service);
            // MEDIA_BUTTON is not a system-only broadcast, so the export flag must be given; the
            // system's broadcasts still reach a receiver that is not exported.
            service.registerReceiver(service.phoneReceiver, phoneFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        if (service.connReceiver == null) {
            // Connectivity changes reach only receivers registered in code.
            service.connReceiver = new RoamingReceiver();
            service.registerReceiver(service.connReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Marks the engine as running and registers if asked to.
     */
    static void startEngine(SipService service, boolean register) {
        if (service.sipServiceStarted) {
            // A refresh of the running engine reads the settings again; after the server settings
            // changed the engine is made anew with them (the stack reads them when it is made).
            reloadSettings();
            if (!serverSettings().equals(service.stackServerSettings)) {
                restart(Boolean.valueOf(register));
                return;
            }
        }
        service.stopped = false;
        isSipEnabled = true;
        if (register) {
            service.register();
        } else {
            fireStateChanged(0, "");
        }
    }

    /** @return the server settings the stack is made with: account, registrar, port, transport */
    private static String serverSettings() {
        return Settings2.getSipUsername() + "@" + Settings2.getRegistrarAddress() + ":"
                + Settings2.getSipPortValue() + ";" + Settings2.getTransportProtocol();
    }

    static void removePhoneReceiver(SipService service) {
        service.phoneReceiver = null;
    }

    static void removeConnReceiver(SipService service) {
        service.connReceiver = null;
    }

    /** Registers with the SIP server, if the licence allows it. */
    public final void register() {
        if (!canRegister()) {
            FileLogger.logInfo(TAG, "register(): trial expired and not activated, not registering");
            fireStateChanged(3, "licence expired");
            sipCallLog.onSmsReceived();
            contactCallLog.onSmsReceived();
            return;
        }
        if (registrationStateMachine == null) {
            // The engine is not running yet; starting it registers.
            startSip();
            return;
        }
        String state = registrationStateMachine.getStateName();
        if (RegistrationStateMachine.notConnected.equals(state)) {
            fireStateChanged(1, "");
            RegistrationStateMachine.connectAndRegister(registrationStateMachine);
        } else if (RegistrationStateMachine.notRegistered.equals(state)
                || RegistrationStateMachine.registered.equals(state)
                || RegistrationStateMachine.registrationFailed.equals(state)) {
            fireStateChanged(1, "");
            // Connected already (connectAndRegister acts only when not connected): the machine's
            // expiry registers again from its state (after a de-registration, when registered or
            // failed).
            registrationStateMachine.onRegExpire();
        }
        // Connecting, registering or de-registering: an attempt is under way and its answer
        // decides (its listeners call here again, which must not start another).
    }

    /** Registers again at once through the stack's action queue (a delay of 0 seconds). */
    public final void reregister() {
        if (registrationStateMachine == null || sipStackHelper == null) {
            register();
            return;
        }
        RegistrationStateMachine.setNetMode(0);
        sipStackHelper.notifyRegStateChange(registrationStateMachine);
    }

    /**
     * Lets the given state machine's registration expire after the delay its state set (the
     * re-register interval after a 200, the retry interval after a failure): it then registers
     * again or reconnects. Called on the stack's thread for its re-register action.
     */
    public final void reregister(int netMode, final RegistrationStateMachine stateMachine) {
        RegistrationStateMachine.setNetMode(netMode);
        if (!canRegister()) {
            FileLogger.logInfo(TAG, "reregister(): trial expired and not activated, not registering");
            return;
        }
        StringUtils.cancelTimer(restartTimer);
        restartTimer = new Timer("reregister", true);
        restartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stateMachine.onRegExpire();
            }
        }, Math.max(0, netMode) * 1000L);
    }

    /**
     * Registers once more if the engine runs, the licence and the network allow it and nothing is
     * registered.
     */
    static void reregisterIfNeeded() {
        SipService service = instance;
        if (service != null && service.registrationStateMachine != null && canRegister()
                && networkAvailable && !service.stopped && !service.isRegistered()) {
            service.register();
        }
    }

    /**
     * Ends the registration; state 5 follows for the clients once the server has taken the
     * de-registration (SipSessionCallback.onRegOK), at once when nothing is registered.
     */
    final void unregister() {
        // No re-register is due any more.
        StringUtils.cancelTimer(restartTimer);
        if (sipStackHelper != null && registrationStateMachine != null
                && registrationStateMachine.isRegistered()) {
            registrationStateMachine.onStartUnreg();
        } else {
            fireStateChanged(5, "");
        }
    }

    /** Records the user name and display name the registration reported. */
    final void setUserName(String userName) {
        registeredUserName = userName;
        FileLogger.logDebug(TAG, "registered user: " + registeredUserName);
    }

    final void setDisplayName(String displayName) {
        registeredDisplayName = displayName;
        FileLogger.logDebug(TAG, "registered display name: " + registeredDisplayName);
    }

    /**
     * Turns a registration answer into a state for the clients: "200 ..." is registered (14 when
     * registered for signalling only), anything else failed.
     */
    static void reportStatus(String status) {
        SipService service = instance;
        if (service == null) {
            return;
        }
        FileLogger.logInfo(TAG, "registration status: " + status);
        ClipLogger.logIfEnabled("Registration status: " + status);
        if (status != null && status.startsWith("200")) {
            fireStateChanged(service.isInfoRegistered() ? 14 : 2, status);
        } else {
            fireStateChanged(3, status);
        }
    }

    /**
     * Sends a state to every client and to the notifier. Registration states: 0 unregistered,
     * 1 connecting, 2 registered, 3 failed, 5 off, 14 registered for signalling, 16 no network;
     * call states: 9 call ended, 10 call accepted.
     */
    public static void fireStateChanged(int state, String reason) {
        FileLogger.logDebug(TAG, "fireStateChanged(" + state + ", " + reason + ")");
        SipService service = instance;
        if (service != null && (state == 2 || state == 3 || state == 14 || state == 16)) {
            service.reconnecting = false;
        }
        sipCallLog.onStateChanged(state, reason);
        contactCallLog.onStateChanged(state, reason);
    }

    /** Sends the current call state to every client. */
    private void broadcastCallStatus() {
        currentSignalingState = getCallStatus();
        sipCallLog.onStatusChanged(currentSignalingState);
        contactCallLog.onStatusChanged(currentSignalingState);
    }

    /** @return the engine runs and a network is available */
    public final boolean isConnected() {
        return sipServiceStarted && networkAvailable;
    }

    /** @return the engine's stack thread runs */
    final boolean isRunning() {
        return sipServiceStarted && sipStackHelper != null && sipStackHelper.isAlive();
    }

    /** @return registered (fully or for signalling) */
    final boolean isRegistrationEnabled() {
        return isRegistered();
    }

    /** @return registered for signalling only */
    final boolean isPartialRegistration() {
        return isInfoRegistered();
    }

    public final boolean isRegistered() {
        return registrationStateMachine != null && registrationStateMachine.isRegistered();
    }

    /** @return registered over Wi-Fi, so calls go over VoIP */
    public final boolean isWifiRegistered() {
        return isRegistered() && StringUtils.isWifiConnected();
    }

    /**
     * @return registered over the mobile network in the "minimal" cellular setting, where the
     *         registration carries signalling (INFO/NOTIFY) only
     */
    public final boolean isInfoRegistered() {
        return isRegistered() && !StringUtils.isWifiConnected() && Settings2.isCellularMinimal();
    }

    /** @return the device is on Wi-Fi: a dialled number goes out as a VoIP call */
    final boolean isWifiOnlyMode() {
        return StringUtils.isWifiOnlyMode();
    }

    /** @return registered over the mobile network, so calls go GSM with SIP signalling */
    final boolean isSignalOverGprs() {
        return isRegistered() && !StringUtils.isWifiConnected();
    }

    /** @return SIP requests can carry DTMF */
    final boolean isSipDialEnabled() {
        return isRegistered() && sipStackHelper != null;
    }

    @Override
    public final boolean isEnabled() {
        return !stopped;
    }

    @Override
    public final boolean isBusy() {
        return isInCall() || isGsmCallActive() || dtmfInProgress;
    }

    public final boolean isImAvailable() {
        return Settings2.isImEnabled() && isRegistered();
    }

    /** @return no callback server is set, so the callback call type is not offered */
    public final boolean isCallbackUnavailable() {
        if (StringUtils.isMtsMode()) {
            return StringUtils.isEmpty(Settings2.getCbServerHost());
        }
        return StringUtils.isEmpty(Settings2.getRegistrarHost())
                || StringUtils.isEmpty(Settings2.getHttpsPort());
    }

    /** Reads the settings the service keeps again. */
    public static void reloadSettings() {
        SipService service = getInstance();
        service.configManager.loadConfig(service);
        if (Settings2.isClipLogEnabled()) {
            ClipLogger.openLog();
        }
        service.wifiSignalMonitor = null;
        service.lcrDownloader.startPeriodicRefresh();
    }

    public final ConfigManager getConfigManager() {
        return configManager;
    }

    /** A new configuration was applied; the service reads it and tells the clients. */
    public final void setConfigUpdated(boolean updated) {
        configUpdated = updated;
        if (configUpdated) {
            configManager.loadConfig(this);
            sipCallLog.onSettingsSaved();
            contactCallLog.onSettingsSaved();
        }
    }

    /**
     * Writes the configuration and tells the clients how it went. The settings screens call it on
     * leaving, so the saved settings are read again (a screen that needs no server restart, such
     * as the misc settings with the CLIP log, does not refresh).
     */
    final void flush() {
        WriteStatus status = configManager.writeConfig(this);
        FileLogger.logDebug(TAG, "flush(): " + status);
        reloadSettings();
        if (status == WriteStatus.SUCCESS) {
            sipCallLog.onSettingsSaved();
            contactCallLog.onSettingsSaved();
        } else {
            boolean externalOnly = status == WriteStatus.EXTERNAL_WRITE_FAILURE;
            sipCallLog.onSaveResult(externalOnly);
            contactCallLog.onSaveResult(externalOnly);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Network.
    // ------------------------------------------------------------------------------------------

    /** Records whether any data network is available and registers once one is. */
    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        SipService service = instance;
        if (service == null) {
            return;
        }
        if (available) {
            reregisterIfNeeded();
        } else {
            fireStateChanged(16, "");
        }
    }

    public final void setMobileNetworkAvailable(boolean available) {
        mobileNetworkAvailable = available;
        setNetworkAvailable(mobileNetworkAvailable || wifiNetworkAvailable);
        if (registrationStateMachine != null) {
            if (available) {
                registrationStateMachine.onGprsConnected();
            } else {
                registrationStateMachine.onGprsDisconnected();
            }
        }
    }

    public final void setWifiNetworkAvailable(boolean available) {
        wifiNetworkAvailable = available;
        setNetworkAvailable(mobileNetworkAvailable || wifiNetworkAvailable);
        if (registrationStateMachine != null) {
            if (available) {
                registrationStateMachine.onWlanConnected();
            } else {
                registrationStateMachine.onWlanDisconnected();
            }
        }
    }

    /** The mobile network moved to (true) or from (false) 3G: VoIP over 3G may now apply. */
    public final void setThreeGConnection(boolean threeG) {
        threeGConnection = threeG;
        FileLogger.logDebug(TAG, "3G connection: " + threeGConnection);
        if (isRegistered() || canRegister()) {
            reregister();
        }
    }

    public final void setRoaming(boolean isRoaming) {
        roaming = isRoaming;
        FileLogger.logDebug(TAG, "roaming: " + roaming);
        reregisterIfNeeded();
    }

    /** No data network is left. */
    public final void onNetworkLost() {
        mobileNetworkAvailable = false;
        wifiNetworkAvailable = false;
        if (registrationStateMachine != null) {
            registrationStateMachine.onWlanDisconnected();
            registrationStateMachine.onGprsDisconnected();
        }
        setNetworkAvailable(false);
    }

    /** The Wi-Fi signal got too weak for VoIP: a running VoIP call is handed over to GSM. */
    final void onWifiSignalWeak() {
        if (Settings2.isAutoHandoverEnabled() && isCallActive()) {
            performHandover(this, 0);
        }
    }

    /** The Wi-Fi signal is strong again: a running GSM call is handed back to VoIP. */
    final void onWifiSignalStrong() {
        if (Settings2.isAutoHandoverEnabled() && isGsmCallActive()
                && StringUtils.isHandbackSupported()) {
            performHandover(this, 1);
        }
    }

    /**
     * Hands the current call over through the PBX (FDIAL NOTIFY): direction 1 moves a GSM call to
     * VoIP, direction 0 a VoIP call to GSM.
     */
    static void performHandover(SipService service, int direction) {
        service.manualHandover = true;
        gsmCallOnHold = direction == 0;
        new EnterpriseNotifyThread(service, service.getCurrentNumber(), direction == 1).start();
    }

    /** The PBX took the handover: the leg being left ends. */
    final void onNotifySucceeded(boolean accepted) {
        FileLogger.logInfo(TAG, "handover notify succeeded, to VoIP: " + accepted);
        manualHandover = false;
        if (accepted) {
            StringUtils.endGsmCall(this);
        } else {
            hangUp();
        }
        gsmCallOnHold = false;
    }

    /** The PBX refused the handover: the call stays where it is. */
    final void onNotifyFailed(boolean accepted) {
        FileLogger.logInfo(TAG, "handover notify failed, to VoIP: " + accepted);
        manualHandover = false;
        gsmCallOnHold = false;
    }

    /** @return a GSM call is held while a handover to VoIP runs */
    public static boolean isGsmCallOnHold() {
        return gsmCallOnHold;
    }

    // ------------------------------------------------------------------------------------------
    // Telephony.
    // ------------------------------------------------------------------------------------------

    public final boolean isTelephonyAvailable() {
        return telephonyManager != null
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** @return a GSM (circuit switched) call is ringing, dialling or up */
    public final boolean isGsmCallActive() {
        if (telephonyManager == null) {
            return false;
        }
        try {
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException ex) {
            StringUtils.logException(TAG, ex);
            return false;
        }
    }

    public final boolean isPhoneIdle() {
        return !isGsmCallActive();
    }

    /** @return GSM calls cannot be made: no telephony or no usable SIM */
    static boolean isGsmDisabled() {
        SipService service = getInstance();
        return !service.isTelephonyAvailable() || !service.simSwitchControl.isSimCardExist();
    }

    /** Sets whether the SIM changed and the stored SIM data has to be updated. */
    public static void setSimNeedsUpdate(Boolean needsUpdate) {
        SipService service = getInstance();
        service.simChangePending = needsUpdate != null && needsUpdate.booleanValue();
    }

    /** Starts a SIM switch (message 19). */
    final void startSimSwitch() {
        handler.sendEmptyMessage(19);
    }

    // ------------------------------------------------------------------------------------------
    // Placing calls.
    // ------------------------------------------------------------------------------------------

    /**
     * Calls the number with the current call type: direct, callback, anonymous, or routed
     * (message 9: features, service numbers, LCR, call-through, VoIP, GSM).
     */
    public final void call(String number) {
        FileLogger.logDebug(TAG, "call(" + number + "), callType " + callType);
        isDirectCall = callType == CALL_TYPE_DIRECT;
        switch (callType) {
            case CALL_TYPE_DIRECT:
                if (isWifiRegistered()) {
                    dialWifi(number);
                } else {
                    placeCall(number, false);
                }
                break;
            case CALL_TYPE_CALLBACK:
                startCallback(number);
                break;
            case CALL_TYPE_ANONYMOUS:
                forcePrefix = true;
                handler.sendMessage(handler.obtainMessage(9, number));
                break;
            default:
                handler.sendMessage(handler.obtainMessage(9, number));
                break;
        }
    }

    /**
     * Calls the number the way the flags say.
     *
     * @param callThrough over the call-through number instead of a plain GSM call
     * @param direct straight away, without routing
     */
    public final void makeCall(String number, boolean callThrough, boolean direct) {
        if (direct) {
            placeCall(number, callThrough);
        } else {
            call(number);
        }
    }

    /** Calls the voicemail number. */
    public final void callVoiceMail() {
        String voiceMailNumber = Settings2.getVoiceMailNumber();
        if (StringUtils.isEmpty(voiceMailNumber)) {
            FileLogger.logError(TAG, "callVoiceMail(): no voicemail number set");
            return;
        }
        call(voiceMailNumber);
    }

    /**
     * Shows the call type selection for a number.
     *
     * @param activity the activity asking, or null for a call from the native dialer
     * @param finishActivity an activity to close once the selection is up, or null
     */
    public final void showCallOptions(String number, Activity activity, Activity finishActivity) {
        Intent intent = new Intent(activity != null ? activity : this, OutgoingCallActivity.class);
        intent.putExtra(OutgoingCallActivity.EXTRA_PHONE, number);
        intent.putExtra(OutgoingCallActivity.EXTRA_REGISTERED, isRegistered());
        intent.putExtra(OutgoingCallActivity.EXTRA_DIAL_MODE, activity == null);
        if (activity == null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
        if (finishActivity != null) {
            finishActivity.finish();
        }
    }

    /** Dials over GSM: a plain call (message 10) or a call-through call (message 24). */
    final void placeCall(String number, boolean callThrough) {
        handler.sendMessage(handler.obtainMessage(callThrough ? 24 : 10, new DialRequest(number)));
    }

    /** Asks the callback server to call back (message 11). */
    final void startCallback(String number) {
        handler.sendMessage(handler.obtainMessage(11, number));
    }

    /** Calls the number over VoIP through the SIP stack. */
    final void dialWifi(String number) {
        if (sipStackHelper == null || registrationStateMachine == null) {
            FileLogger.logError(TAG, "dialWifi(): SIP engine not running, calling over GSM");
            placeCall(number, false);
            return;
        }
        PhoneNumberEntry entry = new PhoneNumberEntry(number, StringUtils.lookupContactName(number));
        pendingCall = registrationStateMachine;
        isCallConnecting = true;
        locked = true;
        CallIntents.startOutgoingCall(number, entry.displayName);
        call.onUserGreenKey(entry);
        sipStackHelper.dispatchPhoneCall(registrationStateMachine, new OutgoingCallListener(entry), entry);
    }

    /** Dials a feature that has its number filled in, with the feature's send mode. */
    final void dialFeature(String dialString, int sendMode) {
        Message msg = handler.obtainMessage(14, dialString);
        msg.arg1 = sendMode;
        handler.sendMessage(msg);
    }

    /**
     * Routes the number by the LCR table: direct GSM, call-through or callback.
     *
     * @return true when the table gave a route and the call was placed
     */
    final boolean tryLcr(String number) {
        String route = LcrTable.lookupRoute(number);
        FileLogger.logDebug(TAG, "LCR route for " + number + ": " + route);
        if (LcrTable.DIRECT_CELLULAR.equals(route)) {
            placeCall(number, false);
        } else if (LcrTable.CALL_THROUGH.equals(route)) {
            placeCall(number, true);
        } else if (LcrTable.HTTPS_CALLBACK.equals(route) || LcrTable.GSM_CALLBACK.equals(route)) {
            startCallback(number);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Makes a call-through call while not registered, if a call-through number is set.
     *
     * @return true when the call was placed
     */
    final boolean tryCallThrough(String number) {
        if (!isRegistered() && !StringUtils.isEmpty(Settings2.getCallThroughNumber())) {
            placeCall(number, true);
            return true;
        }
        return false;
    }

    /**
     * @return the number goes out unrouted: a call-through, SIM switch or feature access number,
     *         an emergency number, or an exception number
     */
    static boolean isServiceNumber(String number) {
        return !PhoneChecker.isAbortCallPhoneNumber(number)
                || PhoneChecker.isEmergencyCallNumber(number)
                || PhoneChecker.isReservedNumber(number);
    }

    /** Puts the anonymous call prefix in front of the number. */
    static String applyPrefix(String number) {
        String prefix = Settings2.getAnonymousCallPrefix();
        return StringUtils.isEmpty(prefix) ? number : prefix + number;
    }

    /** @return the in-call screen shows a call */
    static boolean isInCallScreen() {
        return isCallOngoing;
    }

    /** Remembers the activity in front; it is closed when the call ends. */
    public static void registerActivity(Activity activity) {
        registeredActivity = new WeakReference<Activity>(activity);
    }

    // ------------------------------------------------------------------------------------------
    // Calls in progress.
    // ------------------------------------------------------------------------------------------

    /** @return a SIP call is dialling, ringing or up */
    public final boolean isCallActive() {
        return call != null && !Call.STATE_IDLE.equals(call.getStateName());
    }

    public final boolean isInCall() {
        return isCallActive() || (callManager != null && callManager.isInCall());
    }

    /**
     * @return the SIP call can be ended from this side: with BYE or CANCEL, or, while an incoming
     *         call rings, by declining it
     */
    public final boolean canSendBye() {
        if (call == null) {
            return false;
        }
        String state = call.getStateName();
        return Call.STATE_CALL_IN_PROGRESS.equals(state) || Call.STATE_DIALING.equals(state)
                || Call.STATE_INCOMING_CALL.equals(state);
    }

    /** @return an outgoing SIP call is being set up */
    public final boolean hasPendingCall() {
        return pendingCall != null;
    }

    public static CallManager getCallManager() {
        return getInstance().callManager;
    }

    /** @return the number of the current call (a GSM call in progress first), or the last dialled one */
    private String getCurrentNumber() {
        if (isGsmCallActive() && !StringUtils.isEmpty(gsmCallNumber)) {
            return gsmCallNumber;
        }
        PhoneNumberEntry peer = callManager.getPeer();
        return peer != null && !StringUtils.isEmpty(peer.number) ? peer.number : lastDialed;
    }

    /** @return the current call as the clients see it */
    public final CallStateSnapshot getCallStatus() {
        List<CallInfo> active = new ArrayList<CallInfo>(1);
        String state = call != null ? call.getStateName() : Call.STATE_IDLE;
        if (!Call.STATE_IDLE.equals(state)) {
            PhoneNumberEntry peer = callManager.getPeer();
            String number = peer != null ? peer.number : lastDialed;
            String name = peer != null ? peer.displayName : number;
            // ringing until answered, on either side (the call card shows "In-Ringing" then)
            active.add(new CallInfo(name, number, Call.STATE_DIALING.equals(state)
                    || Call.STATE_INCOMING_CALL.equals(state)));
        }
        if (callHeld && !active.isEmpty()) {
            // the held call is listed as held, with the call card's "Hold" status
            return new CallStateSnapshot(new ArrayList<CallInfo>(0), active,
                    new ArrayList<com.jalreto.mcclient.service.alert.Alert>(0), "Hold");
        }
        return new CallStateSnapshot(active, new ArrayList<CallInfo>(0),
                new ArrayList<com.jalreto.mcclient.service.alert.Alert>(0), state);
    }

    /** The peer put the call on hold: the clients see it held. */
    final void onCallHeld() {
        callHeld = true;
        broadcastCallStatus();
    }

    /** The peer took the call off hold: the clients see it active again. */
    final void onCallResumed() {
        callHeld = false;
        broadcastCallStatus();
    }

    /** An incoming SIP call rings: the incoming call screen opens. */
    public final void showIncomingCall(String number, String label) {
        incomingCallRinging = true;
        locked = true;
        callManager.setPeer(new PhoneNumberEntry(number, label));
        call.onPeerInitiatedCall();
        CallIntents.startIncomingCallActivity(number, label);
        broadcastCallStatus();
    }

    /** Answers the ringing SIP call (message 35). */
    public final void answerIncomingCall() {
        incomingCallRinging = false;
        callNotifier.stop();
        call.onUserGreenKey(callManager.getPeer());
        handler.sendEmptyMessage(35);
    }

    /** The SIP call is up. */
    final void onCallAccepted() {
        locked = true;
        isCallOngoing = true;
        isCallConnecting = false;
        pendingCall = null;
        PhoneNumberEntry peer = callManager.getPeer();
        notifier.showCallNotification(peer != null ? peer.displayName : lastDialed);
        CallTimer.start();
        broadcastCallStatus();
    }

    /** Rejects the ringing SIP call; it is rejected by force if that does not end it. */
    public final void rejectCall() {
        incomingCallRinging = false;
        callNotifier.stop();
        callRejectPending = true;
        call.onUserRedKey();
        if (Call.STATE_IDLE.equals(call.getStateName())) {
            onCallEnded();
        } else {
            new Timer().schedule(new RejectCallTask(this), FORCE_REJECT_DELAY_MS);
        }
    }

    final void forceRejectCall() {
        callRejectPending = false;
        if (sipStackHelper != null) {
            sipStackHelper.declineCall();
        }
        onCallEnded();
    }

    /** Ends the SIP call from this side. */
    public final void hangUp() {
        if (isCallActive()) {
            call.onUserRedKey();
        }
        onCallEnded();
    }

    /** The SIP call is over, whichever side ended it. */
    final void onCallEnded() {
        callHeld = false;
        callRejectPending = false;
        incomingCallRinging = false;
        isCallOngoing = false;
        isCallConnecting = false;
        locked = false;
        pendingCall = null;
        callManager.onCallEnded();
        callNotifier.stop();
        CallTimer.stop();
        notifier.cancelNotification(Notifier.ID_IN_CALL);
        broadcastCallStatus();
        fireStateChanged(9, "");
        Activity activity = registeredActivity != null ? registeredActivity.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        registeredActivity = null;
    }

    /** An incoming call was missed (the caller gave up, or GSM was busy). */
    public final void notifyMissedCall(String number, String label) {
        String name = StringUtils.lookupContactName(number);
        if (StringUtils.isEmpty(name)) {
            name = StringUtils.isEmpty(label) ? number : label;
        }
        notifier.showMissedCallNotification(name);
    }

    /** The server asks to call back a party (call reverse). */
    public final void startCallReverse(String number, String displayName) {
        CallIntents.startCallReverseRequestActivity(number, displayName);
    }

    /** Shows or clears the voicemail notification. */
    public final void updateVoiceMailStatus(String voiceMailInfo, boolean unheard) {
        if (unheard) {
            notifier.showVoicemailNotification(voiceMailInfo);
        } else {
            notifier.cancelNotification(Notifier.ID_VOICEMAIL);
        }
    }

    /** Shows or clears the call forwarding notification. */
    public final void setCfwStatus(String forwardNumber) {
        if (StringUtils.isEmpty(forwardNumber) || "off".equalsIgnoreCase(forwardNumber)) {
            notifier.cancelNotification(Notifier.ID_CALL_FORWARD);
        } else {
            notifier.showCallForwardNotification(forwardNumber);
        }
    }

    /** A feature state NOTIFY arrived: the clients refresh their features. */
    public final void handleFeatureNotify(String message) {
        sipCallLog.onMessage(message);
        contactCallLog.onMessage(message);
    }

    // ------------------------------------------------------------------------------------------
    // DTMF and features.
    // ------------------------------------------------------------------------------------------

    /**
     * Sends a feature or DTMF string (message 14).
     *
     * @param sendMode 0 sends the tones locally, other values over SIP or GSM
     */
    public final void sendDtmf(String dtmf, int sendMode) {
        Message msg = handler.obtainMessage(14, dtmf);
        msg.arg1 = sendMode;
        handler.sendMessage(msg);
    }

    /**
     * Message 18: DTMF from the dial pad. In a SIP call the digits go over SIP, otherwise they
     * are handled like a feature string.
     */
    static void sendDtmf(SipService service, String dtmf) {
        if (service.isCallActive() && service.sipStackHelper != null) {
            service.lastSipDtmf = dtmf;
            service.sipStackHelper.sendDtmf(dtmf, service.registrationStateMachine,
                    new SipInfoCallback(service));
        } else {
            service.sendDtmf(dtmf, -1);
        }
    }

    /** Sends the string in a SIP request (NOTIFY or INFO, message 37). */
    final void sendViaSip(String dialString) {
        lastSipDtmf = dialString;
        infoRetried = false;
        handler.sendMessage(handler.obtainMessage(37,
                new Object[] { dialString, new SipInfoCallback(this) }));
    }

    /** Sends the string as a feature access call over GSM (message 20). */
    final void sendGsmDtmf(String dialString) {
        handler.sendMessage(handler.obtainMessage(20, dialString));
    }

    /** Gets the tone generator ready to play DTMF into the call. */
    static void prepareDtmf(SipService service) {
        if (service.toneGenerator == null) {
            service.toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
                    ToneGenerator.MAX_VOLUME);
        }
    }

    /** Plays the string as DTMF tones on this device, then finishes the send (message 17). */
    final void sendDtmfLocal(final String dialString) {
        final ToneGenerator tones = toneGenerator;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; dialString != null && i < dialString.length(); i++) {
                    int tone = dtmfTone(dialString.charAt(i));
                    // In a SIP call the digit also goes to the peer in the RTP stream.
                    if (sipStackHelper != null && sipStackHelper.rtpManager != null) {
                        sipStackHelper.rtpManager.sendDtmf(dialString.charAt(i));
                    }
                    try {
                        if (tone >= 0 && tones != null) {
                            tones.startTone(tone, DTMF_TONE_MS);
                        }
                        Thread.sleep(tone >= 0 ? 2 * DTMF_TONE_MS : 4 * DTMF_TONE_MS);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                handler.sendEmptyMessage(17);
            }
        }).start();
    }

    private static int dtmfTone(char c) {
        if (c >= '0' && c <= '9') {
            return ToneGenerator.TONE_DTMF_0 + (c - '0');
        }
        switch (c) {
            case '*':
                return ToneGenerator.TONE_DTMF_S;
            case '#':
                return ToneGenerator.TONE_DTMF_P;
            case 'A':
            case 'a':
                return ToneGenerator.TONE_DTMF_A;
            case 'B':
            case 'b':
                return ToneGenerator.TONE_DTMF_B;
            case 'C':
            case 'c':
                return ToneGenerator.TONE_DTMF_C;
            case 'D':
            case 'd':
                return ToneGenerator.TONE_DTMF_D;
            default:
                // ',' and 'p' are pauses.
                return -1;
        }
    }

    private void releaseTones() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /** Forgets the DTMF string being sent. */
    final void clearPending() {
        lastSipDtmf = "";
        infoRetried = false;
        releaseTones();
    }

    /** Ends a DTMF or feature send (message 17). */
    static void finishSend(SipService service) {
        dtmfInProgress = false;
        featureRequested = false;
        feature103Requested = false;
    }

    /** The SIP request carrying the DTMF string was answered 200. */
    final void notifySuccess() {
        FileLogger.logDebug(TAG, "DTMF via SIP succeeded");
        handler.sendEmptyMessage(17);
    }

    /** The SIP request carrying the DTMF string failed: it is sent once more (message 38). */
    final void notifyFailure() {
        if (!infoRetried) {
            infoRetried = true;
            FileLogger.logDebug(TAG, "DTMF via SIP failed, retrying");
            handler.sendEmptyMessage(38);
        }
    }

    final void notifyRetrySuccess() {
        FileLogger.logDebug(TAG, "DTMF via SIP succeeded on retry");
        infoRetried = false;
    }

    /** The retry failed too: the string goes out over GSM instead. */
    final void notifyRetryFailure() {
        FileLogger.logDebug(TAG, "DTMF via SIP failed on retry, sending over GSM");
        infoRetried = false;
        if (!StringUtils.isEmpty(lastSipDtmf)) {
            sendGsmDtmf(lastSipDtmf);
        }
        handler.sendEmptyMessage(17);
    }

    // ------------------------------------------------------------------------------------------
    // Binder requests (see SipServiceBinder for the names the interface gives them).
    // ------------------------------------------------------------------------------------------

    /** Enterprise (VoIP) call while registered. */
    final void subscribe(String number) {
        dialWifi(number);
    }

    /** Call of the given call type (see callType). */
    final void subscribeWithTimeout(String number, int type) {
        callType = type;
        call(number);
    }

    /** GSM call (false) or call-through call (true). */
    final void setOption(String number, boolean callThrough) {
        placeCall(number, callThrough);
    }

    /** Plain routed call. */
    final void unsubscribe(String number) {
        call(number);
    }

    /** Callback call. */
    final void removeAccount(String number) {
        startCallback(number);
    }

    /** Hangs up. */
    final void resetSession() {
        hangUp();
    }

    /** Answers the incoming call. */
    final void refresh() {
        answerIncomingCall();
    }
}
