/*
 * Drives the native PJSIP wrapper through static state. setContext supplies the Context that
 * broadcasts, the user agent and the certificate path depend on; initPjsip pushes the settings
 * into the wrapper and starts it; release tears it down. In between, register caches the identity
 * used to build From URIs and keeps the single current account id that calls, messages and
 * presence use. Most call, message and presence methods first check the initialized flag and only
 * log and return when it is false. Most wrapper calls that return a nonzero status raise
 * SipException, and wrapper events come back through SipListener as broadcasts.
 */
package net.melvono.fusiontel.service.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.voipswitch.pjsipwrapper.PJSIPWrapper;
import com.voipswitch.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.settings.AppSettings;
import net.melvono.fusiontel.util.VersionUtil;

public class SipManager
{
  /**
   * Last registration state pushed by SipListener.onRegState. doRegister resets it to -1 before
   * each registration, and getRegState hides it while no account is held.
   */
  static int regState;
  /**
   * Becomes true only after both PJSIPWrapper.init and main return 0, and is cleared at the start
   * of release. The guarded methods log and return while it is false.
   */
  private static boolean initialized;
  /**
   * Must be set through setContext before initPjsip, because setUserAgent and the certificate
   * lookup in setTransportSecurity read it; broadcast drops events while it is null.
   */
  protected static Context context;
  /**
   * Wrapper id of the one account registered through register, or -1 when there is none;
   * removeAccount resets it only when the removed id matches.
   */
  private static int accountId = -1;
  /**
   * Identity cached by doRegister. buildFromUri reads these fields, so sendMessage uses whatever
   * identity was last registered.
   */
  private static String domain;
  private static String username;
  private static String displayName;
  private static String password;
  private static int port;
  /**
   * Selects the suffix that appendTransportParam adds: 1 gives TCP, 2 gives TLS, and any other
   * value gives none. initPjsip sets it to 0.
   */
  private static int transportMode;

  /**
   * Limits delivery to this app's own package, and silently drops the event while no Context is
   * set.
   */
  static void broadcast(Intent intent)
  {
    if (context != null)
    {
      intent.setPackage(context.getPackageName());
      context.sendBroadcast(intent);
    }
  }

  public static void setContext(Context context)
  {
    SipManager.context = context;
  }

  public static int createWrapper()
  {
    return PJSIPWrapper.create();
  }

  /**
   * Hands the wrapper its listener and all configuration before init and main. A nonzero status
   * from either call throws and leaves initialized false, so the guarded methods keep ignoring
   * calls. The Context argument goes only to init; configure uses the static context from
   * setContext.
   */
  public static synchronized void initPjsip(Context context)
    throws SipException
  {
    AppSettings settings = VippieApplication.getSettings();
    int transport = settings.getTransport();
    Logger.info("SipService: Transport mode: " + com.voipswitch.sip.TransportType.getName(transport));
    // With mode 0, appendTransportParam leaves every URI built later unchanged, whatever transport
    // the settings select.
    transportMode = 0;

    boolean autoDetectLocalAddress = settings.isAutoDetectLocalAddress();

    String srvRecordDomain = null;
    Logger.debug("PJSIPManager.init: transport=" + com.voipswitch.sip.TransportType.getName(transport) + " ,srvRecordsDomain=" + srvRecordDomain);
    // A new SipListener is installed on each init, and release detaches it again.
    PJSIPWrapper.setListener(new SipListener());
    configure(settings);

    int status = PJSIPWrapper.init(context, transport, srvRecordDomain, autoDetectLocalAddress, true);
    if (status != 0)
      throw new SipException("PJSIPWrapper.init: " + status);
    status = PJSIPWrapper.main();
    if (status != 0)
      throw new SipException("PJSIPWrapper.main(): " + status);
    initialized = true;
  }

  private static void configure(AppSettings settings)
  {
    applyNetworkSettings(settings);
    setUserAgent();
    setTransportSecurity(settings);
    setT1Timeout(settings);
  }

  private static void applyNetworkSettings(AppSettings settings)
  {
    setLocalPort(settings);
    setOutboundProxies(settings);
    applyStunServer(settings);
    setQosEnabled(settings);
    setIceEnabled(settings);
    setTurnServer(settings);
  }

  /**
   * Entries without the sip: prefix get it plus any transport suffix; for example, host:5070
   * becomes sip:host:5070 with transport mode 0. Entries already starting with sip: pass through
   * unchanged. The array from settings is rewritten in place and then handed over whole, so an
   * empty array is still passed to the wrapper.
   */
  private static void setOutboundProxies(AppSettings settings)
  {
    String[] proxies = settings.getOutboundProxies();
    for (int i = 0; i < proxies.length; i++)
    {
      String proxy = proxies[i];
      if (!proxy.startsWith("sip:"))
        proxy = appendTransportParam("sip:" + proxy);
      proxies[i] = proxy;
      Logger.debug("PJSipManager setOutboundProxy=" + proxy);
    }
    PJSIPWrapper.setOutboundProxy(proxies);
  }

  private static void applyStunServer(AppSettings settings)
  {
    String stunHost = null;
    String candidate = settings.getStunServer();
    settings.getConnectionMode();
    // The mode is fixed at 0, so the default branch always clears the STUN server.
    switch (0)
    {
    case 1:
      candidate = settings.getSipTunnelLocalId();
      break;
    case 2:
      break;
    default:
      candidate = null;
      break;
    }
    // isBlank treats null and empty alike, so either leaves stunHost null, and the wrapper
    // receives null rather than an empty string.
    if (!isBlank(candidate))
      stunHost = candidate;
    Logger.debug("PJSipManager.setStunServer=" + stunHost);
    PJSIPWrapper.setStunServer(stunHost);
  }

  private static void setLocalPort(AppSettings settings)
  {
    int localPort = settings.getLocalPort();
    Logger.debug("PJSipManager.setLocalSipPort=" + localPort);
    PJSIPWrapper.setLocalSipPort(localPort);
  }

  private static void setQosEnabled(AppSettings settings)
  {
    boolean isEnabled = settings.isQosEnabled();
    Logger.debug("PJSipManager.setQoSEnabled=" + isEnabled);
    PJSIPWrapper.setQoSEnabled(isEnabled);
  }

  private static void setIceEnabled(AppSettings settings)
  {
    boolean isEnabled = settings.isIceEnabled();
    Logger.debug("PJSipManager.setIceEnabled=" + isEnabled);
    PJSIPWrapper.setIceEnabled(isEnabled);
  }

  private static void setTurnServer(AppSettings settings)
  {
    boolean isEnabled = settings.isTurnEnabled();
    String server = settings.getTurnServer();
    String realm = settings.getTurnRealm();
    String username = settings.getTurnUsername();
    String password = settings.getTurnPassword();
    // Only a masked placeholder reaches the log; the real password goes to the wrapper below.
    Logger.debug(String.format("PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s", new Object[] { Boolean.valueOf(isEnabled), server, realm, username, password != null ? "****" : null }));

    PJSIPWrapper.setTurnServer(isEnabled, server, realm, username, password);
  }

  private static void setTransportSecurity(AppSettings settings)
  {
    // This local variable shadows the static transportMode field, which this method leaves
    // untouched.
    int transportMode = settings.getCallSecurityMode();
    int secureSignalMode = 1;
    Logger.debug(String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d", new Object[] { com.voipswitch.sip.EncryptionType.getName(transportMode), Integer.valueOf(secureSignalMode) }));

    // Only security mode 3 supplies a certificate path, resolved with the static context; every
    // other mode passes an empty string.
    PJSIPWrapper.setTransportSecurity(transportMode, secureSignalMode, transportMode == 3 ? settings.getCertificateFile(context).getAbsolutePath() : "");
  }

  private static void setT1Timeout(AppSettings settings) {
    int timeout = settings.getT1Timeout();
    Logger.debug("PJSIPManager setting T1 timeout: " + timeout);
    PJSIPWrapper.setT1Timeout(timeout);
    Logger.debug("PJSIPManager set T1 timeout");
  }

  private static void setUserAgent()
  {
    String ua = "";
    // Because ua starts empty, the built string is always used. Its shape is
    // <app_name>/<versionName> (Android <release>)<model>, with no space before the model.
    if ("".equals(ua))
      ua = context.getString(R.string.app_name) + "/" + VersionUtil.getVersionName() + " (Android " + Build.VERSION.RELEASE + ")" + Build.MODEL;
    Logger.debug("PJSIPManager.init: userAgent=" + ua);
    PJSIPWrapper.setUserAgent(ua);
  }

  public static synchronized void release()
    throws SipException
  {
    if (!initialized)
    {
      Logger.info("PJSIPManager release ignored - already released");
      return;
    }
    // The flag is cleared before teardown, so a repeated call only logs. After a failed wrapper
    // release the flag stays false, and the listener is still detached before the exception is
    // thrown.
    initialized = false;
    // Accounts are removed while the wrapper is still running, before PJSIPWrapper.release is
    // called.
    removeAllAccounts();
    int status = PJSIPWrapper.release();
    PJSIPWrapper.setListener(null);
    if (status != 0)
      throw new SipException("PJSIPWrapper.release(): " + status);
  }

  public static synchronized void register(String username, String regId, String domain, int port, String password, String displayName, boolean publicPresence, boolean vipp)
    throws SipException
  {
    // When not initialized, the previous account is left in place and nothing is thrown.
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring register");
      return;
    }

    // The previous account is removed first, so accountId tracks at most one account at a time.
    removeAccount(accountId);
    int transMode = VippieApplication.getSettings().getConnectionMode();

    VippieApplication.getLookupMode();

    // Connection mode 1 registers without an explicit port.
    if (transMode == 1)
    {
      // Traced through doRegister, port 0 differs from 5060, so the registrar URI becomes
      // sip:<domain>:0 and the From URI becomes <user>@<domain>:0.
      port = 0;
    }
    accountId = doRegister(username, regId, domain, port, password, displayName, publicPresence, vipp);
    Logger.debug("PJSIPManager: register: id=" + accountId);

    // A negative id stays in accountId, so makeCall keeps throwing until a later register
    // succeeds.
    if (accountId < 0)
      throw new SipException("PJSIPWrapper.register(): accountId=" + accountId);
  }

  public static synchronized void unregister()
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring unregister");
      return;
    }

    // Resets accountId to -1, after which getRegState reports 0.
    removeAccount(accountId);
  }

  public static synchronized int makeCall(String number, boolean videoMode)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring call");
      // Returns -1 here without throwing, unlike the no-account case below, which throws.
      return -1;
    }

    if (accountId < 0)
      throw new SipException("PJSIPWrapper.makeCall: Account not registered");
    Logger.debug(String.format("PJSIPManager make call - number: %s", new Object[] { number }));

    // toUri adds only the transport suffix, with no sip: prefix or domain, so the number reaches
    // the wrapper as given apart from that suffix.
    String uri = toUri(number);
    Logger.debug(String.format("PJSIPManager make call - uri: %s", new Object[] { uri }));
    int callId = PJSIPWrapper.makeCall(accountId, uri, videoMode);
    if (callId < 0)
      throw new SipException("PJSIPWrapper.makeCall: callId=" + callId);
    return callId;
  }

  public static synchronized void hangupCall(int callId)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring release call");
      return;
    }
    // Negative ids, such as the -1 that makeCall returns when not initialized, are logged and
    // skipped.
    if (callId < 0)
    {
      Logger.warn("PJSIPManager releasing call with id < 0 ignored");
      return;
    }
    int status = PJSIPWrapper.hangupCall(callId);
    if (status != 0)
      throw new SipException("PJSIPWrapper.makeCall: status=" + status);
  }

  public static synchronized void acceptCall(int callId, boolean videoMode)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring accept call");
      return;
    }
    if (callId < 0)
    {
      Logger.warn("PJSIPManager answering call with id < 0 ignored");
      return;
    }

    // 200 is the SIP OK response, so the call is answered with the caller's video choice.
    answerCall(callId, 200, videoMode);
  }

  public static synchronized void rejectCall(int callId)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring reject call");
      return;
    }

    if (callId < 0)
    {
      Logger.warn("PJSIPManager rejecting call with id < 0 ignored");
      return;
    }

    // 486 is the SIP Busy Here response; video is never offered when rejecting.
    answerCall(callId, 486, false);
  }

  /**
   * Repeats the initialized check. When reached from acceptCall or rejectCall it runs under the
   * same class lock, which Java lets the holding thread re-enter.
   */
  private static synchronized void answerCall(int callId, int responseCode, boolean isVideoRequested)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring answer call");
      return;
    }

    int status = PJSIPWrapper.answerCall(callId, responseCode, isVideoRequested);
    if (status != 0)
      throw new SipException("PJSIPWrapper.answerCall: status=" + status);
  }

  public static synchronized void sendDtmf(int callId, String digits, int method)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring dial DTMF");
      return;
    }

    int status = PJSIPWrapper.dialDTMF(callId, digits, method);
    if (status != 0)
      throw new SipException("PJSIPWrapper.dialDTMF: status=" + status);
  }

  public static void setCallHold(int callId, boolean active)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring call hold");
      return;
    }

    int status = PJSIPWrapper.setCallHold(callId, active);
    if (status != 0)
      throw new SipException("PJSIPWrapper.setCallHold: status=" + status);
  }

  public static void setCallVideo(int callId, boolean video)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring call set video");
      return;
    }

    int status = PJSIPWrapper.setCallVideo(callId, video);
    if (status != 0)
      throw new SipException("PJSIPWrapper.setCallVideo: status=" + status);
  }

  public static synchronized void addToConference(int callId)
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring add to conference");
      return;
    }
    PJSIPWrapper.addToConference(callId);
  }

  public static synchronized void removeFromConference(int callId)
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring remove from conference");
      return;
    }
    PJSIPWrapper.removeFromConference(callId);
  }

  public static void transferCall(int callId, String number)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring transfer call");
      return;
    }

    // As in makeCall, the transfer target gets only the transport suffix.
    String uri = toUri(number);
    int status = PJSIPWrapper.transferCall(callId, uri);
    if (status != 0)
      throw new SipException("PJSIPWrapper.transferCall: status=" + status);
  }

  public static synchronized void transferCalls(int src, int dst)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring transfers calls");
      return;
    }

    int status = PJSIPWrapper.transferCalls(src, dst);
    if (status != 0)
      throw new SipException("PJSIPWrapper.transferCalls: status=" + status);
  }

  public static void sendMessage(String messageText, String to, String mimeType, String contentEncoding, String confirmationId)
    throws SipException
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - send message");
      return;
    }

    // Built from the identity cached by the last register, including the quoted display name when
    // one was given.
    String from = buildFromUri();
    int len = messageText.length();
    String body = messageText;
    // A one-character body is padded with a space, so "k" is sent as "k "; the log below still
    // reports the original length of 1.
    if (len == 1)
    {
      body = messageText + " ";
    }

    String uri = toUri(to);

    Logger.debug(String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s", new Object[] { uri, from, to, Integer.valueOf((messageText != null) ? messageText.length() : -1), confirmationId }));

    int status = PJSIPWrapper.sendSMS(accountId, body, uri, from, mimeType, contentEncoding, confirmationId);
    Logger.debug(String.format("PJSIPWrapper sendSMS - status: %d uri: %s", new Object[] { Integer.valueOf(status), uri }));

    if (status != 0)
      throw new SipException("PJSIPWrapper.sendMessage: status=" + status);
  }

  public static synchronized void setCodecPriority(String codec, int sampleRate, int priority)
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring set codec priority");
      return;
    }
    PJSIPWrapper.setCodecPriority(codec, sampleRate, priority);
  }

  /**
   * The tunnel setters have no initialized guard and forward their values straight to the wrapper.
   */
  public static synchronized void setTunnelPort(int port)
  {
    PJSIPWrapper.setTunnelPort(port);
  }

  public static synchronized void setTunnelIp(String ip)
  {
    PJSIPWrapper.setTunnelIP(ip);
  }

  public static synchronized void setTunnelAddresses(String mainIP, int mainPort, String backupIP, int backupPort, String internalIP, int internalPort)
  {
    PJSIPWrapper.setTunnelAddresses(mainIP, mainPort, backupIP, backupPort, internalIP, internalPort);
  }

  /**
   * Each host name is resolved to a numeric address through DNS on the calling thread. The first
   * failure throws before any address is handed to the wrapper.
   */
  public static void applyTunnelAddresses() throws SipException {
    AppSettings settings = VippieApplication.getSettings();

    String mainHost = resolveHost(settings.getSipTunnelRemoteIp());
    int mainPort = settings.getSipTunnelRemotePort();
    String backupHost = resolveHost(settings.getTunnelBackupHost());
    int backupPort = settings.getTunnelBackupPort();
    String internalHost = resolveHost(settings.getSipTunnelLocalId());
    int internalPort = settings.getSipTunnelPort();
    setTunnelAddresses(mainHost, mainPort, backupHost, backupPort, internalHost, internalPort);
  }

  /**
   * Returns -1 when not initialized, and otherwise the wrapper's result unchanged. Unlike the call
   * methods, this never turns a status into an exception.
   */
  public static synchronized int publishPresence(int state, String note)
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring publishMyPresence");
      return -1;
    }
    return PJSIPWrapper.publishMyPresence(accountId, state, note);
  }

  public static synchronized int subscribePresence(String uri, boolean value)
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring subscribeForPresence");
      return -1;
    }
    return PJSIPWrapper.subscribeForPresence(uri, value);
  }

  public static synchronized int sendPresenceSubscribeResponse(String uri, boolean accept)
  {
    if (!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
      return -1;
    }
    return PJSIPWrapper.sendPresenceSubscribeRequestResponse(accountId, uri, accept);
  }

  private static int doRegister(String username, String regId, String domain, int port, String password, String displayName, boolean publicPresence, boolean vipp)
  {
    // The identity is cached before any URI is built, because buildFromUri reads these fields
    // rather than the parameters.
    SipManager.domain = domain;
    SipManager.username = username;
    SipManager.displayName = displayName;
    SipManager.password = password;
    SipManager.port = port;
    // Empty display names and passwords become null. A null display name drops the quoted form in
    // buildFromUri, and a null password makes the username the secret below.
    if (isBlank(SipManager.displayName))
      SipManager.displayName = null;
    if (isBlank(SipManager.password))
      SipManager.password = null;
    String fromUri = buildFromUri();
    String regUri;
    // For example, domain host with port 5080 gives sip:host:5080, while port 5060 gives just
    // sip:host. In both cases appendTransportParam then adds the suffix for the current mode.
    if (SipManager.port != 5060)
      regUri = appendTransportParam(String.format("sip:%s:%d", new Object[] { SipManager.domain, Integer.valueOf(SipManager.port) }));
    else
      regUri = appendTransportParam(String.format("sip:%s", new Object[] { SipManager.domain }));
    String contact = regUri + ";hide";

    // Set to -1 so a state from a previous account is not reported while this registration is
    // pending; onRegState overwrites it later.
    regState = -1;

    Logger.debug(String.format("SIP register: uri=%s reguri=%s", new Object[] { fromUri, regUri }));
    // Passes * as the realm, and falls back to the username as the secret when the password is
    // null.
    return PJSIPWrapper.registerAccount(fromUri, regUri, "*", SipManager.password != null ? SipManager.password : SipManager.username, regId, contact, true, publicPresence, vipp);
  }

  private static void removeAccount(int accId)
  {
    // Negative ids are ignored. The wrapper's removal status is only logged, never thrown, and
    // accountId is cleared only when it names the removed account.
    if (accId >= 0)
    {
      if (accountId == accId)
        accountId = -1;
      Logger.debug("PJSIPManager: removeAccount: id=" + accId + " status=" + PJSIPWrapper.removeAccount(accId));
    }
  }

  private static void removeAllAccounts()
  {
    // Walks the wrapper's own account list, so accounts the wrapper holds besides accountId are
    // removed too.
    for (int accId : PJSIPWrapper.getAccounts())
      removeAccount(accId);
  }

  private static String toUri(String number)
  {
    return appendTransportParam(number);
  }

  private static String buildFromUri() {
    // For example, user u, domain host, port 5080 and display name D give "D" <sip:u@host:5080>.
    // With no display name and port 5060, the result is sip:u@host.
    String sipDomain = port != 5060 ? domain + ":" + port : domain;
    if (displayName != null)
      return String.format("\"%s\" <sip:%s@%s>", new Object[] { displayName, username, sipDomain });

    return String.format("sip:%s@%s", new Object[] { username, sipDomain });
  }

  private static boolean isBlank(String value)
  {
    // Whitespace is not trimmed, so " " counts as non-blank.
    return (value == null) || (value.equals(""));
  }

  public static int getRegState()
  {
    // Reports 0 whenever no account is held, even if regState still holds the last account's
    // value.
    if (accountId < 0)
    {
      return 0;
    }
    return regState;
  }

  /**
   * Returns the textual form of the address that getByName yields, and turns an unresolvable name
   * into SipException.
   */
  public static String resolveHost(String hostName) throws SipException {
    String address = null;
    try {
      InetAddress inetAddr = InetAddress.getByName(hostName);
      address = inetAddr.getHostAddress();
    } catch (UnknownHostException e) {
      throw new SipException("Cannot resolve domain address.");
    }
    return address;
  }

  private static String appendTransportParam(String uri)
  {
    // For example, with mode 1 sip:host becomes sip:host;lr;transport=tcp. Mode 2 appends tls
    // instead, and any other mode returns the URI unchanged.
    switch (transportMode)
    {
    case 1:
      return uri + ";lr;transport=tcp";
    case 2:
      return uri + ";lr;transport=tls";
    }
    return uri;
  }

  public static synchronized boolean isInitialized()
  {
    return initialized;
  }
}
