package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the operator's servers, which can't be had: one program on one host (loopback for
 * runs and tests) with
 * - a SIP registrar and proxy (SipProxy) on the SIP port, UDP and TCP;
 * - the operator's web requests over HTTP on the web port: POST /NAME, the user and password as
 *   HTTP Basic credentials, the request's parameters as form fields "p" in order. The answer is
 *   text, one value a line: the result (OK, AUTH_FAIL or FAIL), then the result's data.
 * Users come from a users file: one user a line, "name password", further fields after them are
 * the user's data for later requests (the first: the balance); '#' starts a comment. Web requests
 * are added by name (addWebRequest); "login" (provisioning) is built in and answers the SIP
 * server's host and port, then the tunnel port and tunnel remote port (the SIP port stands in for
 * both: there is no tunnel). Billing adds the balance, rates (rates.txt beside the users file),
 * callbacks and the licence server's refusal.
 *
 * Run: java operator.OperatorServer USERS_FILE [SIP_PORT [WEB_PORT [HOST]]]
 */
public class OperatorServer {
    /** One web request: the answer lines for an authenticated or unknown caller. */
    public interface WebRequest {
        String[] answer(OperatorServer server, String user, String password, List<String> params);
    }

    private final File usersFile;
    private final String host;
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    private final Map<String, WebRequest> webRequests = new HashMap<String, WebRequest>();
    private final SipProxy sip;
    private final Billing billing;
    private final int sipPort;
    private int webPort;
    private HttpServer web;

    public OperatorServer(File usersFile, String host, int sipPort, int webPort) {
        this.usersFile = usersFile;
        this.host = host;
        this.webPort = webPort;
        this.sip = new SipProxy(this, host, sipPort);
        this.sipPort = sipPort;
        this.billing = new Billing(this, new File(usersFile.getAbsoluteFile().getParentFile(), "rates.txt"));
        addWebRequest("login", new WebRequest() {
            @Override
            public String[] answer(OperatorServer server, String user, String password, List<String> params) {
                if (!server.checkPassword(user, password)) {
                    return new String[] { "AUTH_FAIL" };
                }
                String port = String.valueOf(server.getSipPort());
                return new String[] { "OK", server.getHost(), port, port, port };
            }
        });
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java operator.OperatorServer USERS_FILE [SIP_PORT [WEB_PORT [HOST]]]");
            System.exit(2);
        }
        OperatorServer server = new OperatorServer(new File(args[0]), args.length > 3 ? args[3] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 5060, args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        server.start();
        System.out.println("SIP on " + server.getHost() + ":" + server.getSipPort() + ", web requests on " + server.getWebUrl());
    }

    public void start() throws Exception {
        loadUsers();
        sip.start();
        web = HttpServer.create(new InetSocketAddress(host, webPort), 0);
        web.createContext("/", exchange -> handle(exchange));
        web.start();
        webPort = web.getAddress().getPort();
    }

    public void stop() {
        billing.stop();
        sip.stop();
        if (web != null) {
            web.stop(0);
            web = null;
        }
    }

    public String getHost() {
        return host;
    }

    public int getSipPort() {
        return sipPort;
    }

    public String getWebUrl() {
        return "http://" + host + ":" + webPort;
    }

    public void addWebRequest(String name, WebRequest request) {
        webRequests.put(name, request);
    }

    public boolean isRegistered(String user) {
        return sip.isRegistered(user);
    }

    /** The presence document the user last published, or null. */
    public String getPublished(String user) {
        return sip.getPublished(user);
    }

    /** The DTMF digits (INFO) sent in the user's calls, in order. */
    public String getDtmf(String user) {
        return sip.getDtmf(user);
    }

    /** The user's fields from the users file after the password, or null for no such user. */
    public synchronized String[] getUserData(String user) {
        String[] fields = users.get(user);
        if (fields == null) {
            return null;
        }
        String[] data = new String[fields.length - 1];
        System.arraycopy(fields, 1, data, 0, data.length);
        return data;
    }

    /** A user the server itself adds, until the users file is read again. */
    synchronized void addUser(String user, String password) {
        users.put(user, new String[] { password });
    }

    public boolean checkPassword(String user, String password) {
        String known = password(user);
        return known != null && known.equals(password);
    }

    synchronized String password(String user) {
        String[] fields = user == null ? null : users.get(user);
        return fields == null ? null : fields[0];
    }

    private synchronized void loadUsers() throws Exception {
        users.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(usersFile), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                int comment = line.indexOf('#');
                String[] fields = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
                if (fields.length >= 2) {
                    String[] rest = new String[fields.length - 1];
                    System.arraycopy(fields, 1, rest, 0, rest.length);
                    users.put(fields[0], rest);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        WebRequest request = webRequests.get(exchange.getRequestURI().getPath().replaceFirst("^/", ""));
        String[] lines;
        if (request == null) {
            lines = new String[] { "FAIL" };
        } else {
            String user = null;
            String password = null;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), "UTF-8");
                user = pair.substring(0, Math.max(0, pair.indexOf(':')));
                password = pair.substring(pair.indexOf(':') + 1);
            }
            List<String> params = new ArrayList<String>();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            for (String field : body.split("&")) {
                if (field.startsWith("p=")) {
                    params.add(URLDecoder.decode(field.substring(2), "UTF-8"));
                }
            }
            lines = request.answer(this, user, password, params);
        }
        byte[] out = (String.join("\n", lines) + "\n").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
