/*
 * A SIP registrar and stateless forwarding proxy on one UDP and one TCP listening point, whose
 * per-user state (bound contact, expiry, last published body, received DTMF digits) the
 * package-level getters read back.
 */
package operator;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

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
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP half of the operator's server stand-in, over JAIN-SIP: a registrar with digest
 * authentication against the users file, and a stateless proxy that sends each new INVITE,
 * MESSAGE, SUBSCRIBE or REFER for one of its users to that user's registered contact (with
 * Record-Route, so BYE and the other in-dialog requests pass it too). Out-of-dialog requests
 * other than REGISTER must carry Proxy-Authorization. Wrong credentials get 403, an unknown callee
 * 404, one not registered 480. PUBLISH is answered and kept per user, and so are the DTMF digits
 * (INFO) sent to a user.
 */
class SipProxy implements SipListener {
    private static int stacks;

    private final OperatorServer server;
    private final String host;
    private final int port;
    private final String realm;
    private final Map<String, URI> bindings = new HashMap<String, URI>();
    private final Map<String, Long> expiry = new HashMap<String, Long>();
    private final Map<String, String> published = new HashMap<String, String>();
    private final Map<String, String> dtmf = new HashMap<String, String>();
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom random = new SecureRandom();

    private SipStack stack;
    private SipProvider provider;
    private AddressFactory addresses;
    private HeaderFactory headers;
    private MessageFactory messages;

    SipProxy(OperatorServer server, String host, int port) {
        this.server = server;
        this.host = host;
        this.port = port;
        this.realm = host;
    }

    void start() throws Exception {
        Properties properties = new Properties();
        synchronized (SipProxy.class) {
            properties.setProperty("javax.sip.STACK_NAME", "operator" + (++stacks));
        }
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = new gov.nist.javax.sip.SipStackImpl(properties);
        addresses = new gov.nist.javax.sip.address.AddressFactoryImpl();
        headers = new gov.nist.javax.sip.header.HeaderFactoryImpl();
        messages = new gov.nist.javax.sip.message.MessageFactoryImpl();
        provider = stack.createSipProvider(stack.createListeningPoint(host, port, ListeningPoint.UDP));
        provider.addListeningPoint(stack.createListeningPoint(host, port, ListeningPoint.TCP));
        provider.addSipListener(this);
        stack.start();
    }

    void stop() {
        if (stack != null) {
            stack.stop();
            stack = null;
        }
    }

    synchronized boolean isRegistered(String user) {
        Long until = expiry.get(user);
        return until != null && until > System.currentTimeMillis();
    }

    synchronized String getPublished(String user) {
        return published.get(user);
    }

    synchronized String getDtmf(String user) {
        String digits = dtmf.get(user);
        return digits == null ? "" : digits;
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        try {
            if (Request.INFO.equals(method) && request.getRawContent() != null) {
                java.util.regex.Matcher signal = java.util.regex.Pattern.compile("Signal=(.)").matcher(new String(request.getRawContent(), "UTF-8"));
                String user = userOf(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
                synchronized (this) {
                    dtmf.put(user, getDtmf(user) + (signal.find() ? signal.group(1) : ""));
                }
            }
            RouteHeader route = (RouteHeader) request.getHeader(RouteHeader.NAME);
            if (route != null && isMe(route.getAddress().getURI())) {
                request.removeFirst(RouteHeader.NAME);
                forward(request, request.getRequestURI(), false);
            } else if (!isMe(request.getRequestURI())) {
                forward(request, request.getRequestURI(), false);
            } else if (Request.REGISTER.equals(method)) {
                register(request, server(event));
            } else if (Request.ACK.equals(method) || Request.CANCEL.equals(method)
                    || ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null) {
                URI contact = contactOf(request.getRequestURI());
                if (contact != null) {
                    forward(request, contact, false);
                }
            } else if (authorized(request, event)) {
                if (Request.PUBLISH.equals(method)) {
                    publish(request, server(event));
                    return;
                }
                String user = userOf(request.getRequestURI());
                URI contact = contactOf(request.getRequestURI());
                if (contact != null) {
                    forward(request, contact, Request.INVITE.equals(method) || Request.SUBSCRIBE.equals(method) || Request.REFER.equals(method));
                } else {
                    server(event).sendResponse(messages.createResponse(
                            server.password(user) == null ? Response.NOT_FOUND : Response.TEMPORARILY_UNAVAILABLE, request));
                }
            }
        } catch (Exception e) {
            // The sender retransmits or times out.
        }
    }

    /** Each response to a forwarded request goes back along the Via it came by. */
    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ViaHeader via = (ViaHeader) response.getHeader(ViaHeader.NAME);
        if (via == null || !host.equals(via.getHost()) || via.getPort() != port) {
            return;
        }
        try {
            response.removeFirst(ViaHeader.NAME);
            if (response.getHeader(ViaHeader.NAME) != null) {
                provider.sendResponse(response);
            }
        } catch (Exception e) {
            // The far end retransmits.
        }
    }

    private ServerTransaction server(RequestEvent event) throws Exception {
        ServerTransaction st = event.getServerTransaction();
        return st != null ? st : provider.getNewServerTransaction(event.getRequest());
    }

    private void register(Request request, ServerTransaction st) throws Exception {
        String user = userOf(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
        AuthorizationHeader credentials = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        if (credentials == null) {
            st.sendResponse(challenge(request, Response.UNAUTHORIZED));
            return;
        }
        if (!valid(request, user, credentials.getUsername(), credentials.getNonce(), credentials.getURI(), credentials.getResponse())) {
            st.sendResponse(messages.createResponse(Response.FORBIDDEN, request));
            return;
        }
        Response ok = messages.createResponse(Response.OK, request);
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        ExpiresHeader expires = request.getExpires();
        int seconds = contact != null && contact.getExpires() >= 0 ? contact.getExpires() : expires != null ? expires.getExpires() : 300;
        synchronized (this) {
            // Each accepted REGISTER replaces the user's single stored contact, unlike a SIP
            // registrar, which keeps several contacts per address of record and adds new ones
            // beside the old. A wildcard Contact clears the binding whatever the expiry, where a
            // SIP registrar accepts the wildcard only with an expiry of zero.
            if (contact == null || contact.isWildCard() || seconds == 0) {
                bindings.remove(user);
                expiry.remove(user);
            } else {
                seconds = Math.min(seconds, 3600);
                bindings.put(user, contact.getAddress().getURI());
                expiry.put(user, System.currentTimeMillis() + seconds * 1000L);
                ContactHeader bound = headers.createContactHeader(contact.getAddress());
                bound.setExpires(seconds);
                ok.addHeader(bound);
            }
        }
        st.sendResponse(ok);
    }

    private void publish(Request request, ServerTransaction st) throws Exception {
        String user = userOf(request.getRequestURI());
        synchronized (this) {
            published.put(user, request.getRawContent() == null ? "" : new String(request.getRawContent(), "UTF-8"));
        }
        Response ok = messages.createResponse(Response.OK, request);
        ok.addHeader(headers.createSIPETagHeader(Long.toHexString(random.nextLong())));
        ExpiresHeader expires = request.getExpires();
        ok.addHeader(headers.createExpiresHeader(expires == null ? 3600 : expires.getExpires()));
        st.sendResponse(ok);
    }

    /** New requests other than REGISTER: the caller must be one of the users, by digest. */
    private boolean authorized(Request request, RequestEvent event) throws Exception {
        ProxyAuthorizationHeader credentials = (ProxyAuthorizationHeader) request.getHeader(ProxyAuthorizationHeader.NAME);
        if (credentials == null) {
            server(event).sendResponse(challenge(request, Response.PROXY_AUTHENTICATION_REQUIRED));
            return false;
        }
        String user = credentials.getUsername();
        if (!valid(request, user, user, credentials.getNonce(), credentials.getURI(), credentials.getResponse())) {
            server(event).sendResponse(messages.createResponse(Response.FORBIDDEN, request));
            return false;
        }
        return true;
    }

    private Response challenge(Request request, int code) throws Exception {
        Response response = messages.createResponse(code, request);
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        nonces.add(nonce);
        String value = "Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", algorithm=MD5";
        response.addHeader(headers.createHeader(code == Response.UNAUTHORIZED ? "WWW-Authenticate" : "Proxy-Authenticate", value));
        return response;
    }

    /** RFC 2617 digest without qop, against the users file; username must be the account's. */
    private boolean valid(Request request, String user, String username, String nonce, URI uri, String answer) throws Exception {
        String password = server.password(username);
        if (password == null || !username.equals(user) || nonce == null || !nonces.contains(nonce) || answer == null) {
            return false;
        }
        String ha1 = md5(username + ":" + realm + ":" + password);
        String ha2 = md5(request.getMethod() + ":" + uri);
        return md5(ha1 + ":" + nonce + ":" + ha2).equalsIgnoreCase(answer);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Stateless forwarding: a Via of ours whose branch follows from the sender's. */
    private void forward(Request request, URI target, boolean recordRoute) throws Exception {
        Request out = (Request) request.clone();
        out.setRequestURI(target);
        MaxForwardsHeader hops = (MaxForwardsHeader) out.getHeader(MaxForwardsHeader.NAME);
        if (hops != null) {
            // At zero Max-Forwards the request is dropped with no answer, whereas a SIP proxy
            // replies 483 Too Many Hops to requests other than OPTIONS.
            if (hops.getMaxForwards() <= 0) {
                return;
            }
            hops.decrementMaxForwards();
        }
        String transport = target instanceof SipURI && ((SipURI) target).getTransportParam() != null
                ? ((SipURI) target).getTransportParam() : ListeningPoint.UDP;
        ViaHeader incoming = (ViaHeader) request.getHeader(ViaHeader.NAME);
        String branch = "z9hG4bK" + md5(incoming.getBranch() + incoming.getHost() + incoming.getPort()).substring(0, 16);
        out.addFirst(headers.createViaHeader(host, port, transport, branch));
        if (recordRoute) {
            SipURI me = addresses.createSipURI(null, host);
            me.setPort(port);
            me.setLrParam();
            out.addFirst(headers.createRecordRouteHeader(addresses.createAddress(me)));
        }
        provider.sendRequest(out);
    }

    private synchronized URI contactOf(URI uri) {
        String user = userOf(uri);
        return user != null && isRegistered(user) ? bindings.get(user) : null;
    }

    private boolean isMe(URI uri) {
        if (!(uri instanceof SipURI)) {
            return false;
        }
        SipURI sip = (SipURI) uri;
        return host.equals(sip.getHost()) && (sip.getPort() == port || (sip.getPort() <= 0 && port == 5060));
    }

    private static String userOf(URI uri) {
        return uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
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
}
