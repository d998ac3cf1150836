/*
 * Every public method and every JAIN-SIP callback locks the endpoint, so the account, call and
 * subscription maps change only under that lock, and listener callbacks run while the lock is
 * held. Each client transaction carries a Tx as application data, and processResponse and failed
 * use it to route the answer to registration, call, message or REFER handling. Calls move through
 * the native state numbers by way of state() and end(); end removes the Leg first, so a second end
 * for the same call reports nothing. init must come before registerAccount, which binds the single
 * listening point the first time it runs.
 */
package com.voipswitch.pjsipwrapper;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the native SIP engine behind PJSIPWrapper: one SIP user agent over JAIN-SIP
 * (javax.sip, NIST reference implementation). It registers accounts with digest authentication
 * and refreshes them, places and answers calls (INVITE/ACK/CANCEL/BYE, re-INVITE for hold and
 * video, REFER for transfer, INFO for DTMF), sends and receives MESSAGE, and handles presence
 * (PUBLISH, SUBSCRIBE/NOTIFY both ways). There is no media: the SDP offers and answers are
 * exchanged, no RTP flows. Results go to a PJSIPWrapperListener with the native stack's codes.
 * UDP and TCP only; TLS settings are kept but not used.
 */
public class SipEndpoint implements SipListener, AccountManager {
    private static final AtomicInteger STACKS = new AtomicInteger();
    private static final Pattern BASIC = Pattern.compile("<basic>\\s*(\\w+)\\s*</basic>");
    private static final Pattern NOTE = Pattern.compile("<note>(.*?)</note>", Pattern.DOTALL);

    private PJSIPWrapperListener listener;
    private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
    private final Map<Integer, Leg> calls = new HashMap<Integer, Leg>();
    private final Map<String, Dialog> watchers = new HashMap<String, Dialog>();
    private final Map<String, Dialog> buddies = new HashMap<String, Dialog>();
    private final AtomicInteger ids = new AtomicInteger();

    // Settings kept as given; only the transport, local port, outbound proxy, user agent and T1
    // change what goes on the wire.
    String[] outboundProxy = new String[0];
    String stunServer;
    int localSipPort;
    boolean qos;
    boolean ice;
    Object[] turn;
    Object[] transportSecurity;
    int t1 = 500;
    String userAgent = "SipEndpoint";
    final Map<String, int[]> codecs = new HashMap<String, int[]>();
    final Object[] tunnel = new Object[8];
    final List<Integer> conference = new ArrayList<Integer>();

    private String transport = ListeningPoint.UDP;
    private SipStack stack;
    private SipProvider provider;
    private ListeningPoint point;
    private AddressFactory addresses;
    private HeaderFactory headers;
    private MessageFactory messages;
    private AuthenticationHelper auth;
    private Timer timer;
    /** Unregisters sent and not yet answered; release waits for them (up to 2 s). */
    private int unregistering;

    /** One account: the From address, where it registers and with which credentials. */
    static final class Account {
        int id;
        Address from;
        URI registrar;
        String authUser;
        String password;
        String callId;
        long cseq = 1;
        boolean registered;
        TimerTask refresh;
        int presence = 1;
        String note = "";
        boolean[] flags;
    }

    /** One call and its dialog. */
    static final class Leg {
        int id;
        Account account;
        Dialog dialog;
        ClientTransaction inviteTx;
        ServerTransaction serverTx;
        Request invite;
        String remote;
        int state;
        boolean incoming;
        boolean video;
        boolean hold;
        String tag;
    }

    /**
     * What a client transaction was for, to match its answer. change: for REGISTER the expiry
     * asked for; for INVITE 0 the call itself, 1 a hold change, 2 a video change; 3 a REFER.
     */
    static final class Tx {
        final Account account;
        final Leg leg;
        final String to;
        final long confirmationId;
        final int change;

        Tx(Account account, Leg leg, String to, long confirmationId, int change) {
            this.account = account;
            this.leg = leg;
            this.to = to;
            this.confirmationId = confirmationId;
            this.change = change;
        }
    }

    public SipEndpoint() {
    }

    public synchronized void setListener(PJSIPWrapperListener listener) {
        this.listener = listener;
    }

    /** 0 UDP, 1 TCP; anything else is refused. */
    public synchronized int init(int transportType) {
        if (transportType != 0 && transportType != 1) {
            return 1;
        }
        transport = transportType == 1 ? ListeningPoint.TCP : ListeningPoint.UDP;
        try {
            Properties properties = new Properties();
            properties.setProperty("javax.sip.STACK_NAME", "endpoint" + STACKS.incrementAndGet());
            properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "on");
            properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
            properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
            stack = new gov.nist.javax.sip.SipStackImpl(properties);
            addresses = new gov.nist.javax.sip.address.AddressFactoryImpl();
            headers = new gov.nist.javax.sip.header.HeaderFactoryImpl();
            messages = new gov.nist.javax.sip.message.MessageFactoryImpl();
            auth = ((SipStackExt) stack).getAuthenticationHelper(this, headers);
            timer = new Timer("SipEndpoint", true);
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public synchronized int start() {
        if (stack == null) {
            return 1;
        }
        try {
            stack.start();
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public synchronized int release() {
        if (stack == null) {
            return 1;
        }
        for (Leg leg : new ArrayList<Leg>(calls.values())) {
            hangup(leg.id);
        }
        for (Integer id : new ArrayList<Integer>(accounts.keySet())) {
            removeAccount(id);
        }
        long end = System.currentTimeMillis() + 2000;
        while (unregistering > 0 && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        timer.cancel();
        stack.stop();
        stack = null;
        provider = null;
        point = null;
        return 0;
    }

    public synchronized int[] getAccounts() {
        int[] out = new int[accounts.size()];
        int i = 0;
        for (Integer id : accounts.keySet()) {
            out[i++] = id;
        }
        return out;
    }

    // ---- registration

    public synchronized int registerAccount(String from, String regUri, String password, String regId, boolean[] flags) {
        if (stack == null) {
            return -1;
        }
        try {
            Account account = new Account();
            account.from = addresses.createAddress(from);
            account.registrar = addresses.createURI(regUri);
            account.password = password;
            String user = ((SipURI) account.from.getURI()).getUser();
            account.authUser = regId == null || regId.length() == 0 ? user : regId;
            account.flags = flags;
            SipURI registrar = (SipURI) account.registrar;
            listen(registrar.getHost(), registrar.getPort() > 0 ? registrar.getPort() : 5060);
            account.callId = provider.getNewCallId().getCallId();
            account.id = ids.incrementAndGet();
            accounts.put(account.id, account);
            sendRegister(account, 300);
            return account.id;
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized int removeAccount(int id) {
        Account account = accounts.remove(id);
        if (account == null) {
            return 1;
        }
        if (account.refresh != null) {
            account.refresh.cancel();
        }
        if (account.registered) {
            account.registered = false;
            unregistering++;
            sendRegister(account, 0);
        }
        return 0;
    }

    private void sendRegister(Account account, int expires) {
        try {
            Request request = request(Request.REGISTER, account.registrar, account, account.from, account.callId, account.cseq++);
            request.addHeader(contact(account));
            request.addHeader(headers.createExpiresHeader(expires));
            send(request, new Tx(account, null, null, 0, expires));
        } catch (Exception e) {
            report(account, 503, "Service Unavailable");
        }
    }

    private void onRegisterResponse(Tx tx, Response response) {
        Account account = tx.account;
        account.cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber() + 1;
        if (tx.change == 0) {
            unregistering--;
            notifyAll();
        }
        if (tx.change == 0 || !accounts.containsKey(account.id)) {
            return;
        }
        // Only a 2xx schedules a refresh. After a failure the account stays unregistered and is
        // not retried, whereas PJSIP retries registration after an interval.
        int code = response.getStatusCode();
        if (code / 100 == 2) {
            account.registered = true;
            int expires = 300;
            ExpiresHeader header = response.getExpires();
            ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
            if (contact != null && contact.getExpires() > 0) {
                expires = contact.getExpires();
            } else if (header != null && header.getExpires() > 0) {
                expires = header.getExpires();
            }
            scheduleRefresh(account, expires);
        }
        report(account, code, response.getReasonPhrase());
    }

    private void scheduleRefresh(final Account account, int expires) {
        if (account.refresh != null) {
            account.refresh.cancel();
        }
        account.refresh = new TimerTask() {
            @Override
            public void run() {
                synchronized (SipEndpoint.this) {
                    if (accounts.containsKey(account.id)) {
                        sendRegister(account, 300);
                    }
                }
            }
        };
        // Re-registers at 90% of the granted expiry, but never sooner than 1 s: 300 s gives a
        // refresh after 270 s, and 1 s gives one after 1 s rather than 900 ms. PJSIP instead
        // refreshes a fixed few seconds before expiry.
        timer.schedule(account.refresh, Math.max(1000L, expires * 900L));
    }

    private void report(Account account, int code, String info) {
        if (listener != null) {
            listener.onRegState(account.id, code, info);
        }
    }

    // ---- calls

    public synchronized int makeCall(int accountId, String uri, boolean video) {
        Account account = accounts.get(accountId);
        if (account == null) {
            return -1;
        }
        try {
            return dial(account, target(account, uri), video, null).id;
        } catch (Exception e) {
            return -1;
        }
    }

    private Leg dial(Account account, Address to, boolean video, String replaces) throws Exception {
        Leg leg = new Leg();
        leg.account = account;
        leg.video = video;
        leg.id = ids.incrementAndGet();
        leg.remote = to.getURI().toString();
        Request invite = request(Request.INVITE, to.getURI(), account, to, null, 1);
        invite.addHeader(contact(account));
        if (replaces != null) {
            invite.addHeader(headers.createHeader("Replaces", replaces));
        }
        invite.setContent(sdp(leg), headers.createContentTypeHeader("application", "sdp"));
        calls.put(leg.id, leg);
        state(leg, 1, "CALLING");
        leg.inviteTx = send(invite, new Tx(account, leg, null, 0, 0));
        leg.dialog = leg.inviteTx.getDialog();
        return leg;
    }

    public synchronized int answerCall(int id, int code, boolean video) {
        Leg leg = calls.get(id);
        if (leg == null || !leg.incoming || leg.state > 3) {
            return 1;
        }
        try {
            Response response = messages.createResponse(code, leg.invite);
            ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(leg.tag);
            if (code / 100 == 2) {
                leg.video = video;
                response.addHeader(contact(leg.account));
                response.setContent(sdp(leg), headers.createContentTypeHeader("application", "sdp"));
            }
            leg.serverTx.sendResponse(response);
            if (code / 100 == 2) {
                state(leg, 4, "CONNECTING");
            } else if (code >= 300) {
                end(leg, code + " " + response.getReasonPhrase());
            }
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public synchronized int hangup(int id) {
        Leg leg = calls.get(id);
        if (leg == null) {
            return 1;
        }
        try {
            if (leg.state >= 4) {
                inDialog(leg, Request.BYE, null, 0);
            } else if (leg.incoming) {
                Response response = messages.createResponse(Response.DECLINE, leg.invite);
                ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(leg.tag);
                leg.serverTx.sendResponse(response);
            } else if (leg.state == 3) {
                provider.getNewClientTransaction(leg.inviteTx.createCancel()).sendRequest();
            }
        } catch (Exception e) {
            // The call ends here whether or not the other side heard of it.
        }
        end(leg, "200 Normal call clearing");
        return 0;
    }

    public synchronized int setHold(int id, boolean hold) {
        Leg leg = calls.get(id);
        if (leg == null || leg.state != 5) {
            return 1;
        }
        leg.hold = hold;
        return reinvite(leg, 1);
    }

    public synchronized int setVideo(int id, boolean video) {
        Leg leg = calls.get(id);
        if (leg == null || leg.state != 5) {
            return 1;
        }
        leg.video = video;
        return reinvite(leg, 2);
    }

    private int reinvite(Leg leg, int change) {
        try {
            Request invite = leg.dialog.createRequest(Request.INVITE);
            invite.setContent(sdp(leg), headers.createContentTypeHeader("application", "sdp"));
            ClientTransaction tx = provider.getNewClientTransaction(invite);
            tx.setApplicationData(new Tx(leg.account, leg, null, 0, change));
            leg.dialog.sendRequest(tx);
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    /** DTMF goes as INFO (application/dtmf-relay), one request per digit, whatever the method. */
    public synchronized int sendDtmf(int id, String digits, int method) {
        Leg leg = calls.get(id);
        if (leg == null || leg.state != 5 || digits == null) {
            return 1;
        }
        for (char digit : digits.toCharArray()) {
            if (inDialog(leg, Request.INFO, "Signal=" + digit + "\r\nDuration=160\r\n", 0) != 0) {
                return 2;
            }
        }
        return 0;
    }

    public synchronized int transfer(int id, String uri) {
        Leg leg = calls.get(id);
        if (leg == null || leg.state != 5) {
            return 1;
        }
        try {
            return refer(leg, target(leg.account, uri));
        } catch (Exception e) {
            return 2;
        }
    }

    /** Attended transfer: the far end of src is asked to call the far end of dst, replacing it. */
    public synchronized int transferCalls(int src, int dst) {
        Leg from = calls.get(src);
        Leg to = calls.get(dst);
        if (from == null || to == null || from.state != 5 || to.state != 5) {
            return 1;
        }
        try {
            Dialog d = to.dialog;
            String replaces = d.getCallId().getCallId() + ";to-tag=" + d.getRemoteTag() + ";from-tag=" + d.getLocalTag();
            SipURI uri = (SipURI) d.getRemoteParty().getURI().clone();
            uri.setHeader("Replaces", java.net.URLEncoder.encode(replaces, "UTF-8"));
            return refer(from, addresses.createAddress(uri));
        } catch (Exception e) {
            return 2;
        }
    }

    private int refer(Leg leg, Address target) throws Exception {
        Request refer = leg.dialog.createRequest(Request.REFER);
        refer.addHeader(headers.createReferToHeader(target));
        refer.addHeader(headers.createHeader("Referred-By", leg.account.from.toString()));
        ClientTransaction tx = provider.getNewClientTransaction(refer);
        tx.setApplicationData(new Tx(leg.account, leg, null, 0, 3));
        leg.dialog.sendRequest(tx);
        return 0;
    }

    private int inDialog(Leg leg, String method, String body, int change) {
        try {
            Request request = leg.dialog.createRequest(method);
            if (body != null) {
                request.setContent(body, headers.createContentTypeHeader("application", "dtmf-relay"));
            }
            ClientTransaction tx = provider.getNewClientTransaction(request);
            tx.setApplicationData(new Tx(leg.account, leg, null, 0, change));
            leg.dialog.sendRequest(tx);
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public synchronized void setConference(int id, boolean in) {
        conference.remove(Integer.valueOf(id));
        if (in && calls.containsKey(id)) {
            conference.add(id);
        }
    }

    private void state(Leg leg, int state, String info) {
        int prev = leg.state;
        leg.state = state;
        if (listener != null) {
            listener.onCallState(leg.id, state, prev, info);
        }
    }

    private void end(Leg leg, String info) {
        if (calls.remove(leg.id) != null) {
            conference.remove(Integer.valueOf(leg.id));
            state(leg, 6, info);
        }
    }

    private void media(Leg leg, int state) {
        if (listener != null) {
            listener.onMediaState(leg.id, state);
        }
    }

    private void onInviteResponse(Tx tx, Response response, ClientTransaction ct) throws Exception {
        Leg leg = tx.leg;
        int code = response.getStatusCode();
        if (!calls.containsKey(leg.id)) {
            if (code > 100 && code < 200 && leg.state == 1) {
                // Hung up before the far end rang: cancelled now that it can be.
                leg.state = 3;
                provider.getNewClientTransaction(ct.createCancel()).sendRequest();
            } else if (code / 100 == 2) {
                // Answered after we hung up: acknowledge and end it at once.
                Dialog dialog = ct.getDialog();
                dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
                dialog.sendRequest(provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
            }
            return;
        }
        if (code / 100 == 2) {
            Dialog dialog = ct.getDialog();
            dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            if (tx.change == 1) {
                media(leg, leg.hold ? 2 : 1);
            } else if (tx.change == 2) {
                if (listener != null) {
                    listener.onVideoMode(leg.id, leg.video ? 1 : 0);
                }
            } else if (leg.state < 4) {
                leg.dialog = dialog;
                state(leg, 4, "CONNECTING");
                state(leg, 5, "CONFIRMED");
                media(leg, remoteHold(response) ? 3 : 1);
            }
        } else if (code >= 180 && code < 200 && leg.state < 3) {
            state(leg, 3, "EARLY");
        } else if (code >= 300 && tx.change == 0) {
            end(leg, code + " " + response.getReasonPhrase());
        }
    }

    // ---- messages

    public synchronized int sendMessage(int accountId, String body, String uri, String from, String mime, String encoding, String confirmationId) {
        Account account = accounts.get(accountId);
        if (account == null) {
            return 1;
        }
        try {
            Address to = target(account, uri);
            Address sender = from == null || from.length() == 0 ? account.from : addresses.createAddress(from);
            Request message = request(Request.MESSAGE, to.getURI(), account, to, null, 1);
            ((FromHeader) message.getHeader(FromHeader.NAME)).setAddress(sender);
            String type = mime == null || mime.indexOf('/') < 0 ? "text/plain" : mime;
            message.setContent(body, headers.createContentTypeHeader(type.substring(0, type.indexOf('/')), type.substring(type.indexOf('/') + 1)));
            if (encoding != null && encoding.length() > 0) {
                message.addHeader(headers.createContentEncodingHeader(encoding));
            }
            long id = 0;
            try {
                id = Long.parseLong(confirmationId);
            } catch (NumberFormatException e) {
                // no confirmation id: the status comes back with 0
            }
            send(message, new Tx(account, null, uri, id, 0));
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    // ---- presence

    public synchronized int publish(int accountId, int state, String note) {
        Account account = accounts.get(accountId);
        if (account == null) {
            return 1;
        }
        account.presence = state;
        account.note = note == null ? "" : note;
        try {
            Request publish = request(Request.PUBLISH, account.from.getURI(), account, account.from, null, 1);
            publish.addHeader(headers.createEventHeader("presence"));
            // The presence is published once with a 3600 s lifetime and never refreshed, and the
            // SUBSCRIBE requests below are not refreshed either. PJSIP's publication and
            // subscription clients renew both before they expire.
            publish.addHeader(headers.createExpiresHeader(3600));
            publish.setContent(pidf(account), headers.createContentTypeHeader("application", "pidf+xml"));
            send(publish, new Tx(account, null, null, 0, 0));
            for (Dialog watcher : watchers.values()) {
                if (watcher.getApplicationData() == Boolean.TRUE) {
                    notify(watcher, account, "active");
                }
            }
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public synchronized int subscribe(String uri, boolean subscribe) {
        if (accounts.isEmpty()) {
            return 1;
        }
        // Subscriptions always go out from the first account in map order, whereas PJSIP chooses
        // the account for a buddy by the buddy's URI.
        Account account = accounts.values().iterator().next();
        try {
            Address to = target(account, uri);
            Dialog existing = buddies.remove(key(to.getURI()));
            if (subscribe) {
                Request request = request(Request.SUBSCRIBE, to.getURI(), account, to, null, 1);
                request.addHeader(contact(account));
                subscription(request, 3600);
                buddies.put(key(to.getURI()), send(request, new Tx(account, null, null, 0, 0)).getDialog());
            } else if (existing != null && existing.getRemoteTag() != null) {
                Request request = existing.createRequest(Request.SUBSCRIBE);
                subscription(request, 0);
                existing.sendRequest(provider.getNewClientTransaction(request));
            }
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    private void subscription(Request request, int expires) throws Exception {
        request.setHeader(headers.createEventHeader("presence"));
        request.setHeader(headers.createExpiresHeader(expires));
        request.setHeader(headers.createAcceptHeader("application", "pidf+xml"));
    }

    /** Answers a watcher waiting since onPresenceSubscriptionRequest: active, or rejected. */
    public synchronized int answerSubscription(int accountId, String uri, boolean accept) {
        Account account = accounts.get(accountId);
        if (account == null) {
            account = accounts.isEmpty() ? null : accounts.values().iterator().next();
        }
        try {
            Dialog watcher = watchers.get(key(addresses.createAddress(uri).getURI()));
            if (watcher == null || account == null) {
                return 1;
            }
            watcher.setApplicationData(accept);
            notify(watcher, account, accept ? "active" : "terminated");
            if (!accept) {
                watchers.values().remove(watcher);
            }
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    private void notify(Dialog dialog, Account account, String state) throws Exception {
        Request notify = dialog.createRequest(Request.NOTIFY);
        notify.addHeader(headers.createEventHeader("presence"));
        SubscriptionStateHeader subscription = headers.createSubscriptionStateHeader(state);
        if ("terminated".equals(state)) {
            subscription.setReasonCode("rejected");
        } else {
            subscription.setExpires(3600);
        }
        notify.addHeader(subscription);
        if ("active".equals(state)) {
            notify.setContent(pidf(account), headers.createContentTypeHeader("application", "pidf+xml"));
        }
        ClientTransaction tx = provider.getNewClientTransaction(notify);
        dialog.sendRequest(tx);
    }

    private String pidf(Account account) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\""
                + account.from.getURI() + "\"><tuple id=\"t1\"><status><basic>" + (account.presence == 2 ? "closed" : "open")
                + "</basic></status><note>" + account.note.replace("&", "&amp;").replace("<", "&lt;") + "</note></tuple></presence>";
    }

    // ---- javax.sip.SipListener

    @Override
    public synchronized void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        try {
            if (Request.ACK.equals(method)) {
                Leg leg = legOf(event.getDialog());
                if (leg != null && leg.state == 4) {
                    state(leg, 5, "CONFIRMED");
                    media(leg, 1);
                }
                return;
            }
            ServerTransaction st = event.getServerTransaction();
            if (st == null) {
                st = provider.getNewServerTransaction(request);
            }
            boolean inDialog = ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null;
            if (Request.INVITE.equals(method) && !inDialog) {
                onInvite(request, st);
            } else if (Request.INVITE.equals(method)) {
                onReinvite(request, st, legOf(event.getDialog()));
            } else if (Request.CANCEL.equals(method)) {
                st.sendResponse(messages.createResponse(Response.OK, request));
                Leg leg = byCallId(request);
                if (leg != null && leg.state < 4) {
                    Response terminated = messages.createResponse(Response.REQUEST_TERMINATED, leg.invite);
                    ((ToHeader) terminated.getHeader(ToHeader.NAME)).setTag(leg.tag);
                    leg.serverTx.sendResponse(terminated);
                    end(leg, "487 Request Terminated");
                }
            } else if (Request.BYE.equals(method)) {
                st.sendResponse(messages.createResponse(Response.OK, request));
                Leg leg = legOf(event.getDialog());
                if (leg == null) {
                    leg = byCallId(request);
                }
                if (leg != null) {
                    end(leg, "200 Normal call clearing");
                }
            } else if (Request.INFO.equals(method)) {
                st.sendResponse(messages.createResponse(Response.OK, request));
            } else if (Request.REFER.equals(method)) {
                onRefer(request, st, legOf(event.getDialog()));
            } else if (Request.MESSAGE.equals(method)) {
                st.sendResponse(messages.createResponse(Response.OK, request));
                ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
                String body = request.getRawContent() == null ? "" : new String(request.getRawContent(), "UTF-8");
                if (listener != null) {
                    listener.onMessageReceived(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString(),
                            type == null ? "text/plain" : type.getContentType() + "/" + type.getContentSubType(), body,
                            ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
                }
            } else if (Request.SUBSCRIBE.equals(method)) {
                onSubscribe(request, st, inDialog);
            } else if (Request.NOTIFY.equals(method)) {
                st.sendResponse(messages.createResponse(Response.OK, request));
                onNotify(request);
            } else {
                st.sendResponse(messages.createResponse(Response.NOT_IMPLEMENTED, request));
            }
        } catch (Exception e) {
            // A request we can't answer is left to time out at the sender.
        }
    }

    private void onInvite(Request request, ServerTransaction st) throws Exception {
        Account account = accountFor(request);
        if (account == null) {
            st.sendResponse(messages.createResponse(Response.NOT_FOUND, request));
            return;
        }
        Leg leg = new Leg();
        leg.account = account;
        leg.incoming = true;
        leg.invite = request;
        leg.serverTx = st;
        leg.dialog = st.getDialog();
        leg.tag = Integer.toHexString(ids.incrementAndGet() * 7919 + (int) System.nanoTime());
        leg.id = ids.incrementAndGet();
        leg.video = offersVideo(request);
        leg.remote = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
        calls.put(leg.id, leg);
        leg.state = 2;
        javax.sip.header.Header replaces = request.getHeader("Replaces");
        if (replaces != null) {
            // Attended transfer: this call takes the place of the one named, answered at once.
            String value = replaces.toString().substring(replaces.toString().indexOf(':') + 1).trim();
            Leg old = null;
            for (Leg other : calls.values()) {
                if (other != leg && other.dialog != null && value.startsWith(other.dialog.getCallId().getCallId())) {
                    old = other;
                }
            }
            if (listener != null) {
                listener.onIncomingCall(leg.id, leg.remote, leg.video);
            }
            answerCall(leg.id, Response.OK, leg.video);
            if (old != null) {
                hangup(old.id);
            }
            return;
        }
        // 180 Ringing goes out as soon as the INVITE arrives, before the listener hears of the
        // call. In PJSIP the application sends ringing itself by answering with 180.
        Response ringing = messages.createResponse(Response.RINGING, request);
        ((ToHeader) ringing.getHeader(ToHeader.NAME)).setTag(leg.tag);
        ringing.addHeader(contact(account));
        st.sendResponse(ringing);
        if (listener != null) {
            listener.onIncomingCall(leg.id, leg.remote, leg.video);
        }
    }

    private void onReinvite(Request request, ServerTransaction st, Leg leg) throws Exception {
        if (leg == null) {
            st.sendResponse(messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
            return;
        }
        boolean video = offersVideo(request);
        boolean offer = video && !leg.video;
        Response ok = messages.createResponse(Response.OK, request);
        ok.addHeader(contact(leg.account));
        boolean held = remoteHold(request);
        String answer = sdp(leg);
        if (held) {
            answer = answer.replace("a=sendrecv", "a=recvonly");
        }
        ok.setContent(answer, headers.createContentTypeHeader("application", "sdp"));
        st.sendResponse(ok);
        media(leg, held ? 3 : leg.hold ? 2 : 1);
        if (offer && listener != null) {
            listener.onRemoteVideoOffer(leg.id);
        }
    }

    private void onRefer(Request request, ServerTransaction st, Leg leg) throws Exception {
        if (leg == null) {
            st.sendResponse(messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
            return;
        }
        st.sendResponse(messages.createResponse(Response.ACCEPTED, request));
        SipURI referred = (SipURI) ((ReferToHeader) request.getHeader(ReferToHeader.NAME)).getAddress().getURI();
        String replaces = referred.getHeader("Replaces");
        SipURI target = addresses.createSipURI(referred.getUser(), referred.getHost());
        if (referred.getPort() > 0) {
            target.setPort(referred.getPort());
        }
        // The referred call is placed without sending any NOTIFY progress back to the referrer,
        // which PJSIP does for each REFER it accepts.
        dial(leg.account, addresses.createAddress(target), leg.video, replaces == null ? null : java.net.URLDecoder.decode(replaces, "UTF-8"));
    }

    private void onSubscribe(Request request, ServerTransaction st, boolean inDialog) throws Exception {
        Account account = accountFor(request);
        EventHeader event = (EventHeader) request.getHeader(EventHeader.NAME);
        if (account == null || event == null || !"presence".equals(event.getEventType())) {
            st.sendResponse(messages.createResponse(account == null ? Response.NOT_FOUND : Response.BAD_EVENT, request));
            return;
        }
        ExpiresHeader expires = request.getExpires();
        Response accepted = messages.createResponse(Response.ACCEPTED, request);
        if (!inDialog) {
            ((ToHeader) accepted.getHeader(ToHeader.NAME)).setTag(Integer.toHexString(ids.incrementAndGet() * 104729));
        }
        accepted.addHeader(contact(account));
        accepted.addHeader(headers.createExpiresHeader(expires == null ? 3600 : expires.getExpires()));
        st.sendResponse(accepted);
        Dialog dialog = st.getDialog();
        String from = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
        String key = key(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI());
        if (expires != null && expires.getExpires() == 0) {
            watchers.remove(key);
            notify(dialog, account, "terminated");
        } else if (dialog.getApplicationData() == Boolean.TRUE) {
            notify(dialog, account, "active");
        } else {
            boolean asked = watchers.put(key, dialog) != null;
            notify(dialog, account, "pending");
            if (!asked && listener != null) {
                listener.onPresenceSubscriptionRequest(from);
            }
        }
    }

    private void onNotify(Request request) throws Exception {
        EventHeader event = (EventHeader) request.getHeader(EventHeader.NAME);
        String body = request.getRawContent() == null ? "" : new String(request.getRawContent(), "UTF-8");
        if (listener == null || event == null) {
            return;
        }
        if ("message-summary".equals(event.getEventType())) {
            listener.onMwi(0, body);
            return;
        }
        SubscriptionStateHeader subscription = (SubscriptionStateHeader) request.getHeader(SubscriptionStateHeader.NAME);
        String uri = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
        Matcher basic = BASIC.matcher(body);
        Matcher note = NOTE.matcher(body);
        int state = basic.find() ? ("open".equals(basic.group(1)) ? 1 : 2) : 0;
        String text = note.find() ? note.group(1) : subscription == null ? "" : subscription.getState();
        if (subscription != null && "terminated".equalsIgnoreCase(subscription.getState())) {
            buddies.remove(key(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()));
            text = subscription.getReasonCode() == null ? "terminated" : subscription.getReasonCode();
        }
        listener.onPresence(uri, state, text);
    }

    @Override
    public synchronized void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ClientTransaction ct = event.getClientTransaction();
        if (ct == null || !(ct.getApplicationData() instanceof Tx)) {
            return;
        }
        Tx tx = (Tx) ct.getApplicationData();
        int code = response.getStatusCode();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        try {
            if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                    && ct.getRequest().getHeader(AuthorizationHeader.NAME) == null
                    && ct.getRequest().getHeader(ProxyAuthorizationHeader.NAME) == null) {
                ClientTransaction retry = auth.handleChallenge(response, ct, provider, 5);
                retry.setApplicationData(tx);
                retry.setRetransmitTimer(t1);
                if (tx.leg != null && Request.INVITE.equals(method) && tx.change == 0) {
                    tx.leg.inviteTx = retry;
                    tx.leg.dialog = retry.getDialog();
                }
                retry.sendRequest();
                return;
            }
            if (code < 200 && !Request.INVITE.equals(method)) {
                return;
            }
            if (Request.REGISTER.equals(method)) {
                onRegisterResponse(tx, response);
            } else if (Request.INVITE.equals(method)) {
                onInviteResponse(tx, response, ct);
            } else if (Request.MESSAGE.equals(method)) {
                if (listener != null) {
                    listener.onMessageSendStatus(tx.to, tx.confirmationId, code);
                }
            } else if (Request.REFER.equals(method) && code / 100 == 2) {
                // The transferring call is hung up as soon as its REFER is accepted, without
                // waiting for the NOTIFY that reports how the new call went. PJSIP reports those
                // NOTIFYs and leaves the hangup to the application.
                hangup(tx.leg.id);
            }
        } catch (Exception e) {
            // Nothing more to do with this answer.
        }
    }

    @Override
    public synchronized void processTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction()) {
            failed(event.getClientTransaction(), 408, "Request Timeout");
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    /** A request that got no answer: reported as the native stack reports it. */
    private void failed(Transaction ct, int code, String reason) {
        if (ct == null || !(ct.getApplicationData() instanceof Tx)) {
            return;
        }
        Tx tx = (Tx) ct.getApplicationData();
        String method = ct.getRequest().getMethod();
        if (Request.REGISTER.equals(method) && tx.change != 0 && accounts.containsKey(tx.account.id)) {
            report(tx.account, code, reason);
        } else if (Request.INVITE.equals(method) && tx.leg != null && tx.change == 0) {
            end(tx.leg, code + " " + reason);
        } else if (Request.MESSAGE.equals(method) && listener != null) {
            listener.onMessageSendStatus(tx.to, tx.confirmationId, code);
        }
    }

    // ---- javax.sip client authentication

    @Override
    public UserCredentials getCredentials(ClientTransaction challenged, String realm) {
        final Account account = ((Tx) challenged.getApplicationData()).account;
        return new UserCredentials() {
            @Override
            public String getUserName() {
                return account.authUser;
            }

            @Override
            public String getPassword() {
                return account.password == null ? account.authUser : account.password;
            }

            @Override
            public String getSipDomain() {
                return ((SipURI) account.from.getURI()).getHost();
            }
        };
    }

    // ---- helpers

    /** Binds the listening point on the local address that routes to the given host. */
    private void listen(String host, int port) throws Exception {
        if (provider != null) {
            return;
        }
        InetAddress local;
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(InetAddress.getByName(host), port);
            local = probe.getLocalAddress();
        }
        int localPort = localSipPort;
        if (localPort <= 0) {
            if (ListeningPoint.TCP.equals(transport)) {
                try (ServerSocket free = new ServerSocket(0, 1, local)) {
                    localPort = free.getLocalPort();
                }
            } else {
                try (DatagramSocket free = new DatagramSocket(0, local)) {
                    localPort = free.getLocalPort();
                }
            }
        }
        point = stack.createListeningPoint(local.getHostAddress(), localPort, transport);
        provider = stack.createSipProvider(point);
        provider.addSipListener(this);
    }

    private Request request(String method, URI requestUri, Account account, Address to, String callId, long cseq) throws Exception {
        FromHeader from = headers.createFromHeader(account.from, Integer.toHexString(ids.incrementAndGet() * 65599 + (int) System.nanoTime()));
        CallIdHeader call = callId == null ? provider.getNewCallId() : headers.createCallIdHeader(callId);
        List<ViaHeader> via = new ArrayList<ViaHeader>();
        via.add(headers.createViaHeader(point.getIPAddress(), point.getPort(), transport, null));
        Request request = messages.createRequest(requestUri, method, call, headers.createCSeqHeader(cseq, method), from,
                headers.createToHeader(to, null), via, headers.createMaxForwardsHeader(70));
        request.addHeader(headers.createUserAgentHeader(Collections.singletonList(userAgent)));
        for (String proxy : outboundProxy) {
            if (proxy != null && proxy.length() > 0) {
                SipURI hop = (SipURI) addresses.createURI(proxy.startsWith("sip:") ? proxy : "sip:" + proxy);
                hop.setLrParam();
                request.addHeader(headers.createRouteHeader(addresses.createAddress(hop)));
            }
        }
        return request;
    }

    private ClientTransaction send(Request request, Tx tx) throws Exception {
        ClientTransaction ct = provider.getNewClientTransaction(request);
        ct.setApplicationData(tx);
        ct.setRetransmitTimer(t1);
        try {
            ct.sendRequest();
        } catch (javax.sip.SipException e) {
            failed(ct, 503, "Service Unavailable");
        }
        return ct;
    }

    private ContactHeader contact(Account account) throws Exception {
        SipURI uri = addresses.createSipURI(((SipURI) account.from.getURI()).getUser(), point.getIPAddress());
        uri.setPort(point.getPort());
        if (ListeningPoint.TCP.equals(transport)) {
            uri.setTransportParam(transport);
        }
        return headers.createContactHeader(addresses.createAddress(uri));
    }

    /** A number alone is a user at the account's domain; a user@host gets the sip: scheme. */
    private Address target(Account account, String uri) throws Exception {
        String text = uri.trim();
        if (text.indexOf('<') < 0 && !text.startsWith("sip:") && !text.startsWith("sips:") && !text.startsWith("tel:")) {
            if (text.indexOf('@') < 0) {
                SipURI domain = (SipURI) account.from.getURI();
                text = text + "@" + domain.getHost() + (domain.getPort() > 0 ? ":" + domain.getPort() : "");
            }
            text = "sip:" + text;
        }
        return addresses.createAddress(text);
    }

    private String sdp(Leg leg) {
        String ip = point.getIPAddress();
        // The audio port is 40000 + (id mod 1000) * 4 and the video port is two above it: call 7
        // gets 40028 and 40030, and call 1007 gets the same pair. Nothing listens on these ports
        // because no RTP socket is opened, whereas PJSIP binds its RTP and RTCP ports.
        int port = 40000 + (leg.id % 1000) * 4;
        String direction = leg.hold ? "a=sendonly" : "a=sendrecv";
        StringBuilder sb = new StringBuilder("v=0\r\no=- ").append(leg.id).append(' ').append(System.currentTimeMillis() / 1000)
                .append(" IN IP4 ").append(ip).append("\r\ns=-\r\nc=IN IP4 ").append(ip).append("\r\nt=0 0\r\n")
                .append("m=audio ").append(port).append(" RTP/AVP 0 8 101\r\na=rtpmap:101 telephone-event/8000\r\n")
                .append(direction).append("\r\n");
        if (leg.video) {
            sb.append("m=video ").append(port + 2).append(" RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n").append(direction).append("\r\n");
        }
        return sb.toString();
    }

    private static String body(javax.sip.message.Message message) {
        byte[] raw = message.getRawContent();
        return raw == null ? "" : new String(raw);
    }

    private static boolean offersVideo(javax.sip.message.Message message) {
        String sdp = body(message);
        return sdp.contains("m=video ") && !sdp.contains("m=video 0 ");
    }

    private static boolean remoteHold(javax.sip.message.Message message) {
        String sdp = body(message);
        return sdp.contains("a=sendonly") || sdp.contains("a=inactive");
    }

    private Leg legOf(Dialog dialog) {
        for (Leg leg : calls.values()) {
            if (dialog != null && leg.dialog == dialog) {
                return leg;
            }
        }
        return null;
    }

    private Leg byCallId(Request request) {
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        for (Leg leg : calls.values()) {
            if (leg.invite != null && callId.equals(((CallIdHeader) leg.invite.getHeader(CallIdHeader.NAME)).getCallId())) {
                return leg;
            }
        }
        return null;
    }

    /** The account whose user the request is for, else the first one. */
    private Account accountFor(Request request) {
        URI uri = request.getRequestURI();
        String user = uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
        Account first = null;
        for (Account account : accounts.values()) {
            first = first == null ? account : first;
            if (user != null && user.equals(((SipURI) account.from.getURI()).getUser())) {
                return account;
            }
        }
        return first;
    }

    private static String key(URI uri) {
        if (uri instanceof SipURI) {
            SipURI sip = (SipURI) uri;
            return (sip.getUser() + "@" + sip.getHost()).toLowerCase();
        }
        return uri.toString().toLowerCase();
    }
}
