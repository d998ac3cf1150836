package operator;

import com.voipswitch.pjsipwrapper.PJSIPWrapperListener;
import com.voipswitch.pjsipwrapper.SipEndpoint;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operator's billing and callback service, part of the operator's server stand-in: the web
 * requests OperatorServer adds.
 * - "balance": the user's balance, the first field after the password in the users file (0 if none).
 * - "rate" p=number: the rate of the longest prefix in the rates file that the number starts with:
 *   destination, price per minute and the longest call the balance buys, in seconds; nothing
 *   more for a number no prefix matches. The rates file (rates.txt beside the users file): one
 *   rate a line, "prefix price destination", '#' starts a comment.
 * - "callback" p=source p=destination p=connection type: calls the source and, once it answers,
 *   the destination, over SIP from the server's own user agent (the engine's stand-in,
 *   SipEndpoint, as user "callback") through the proxy; answers the callback's id. There is no
 *   phone line: both connection types go over SIP.
 * - "callback_status" p=id: CALLING_SOURCE, CALLING_DESTINATION, CONNECTED, ENDED or FAILED.
 * - "callback_hangup" p=id: ends both calls.
 * - "activation": the licence server's stand-in, which refuses every code.
 * Each request but "activation" needs the user's password; a callback is its user's only.
 */
class Billing implements PJSIPWrapperListener {
    private static final String[] REFUSED = { "AUTH_FAIL" };

    private final OperatorServer server;
    private final File ratesFile;
    private final SipEndpoint agent = new SipEndpoint();
    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();
    private int account = -1;

    private static final class Callback {
        final String user;
        final String source;
        final String destination;
        int sourceCall = -1;
        int destinationCall = -1;
        String state = "CALLING_SOURCE";

        Callback(String user, String source, String destination) {
            this.user = user;
            this.source = source;
            this.destination = destination;
        }

        boolean over() {
            return state.equals("ENDED") || state.equals("FAILED");
        }
    }

    Billing(OperatorServer server, File ratesFile) {
        this.server = server;
        this.ratesFile = ratesFile;
        server.addWebRequest("balance", (s, user, password, params) -> !s.checkPassword(user, password) ? REFUSED
                : new String[] { "OK", balance(user).toPlainString() });
        server.addWebRequest("rate", (s, user, password, params) -> !s.checkPassword(user, password) ? REFUSED : rate(user, params.get(0)));
        server.addWebRequest("callback", (s, user, password, params) -> !s.checkPassword(user, password) ? REFUSED
                : new String[] { "OK", String.valueOf(start(user, params.get(0), params.get(1))) });
        server.addWebRequest("callback_status", (s, user, password, params) -> callback(s, user, password, params, false));
        server.addWebRequest("callback_hangup", (s, user, password, params) -> callback(s, user, password, params, true));
        server.addWebRequest("activation", (s, user, password, params) -> REFUSED);
    }

    private BigDecimal balance(String user) {
        String[] data = server.getUserData(user);
        return data != null && data.length > 0 ? new BigDecimal(data[0]) : BigDecimal.ZERO;
    }

    private String[] rate(String user, String number) {
        String[] best = null;
        for (String line : rates()) {
            String[] fields = line.replaceFirst("#.*", "").trim().split("\\s+", 3);
            if (fields.length == 3 && number.startsWith(fields[0]) && (best == null || fields[0].length() > best[0].length())) {
                best = fields;
            }
        }
        if (best == null) {
            return new String[] { "OK" };
        }
        BigDecimal seconds = balance(user).multiply(BigDecimal.valueOf(60)).divide(new BigDecimal(best[1]), 0, RoundingMode.DOWN);
        return new String[] { "OK", best[2], best[1], seconds.toPlainString() };
    }

    private List<String> rates() {
        try {
            return Files.readAllLines(ratesFile.toPath());
        } catch (IOException e) {
            return List.of();
        }
    }

    private String[] callback(OperatorServer s, String user, String password, List<String> params, boolean hangup) {
        synchronized (agent) {
            Callback callback = params.isEmpty() || !params.get(0).matches("\\d+") ? null : callbacks.get(Integer.valueOf(params.get(0)));
            if (!s.checkPassword(user, password) || callback == null || !callback.user.equals(user)) {
                return REFUSED;
            }
            if (hangup) {
                end(callback, "ENDED");
            }
            return new String[] { "OK", callback.state };
        }
    }

    private int start(String user, String source, String destination) {
        synchronized (agent) {
            Callback callback = new Callback(user, source, destination);
            int id = callbacks.size() + 1;
            callbacks.put(id, callback);
            callback.sourceCall = agent.makeCall(account(), source, false);
            if (callback.sourceCall < 0) {
                end(callback, "FAILED");
            }
            return id;
        }
    }

    /** The server's user agent, registered as "callback" with a password of its own. */
    private int account() {
        if (account < 0) {
            String password = Long.toHexString(new SecureRandom().nextLong());
            server.addUser("callback", password);
            agent.setListener(this);
            agent.init(0);
            agent.start();
            String domain = server.getHost() + ":" + server.getSipPort();
            account = agent.registerAccount("sip:callback@" + domain, "sip:" + domain, password, "", new boolean[3]);
        }
        return account;
    }

    void stop() {
        synchronized (agent) {
            if (account >= 0) {
                agent.release();
                account = -1;
            }
        }
    }

    private void end(Callback callback, String state) {
        if (callback.over()) {
            return;
        }
        callback.state = state;
        agent.hangup(callback.sourceCall);
        agent.hangup(callback.destinationCall);
    }

    /** A call of a callback has been answered or has ended. */
    @Override
    public void onCallState(int callId, int state, int prevState, String info) {
        synchronized (agent) {
            for (Callback callback : callbacks.values()) {
                boolean source = callId == callback.sourceCall;
                if (!source && callId != callback.destinationCall) {
                    continue;
                }
                if (state == 6) {
                    end(callback, callback.state.equals("CONNECTED") ? "ENDED" : "FAILED");
                } else if (state == 5 && source && callback.state.equals("CALLING_SOURCE")) {
                    callback.state = "CALLING_DESTINATION";
                    callback.destinationCall = agent.makeCall(account, callback.destination, false);
                    if (callback.destinationCall < 0) {
                        end(callback, "FAILED");
                    }
                } else if (state == 5 && !source && callback.state.equals("CALLING_DESTINATION")) {
                    callback.state = "CONNECTED";
                }
            }
        }
    }

    @Override
    public void onRegState(int accountId, int state, String info) {
    }

    @Override
    public void onIncomingCall(int callId, String from, boolean videoRequested) {
        agent.hangup(callId);
    }

    @Override
    public void onMessageReceived(String from, String contentType, String body, String messageId) {
    }

    @Override
    public void onMessageSendStatus(String to, long confirmationId, int status) {
    }

    @Override
    public void onMediaState(int callId, int state) {
    }

    @Override
    public void onVideoMode(int callId, int videoMode) {
    }

    @Override
    public void onRemoteVideoOffer(int callId) {
    }

    @Override
    public void onMwi(int msgCount, String content) {
    }

    @Override
    public void onPresence(String uri, int state, String note) {
    }

    @Override
    public void onPresenceSubscriptionRequest(String uri) {
    }
}
