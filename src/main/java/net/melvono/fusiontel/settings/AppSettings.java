/*
 * Gives read access to every stored setting, plus a few writers such as the log sender e-mail and
 * the registered flag. SettingsActivity fills its fields from these getters, and
 * NamedRequest.account() reads the user name and password from them.
 */
package net.melvono.fusiontel.settings;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The application's settings, as SettingsManagerImpl serves them.
 */
public interface AppSettings {
    /**
     * NamedRequest.account() treats a blank value here as no SIP account and returns null.
     */
    String getUserName();
    String getPassword();
    String getDisplayName();
    String getSipServer();
    /**
     * SettingsActivity shows the port as text and saves it back as a string.
     */
    int getSipPort();
    int getSipPresence();
    String getSipPresenceStatus();
    boolean isPresencePublishMethodDefault();
    String getAuthUserName();
    String[] getOutboundProxies();
    String getLogSenderEmail();
    void setLogSenderEmail(String logSenderEmail);
    int getStunMode();
    String getStunServer();
    int getLocalPort();
    boolean isQosEnabled();
    boolean isIceEnabled();
    boolean isTurnEnabled();
    String getTurnServer();
    String getTurnRealm();
    String getTurnUsername();
    String getTurnPassword();
    boolean isContactRewriteAllowed();
    boolean isViaRewriteAllowed();
    int getSipTunnelPort();
    int getSipTunnelRemotePort();
    String getSipTunnelLocalId();
    String getSipTunnelRemoteIp();
    void useNextTunnel();
    boolean isVideoTabletFix();
    boolean isVideoPreviewFlipFix();
    Uri getRingtone();
    Uri getSmsRingtone();
    boolean isKeytonesEnabled();
    boolean isVibrationEnabled();
    boolean isBluetoothEnabled();
    String getVoice();
    int getTransport();
    int getCallSecurityMode();
    int getMessageType();
    boolean isNativeCalllogEnabled();
    boolean isServiceAutoStart();
    int getDtmfMode();
    /**
     * The editor behind these values; anything written through it takes effect only after its
     * commit().
     */
    SettingsEditor getSettingsStore();
    boolean isFirstRun();
    boolean isWasRegistered();
    void setWasRegistered(boolean wasRegistered);
    int getT1Timeout();
    File getZidFile(Context context);
    boolean isAutoDetectLocalAddress();
    int getConnectionMode();
    File getCertificateFile(Context context);
    String getTunnelBackupHost();
    int getTunnelBackupPort();
    String getOperatorUrl();
}
