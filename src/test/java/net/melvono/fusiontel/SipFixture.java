/*
 * A JUnit rule. Before each test it writes a users file and a rates file to a temp directory,
 * starts the operator server on a free loopback port and presets the app's settings to reach it.
 * After the test it destroys the app's services, releases the peer and stops the server. Tests use
 * account or register to log the app in, and peer to add a second SIP endpoint whose listener
 * calls are kept as strings for peerHeard and peerCall.
 */
package net.melvono.fusiontel;

import com.voipswitch.pjsipwrapper.PJSIPWrapperListener;
import com.voipswitch.pjsipwrapper.SipEndpoint;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import operator.OperatorServer;

import org.junit.rules.ExternalResource;

/**
 * For a test: the operator's server stand-in on loopback with users 1001 (balance 12.50) and
 * 1002 (0.40) and the rates of 44 and 4420, the app's settings pointing at it, and, when asked
 * for, user 1002 as a second SIP phone (peer) whose events are kept as text.
 */
public class SipFixture extends ExternalResource {
    public OperatorServer server;
    public final List<String> peerEvents = new CopyOnWriteArrayList<>();
    private SipEndpoint peer;

    @Override
    protected void before() throws Throwable {
        File dir = Files.createTempDirectory("operator").toFile();
        File users = new File(dir, "users.txt");
        // Each line holds a user, password and balance. 1001 is the app's account and 1002 the
        // peer's.
        Files.write(users.toPath(), "1001 secret1001 12.50\n1002 secret1002 0.40\n".getBytes("UTF-8"));
        // Each line holds a dialling prefix, a rate and a name.
        Files.write(new File(dir, "rates.txt").toPath(), "44 0.03 United Kingdom\n4420 0.025 London\n".getBytes("UTF-8"));
        // deleteOnExit deletes in reverse order of registration, so both files go before the
        // directory, which is then empty.
        dir.deleteOnExit();
        users.deleteOnExit();
        new File(dir, "rates.txt").deleteOnExit();
        server = new OperatorServer(users, "127.0.0.1", freePort(), 0);
        server.start();
        Host.preset("settings_key_sip_server", "127.0.0.1");
        Host.preset("settings_key_sip_port", String.valueOf(server.getSipPort()));
        Host.preset("settings_key_sip_tunnel_remote_ip", "127.0.0.1");
        Host.preset("settings_key_sip_tunnel_local_id", "127.0.0.1");
        Host.preset("settings_key_operator_url", server.getWebUrl());
        Host.preset("settings_key_t1_timeout", "20");
    }

    @Override
    protected void after() {
        Host.stopServices();
        if (peer != null) {
            peer.release();
        }
        server.stop();
    }

    /** The SIP account the app has once logged in. */
    public void account(String user, String password) {
        // These are only presets. Nothing registers until VippieApplication.register or a login
        // screen runs.
        Host.preset("settings_key_user_name", user);
        Host.preset("settings_key_password", password);
    }

    /** The app registered as 1001. */
    public void register() throws Exception {
        account("1001", "secret1001");
        VippieApplication.register();
        Host.await(() -> server.isRegistered("1001"));
    }

    /** The id of the peer's last call that event names, -1 for none. */
    public int peerCall(String event) {
        // The last matching event wins. An event recorded as "x [3, 1]" gives 3, the text between
        // '[' and the first comma.
        int id = -1;
        for (String heard : peerEvents) {
            if (heard.startsWith(event)) {
                id = Integer.parseInt(heard.substring(heard.indexOf('[') + 1, heard.indexOf(',')));
            }
        }
        return id;
    }

    /** User 1002 on a second phone, registered. */
    public SipEndpoint peer() throws Exception {
        // Each call replaces the endpoint that after() releases, so only the last one is released.
        peer = new SipEndpoint();
        // A dynamic proxy implements every listener method by appending its name and
        // Arrays.toString of its arguments. A call with no arguments is logged as the name
        // followed by null.
        peer.setListener((PJSIPWrapperListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PJSIPWrapperListener.class },
                (proxy, method, args) -> peerEvents.add(method.getName() + " " + java.util.Arrays.toString(args))));
        peer.init(0);
        peer.start();
        String domain = "127.0.0.1:" + server.getSipPort();
        peer.registerAccount("sip:1002@" + domain, "sip:" + domain, "secret1002", "", new boolean[3]);
        Host.await(() -> server.isRegistered("1002"));
        return peer;
    }

    public boolean peerHeard(String event) {
        for (String heard : peerEvents) {
            if (heard.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds UDP to an ephemeral loopback port, then TCP to the same number, so the server can use
     * both. Both sockets close before returning, which leaves the port free but not reserved.
     */
    private static int freePort() throws Exception {
        while (true) {
            try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
                    ServerSocket tcp = new ServerSocket(udp.getLocalPort(), 1, InetAddress.getByName("127.0.0.1"))) {
                return udp.getLocalPort();
            } catch (java.io.IOException e) {
                // taken for TCP: another one
            }
        }
    }
}
