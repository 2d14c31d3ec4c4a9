/*
 * Holds the client's SIP settings and queues SIP work for a background thread. A static block and
 * reloadSettings copy user name, registrar, ports and transport from Settings2 into static fields,
 * and configureStack and buildSipUri build stack properties and a SIP URI from them. The public
 * dispatch methods do no SIP work: each packs its arguments into a Hashtable under ACTION_PARAM_
 * keys, wraps it with an integer action code in a ResponseHeaders and puts it on actionQueue.
 * stopStack2 stops the stack first and then closes the connection.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.util.LogLevel;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.siplite.b_2;
import com.jalreto.stack.gov.nist.siplite.c_2;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;

public final class SipStackHelper extends Thread
  implements com.jalreto.stack.a.a.a.a.n {

  /**
   * The static fields are shared by every instance and are written by both the static initializer
   * and reloadSettings, so a reload by one helper changes what configureStack and buildSipUri see
   * for all of them.
   */
  private static String userName;

  /**
   * In this class transport is assigned only in reloadSettings, and configureStack and buildSipUri
   * call toUpperCase on it, so reloadSettings must run before either of them.
   */
  public static String transport;

  private String localAddress;

  private static String localDomain;

  /**
   * Comes from Settings2.getSipPort() and is used as the local port in buildSipUri; serverPort
   * below comes from getSipPortValue() instead.
   */
  private static int configPort;

  private static String serverHost;

  private static int serverPort;

  private static String userAgent;

  private final MessageQueue actionQueue;

  private com.jalreto.stack.a.a.a.a.g sipConnection;

  private com.jalreto.stack.gov.nist.microedition.a.k stackConnector;

  private int serverProtocolVersion;

  private static final String ALLOWED_METHODS =
    "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

  private DocumentBuilder documentBuilder;

  public static final int ACTION_CANCEL_INVITE = 9;

  public static final int ACTION_SIP_PRESENCE_INVITATION_RESPONSE = 14;

  public static final String ACTION_PARAM_JABBER_ID = "ACTION_PARAM_JABBER_ID";

  public static final String ACTION_PARAM_MESSAGE_BODY =
    "ACTION_PARAM_MESSAGE_BODY";

  public static final String ACTION_PARAM_PUBLISH_BASIC_STATUS =
    "ACTION_PARAM_PUBLISH_BASIC_STATUS";

  static {
    userAgent = "Android MC Client #";
    // "3.1.2" contains no '@', so the ternary picks the second branch and userAgent becomes
    // "Android MC Client #3.1.2 (3102)".
    userAgent +=
      (("3.1.2".contains("@")) ? " Manual Build" : ("3.1.2 (3102)"));

    userName = Settings2.getSipUsername();
    localDomain = Settings2.getSipRegistrar();

    String port = Settings2.getSipPort();
    // An empty port setting maps to 0, while a non-numeric one makes Integer.parseInt throw
    // NumberFormatException during class initialization.
    if (StringUtils.isEmpty(port))
      configPort = 0;
    else
      configPort = Integer.parseInt(port);

    serverHost = Settings2.getRegistrarAddress();

    port = Settings2.getSipPortValue();
    if (StringUtils.isEmpty(port))
      serverPort = 0;
    else
      serverPort = Integer.parseInt(port);
  }

  /**
   * Builds the stack property set from current settings and hands it to b_2.a; any failure is
   * logged and rethrown, so callers see the exception rather than a half-configured stack.
   */
  public static void configureStack() {
    try {
      String port = Settings2.getSipPort();
      // A missing port or registrar throws IllegalStateException, which the outer catch logs and
      // rethrows like any other failure.
      if (StringUtils.isEmpty(port))
        throw new IllegalStateException();

      int intPort = Integer.parseInt(port);
      String ip = Settings2.getSipRegistrar();
      if (StringUtils.isEmpty(ip))
        throw new IllegalStateException();

      b_2 props = new b_2();
      props.a("javax.sip.STACK_NAME", "gov.nist");
      // The outbound proxy has the form host:port/TRANSPORT, for example registrar "pbx", port
      // 5060 and transport "tcp" give "pbx:5060/TCP".
      props.a("javax.sip.OUTBOUND_PROXY", ip + ":" + intPort + "/" + transport.toUpperCase());
      props.a("javax.sip.RETRANSMISSION_FILTER", "on");
      props.a("gov.nist.javax.sip.READ_TIMEOUT", "1000");

      props.a("gov.nist.javax.sip.TRACE_LEVEL", "32");
      props.a("gov.nist.javax.sip.DEBUG_LOG", "log/ConvergenceClient.debug.log");
      props.a("gov.nist.javax.sip.SERVER_LOG", "log/ConvergenceClient.stack.log");

      // Now configure as a SIP connection listener
      try {
        props.put("gov.nist.javax.sip.CONNECTION_LISTENER", new TrustAllManager());
      } catch(Exception exc) {
        StringUtils.logException("FmcSipStackHelper", "Exception while registering SipConnectionListener: ", exc);
      }

      props.put("gov.nist.javax.sip.SIP_START_PORT", new Integer(Settings2.getDefaultSipPort()));
      props.put("gov.nist.javax.sip.SIP_PORT_RANGE_SIZE", new Integer(Settings2.getDefaultTimeoutMs()));

      // Outgoing TCP source ports start at 45000 with a range size of 1000, so they span 45000
      // through 45999.
      props.put("gov.nist.javax.sip.TCP_SIP_OUTGOING_SOURCE_START_PORT", new Integer(45000));
      props.put("gov.nist.javax.sip.TCP_SIP_OUTGOING_SOURCE_PORT_RANGE_SIZE", new Integer(1000));

      b_2.a(props);
    } catch(Exception exc) {
      StringUtils.logError("FmcSipStackHelper", exc);

      if(com.jalreto.stack.gov.nist.a.c.a) {
        StringUtils.getLogger().a(1 << 2, "Problem configuring stack: " + exc.toString());
      }

      throw exc;
    }
  }

  /**
   * Re-reads the same settings as the static initializer and also sets localAddress and transport;
   * empty port strings again become 0.
   */
  private void reloadSettings() {
    StringUtils.log("FmcSipStackHelper", "re-initializing SIP settings",
      LogLevel.DEBUG);

    userName = Settings2.getSipUsername();
    localAddress = Settings2.getSipPassword();
    localDomain = Settings2.getSipRegistrar();

    if (StringUtils.isEmpty(Settings2.getSipPort()))
      configPort = 0;
    else
      configPort = Integer.parseInt(Settings2.getSipPort());

    serverHost = Settings2.getRegistrarAddress();

    if (StringUtils.isEmpty(Settings2.getSipPortValue()))
      serverPort = 0;
    else
      serverPort = Integer.parseInt(Settings2.getSipPortValue());

    transport = Settings2.getTransportProtocol();
  }

  private static void reserved() {
  }

  /**
   * Decides whether a license header is needed and, for the first four outcomes, stores that
   * decision with setLicenseHeaderNeeded. The order matters: a licensed brand always wins, then a
   * license-free build, then activation, then an expired trial.
   */
  private static boolean isLicenseHeaderNeeded() {
    final boolean isServerBasedLicenseActive = SettingsConfig.getBoolean(SipService.getContext(),
      "LicensingSettings", "server_based_licensing", false);

    if (com.jalreto.stack.gov.nist.a.c.a) {
      StringUtils.getLogger().a(0,
        "MCClient.BRAND is: " + MCClient.clientName
        + " SipService.isActivated: " + SipService.isActivated
        + " SipService.isTrialPeriodExpired: " + SipService.isTrialPeriodExpired
        + " isServerBasedLicenseActive: " + isServerBasedLicenseActive);
    }

    if (StringUtils.isLicensedBrand(MCClient.clientName)) {
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), true);
      return true;
    }

    if (StringUtils.isLicenseFree()) {
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), false);
      return false;
    }

    if (SipService.isActivated) {
      if (com.jalreto.stack.gov.nist.a.c.a) {
        StringUtils.getLogger().a(0,
          "The client has been activated; no X-Jalreto-License header needed");
      }
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), false);
      return false;
    }

    if (SipService.isTrialPeriodExpired) {
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), true);
      return true;
    }

    // Reached only when the trial has not expired, so the result here depends on the
    // server_based_licensing setting alone; neither this branch nor the final return writes the
    // stored flag.
    if (SipService.isTrialPeriodExpired || !isServerBasedLicenseActive) {
      if (com.jalreto.stack.gov.nist.a.c.a) {
        StringUtils.getLogger().a(0,
          "no server based licensing is required.");
      }
      return false;
    }

    return true;
  }

  /**
   * Example: localDomain "pbx", configPort 5060 and transport "udp" produce
   * "sip:pbx:5060;transport=UDP".
   */
  private static String buildSipUri() {
    return new StringBuffer().append("sip").append(':').append(
      localDomain).append(':').append(configPort).append(";transport=").append(
        transport.toUpperCase()).toString();
  }

  /**
   * Stops the stack through stackConnector before closing sipConnection. Each reference is set to
   * null after its step, so a second call finds both null and only logs.
   */
  private void stopStack2() {
    try {
      if(stackConnector != null && stackConnector.a() != null) {
        if(com.jalreto.stack.gov.nist.a.c.a) {
          StringUtils.getLogger().a(0,
            "mStackConnector was not null, calling stopStack() and setting mStackConnetor to null, sipStackHelper: " +
            Integer.toHexString(hashCode()));
        }

        stackConnector.a().a();
      } else {
        if(com.jalreto.stack.gov.nist.a.c.a) {
          StringUtils.getLogger().a(0,
            "mStackConnector (" + stackConnector +
            ") or associated sip stack was null, not calling stopStack(), sipStackHelper: " +
            Integer.toHexString(hashCode()));
        }
      }
      if(com.jalreto.stack.gov.nist.a.c.a) {
        StringUtils.getLogger().a(0,
          "set mStackConnector to null");
      }

      stackConnector = null;

      if (sipConnection != null) {
        if(com.jalreto.stack.gov.nist.a.c.a) {
          StringUtils.getLogger().a(0,
            "Calling sipConnectionNotifier.close(), sipstackhelper: " +
            Integer.toHexString(hashCode()));
        }
        sipConnection.o();
        if(com.jalreto.stack.gov.nist.a.c.a) {
          StringUtils.getLogger().a(0,
            "Finished calling sipConnectionNotifier.close() setting mSipConnectionNotifier to null, sipstackhelper: " +
            Integer.toHexString(hashCode()));
        }
        sipConnection = null;
      } else if(com.jalreto.stack.gov.nist.a.c.a) {
        StringUtils.getLogger().a(0,
          "mSipConnectionNotifier was already null, did not call close(), sipstackhelper: " +
          Integer.toHexString(hashCode()));
      }

    } catch(Exception exc) {
      sipConnection = null;
      if(com.jalreto.stack.gov.nist.a.c.a) {
        StringUtils.getLogger().a(4,
          "Exception trying to close sipConnectionNotifier: " + exc.getMessage() +
          ".  set mSipConnectionNotifier to null.  sipstackhelper: " +
          Integer.toHexString(hashCode()));
      }
    }
  }

  public final void setServerProtocolVersion(int version) {
    if (com.jalreto.stack.gov.nist.a.c.a) {
      StringUtils.getLogger().a(0,
        "setServerProtocolVersion: " + version);
    }
    serverProtocolVersion = version;
  }

  /**
   * Action code 0 carries only the state machine. Like the other dispatchers it returns as soon as
   * the item is queued.
   */
  public final void queueStateMachine(RegistrationStateMachine stateMachine) {
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    ResponseHeaders responseHeaders = new ResponseHeaders(0, args);
    actionQueue.put(responseHeaders);
  }

  public final void dispatchPhoneCall(RegistrationStateMachine stateMachine,
    SipFailureListener failureListener, PhoneNumberEntry phoneCall) {
    // Hashtable rejects null values, so stateMachine, failureListener and phoneCall must all be
    // non-null or put throws NullPointerException before anything is queued.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_FMC_PHONE_CALL", phoneCall);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", failureListener);

    actionQueue.put(new ResponseHeaders(7, args));
  }

  public final void dispatchListenerAction(RegistrationStateMachine stateMachine,
    ResponseListener listener) {
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", listener);
    actionQueue.put(new ResponseHeaders(10, args));
  }

  public final void sendJabberRequest(RegistrationStateMachine stateMachine,
                                      com.jalreto.stack.a.a.a.a.c listener, String jabberId) {
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_JABBER_ID", jabberId);
    // This is the only dispatcher that checks for a null listener, so it is the only one that may
    // be called without one.
    if (listener != null)
      args.put("ACTION_PARAM_RESPONSE_LISTENER", listener);

    actionQueue.put(new ResponseHeaders(12, args));
  }

  public final void sendMessage(RegistrationStateMachine stateMachine,
                                com.jalreto.stack.a.a.a.a.c listener, String jabberId, String message) {
    // Action code 11 carries the target id and message body together; a null message or listener
    // makes Hashtable.put throw.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_JABBER_ID", jabberId);
    args.put("ACTION_PARAM_MESSAGE_BODY", message);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", listener);

    actionQueue.put(new ResponseHeaders(11, args));
  }

  /**
   * Present this person's availability
   */
  public final void publishStatus(RegistrationStateMachine argStateMachine,
                                  com.jalreto.stack.a.a.a.a.c argListener, String argBasicStatus, String argRpidStatus, String argDmNote) {
    // Basic status, RPID status and note travel as separate entries under code 13, and all five
    // arguments must be non-null for Hashtable.put.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", argStateMachine);
    args.put("ACTION_PARAM_PUBLISH_BASIC_STATUS",
             argBasicStatus);
    args.put("ACTION_PARAM_PUBLISH_RPID", argRpidStatus);
    args.put("ACTION_PARAM_PUBLISH_DM_NOTE", argDmNote);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", argListener);

    actionQueue.put(new ResponseHeaders(13, args));
  }

  /**
   * Open the connection to the SIP Server
   */
  public final void openConnection(RegistrationStateMachine stateMachine,
    c_2 connectionParameters) {
    // Action code 2 carries the connection parameters with the state machine; the connection is
    // opened later, by whatever takes the item from actionQueue.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_CONNECTION_PARAMETERS", connectionParameters);
    actionQueue.put(new ResponseHeaders(2, args));
  }
}
