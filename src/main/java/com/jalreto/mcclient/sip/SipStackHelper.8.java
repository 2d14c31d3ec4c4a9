/*
 * Handles one incoming SIP request for each call of a(...). It fetches the request from the
 * notifier, branches on its g() value against SIP method names, and then on its Content-Type
 * header, before handing the work to SipService, CallUtils, ChatController and AlertParser.
 * Requests without a body cover BYE, CANCEL, NOTIFY, INVITE and ACK. Bodies are read with readBody
 * up to Content-Length and routed by type: presence, message-waiting summary, XML event
 * notifications including call reverse, SDP INVITE or ACK, text/html MESSAGE, and group-call
 * pickup. The field inviteConnection keeps the INVITE taken as a new call, and reInviteId gates
 * which SDP-carrying ACK reaches applySdp.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.InstantMessage;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.alert.Alert;
import com.jalreto.mcclient.service.alert.AlertParser;
import com.jalreto.util.LogLevel;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public final class SipStackHelper extends Thread implements com.jalreto.stack.a.a.a.a.n {

	private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

	public static final String SDP_CONTENT_TYPE = "application/sdp";

	/**
	 * Compared with h() of an incoming ACK that carries SDP. Only an equal value lets that ACK's
	 * body, or null, reach applySdp.
	 */
	private int reInviteId;

	public static final int ACTION_SHUT_DOWN_STACK = 5;

	public static final int ACTION_CODE_6 = 6;

	public static final int ACTION_CANCEL_INVITE = 9;

	/**
	 * Set to an incoming SDP INVITE just before prepareIncomingCall. That happens only when no
	 * VoIP call and no unheld GSM call is running, and Wi-Fi is up, or mobile data is up with VoIP
	 * over 3G allowed.
	 */
	private com.jalreto.stack.a.a.a.a.e inviteConnection;

	/**
	 * Reads up to length bytes in chunks of at most 4096 and returns what arrived. If the stream
	 * ends early, the loop stops and the array is shorter than length. Example: length 10000 gives
	 * a 4096-byte buffer and full reads of 4096, 4096 and 1808. Length 0 makes a zero-length
	 * buffer, skips the loop and returns an empty array; a negative length throws IOException.
	 */
	private static byte[] readBody(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid Content-Length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] buffer = new byte[Math.min(length, 4096)];
		int remaining = length;
		while (remaining > 0) {
			// Capping each read at the bytes still owed keeps the method from consuming past the
			// declared body.
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				break;
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Takes one request from sipConnectionNotifier.a() and dispatches it. Two nested try blocks
	 * catch any Exception from the fetch or from the handling and only log it, so no Exception
	 * leaves this method.
	 */
	@Override
	public final void a(com.jalreto.stack.a.a.a.a.g sipConnectionNotifier) {
		com.jalreto.stack.a.a.a.a.m request = null;

		try {
			if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "fmcsipstackhelper.notifyrequest() called");
			request = sipConnectionNotifier.a();
			// A null result is turned into a NullPointerException so that the outer catch logs it
			// instead of dispatching on null.
			if (request == null) {
				throw new NullPointerException("sipConnectionNotifier.acceptAndOpen() returned null");
			}
			try {
				if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "notifyRequest");

				// INFO is handled before Content-Type is read, so an INFO with a body never
				// reaches the body handlers. The sequence a(200), b("Contact"), a("Contact",
				// buildContactHeader()), e() recurs throughout the method.
				if (request.g().equals("INFO")) {
					request.a(200);
					request.b("Contact");
					request.a("Contact", buildContactHeader());
					request.e();
					return;
				}

				String contentType = request.d("Content-Type");

				// An empty Content-Type selects the no-body branch. Any non-empty value goes to
				// the body branch, even when Content-Length is 0.
				if (StringUtils.isEmpty(contentType)) {
					if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "calling handleIncomingRequestNoContentBody, request type = " + request.g());
					if ("BYE".equalsIgnoreCase(request.g())) {
						handleIncomingByeRequest(request);
					}
					else if ("CANCEL".equalsIgnoreCase(request.g())) {
						// cancelIncomingCall runs before the reply. A failure in the reply calls
						// is only logged, so the call is cancelled either way.
						SipService.getInstance().callHandler.cancelIncomingCall();

						try {
							// Send OK response to the CANCEL request
							request.a(200);
							request.b("Contact");
							request.a("Contact", buildContactHeader());
							request.e();
						}
						catch (Exception cause) {
							if (com.jalreto.stack.gov.nist.a.c.a) {
								StringUtils.getLogger().log(4, "Error sending OK response to cancel: " + cause.toString());
							}
						}
					}
					else if ("NOTIFY".equalsIgnoreCase(request.g())) {
						// A NOTIFY without a body passes true to sendOkResponse, while the INVITE
						// and other-method cases below pass false.
						sendOkResponse(request, true);
					}
					else if ("INVITE".equalsIgnoreCase(request.g())) {
						// A body-less INVITE goes to handleIncomingReInvite only when
						// isCurrentInvite accepts it. Otherwise it is logged and still passed to
						// sendOkResponse with false.
						if (isCurrentInvite((com.jalreto.stack.a.a.a.a.e) request)) {
							handleIncomingReInvite(request);
						}
						else {
							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(3, "Error: Incoming INVITE without SDP data is no re-INVITE, ignoring");
							sendOkResponse(request, false);
						}
					}
					else if (!"ACK".equalsIgnoreCase(request.g())) {
						// ACK gets no reply here. Any other method, such as OPTIONS without a
						// body, goes to sendOkResponse with false.
						sendOkResponse(request, false);
					}
				}
				else {
					if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "calling handleIncomingRequestWithContentBody, request type = " + request.g());

					if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "SipStackHelper.handleIncomingRequestWithContentBody: contentType = " + contentType);

					// BYE is handled the same with or without a body, so its body is never read.
					if ("BYE".equalsIgnoreCase(request.g())) {
						handleIncomingByeRequest(request);
					}
					else {
						String contentLengthValue = request.d("Content-Length");
						// A missing Content-Length counts as 0, which gives an empty body. A
						// non-numeric value throws NumberFormatException, which ends handling in
						// the catch at the method end before any type-specific work.
						int contentLength = StringUtils.isNotEmpty(contentLengthValue) ? Integer.parseInt(contentLengthValue.trim()) : 0;

						// Content types are compared with equals, so matching is exact and
						// case-sensitive. A value carrying parameters falls through to the 415
						// branch.
						if (contentType.equals("application/pidf+xml")) {
							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "contentType: application/pidf+xml");
							InputStream in = request.m();
							byte[] byteArray = readBody(in, contentLength);
							String notifyMessage = new String(byteArray);
							// The body is decoded with the platform default charset and handed to
							// handleIncomingPresenceNotify2 before the reply is sent.
							handleIncomingPresenceNotify2(notifyMessage);
							sendOkResponse(request, true);
						}
						else if (contentType.equals("application/simple-message-summary")) {
							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "contentType: application/simple-message-summary");
							InputStream in = request.m();
							byte[] byteArray = readBody(in, contentLength);
							String notifyMessage = new String(byteArray);
							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "notifyMessage: " + notifyMessage);
							try {
								// Example body "Messages-Waiting: yes\r\nMessage-Account:
								// sip:1234@host\r\nVoice-Message: 2/8 (0/2)". voiceMessageString
								// starts at "Voice-Message", and split(" ") gives "2/8" at index
								// 1. messagesWaitingString is "Messages-Waiting: yes\r\n", whose
								// index 1 trims to "yes", giving true. If Message-Account comes
								// before Messages-Waiting, or either marker is absent, substring
								// throws and the catch only logs.
								String voiceMessageString = notifyMessage.substring(notifyMessage.indexOf("Voice-Message"));
								String messagesWaitingString = notifyMessage.substring(notifyMessage.indexOf("Messages-Waiting"), notifyMessage.indexOf("Message-Account"));
								String[] voiceMessageParts = voiceMessageString.split(" ");
								String[] messagesWaitingParts = messagesWaitingString.split(" ");
								boolean hasMessages = messagesWaitingParts[1].trim().equalsIgnoreCase("yes");
								SipService.getInstance().updateVoiceMailStatus(voiceMessageParts[1], hasMessages);
							}
							catch (Exception e) {
								if (com.jalreto.stack.gov.nist.a.c.a) {
									StringUtils.getLogger().log(4, "Error processing MWI Notify: " + e.toString());
								}
							}
							// The reply goes out whether or not the summary was parsed.
							sendOkResponse(request, false);
						}
						else if (contentType.equals("application/xml")) {
							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "contentType: application/xml");
							// Sending the response is done before the actual activity
							InputStream in = request.m();
							byte[] byteArray = readBody(in, contentLength);
							String notifyMessage = new String(byteArray);

							// Routing below depends on the trimmed Event header. The body is read
							// first regardless of the event.
							String eventHeader = request.d("Event");

							boolean eventNotified = false;
							boolean callReverse = false;
							if (StringUtils.isNotEmpty(eventHeader)) {
								eventHeader = eventHeader.trim();
								// The checks run in order: setting disabled, roaming, call active
								// or incoming, no reverse number. The first that fails logs and
								// leaves callReverse false. eventNotified is set either way, so a
								// call-reverse NOTIFY always gets a reply.
								if ("JalretoCallReverseNotify".equalsIgnoreCase(eventHeader)) {

									/* Some checks before we respond with 200 OK */
									if (!Settings2.isCallReverseEnabled()) {
										StringUtils.log("FmcCallReverseHandler", "Call reverse disabled, no call reverse", LogLevel.INFO);
									} else if (NetworkState.isRoaming()) {
										StringUtils.log("FmcCallReverseHandler", "Phone is in roaming state, no call reverse", LogLevel.INFO);
									} else if (CallUtils.isCallActiveOrIncoming()) {
										StringUtils.log("FmcCallReverseHandler", "VoIP call currently ongoing, no call reverse", LogLevel.INFO);
									} else if (StringUtils.isEmpty(Settings2.getCallReverseNumber())) {
										StringUtils.log("FmcCallReverseHandler", "No Reverse Call Number configured, cannot perform Call Reverse", LogLevel.ERROR);
									} else {
										callReverse = true;
									}

									eventNotified = true;
								}
							}

							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "eventHeader: [" + eventHeader + "]");

							// Call reverse gets 200 with X-Jalreto-CallReverse "accepted", or 406
							// with "rejected". Every other event gets the plain 200 sequence, all
							// before any processing of the body.
							if (eventNotified) {
								if (callReverse) {
									request.a(200);
									request.b("Contact");
									request.a("Contact", buildContactHeader());
									request.c("X-Jalreto-CallReverse", "accepted");
								} else {
									request.a(406);
									request.b("Contact");
									request.a("Contact", buildContactHeader());
									request.c("X-Jalreto-CallReverse", "rejected");
								}

								request.e();
							} else {
								request.a(200);
								request.b("Contact");
								request.a("Contact", buildContactHeader());
								request.e();
							}

							// The else-if chain after this block belongs to this if
							// (eventNotified). PresenceInvitation, JalretoFeatureNotify and
							// unknown events are therefore examined only when the event was not
							// JalretoCallReverseNotify.
							if (eventNotified) {
								if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "NOTIFY CallReverseNotify received: " + notifyMessage);

								if (callReverse) {
									try {
										AlertParser parser = new AlertParser(notifyMessage);
										List<Alert> alerts = parser.getAlerts();
										// Exactly one alert is required, and its type must be
										// "CallReverse"; anything else is logged and no call is
										// placed.
										if (alerts.size() != 1) {
											StringUtils.log("FmcCallReverseHandler", "Number of alerts != 1, NOT processing call reverse request.",
													LogLevel.ERROR);
										} else {
											Alert alert = alerts.get(0);
											if (!"CallReverse".equals(alert.getType())) {
												StringUtils.log("FmcCallReverseHandler",
														"Request does not contain a \"CallReverse\" Alert, aborting...", LogLevel.ERROR);
											} else {
												// The name is resolved in this order: address book
												// by number, then the alert's name, then its number,
												// then "Unknown". Example: number "1234" not in the
												// book and an empty alert name give the display name
												// "1234".
												String callDisplayName = null;

												// Try to find name in address book
												if (StringUtils.isNotEmpty(alert.getNumber())) {
													callDisplayName = StringUtils.lookupContactName(alert.getNumber());
													StringUtils.log("FmcCallReverseHandler", "name found in address book?: " + callDisplayName, LogLevel.DEBUG);
												}

												// If that doesn't work, use name from XML notify request
												if (StringUtils.isEmpty(callDisplayName)) {
													if (StringUtils.isNotEmpty(alert.getName())) {
														callDisplayName = alert.getName();
														StringUtils.log("FmcCallReverseHandler", "using name from NOTIFY request: " + callDisplayName, LogLevel.DEBUG);
													} else if (StringUtils.isNotEmpty(alert.getNumber())) {
														callDisplayName = alert.getNumber();
														StringUtils.log("FmcCallReverseHandler", "using number from NOTIFY request as name: " + callDisplayName, LogLevel.DEBUG);
													} else {
														callDisplayName = "Unknown";
														StringUtils.log("FmcCallReverseHandler", "No name or number found", LogLevel.DEBUG);
													}
												}

												// The dialled number falls back to "Unknown"
												// independently of the display name.
												String callNumber = alert.getNumber();
												if (StringUtils.isEmpty(callNumber))
													callNumber = "Unknown";

												// Finally: Call Reverse!
												SipService.getInstance().performCallReverse(callNumber, callDisplayName);
											}
										}
									} catch (Exception e) {
										// Parser or call errors are only logged, because the reply
										// was already sent above.
										StringUtils.logException("FmcCallReverseHandler", "Exception while processing call reverse request", e);
									}
								}
							}
							else if ("PresenceInvitation".equalsIgnoreCase(eventHeader)) {
								// PresenceInvitation events need no further handling
							}
							else if ("JalretoFeatureNotify".equalsIgnoreCase(eventHeader)) {
								ClipLogger.logIfEnabled("Feature Notify request received.");
								if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "NOTIFY application/xml received: " + notifyMessage);
								// The raw XML body is passed unparsed to handleFeatureNotify.
								SipService.getInstance().handleFeatureNotify(notifyMessage);
							}
							else {
								if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(4, "Unknown notify event type: " + eventHeader);
							}
						}
						else if (contentType.equals(SDP_CONTENT_TYPE)) {
							// Only INVITE and ACK are acted on with an SDP body. Any other method
							// carrying SDP gets no reply at all.
							if ("INVITE".equalsIgnoreCase(request.g())) {
								if (isCurrentInvite((com.jalreto.stack.a.a.a.a.e) request)) {
									handleIncomingReInvite(request);
								}
								else {
									try {
										ClipLogger.logIfEnabled("Received VoIP call Invite request from " + request.d("From"));
										// Get party on other side of call
										PhoneNumberEntry entry = parseCaller(request.d("From"));

										if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "getDiversionInfo()");
										// Index 0 is the diverted name and index 1 the number.
										// Both are only logged and do not change how the call is
										// handled.
										String[] diversionInfo = CallUtils.getDiversionInfo(request);

										if (diversionInfo != null) {
											if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "diversionInfo != null");
											String divertedName = diversionInfo[0];
											if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "divertedName: " + divertedName);
											String divertedNumber = diversionInfo[1];
											ClipLogger.logIfEnabled("VoIP call is diverted from number=" + divertedNumber + ", name=" + divertedName);
											if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "divertedNumber: " + divertedNumber);
										}

										// Check if we are already in a call
										if (CallUtils.isCallInProgress()) {
											ClipLogger.logIfEnabled("VoIP call already in progress, responding with 486 BUSY HERE");
											if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "VoIP call already in progress, responding with 486 BUSY HERE");
											sendBusyHere(request);
										} else {
											boolean usePhone = false;

											// An exception while querying GSM state is logged, and
											// usePhone stays false, so the invite is treated as if
											// no GSM call exists.
											try {
												if (SipService.getInstance().isInGsmCall() && !SipService.isGsmCallOnHold()) {
													usePhone = true;
												}
											} catch (Exception e) {
												StringUtils.logException("FmcSipStackHelper", e);
											}

											if (usePhone) {
												ClipLogger.logIfEnabled("GSM call already in progress, responding with 486 BUSY HERE");
												if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "GSM call already in progress, responding with 486 BUSY HERE");
												sendBusyHere(request);
												SipService.getInstance().onBusyCallRejected(entry.number, entry.label);
											} else if (SipService.getInstance().networkMonitor.isWifiConnected() || (SipService.getInstance().networkMonitor.isMobileConnected() && Settings2.isVoipOver3gAllowed())) {
												// The INVITE is stored before prepareIncomingCall
												// and the replies, so it is set by the time
												// onIncomingCall runs. The 100 step leaves out the
												// buildContactHeader() call that the 180 step makes.
												inviteConnection = request;

												SipService.getInstance().callHandler.prepareIncomingCall();

												// 100 Trying
												request.a(100);
												request.b("Contact");
												request.e();

												// Send 180 Ringing
												request.a(180);
												request.b("Contact");
												request.a("Contact", buildContactHeader());
												request.e();

												SipService.getInstance().onIncomingCall(entry.number, entry.label);
											}
											else {
												// Without a suitable network the INVITE gets no
												// reply at all and is only logged.
												ClipLogger.logIfEnabled("Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
												if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(2, "Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
											}
										}
									}
									catch (RuntimeException cause) {
										if (com.jalreto.stack.gov.nist.a.c.a) {
											StringUtils.getLogger().log(4, "There was an error handling the incoming call: " + cause.toString());
										}
										// The rethrown exception is caught and logged again by the
										// catch at the end of the method.
										throw cause;
									}
								}
							}
							else if ("ACK".equalsIgnoreCase(request.g())) {
								// For a matching ACK, a positive Content-Length triggers reading
								// the SDP. A read error sets sdpString to null. applySdp runs in
								// every matching case, with null when there is no body or the read
								// failed.
								if (request.h() == reInviteId) {
									String sdpString = null;
									String contentLengthHeader = request.d("Content-Length");
									int length = 0;
									if (StringUtils.isNotEmpty(contentLengthHeader)) {
										length = Integer.parseInt(contentLengthHeader);
									}
									if (length > 0) {
										InputStream callInputStream = null;
										try {
											callInputStream = request.m();
											byte[] byteArray = readBody(callInputStream, length);
											sdpString = new String(byteArray);
											if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "sdpString " + sdpString);
										} catch (IOException cause) {
											sdpString = null;
											if (com.jalreto.stack.gov.nist.a.c.a) {
												StringUtils.getLogger().log(4, "Exception while reading SDP data from ACK: " + cause.toString());
											}
										} finally {
											// This branch closes the body stream in finally; the
											// other branches leave the stream returned by m() as
											// they got it.
											if (callInputStream != null) {
												try {
													callInputStream.close();
												} catch (IOException cause2) {
													if (com.jalreto.stack.gov.nist.a.c.a) {
														StringUtils.getLogger().log(4, "Exception while closing input stream: " + cause2.toString());
													}
												}
											}
										}
									}
									// Must handle ACK
									applySdp(sdpString);
								}
								else {
									if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(3, "Error: Incoming ACK with SDP data does not belong to a re-INVITE transaction, ignoring");
								}
							}
						}
						else if (contentType.equals("text/html")) {
							String method = request.g();
							if (method.equalsIgnoreCase("MESSAGE")) {
								if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "FmcSipStackHelper.handleIncomingMessage() invoked");

								String from = request.d("From");
								// The number is taken from after the first ':' up to the following
								// '>', else ';', else the end. Example: "Bob
								// <sip:1234@host>;tag=7" gives "1234@host", and
								// "sip:1234@host;tag=7" gives the same. With no ':' at all, the
								// start index is 0.
								int leftPointyBracketPos = from.indexOf(':');
								int rightPointyBracketPos = from.indexOf('>', leftPointyBracketPos);
								if (rightPointyBracketPos < 0) {
									rightPointyBracketPos = from.indexOf(';', leftPointyBracketPos);
								}
								if (rightPointyBracketPos < 0) {
									rightPointyBracketPos = from.length();
								}
								String number = from.substring(leftPointyBracketPos + 1, rightPointyBracketPos);

								Contact sender = ContactsHandler.findContact(number);

								InputStream callInputStream = request.m();
								byte[] byteArray = readBody(callInputStream, contentLength);
								String messageString = null;
								try {
									// If UTF-8 decoding throws, messageString stays null and the
									// InstantMessage is built with null text.
									messageString = new String(byteArray, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(4, "UnsupportedEncodingException in FmcSipStackHelper.handleIncomingMessage(), Exception: " + e.toString());
								}
								if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "@" + number + " says: " + messageString);
								InstantMessage message = new InstantMessage(number, sender, messageString);

								if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
								ChatController chatController = SipService.getInstance().chatController;
								// notifyIncomingMessage is called statically on ChatController.
								ChatController.notifyIncomingMessage(message);

								// Only MESSAGE gets a reply here. A text/html body with any other
								// method is left unanswered.
								sendOkResponse(request, true);
							}
						}
						else if (contentType.equals("application/b2bua-group-call")) {
							// While a VoIP call is active or incoming, a group-pickup notification
							// gets no reply at all.
							if (CallUtils.isCallActiveOrIncoming()) {
								if (com.jalreto.stack.gov.nist.a.c.a) {
									StringUtils.getLogger().log(1, "voip call dialing or in progress, ignore pickup notify");
								}
							} else {
								try {
									// The body is read but not used
									InputStream inputStream = request.m();
									byte[] byteArray = readBody(inputStream, contentLength);
									String body = new String(byteArray);
								} catch (Exception cause) {
									if (com.jalreto.stack.gov.nist.a.c.a) {
										StringUtils.getLogger().log(4, "Error reading incoming group pickup notify: " + cause.toString());
									}
								}
								// The reply is sent even when reading the body failed, because
								// each step has its own catch.
								try {
									// Send OK response
									request.a(200);
									request.b("Contact");
									request.a("Contact", buildContactHeader());
									request.e();
								}
								catch (Exception cause) {
									if (com.jalreto.stack.gov.nist.a.c.a) {
										StringUtils.getLogger().log(4, "Error sending OK response to incoming group pickup notify: " + cause.toString());
									}
								}
							}
						} else {
							// Any Content-Type not matched above gets 415 with the Contact value,
							// whatever the method.
							if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(2, "Response with unsupported media type received");
							request.a(415);
							request.b("Contact");
							request.a("Contact", buildContactHeader());
							request.e();
						}
					}
				}
			}
			catch (Exception cause) {
				if (com.jalreto.stack.gov.nist.a.c.a) {
					StringUtils.getLogger().log(4, "Error handling incoming request: " + cause.toString());
				}
			}
		}
		catch (Exception cause) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				StringUtils.getLogger().log(4, "Error handling incoming request: " + cause.toString());
			}
		}
	}

}
