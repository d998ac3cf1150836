/*
 * Serves the app's SIP, tunnel, NAT traversal, media and UI preferences from one SettingsEditor
 * store named vippie_settings, through a lazily created shared instance. Most getters use the same
 * pattern: they start from a hardcoded default, overwrite it with the stored value, and swallow
 * any exception so the default survives a missing or unconvertible entry. The tunnel getters all
 * use getTunnelCurrentIndex to pick one entry out of semicolon-separated lists, and the backup
 * tunnel getters fall back to those. A few members write back and commit right away: the log
 * sender email, the was-registered flag and the next-tunnel flag. Two static helpers build the
 * directories for the ZRTP and TLS files.
 */
package net.melvono.fusiontel.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.util.StringUtil;
import com.voipswitch.util.Logger;

public class SettingsManagerImpl implements AppSettings {
    /**
     * Shared instance. getInstance creates it on first use and resetInstance clears it, both while
     * holding the class lock.
     */
    private static SettingsManagerImpl instance = null;

    /**
     * Used only to resolve the default ringtones when the stored ringtone keys can't be read.
     */
    private Context context;
    /**
     * Backing key-value store. Every getter reads through it, and getSettingsStore hands out this
     * same object.
     */
    private SettingsEditor store;

    private SettingsManagerImpl(Context context) {
        this.context = context;
        store = new SettingsEditor(context, "vippie_settings");
    }

    /**
     * Takes the class lock before the null check, so concurrent first calls build a single
     * instance from the application context.
     */
    public static SettingsManagerImpl getInstance() {
        synchronized (SettingsManagerImpl.class) {
            if (instance == null) {
                instance = new SettingsManagerImpl(VippieApplication.getAppContext());
            }
        }

        return instance;
    }

    /**
     * The next getInstance builds a new object with a new SettingsEditor, but references obtained
     * earlier still point at the old instance and its store.
     */
    public static void resetInstance() {
        synchronized (SettingsManagerImpl.class) {
            instance = null;
        }
    }

    @Override
    public String getUserName() {
        String userName = "";
        String justInCaseCrash = "";

        if (!justInCaseCrash.equals("")) {
            userName = justInCaseCrash;
        } else {
            // Returns the stored user name, or an empty string on any failure; a null from
            // getValue also lands in the catch, as a NullPointerException. AccountsActivity reads
            // the empty result as unconfigured credentials.
            try {
                userName = store.getValue("settings_key_user_name").asString();
            } catch (Exception ex) {
                // use default value
            }
        }

        return userName;
    }

    @Override
    public String getPassword() {
        String password = "";
        String justUseXmpp = "";

        if (!justUseXmpp.equals("")) {
            password = justUseXmpp;
        } else {
            // Same empty-string fallback as the user name; AccountsActivity also treats an empty
            // password as SIP not being configured.
            try {
                password = store.getValue("settings_key_password").asString();
            } catch (Exception ex) {
                // use default value
            }
        }

        return password;
    }

    @Override
    public String getDisplayName() {
        String displayName = "";

        try {
            displayName = store.getValue("settings_key_display_name").asString();
        } catch (Exception ex) {
            // use default value
        }
        
        return displayName;
    }

    @Override
    public String getSipServer() {
        String sipServer = "sip.voip.example";

        // Both a read failure and a stored value that StringUtil.isEmpty accepts yield
        // sip.voip.example, so a blank stored server doesn't override the default.
        try {
            sipServer = store.getValue("settings_key_sip_server").asString();
            if (StringUtil.isEmpty(sipServer)) {
                sipServer = "sip.voip.example";
            }
        } catch (Exception ex) {
            // use default value
            sipServer = "sip.voip.example";
        }

        return sipServer;
    }

    @Override
    public int getSipPort() {
        // 5060 is the standard SIP port; it stays in place when the key is absent or can't be read
        // as an integer.
        int sipPort = 5060;
        
        try {
            sipPort = store.getValue("settings_key_sip_port").asInt();
        } catch (Exception ex) {
            // use default value
        }

        return sipPort;
    }

    @Override
    public int getSipPresence() {
        int sipPresence = 2;

        try {
            sipPresence = store.getValue("settings_key_sip_presence").asInt();
        } catch (Exception ex) {
            // use default value
        }

        return sipPresence;
    }

    @Override
    public String getSipPresenceStatus() {
        String sipPresenceStatus = "";

        try {
            sipPresenceStatus = store.getValue("settings_key_sip_presence_status").asString();
        } catch (Exception ex) {
            // use default value
        }

        return sipPresenceStatus;
    }

    @Override
    public boolean isPresencePublishMethodDefault() {
        // Reads an integer method code and reports whether it equals 2. A stored 1 gives false,
        // while an unreadable value is logged and counts as 2, so the result is then true.
        int sipPresencePublishMethod = 2;

        try {
            sipPresencePublishMethod = store.getValue("settings_key_sip_presence_publish_method").asInt();
        } catch (Exception ex) {
            Logger.debug(ex);
            // use default value
            sipPresencePublishMethod = 2;
        }

        return (sipPresencePublishMethod == 2);
    }

    @Override
    public String getAuthUserName() {
        String authUserName = "";

        try {
            authUserName = store.getValue("settings_key_auth_user_name").asString();
        } catch (Exception ex) {
            // use default value
        }

        return authUserName;
    }

    @Override
    public String[] getOutboundProxies() {
        String[] outboundProxies = null;

        // Collects up to four proxies, from outbound_proxy, proxy1, proxy2 and proxy3 in that
        // order, and skips null or empty entries: with only the first and proxy2 set, the result
        // is a two-element array in that order. Any exception, even on the last key, discards what
        // was gathered, and the method returns a zero-length array rather than null.
        try {
            List<String> servers = new ArrayList<String>();

            String outboundProxy = store.getValue("settings_key_outbound_proxy").asString();
            if ((outboundProxy != null) && !"".equals(outboundProxy)) {
                servers.add(outboundProxy);
            }
            outboundProxy = store.getValue("settings_key_outbound_proxy1").asString();
            if ((outboundProxy != null) && !"".equals(outboundProxy)) {
                servers.add(outboundProxy);
            }
            outboundProxy = store.getValue("settings_key_outbound_proxy2").asString();
            if ((outboundProxy != null) && !"".equals(outboundProxy)) {
                servers.add(outboundProxy);
            }
            outboundProxy = store.getValue("settings_key_outbound_proxy3").asString();
            if ((outboundProxy != null) && !"".equals(outboundProxy)) {
                servers.add(outboundProxy);
            }

            outboundProxies = servers.toArray(new String[0]);
        } catch (Exception e) {
            // use default value
            outboundProxies = "".equals("") ? new String[0] : new String[] {""};
        }

        return outboundProxies;
    }

    @Override
    public String getLogSenderEmail() {
        // Checks for a null SettingValue instead of catching, so an exception thrown by asString
        // reaches the caller.
        SettingValue value = store.getValue("settings_key_log_sender_email");

        return value != null ? value.asString() : "";
    }

    @Override
    public void setLogSenderEmail(String logSenderEmail) {
        // Commits only when putString reports success; otherwise nothing is committed and a
        // warning is logged.
        if (store.putString("settings_key_log_sender_email", logSenderEmail)) {
            store.commit();

            Logger.info(String.format("LogSenderEmail changed to: %s", logSenderEmail));
        } else {
            Logger.warn("Couldn't save LogSenderEmail value in settings");
        }
    }

    @Override
    public int getStunMode() {
        int stunMode = 0;

        try {
            stunMode = store.getValue("settings_key_stun_mode").asInt();
        } catch (Exception ex) {
            // use default value
        }

        return stunMode;
    }

    @Override
    public String getStunServer() {
        String stunServer = "";

        try {
            stunServer = store.getValue("settings_key_stun_server").asString();
        } catch (Exception ex) {
            // use default value
        }

        return stunServer;
    }
    
    @Override
    public int getLocalPort() {
    	int localPort = 0;
    	
    	try {
    		localPort = store.getValue("settings_key_local_port").asInt();
    	} catch (Exception ex) {
    	    // use default value
    	}
    	
    	return localPort;
    }

    @Override
    public boolean isQosEnabled() {
        boolean enabledQos = false;

        try {
            enabledQos = store.getValue("settings_key_enabled_qos").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return enabledQos;
    }

    @Override
    public boolean isIceEnabled() {
        boolean enabledIce = false;

        try {
            enabledIce = store.getValue("settings_key_enabled_ice").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return enabledIce;
    }

    @Override
    public boolean isTurnEnabled() {
        boolean enabledTurn = false;

        try {
            enabledTurn = store.getValue("settings_key_enabled_turn").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return enabledTurn;
    }

    @Override
    public String getTurnServer() {
        String turnServer = "";

        try {
            turnServer = store.getValue("settings_key_turn_server").asString();
        } catch (Exception ex) {
            // use default value
        }

        return turnServer;
    }

    @Override
    public String getTurnRealm() {
        String turnRealm = "";

        try {
            turnRealm = store.getValue("settings_key_turn_realm").asString();
        } catch (Exception ex) {
            // use default value
        }

        return turnRealm;
    }

    @Override
    public String getTurnUsername() {
        String turnUsername = "";

        try {
            turnUsername = store.getValue("settings_key_turn_username").asString();
        } catch (Exception ex) {
            // use default value
        }

        return turnUsername;
    }

    @Override
    public String getTurnPassword() {
        String turnPassword = "";

        try {
            turnPassword = store.getValue("settings_key_turn_password").asString();
        } catch (Exception ex) {
            // use default value
        }

        return turnPassword;
    }

    @Override
    public boolean isContactRewriteAllowed() {
        boolean isRewriteContactAllowed = false;

        try {
            isRewriteContactAllowed = store.getValue("settings_key_allow_contact_rewrite").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return isRewriteContactAllowed;
    }

    @Override
    public boolean isViaRewriteAllowed() {
        boolean isRewriteViaAllowed = false;

        try {
            isRewriteViaAllowed = store.getValue("settings_key_allow_via_rewrite").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return isRewriteViaAllowed;
    }

    @Override
    public int getSipTunnelPort() {
        int sipTunnelPort = 1899;

        try {
            // The stored value holds one entry per tunnel, separated by semicolons, and the
            // current tunnel index picks the entry. With "1899;5061" and index 1 the result is
            // 5061. An index past the end, or an entry that isn't numeric, throws inside the try
            // and leaves 1899.
            String[] data = store.getValue("settings_key_sip_tunnel_port").asString().split(";");
            sipTunnelPort = Integer.parseInt(data[getTunnelCurrentIndex()]);
        } catch (Exception ex) {
            // use default value
        }

        return sipTunnelPort;
    }

    @Override
    public int getSipTunnelRemotePort() {
        int sipTunnelRemotePort = 9090;

        try {
            // Same indexed lookup as getSipTunnelPort, with 9090 as the default: "9090;443" at
            // index 0 gives 9090.
            String[] data = store.getValue("settings_key_sip_tunnel_remote_port").asString().split(";");
            sipTunnelRemotePort = Integer.parseInt(data[getTunnelCurrentIndex()]);
        } catch (Exception ex) {
            // use default value
        }

        return sipTunnelRemotePort;
    }

    @Override
    public String getSipTunnelLocalId() {
        String sipTunnelLocalId = "sip.voip.example";

        try {
            // Entries are returned exactly as split produced them, without trimming, so "a; b" at
            // index 1 yields " b" with its leading space.
            String[] data = store.getValue("settings_key_sip_tunnel_local_id").asString().split(";");
            sipTunnelLocalId = data[getTunnelCurrentIndex()];
        } catch (Exception ex) {
            // use default value
        }

        return sipTunnelLocalId;
    }

    @Override
    public String getSipTunnelRemoteIp() {
        String sipTunnelRemoteIp = "sip.voip.example";

        try {
            // String.split drops trailing empty entries. With "host1;" only one entry remains, so
            // index 1 is out of range and the default host comes back.
            String[] data = store.getValue("settings_key_sip_tunnel_remote_ip").asString().split(";");
            sipTunnelRemoteIp = data[getTunnelCurrentIndex()];
        } catch (Exception ex) {
            // use default value
        }

        return sipTunnelRemoteIp;
    }

    public int getTunnelCurrentIndex() {
        // Zero-based position into each semicolon-separated tunnel list, or 0 when the key can't
        // be read as an integer. Nothing here bounds it, so each tunnel getter relies on its own
        // try to absorb an out-of-range index.
        int tunnelCurrentIndex = 0;

        try {
            tunnelCurrentIndex = store.getValue("settings_key_tunnel_current").asInt();
        } catch (Exception ex) {
            // use default value
        }

        return tunnelCurrentIndex;
    }

    @Override
    public void useNextTunnel() {
        // Writes the flag through the looked-up SettingValue and commits. Unlike the getters there
        // is no try, so a failed lookup throws to the caller.
        store.getValue("settings_key_tunnel_use_next").setBoolean(true);
        store.commit();
    }

    @Override
    public boolean isVideoTabletFix() {
        boolean videoTabletFix = false;

        try {
            videoTabletFix = store.getValue("settings_key_video_tablet_fix").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return videoTabletFix;
    }

    @Override
    public boolean isVideoPreviewFlipFix() {
        boolean videoPreviewFlipFix = false;

        try {
            videoPreviewFlipFix = store.getValue("settings_key_video_preview_horizontal_flip_fix").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return videoPreviewFlipFix;
    }

    @Override
    public Uri getRingtone() {
        String ringtone;

        // On a read failure, the SettingsEditor default ringtone for the stored context is used. A
        // stored empty string becomes a null Uri through toUri, so callers must accept null.
        try {
            ringtone = store.getValue("settings_key_ringtone").asString();
        } catch (Exception ex) {
            // use default value
            ringtone = SettingsEditor.getDefaultRingtone(context);
        }

        return toUri(ringtone);
    }

    @Override
    public Uri getSmsRingtone() {
        String ringtone;

        // Same flow as getRingtone, but with the SMS key and the SMS default ringtone.
        try {
            ringtone = store.getValue("settings_sms_key_ringtone").asString();
        } catch (Exception ex) {
            // use default value
            ringtone = SettingsEditor.getDefaultSmsRingtone(context);
        }

        return toUri(ringtone);
    }

    @Override
    public boolean isKeytonesEnabled() {
        boolean keytonesEnabled = true;

        try {
            keytonesEnabled = store.getValue("settings_key_keytones").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return keytonesEnabled;
    }

    @Override
    public boolean isVibrationEnabled() {
        boolean vibrationEnabled = true;

        try {
            vibrationEnabled = store.getValue("settings_key_vibration").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return vibrationEnabled;
    }

    @Override
    public boolean isBluetoothEnabled() {
        boolean bluetoothEnabled = false;

        try {
            bluetoothEnabled = store.getValue("settings_key_bluetooth").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return bluetoothEnabled;
    }

    @Override
    public String getVoice() {
        String voice = "";

        try {
            voice = store.getValue("settings_key_voice").asString();
        } catch (Exception ex) {
            // use default value
        }

        return voice;
    }

    @Override
    public int getTransport() {
        // The fallback is parsed from SettingsEditor.DEFAULT_TRANSPORT, so it follows that
        // constant instead of a local literal.
        int transport;

        try {
            transport = store.getValue("settings_key_transport").asInt();
        } catch (Exception ex) {
            // use default value
            transport = Integer.parseInt(SettingsEditor.DEFAULT_TRANSPORT);
        }

        return transport;
    }

    @Override
    public int getCallSecurityMode() {
    	int callSecurityMode = Integer.parseInt("0");
    	
    	try {
    		callSecurityMode = store.getValue("settings_key_call_security_mode").asInt();
    	} catch (Exception ex) {
    		// use default value
    	}
    	
    	return callSecurityMode;
    }
    
    @Override
    public int getMessageType() {
        int messageType = 0;

        try {
            messageType = store.getValue("settings_key_message_type").asInt();
        } catch (Exception ex) {
            // use default value
        }

        return messageType;
    }

    @Override
    public boolean isNativeCalllogEnabled() {
        boolean isNativeCalllogEnabled = true;

        try {
            isNativeCalllogEnabled = store.getValue("settings_key_native_calllog").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return isNativeCalllogEnabled;
    }

    @Override
    public boolean isServiceAutoStart() {
        boolean isServiceAutoStart = true;

        try {
            isServiceAutoStart = store.getValue("settings_key_service_auto_start").asBoolean();
        } catch (Exception ex) {
            // use default value
        }

        return isServiceAutoStart;
    }

    @Override
    public int getDtmfMode() {
        int dtmfMode = 0;

        try {
            dtmfMode = store.getValue("settings_key_dtmf_mode").asInt();
        } catch (Exception ex) {
            // use default value
        }

        return dtmfMode;
    }

    /**
     * Maps the empty string to null so the ringtone getters can report no ringtone; any other text
     * goes to Uri.parse unchanged.
     */
    private Uri toUri(String uriStr) {
        Uri uri;

        if (!uriStr.equals("")) {
            uri = Uri.parse(uriStr);
        } else {
            uri = null;
        }

        return uri;
    }

    @Override
    public SettingsEditor getSettingsStore() {
        // Returns the same store object the getters read from, not a copy.
        return store;
    }

    @Override
    public boolean isFirstRun() {
        // Unlike most boolean getters, which default to false, this one treats an unreadable flag
        // as a first run.
        boolean firstRun = true;

        try {
            firstRun = store.getValue("settings_key_first_run").asBoolean();
        } catch (Exception ex) {            
        }

        return firstRun;
    }

    @Override
    public boolean isWasRegistered() {
        // An absent key reads as false instead of throwing.
        SettingValue value = store.getValue("settings_key_was_registered");

        return value != null ? value.asBoolean() : false;
    }

    @Override
    public void setWasRegistered(boolean wasRegistered) {
        // Same commit-on-success pattern as setLogSenderEmail.
        if (store.putBoolean("settings_key_was_registered", wasRegistered)) {
            store.commit();

            Logger.info(String.format("wasRegistered changed to: %b", wasRegistered));
        } else {
            Logger.warn("Couldn't save wasRegistered value in settings");
        }
    }

    @Override
    public int getT1Timeout() {
        int t1Timeout = 500;

        // Only NumberFormatException is caught here, so other failures from the lookup propagate
        // instead of yielding 500.
        try {
            t1Timeout = store.getValue("settings_key_t1_timeout").asInt();
        } catch (NumberFormatException ex) {
            Logger.warn("Couldn't read T1 timeout value in settings, using default one: 500");
            t1Timeout = 500;
        }

        return t1Timeout;
    }

    public String getCallthruNumber() {
        // No fallback: the lookup result is used directly, and any exception reaches the caller.
        return store.getValue("settings_key_callthru_number").asString();
    }

    public boolean isLegacyEnabled() {
        return false;
    }

    @Override
    public File getZidFile(Context context) {
        // Uses the context passed in, not the field. When the zrtp directory can't be provided,
        // dir is null and java.io.File then treats vippie.zid as a plain relative path.
        File dir = getSubDirectory(context, "zrtp", true);
        
        return new File(dir, "vippie.zid");
    }

    @Override
    public boolean isAutoDetectLocalAddress() {
        // A missing key means false; a present value goes through asBoolean.
        SettingValue value = store.getValue("settings_key_auto_detect_local_address");

        return value != null && value.asBoolean();
    }

    @Override
    public int getConnectionMode() {
        int connectionMode = 0;

        try {
            connectionMode = store.getValue("settings_key_connection_mode").asInt();
        } catch (Exception ex) {
        }

        return connectionMode;
    }

    @Override
    public File getCertificateFile(Context context) {
        // Same layout as the ZID file, but under the tls subdirectory, and with the same
        // relative-path result when the directory is null.
        return new File(getSubDirectory(context, "tls", true), "client.pem");
    }

    /**
     * The backup tunnel host; the main tunnel host when none is set.
     */
    @Override
    public String getTunnelBackupHost() {
        SettingValue value = store.getValue("settings_key_sip_tunnel_backup_ip");

        // The fallback goes through getSipTunnelRemoteIp, so it follows the current tunnel index,
        // and falls back to sip.voip.example when that entry can't be read.
        return value != null && !StringUtil.isEmpty(value.asString()) ? value.asString() : getSipTunnelRemoteIp();
    }

    @Override
    public int getTunnelBackupPort() {
        // Starts from the main tunnel's remote port for the current index, so an absent backup
        // port mirrors it: remote ports "9090;443" at index 1 with no backup port give 443.
        int port = getSipTunnelRemotePort();

        try {
            port = store.getValue("settings_key_sip_tunnel_backup_port").asInt();
        } catch (Exception ex) {
        }

        return port;
    }

    /**
     * Base URL of the operator's web requests (provisioning login, balance, rate, callback).
     */
    @Override
    public String getOperatorUrl() {
        SettingValue value = store.getValue("settings_key_operator_url");

        return value != null && !StringUtil.isEmpty(value.asString()) ? value.asString() : "http://sip.voip.example";
    }

    private static File getSubDirectory(Context context, String name, boolean forceCache) {
        // Returns null when no writable app directory exists. The result of mkdirs isn't checked,
        // so the returned path may not exist yet. Both callers in this class pass forceCache true.
        File baseDir = getAppDirectory(context, forceCache);
        File subDir;

        if (baseDir != null) {
            subDir = new File(baseDir.getAbsoluteFile() + File.separator + name);
            subDir.mkdirs();
        } else {
            subDir = null;
        }

        return subDir;
    }

    private static File getAppDirectory(Context context, boolean forceCache) {
        // With forceCache true, which both callers here pass, external storage is only probed and
        // the cache directory is always used.
        File storageDir = Environment.getExternalStorageDirectory();

        // fall back to the cache directory when external storage is not writable or it was requested
        if (!storageDir.canWrite() || forceCache) {
            storageDir = context.getCacheDir();
        }

        File appDir;

        // Writability is checked again after the switch because the cache directory may not be
        // writable either; the null returned then propagates through getSubDirectory to the file
        // getters.
        if (storageDir.canWrite()) {
            appDir = new File(storageDir.getAbsolutePath() + File.separator + "Vippie");
            if (!appDir.exists()) {
                appDir.mkdirs();
                Logger.debug("SettingManagerImpl Create directory " + appDir.getAbsolutePath());
            }
        } else {
            appDir = null;
        }

        return appDir;
    }
}
