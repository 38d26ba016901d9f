/*
 * Stand-in for the vendor's web services, which cannot be reached here: the account and computer API
 * ({apiUrl}/api/braravik/v3/...), the region lookup (/api/v1/lookup, /api/v1/region, /api/v1/regions)
 * and the backend-status notice (be-status/.../be-status.xml). It is a sign-in service and a server that
 * commands other machines, so this is a plain stand-in: an HTTP server on loopback, port 0, that keeps a
 * few accounts, computers, groups and invitation templates that a test sets, and answers each request
 * from what it was sent and what it holds, in the JSON and XML shapes that the app's parsers read.
 */
package standin.web;

import com.galsario.braravik.keystore.AesCipherHelper;
import com.galsario.remote.AppBuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServicesStandIn implements Closeable {
    public static final String API = "/api/braravik/v3/";

    /** A user of the service. A non-null twoStepCode asks for a second step at sign-in. */
    public static class Account {
        public final String email;
        public String password;
        public String twoStepMethod = "1";
        public String twoStepCode;
        public boolean activated = true;
        /** Seconds of inactivity after which the account's devices sign out (0: never). */
        public int idleLogout;
        /** How many password-reset mails were asked for. */
        public int resetMails;
        /** When set, the account's replies carry the force_logoff command with this message (an admin signed it out). */
        public volatile String signedOutBy;
        /** When set, the account's next reply carries update_notification (the notices changed). */
        public volatile boolean noticesChanged;
        /** Set once another device changed the favourites: the account's replies carry update_preference (its version). */
        volatile boolean preferenceChanged;
        /** When set, the account's replies carry upload_log until a device starts a log upload (the service asks for the logs). */
        public volatile boolean logsWanted;
        /** The account's member id in its service-desk team (a support session it takes is assigned to it). */
        public int teamMemberId;
        /** The licences the features answer gives the account (e.g. {"code":"anywhere_access","kind":"trial","time_left":N}). */
        public final JsonArray features = new JsonArray();
        /** The account's teams as the features answer gives them (support_team, business_team, rmm_team, classroom_team:
         * team_id, team_member_id, enabled_seat, seats, feature_set ...); none unless a run sets them. */
        public final JsonObject featureTeams = new JsonObject();
        /** When its business team's upgrade trial began (ms since the epoch), 0 until it does. */
        volatile long upgradeTrialBegan;
        /** The account's integrations as the features answer gives them ({"galsario_vault": {"status", "since", "web_urls"}}). */
        public final JsonObject integration = new JsonObject();
        /** The purchase receipts the account uploaded (their form fields). */
        public final List<Map<String, String>> receipts = Collections.synchronizedList(new ArrayList<>());
        /** The account's teams as the team request answers them ({"business_team": {...}}); none unless a test sets them. */
        public final JsonObject teams = new JsonObject();
        /** The teams the account may switch to, as the team list answers them (team_options entries); none unless a test sets them. */
        public final JsonArray teamOptions = new JsonArray();
        /** The logs the account's devices uploaded: log id -> the upload's form body, and the result each reported. */
        public final Map<String, byte[]> uploadedLogs = new ConcurrentHashMap<>();
        public final Map<String, String> logUploadResults = new ConcurrentHashMap<>();
        final Set<String> favorites = new LinkedHashSet<>();
        long preferenceVersion = 1;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /** A computer that an account owns. */
    public static class Computer {
        public final String uuid;
        public final String owner;
        public String name;
        public String note = "";
        public boolean online = true;
        public Integer tagId;
        public String mac = "00:11:22:33:44:55";
        public String privateIp = "127.0.0.1";
        /** The port its LAN interface takes wake-on-LAN packets on. */
        public int wolPort = 9;
        /** Its capability flags as the list gives them (capability_hex; bit 28: it can be managed), if any. */
        public String capabilityHex;
        /** The account its owner shares it with, if any: listed there among the shared computers, its uuid as the share token. */
        public String sharedWith;
        /** The sessions it is in, by kind, as its detail gives them ({"remote": [{"connected_by", "connected_at"}]});
         * a disconnect ends them. */
        public final JsonObject sessions = new JsonObject();
        /** The reboot modes the app asked for, in order (1 restart the streamer, 2 reboot, 3 reboot in safe mode). */
        public final List<String> rebootModes = new ArrayList<>();
        /** The device (its uuid) whose session with this computer is still open, if any: the token lookup answers 43409. */
        public volatile String sessionFrom;
        /** Its OS as a legacy platform id (3 Windows, 4 Mac, 6 Linux, 2 Android); 0 sends none. */
        public int os;
        /** Its access permission flags (1, 4, 8, 128), if set. */
        public Integer accessPermission;
        /** The account's permissions on it that its service token carries (aggregate_permission, hex bits), if set. */
        public String aggregatePermission;
        /** Whether the account is its superuser, as its service token says. */
        public boolean superuser;
        /** The time limit of its sessions that its service token carries (session_control: max_duration and
         * warn_time_left in seconds, initial_message, warning_message), if set. */
        public JsonObject sessionControl;
        /** The watermark its service token carries (watermark: text, srs_name, src_user, font_size, font_color ...), if set. */
        public JsonObject watermark;
        /** Its SRS type, the app's connection mode (7: reached through the cloud, its SSH sessions listed); 0 sends none. */
        public int srsType;
        public final List<String> actions = new ArrayList<>();
        /** When it came online (an added computer is online from then, a woken one from its wakeup) and when it was last
         * active (a session's start), as its detail gives them (online_since, last_activity_at). */
        public String onlineSince = now();
        public String lastActivityAt = onlineSince;
        /** The last session of each kind that began with it, as its detail gives them ({"remote": {"connected_by",
         * "connected_at"}}), and when each began (ms since the epoch). */
        public final JsonObject lastSessions = new JsonObject();
        /** The record of each session that began with it, by the log id the service gave it: its kind and the note the
         * app wrote on it (subject, note). */
        public final Map<Long, JsonObject> sessionLogs = new ConcurrentHashMap<>();

        Computer(String uuid, String owner, String name) {
            this.uuid = uuid;
            this.owner = owner;
            this.name = name;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Computer> computers = new LinkedHashMap<>();
    private final Map<Integer, String[]> tags = new LinkedHashMap<>();
    private final Map<Integer, String[]> invitations = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> xauthSessions = new HashMap<>();
    private final JsonArray notifications = new JsonArray();
    private final JsonArray systemNotices = new JsonArray();
    private final Map<String, List<JsonObject>> channels = new HashMap<>();
    private final Map<String, List<JsonObject>> supportSessions = new HashMap<>();
    private final Map<String, String> serviceTokens = new HashMap<>();
    /** The SOS codes the computers' users were given: code -> the computer a technician joins with it. */
    private final Map<String, Computer> sosCodes = new HashMap<>();
    private final Map<String, JsonObject> pins = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> trackingRecords = Collections.synchronizedList(new ArrayList<>());
    /** The devices' names as each registered (POST client): dev_uuid -> name. */
    private final Map<String, String> deviceNames = new HashMap<>();
    /** The log uploads asked for and not yet sent: log id -> the account. */
    private final Map<String, Account> logUploads = new HashMap<>();
    /** The live-update service's address that the policy gives the signed-in devices, if any. */
    public volatile String webSocketGateway;
    /** The service's capability flags for this client (hex, as the policy's backend_info carries them), if any. */
    public volatile String srcCapabilityHex;
    /** The service's capability flags for the computers (hex, as backend_info's srs_capability_hex), if any. */
    public volatile String srsCapabilityHex;
    /** The support sessions' log rows and the log routes. */
    public final SessionLogStandIn logs = new SessionLogStandIn();
    /** The logs that signed-out devices uploaded: a device that registered (POST client) asks for an upload with no account. */
    public final Account signedOut = new Account(null, null);
    private int nextId = 1;
    private String latestVersion;
    private byte[] latestPackage;
    private HttpServer server;
    private X509Certificate certificate;

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(email, password);
        accounts.put(email, account);
        return account;
    }

    /** Another device of the account marks the computer as a favourite. */
    public synchronized void addFavorite(String email, String uuid) {
        Account account = accounts.get(email);
        account.favorites.add(uuid);
        account.preferenceVersion++;
        account.preferenceChanged = true;
    }

    public synchronized Computer addComputer(String owner, String name) {
        Computer computer = new Computer(UUID.randomUUID().toString(), owner, name);
        computers.put(computer.uuid, computer);
        return computer;
    }

    /** A new SOS code for the computer, as its user's support app asks the service for one. */
    public synchronized String addSosCode(Computer computer) {
        String code = String.format("%09d", 100000000 + sosCodes.size());
        sosCodes.put(code, computer);
        return code;
    }

    public synchronized int addGroup(String owner, String name) {
        int id = nextId++;
        tags.put(id, new String[]{owner, name});
        return id;
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    public synchronized Computer computer(String uuid) {
        return computers.get(uuid);
    }

    public synchronized String groupName(int id) {
        String[] tag = tags.get(id);
        return tag == null ? null : tag[1];
    }

    /** Makes check_update offer this version of the app, served as the given package. */
    public synchronized void setLatestVersion(String version, byte[] apk) {
        latestVersion = version;
        latestPackage = apk;
    }

    /** Adds a service-desk channel to the team; the signed-in technician has base access (permission bit 0). */
    public synchronized int addChannel(String teamId, String name) {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", nextId++);
        channel.addProperty("name", name);
        channel.addProperty("user_permission", 1L);
        // 1: the channel is available
        channel.addProperty("status", 1);
        channels.computeIfAbsent(teamId, t -> new ArrayList<>()).add(channel);
        return channel.get("id").getAsInt();
    }

    /** Adds an open support session, waiting for its customer, to a channel of the team. */
    public synchronized int addSupportSession(String teamId, int channelId, String name) {
        JsonObject session = new JsonObject();
        session.addProperty("id", nextId++);
        session.addProperty("channel_id", channelId);
        session.addProperty("name", name);
        session.addProperty("status", "open");
        supportSessions.computeIfAbsent(teamId, t -> new ArrayList<>()).add(session);
        return session.get("id").getAsInt();
    }

    /** Adds an open support session opened through the calling card: in the card's channel, keeping the card's name. */
    public synchronized int addSupportSession(String teamId, JsonObject card, String name) {
        int id = addSupportSession(teamId, card.get("channel_id").getAsInt(), name);
        supportSession(teamId, id).addProperty("card_name", card.get("name").getAsString());
        return id;
    }

    /**
     * Publishes a notice to every account (kind 1, category 1), in the places its placements' bits
     * name (bit 0: the message centre's inbox).
     */
    public synchronized void addNotification(String title, String text, int placements) {
        addNotification(1, 1, placements, title, text, null);
    }

    /**
     * Publishes a message of this kind and category (a bit: 1 the service's own notices, which the
     * main screen's notice bar shows) to every account, in the places its placements' bits name (bit
     * 1: the main screen's computer list), with its pages, if any (subpages, as the service writes
     * them: page_no, title, text, image_url, link_text, link_url, link_style). Kind 5 is a banner,
     * which the main screen shows page by page; kind 4 a popup of its link_url.
     */
    public synchronized void addNotification(int kind, int category, int placements, String title, String text,
                                             JsonArray subpages) {
        JsonObject node = new JsonObject();
        node.addProperty("id", notifications.size() + 1);
        node.addProperty("kind", kind);
        node.addProperty("category", category);
        node.addProperty("placements", placements);
        node.addProperty("title", title);
        node.addProperty("text", text);
        // shown from now for a day (UTC, as the service writes its times)
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        node.addProperty("since", utc.format(new Date()));
        node.addProperty("until", utc.format(new Date(System.currentTimeMillis() + 86400000L)));
        if (subpages != null) node.add("subpages", subpages);
        notifications.add(node);
    }

    /** A notice of the service to every user, which the sign-in reply carries. */
    public synchronized void addSystemNotice(String text) {
        JsonObject node = new JsonObject();
        node.addProperty("id", systemNotices.size() + 1);
        node.addProperty("kind", "system");
        node.addProperty("severity", 1);
        node.addProperty("text", text);
        systemNotices.add(node);
    }

    /** Approves a pending external sign-in (xauth) session, as the identity provider would. */
    public synchronized void approveXAuth(String sessionId) {
        String[] session = xauthSessions.get(sessionId);
        if (session != null) {
            session[1] = UUID.randomUUID().toString();
        }
    }

    public synchronized List<String> xauthSessions() {
        return new ArrayList<>(xauthSessions.keySet());
    }

    /** "METHOD path" of every request received, in order. */
    /** The tracking records received, each as the Referer text (header parameters, then the record's). */
    public List<String> trackingRecords() {
        synchronized (trackingRecords) {
            return new ArrayList<>(trackingRecords);
        }
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public WebServicesStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /**
     * Starts the server on HTTPS with a new self-signed certificate for 127.0.0.1, one that no
     * trust store knows, as an on-premise server's own certificate.
     */
    public WebServicesStandIn startTls() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 60000), new Date(now + 86400000L), name, pair.getPublic())
                .addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        server = https;
        return this;
    }

    /** The self-signed certificate of a server started with startTls. */
    public X509Certificate certificate() {
        return certificate;
    }

    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        requests.add(method + " " + path);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        String reply;
        String type = "application/json";
        synchronized (this) {
            if (path.startsWith("/download/") && latestPackage != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, latestPackage.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(latestPackage);
                }
                return;
            }
            if (path.startsWith(API)) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                reply = api(method, path.substring(API.length()), params, new String(body, StandardCharsets.UTF_8), auth);
                Account me = caller(auth);
                if (reply != null && me != null && me.noticesChanged) {
                    me.noticesChanged = false;
                    JsonObject withCommand = gson.fromJson(reply, JsonObject.class);
                    JsonObject commands = new JsonObject();
                    commands.addProperty("update_notification", 0);
                    withCommand.add("commands", commands);
                    reply = withCommand.toString();
                }
                if (reply != null && me != null && (me.logsWanted || me.preferenceChanged)) {
                    JsonObject withCommand = gson.fromJson(reply, JsonObject.class);
                    JsonObject commands = withCommand.has("commands") ? withCommand.getAsJsonObject("commands") : new JsonObject();
                    if (me.logsWanted) {
                        commands.addProperty("upload_log", true);
                    }
                    if (me.preferenceChanged) {
                        commands.addProperty("update_preference", me.preferenceVersion);
                    }
                    withCommand.add("commands", commands);
                    reply = withCommand.toString();
                }
                if (reply != null && me != null && me.signedOutBy != null) {
                    JsonObject withCommand = gson.fromJson(reply, JsonObject.class);
                    JsonObject commands = new JsonObject();
                    commands.addProperty("force_logoff", true);
                    withCommand.add("commands", commands);
                    JsonArray messages = new JsonArray();
                    messages.add(me.signedOutBy);
                    withCommand.add("messages", messages);
                    reply = withCommand.toString();
                }
            } else if (path.equals("/api/log/v1/support_session_log")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                JsonObject data = method.equals("POST") ? logs.insert(new String(body, StandardCharsets.UTF_8), auth)
                        : logs.retrieve(params, auth);
                reply = data == null ? envelope(41401, null, "invalid log token") : envelope(20200, data);
            } else if (path.startsWith("/api/v1/")) {
                reply = lookup(path.substring("/api/v1/".length()), params);
            } else if (path.startsWith("/log_upload/") && method.equals("POST") && logUploads.containsKey(path.substring(12))) {
                // the upload address a log upload was given: its files, as a multipart form
                String logId = path.substring(12);
                logUploads.remove(logId).uploadedLogs.put(logId, body);
                type = "text/plain";
                reply = "ok";
            } else if (path.equals("/survey")) {
                // the tracking endpoint: the record's parameters come in the Referer header
                trackingRecords.add(exchange.getRequestHeaders().getFirst("Referer"));
                type = "text/plain";
                reply = "";
            } else if (path.endsWith("/be-status.xml")) {
                type = "application/xml";
                reply = "<systemcrisis></systemcrisis>";
            } else {
                reply = null;
            }
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String lookup(String what, Map<String, String> params) {
        JsonObject fqdn = new JsonObject();
        fqdn.addProperty("region_code", "loopback");
        fqdn.addProperty("region_name", "Loopback");
        for (String key : new String[]{"api", "api_premium", "api_relay", "log", "tracking_api", "tracking_cas", "web", "web_sos"}) {
            fqdn.addProperty(key, url());
        }
        JsonObject data = new JsonObject();
        switch (what) {
            case "lookup": {
                if (params.get("email") == null) {
                    return envelope(40001, null, "email is missing");
                }
                JsonArray regions = new JsonArray();
                regions.add(fqdn);
                data.addProperty("recommended_region", "loopback");
                data.add("associated_regions", new JsonArray());
                data.add("region_fqdns", regions);
                break;
            }
            case "region":
                data.addProperty("region_code", "loopback");
                data.addProperty("region_name", "Loopback");
                data.add("fqdn", fqdn);
                break;
            case "regions": {
                JsonObject region = new JsonObject();
                region.addProperty("region_code", "loopback");
                region.addProperty("region_name", "Loopback");
                region.add("fqdn", fqdn);
                JsonArray regions = new JsonArray();
                regions.add(region);
                data.add("regions", regions);
                break;
            }
            default:
                return null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 20200);
        reply.add("msg", new JsonArray());
        reply.add("data", data);
        return reply.toString();
    }

    /** The account a request is made for, from its "T1" token or "Basic" credentials. */
    private Account caller(String auth) {
        if (auth == null || auth.indexOf(' ') < 0) {
            return null;
        }
        String scheme = auth.substring(0, auth.indexOf(' '));
        String credential = auth.substring(auth.indexOf(' ') + 1);
        if (scheme.contains(":")) {
            // "E1:<index> <encrypted credential>", the app's encrypted basic credential
            credential = decrypt(scheme.split(":")[0], scheme.split(":")[1], credential);
            if (credential == null) {
                return null;
            }
        }
        String[] pair = new String(Base64.getDecoder().decode(credential), StandardCharsets.UTF_8).split(":", 2);
        Account account = accounts.get(pair[0]);
        if (account == null || pair.length < 2) {
            return null;
        }
        boolean ok = auth.startsWith("T1 ") ? pair[0].equals(tokens.get(pair[1])) : pair[1].equals(account.password);
        return ok ? account : null;
    }

    private String api(String method, String path, Map<String, String> p, String body, String auth) {
        String[] seg = path.split("/");
        String key = method + " " + seg[0] + (seg.length > 1 && !seg[0].equals("servers") && !seg[0].equals("tags")
                && !seg[0].equals("service") && !seg[0].equals("sos_invitation") && !seg[0].equals("unlink_srs") && !seg[0].equals("pin") ? "/" + seg[1] : "");
        // requests that need no signed-in account
        switch (key) {
            case "PUT user/verify":
                return verify(p);
            case "POST user":
                return signUp(p);
            case "GET user/resetpw": {
                String email = new String(Base64.getDecoder().decode(URLDecoder.decode(seg[2], StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                Account account = accounts.get(email);
                if (account == null) {
                    return envelope(40416, null, "email is not registered");
                }
                account.resetMails++;
                return envelope(20200, null);
            }
            case "POST user/xauth": {
                if (!accounts.containsKey(p.get("email"))) {
                    return envelope(40416, null, "email is not registered");
                }
                String id = UUID.randomUUID().toString();
                xauthSessions.put(id, new String[]{p.get("email"), null});
                JsonObject data = new JsonObject();
                data.addProperty("xauth_session_id", id);
                data.addProperty("xauth_url", url() + "/sso?session=" + id);
                return envelope(20200, data);
            }
            case "GET user/xauth": {
                String[] session = xauthSessions.get(p.get("xauth_session_id"));
                if (session == null) {
                    return envelope(40416, null, "no such session");
                }
                if (session[1] == null) {
                    return envelope(41416, null, "waiting for approval");
                }
                JsonObject data = new JsonObject();
                data.addProperty("xauth_session_id", p.get("xauth_session_id"));
                data.addProperty("xauth_token", session[1]);
                return envelope(20200, data);
            }
            case "DELETE user/xauth":
                xauthSessions.remove(p.get("xauth_session_id"));
                return envelope(20200, null);
            case "GET check_update":
                return update(p);
            case "POST client":
                // a device registers itself, signed in or not (a signed-out device before it uploads its logs)
                deviceNames.put(p.get("dev_uuid"), p.get("name"));
                return envelope(20200, null);
            default:
                break;
        }
        Account me = caller(auth);
        if (me == null && seg[0].equals("upload_log") && deviceNames.containsKey(p.get("dev_uuid"))) {
            me = signedOut;
        }
        if (me == null) {
            return envelope(41401, null, "authentication failed");
        }
        if (seg[0].equals("teams") && seg.length > 3 && seg[2].equals("service_desk")) {
            return serviceDesk(me, method, seg, p);
        }
        if (method.equals("POST") && seg[0].equals("team_upgrade_trial") && seg.length == 2) {
            return upgradeTrial(me, seg[1]);
        }
        switch (key) {
            case "DELETE unlink_src":
                return envelope(20200, null);
            case "POST force_disconn_src":
                // the computers in that device's session leave it
                for (Computer c : computers.values()) {
                    if (c.sessionFrom != null && c.sessionFrom.equals(p.get("src_dev_uuid"))) {
                        c.sessionFrom = null;
                    }
                }
                return envelope(20200, null);
            case "GET features": {
                JsonObject data = me.featureTeams.deepCopy();
                if (me.upgradeTrialBegan > 0) {
                    // what is left of it (below 0 once it has ended)
                    data.getAsJsonObject("business_team").addProperty("sba_pro_trial_time_left",
                            UPGRADE_TRIAL_SECONDS - (System.currentTimeMillis() - me.upgradeTrialBegan) / 1000);
                }
                data.add("features", me.features);
                if (me.integration.size() > 0) {
                    data.add("integration", me.integration);
                }
                return envelope(20200, data);
            }
            case "POST purchase":
                // a receipt carries the store's order id ("transaction") and its purchase token (sent as "price")
                if (p.get("transaction") == null || p.get("transaction").isEmpty() || p.get("price") == null || p.get("price").isEmpty()) {
                    return envelope(40422, null, "invalid receipt");
                }
                me.receipts.add(new HashMap<>(p));
                return envelope(20200, null);
            case "POST upload_log": {
                String logId = UUID.randomUUID().toString().substring(0, 8);
                logUploads.put(logId, me);
                me.logsWanted = false;
                JsonObject data = new JsonObject();
                data.addProperty("session_code", logId);
                data.addProperty("upload_url", url() + "/log_upload/" + logId);
                return envelope(20200, data);
            }
            case "PUT upload_log":
                me.logUploadResults.put(p.get("session_code"), p.get("result"));
                return envelope(20200, null);
            case "GET team":
                return envelope(20200, me.teams);
            case "GET team_list": {
                // the account's teams: the stand-in's accounts are personal ones, in no team unless a test adds some
                JsonObject data = new JsonObject();
                data.add("team_options", me.teamOptions);
                return envelope(20200, data);
            }
            case "PUT policy_src": {
                JsonObject policy = gson.fromJson(body.isEmpty() ? "{}" : body, JsonObject.class);
                if (srcCapabilityHex != null || srsCapabilityHex != null) {
                    JsonObject backend = new JsonObject();
                    backend.addProperty("src_capability_hex", srcCapabilityHex);
                    backend.addProperty("srs_capability_hex", srsCapabilityHex);
                    policy.add("backend_info", backend);
                }
                if (webSocketGateway != null) {
                    // the live-update service the account's devices subscribe to
                    JsonObject websocket = gson.fromJson("{\"subscribable\":[\"service_desk\"]}", JsonObject.class);
                    websocket.addProperty("api_gateway", webSocketGateway);
                    if (!policy.has("policy")) {
                        policy.add("policy", new JsonObject());
                    }
                    policy.getAsJsonObject("policy").add("websocket", websocket);
                }
                return envelope(20200, policy);
            }
            case "GET servers":
                return seg.length > 1 ? serverDetail(me, seg[1]) : servers(me, p.get("group"));
            case "PUT src_action":
                return action(me, p);
            case "DELETE unlink_srs": {
                Computer c = owned(me, seg[1]);
                if (c == null) {
                    return envelope(40416, null, "no such computer");
                }
                computers.remove(c.uuid);
                return envelope(20200, null);
            }
            case "POST tags":
                return p.containsKey("name") ? tag(addGroup(me.email, p.get("name"))) : tagList(me);
            case "PUT tags": {
                int id = Integer.parseInt(seg[1]);
                String[] tag = tags.get(id);
                if (tag == null || !tag[0].equals(me.email)) {
                    return envelope(40416, null, "no such group");
                }
                tag[1] = p.get("name");
                return tag(id);
            }
            case "DELETE tags": {
                int id = Integer.parseInt(seg[1]);
                if (tags.remove(id) == null) {
                    return envelope(40416, null, "no such group");
                }
                for (Computer c : computers.values()) {
                    if (Integer.valueOf(id).equals(c.tagId)) {
                        c.tagId = null;
                    }
                }
                return envelope(20200, null);
            }
            case "POST pin": {
                // a PIN code that stands for the target (a support session) for the service's web page
                JsonObject pin = new JsonObject();
                pin.addProperty("kind", Integer.parseInt(p.getOrDefault("kind", "0")));
                pin.addProperty("pin_code", String.format("%06d", 100000 + pins.size()));
                pin.addProperty("reusable", false);
                pin.addProperty("target", p.get("target"));
                pin.addProperty("pin_fqdn", url());
                pin.addProperty("pin_ttl", 600);
                pin.addProperty("pin_url", url() + "/pin");
                pins.put(pin.get("pin_code").getAsString(), pin);
                return envelope(20200, pin);
            }
            case "GET pin": {
                JsonObject pin = seg.length > 1 ? pins.get(seg[1]) : null;
                return pin == null ? envelope(40416, null, "no such pin") : envelope(20200, pin);
            }
            case "POST assign_tag":
                return assign(me, gson.fromJson(body, JsonObject.class));
            case "GET user/preference":
                return preference(me, null, null);
            case "PUT user/preference":
                return preference(me, p.get("add_favor_computers"), p.get("rm_favor_computers"));
            case "POST service":
                return serviceToken(me, p);
            case "POST note_session":
                return noteSession(me, p);
            case "GET service":
            case "DELETE service": {
                // a service token, (category 4) the computer's own uuid, or an SOS code, which joins another user's computer
                String uuid = "4".equals(p.get("category")) ? seg[1] : serviceTokens.get(seg[1]);
                Computer c = sosCodes.containsKey(seg[1]) ? sosCodes.get(seg[1]) : uuid == null ? null : owned(me, uuid);
                if (c == null) {
                    return envelope(40416, null, "no such token");
                }
                if (method.equals("DELETE")) {
                    serviceTokens.remove(seg[1]);
                    return envelope(20200, null);
                }
                if (c.sessionFrom != null) {
                    // the computer is already in another device's session: the lookup names that device
                    JsonObject session = new JsonObject();
                    session.addProperty("srs_name", c.name);
                    session.addProperty("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    JsonArray sessions = new JsonArray();
                    sessions.add(session);
                    JsonObject client = new JsonObject();
                    client.addProperty("src_dev_uuid", c.sessionFrom);
                    client.add("sessions", sessions);
                    JsonArray clients = new JsonArray();
                    clients.add(client);
                    JsonObject data = tokenData(c, seg[1], p.get("category"));
                    data.add("clients_with_sessions", clients);
                    return envelope(43409, data, "the computer is in another session");
                }
                if (p.get("multi_session") != null) {
                    // a session of that kind begins: the computer's last of its kind, by the device, and its last activity
                    JsonObject session = new JsonObject();
                    session.addProperty("connected_by", deviceNames.getOrDefault(p.get("dev_uuid"), me.email));
                    session.addProperty("connected_at", c.lastActivityAt = now());
                    session.addProperty("began", System.currentTimeMillis());
                    c.lastSessions.add(p.get("multi_session"), session);
                    // the session's record, under its log id
                    JsonObject record = new JsonObject();
                    record.addProperty("kind", p.get("multi_session"));
                    c.sessionLogs.put((long) nextId++, record);
                }
                return envelope(20200, tokenData(c, seg[1], p.get("category")));
            }
            case "GET notification": {
                // the notices newer than the version the device already has
                String known = p.get("msg_version");
                int since = known == null || known.isEmpty() ? 0 : Integer.parseInt(known);
                JsonArray newer = new JsonArray();
                for (JsonElement notice : notifications) {
                    if (notice.getAsJsonObject().get("id").getAsInt() > since) {
                        newer.add(notice);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("msg_version", String.valueOf(notifications.size()));
                data.add("notifications", newer);
                return envelope(20200, data);
            }
            case "GET sos_invitation":
            case "POST sos_invitation":
            case "PUT sos_invitation":
            case "DELETE sos_invitation":
                return invitation(me, method, seg.length > 1 ? Integer.valueOf(seg[1]) : null, p);
            default:
                return envelope(40400, null, "unknown request " + key);
        }
    }

    private String verify(Map<String, String> p) {
        Account account = accounts.get(p.get("email"));
        // an SSO sign-in (auth_m=sso) brings the token of an approved xauth session for the email
        boolean sso = "sso".equals(p.get("auth_m"));
        if (account == null || !(sso ? xauthToken(account.email, p.get("password"))
                : account.password.equals(decrypt(p.get("auth_m"), p.get("auth_i"), p.get("password"))))) {
            return envelope(41401, null, "incorrect email or password");
        }
        if (account.twoStepCode != null && !account.twoStepCode.equals(p.get("security_code"))) {
            JsonObject commands = new JsonObject();
            commands.addProperty("two_step_verification", account.twoStepMethod);
            JsonObject reply = gson.fromJson(envelope(41405, null, "enter the verification code"), JsonObject.class);
            reply.add("commands", commands);
            return reply.toString();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.email);
        JsonObject user = new JsonObject();
        user.addProperty("auth_token", token);
        user.addProperty("name", account.email);
        user.addProperty("activated", account.activated);
        user.addProperty("idle_logout", account.idleLogout);
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("notifications", systemNotices);
        return envelope(20200, data);
    }

    /**
     * A secret as the app sent it: plain, or (method E1/E2) encrypted with the key of the entry of
     * the key table that the index names, the table the service shares with the app.
     */
    private static String decrypt(String method, String index, String secret) {
        if (secret == null || !("E1".equals(method) || "E2".equals(method))) {
            return secret;
        }
        for (String entry : AppBuildConfig.LOOKUP_TABLE) {
            String[] fields = entry.split(",");
            if (fields.length > 2 && fields[1].equals(index)) {
                return new AesCipherHelper(fields[2], 256).decryptToString(secret);
            }
        }
        return null;
    }

    private boolean xauthToken(String email, String token) {
        for (String[] session : xauthSessions.values()) {
            if (session[0].equals(email) && session[1] != null && session[1].equals(token)) {
                return true;
            }
        }
        return false;
    }

    private String signUp(Map<String, String> p) {
        String email = p.get("email");
        if (email == null || !email.contains("@")) {
            return envelope(40422, null, "email is not valid");
        }
        if (accounts.containsKey(email)) {
            return envelope(40417, null, "email is already registered");
        }
        String password = decrypt(p.get("auth_m"), p.get("auth_i"), p.get("password"));
        if (password == null || !password.equals(decrypt(p.get("auth_m"), p.get("auth_i"), p.get("password_confirmation")))) {
            return envelope(40422, null, "passwords do not match");
        }
        addAccount(email, password).activated = false;
        return envelope(20200, null);
    }

    private JsonObject server(Computer c) {
        JsonObject s = new JsonObject();
        s.addProperty("dev_uuid", c.uuid);
        s.addProperty("name", c.name);
        s.addProperty("host_name", c.name);
        s.addProperty("note", c.note);
        s.addProperty("online", c.online);
        s.addProperty("connected", connectedBy(c) != null);
        s.addProperty("private_ip_addr", c.privateIp);
        s.addProperty("mac_addr", c.mac);
        if (c.os != 0) {
            s.addProperty("os", c.os);
        }
        if (c.accessPermission != null) {
            s.addProperty("access_permission", c.accessPermission);
        }
        if (c.srsType != 0) {
            s.addProperty("srs_type", c.srsType);
        }
        if (c.capabilityHex != null) {
            s.addProperty("capability_hex", c.capabilityHex);
        }
        if (c.sharedWith != null) {
            s.addProperty("share_token", c.uuid);
        }
        if (c.tagId != null) {
            JsonArray ids = new JsonArray();
            ids.add(c.tagId);
            s.add("tag_ids", ids);
        }
        return s;
    }

    /** The OS products by the legacy platform ids that the computers' OS records hold. */
    private static final Map<Integer, String> OS_PRODUCTS = Map.of(2, "Android", 3, "Windows", 4, "macOS", 6, "Linux");

    /** Now, as the service writes its times (UTC). */
    static String now() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date());
    }

    /** The action codes src_action takes, by the detail's action each stands for. */
    private static final Map<String, String> ACTION_CODES = Map.of("rename_srs", "rename", "note_srs", "note",
            "delete_srs", "delete", "disconn_srs", "disconnect", "reboot_srs", "reboot", "upgrade_srs", "upgrade",
            "wakeup_srs", "wakeup");

    /**
     * Whether the account may take the detail's action on a computer listed for it: its owner, or an
     * account it is shared with that has full access (permission bit 3), manages it (renames, deletes,
     * reboots, upgrades it, and ends its sessions while it has any); every listed account writes its
     * note and wakes it. Any other action is refused.
     */
    private static boolean allows(Account me, Computer c, String action) {
        boolean manages = c.owner.equals(me.email) || (c.accessPermission != null && (c.accessPermission & 8) != 0);
        switch (action == null ? "" : action) {
            case "note":
            case "wakeup":
                return true;
            case "disconnect":
                return manages && connectedBy(c) != null;
            case "rename":
            case "delete":
            case "reboot":
            case "upgrade":
                return manages;
            default:
                return false;
        }
    }

    /** Who is connected to the computer (its first session's client), or null while it has no session. */
    private static String connectedBy(Computer c) {
        for (Map.Entry<String, JsonElement> kind : c.sessions.entrySet()) {
            for (JsonElement session : kind.getValue().getAsJsonArray()) {
                JsonElement by = session.getAsJsonObject().get("connected_by");
                return by == null ? "" : by.getAsString();
            }
        }
        return null;
    }

    private Computer owned(Account me, String uuid) {
        Computer c = computers.get(uuid);
        return c != null && (c.owner.equals(me.email) || me.email.equals(c.sharedWith)) ? c : null;
    }

    private String servers(Account me, String group) {
        JsonArray list = new JsonArray();
        JsonArray shared = new JsonArray();
        for (Computer c : computers.values()) {
            if (c.owner.equals(me.email) && (group == null || String.valueOf(c.tagId).equals(group))) {
                list.add(server(c));
            } else if (me.email.equals(c.sharedWith) && group == null) {
                shared.add(server(c));
            }
        }
        JsonObject data = new JsonObject();
        data.add("servers", list);
        data.add("shared_servers", shared);
        data.add("tags", tagArray(me));
        return envelope(20200, data);
    }

    private String serverDetail(Account me, String uuid) {
        Computer c = owned(me, uuid);
        if (c == null) {
            return envelope(40416, null, "no such computer");
        }
        // the computer's facts and the actions the service offers for it (each reboot mode an option)
        JsonObject info = new JsonObject();
        info.addProperty("name", c.name);
        info.addProperty("host_name", c.name);
        info.addProperty("online", c.online);
        info.addProperty("admin_note", c.note);
        // the address the service sees it at, which on loopback is its own
        info.addProperty("ip_addr", c.privateIp);
        info.addProperty("private_ip_addr", c.privateIp);
        info.add("sessions", c.sessions);
        if (OS_PRODUCTS.containsKey(c.os)) {
            info.addProperty("os_product", OS_PRODUCTS.get(c.os));
        }
        if (c.online) {
            info.addProperty("online_since", c.onlineSince);
        }
        info.addProperty("last_activity_at", c.lastActivityAt);
        // each kind's last session, lasting from its start until now (the service sees none end)
        JsonObject lastSessions = c.lastSessions.deepCopy();
        for (Map.Entry<String, JsonElement> kind : lastSessions.entrySet()) {
            JsonObject session = kind.getValue().getAsJsonObject();
            session.addProperty("duration", (System.currentTimeMillis() - session.remove("began").getAsLong()) / 1000);
        }
        info.add("last_sessions", lastSessions);
        String connectedBy = connectedBy(c);
        if (connectedBy != null) {
            info.addProperty("connected_by", connectedBy);
        }
        JsonObject actions = new JsonObject();
        for (String name : new String[]{"rename", "note", "delete", "disconnect", "reboot", "upgrade", "wakeup"}) {
            JsonObject action = new JsonObject();
            action.addProperty("name", name);
            action.addProperty("readonly", !allows(me, c, name));
            actions.add(name, action);
        }
        actions.getAsJsonObject("reboot").add("options", gson.fromJson("[{\"mode\":1},{\"mode\":2},{\"mode\":3}]", JsonArray.class));
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("action", actions);
        return envelope(20200, data);
    }

    private String action(Account me, Map<String, String> p) {
        Computer c = owned(me, p.get("dev_uuid"));
        if (c == null) {
            return envelope(40416, null, "no such computer");
        }
        String code = String.valueOf(p.get("action_code"));
        if (!allows(me, c, ACTION_CODES.get(code))
                || (code.equals("reboot_srs") && !List.of("1", "2", "3").contains(p.get("mode")))) {
            return envelope(40403, null, "the action is not allowed");
        }
        c.actions.add(code);
        switch (code) {
            case "rename_srs":
                c.name = p.get("name");
                break;
            case "note_srs":
                c.note = p.get("note");
                break;
            case "delete_srs":
                computers.remove(c.uuid);
                break;
            case "reboot_srs":
                c.rebootModes.add(p.get("mode"));
                break;
            case "disconn_srs":
                c.sessions.keySet().clear();
                break;
            case "wakeup_srs":
                c.onlineSince = c.online ? c.onlineSince : now();
                c.online = true;
                break;
            default:
                break;
        }
        return envelope(20200, null);
    }

    private JsonArray tagArray(Account me) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String[]> e : tags.entrySet()) {
            if (e.getValue()[0].equals(me.email)) {
                JsonObject t = new JsonObject();
                t.addProperty("tag_id", e.getKey());
                t.addProperty("tag_name", e.getValue()[1]);
                t.addProperty("manageable", true);
                list.add(t);
            }
        }
        return list;
    }

    private String tagList(Account me) {
        JsonObject data = new JsonObject();
        data.add("tags", tagArray(me));
        return envelope(20200, data);
    }

    private String tag(int id) {
        JsonObject data = new JsonObject();
        data.addProperty("tag_id", id);
        data.addProperty("tag_name", tags.get(id)[1]);
        return envelope(20200, data);
    }

    private String assign(Account me, JsonObject body) {
        Integer tagId = body.has("tag_id") && !body.get("tag_id").isJsonNull() ? body.get("tag_id").getAsInt() : null;
        if (tagId != null && !tags.containsKey(tagId)) {
            return envelope(40416, null, "no such group");
        }
        for (JsonElement uuid : body.getAsJsonArray("dev_uuid")) {
            Computer c = owned(me, uuid.getAsString());
            if (c != null) {
                c.tagId = tagId;
            }
        }
        return envelope(20200, null);
    }

    private String preference(Account me, String add, String remove) {
        JsonObject data = new JsonObject();
        data.addProperty("email", me.email);
        JsonArray updated = new JsonArray();
        if (add != null || remove != null) {
            for (String uuid : (add != null ? add : remove).split(",")) {
                if (owned(me, uuid) != null && (add != null ? me.favorites.add(uuid) : me.favorites.remove(uuid))) {
                    updated.add(uuid);
                }
            }
            me.preferenceVersion++;
            data.addProperty("action", add != null ? "add" : "remove");
            data.add("updated_computers", updated);
        } else {
            JsonArray favorites = new JsonArray();
            me.favorites.forEach(favorites::add);
            data.add("favor_computers", favorites);
        }
        data.addProperty("version", me.preferenceVersion);
        return envelope(20200, data);
    }

    private String serviceToken(Account me, Map<String, String> p) {
        Computer c = owned(me, p.get("target_dev_uuid"));
        if (c == null) {
            return envelope(40416, null, "no such computer");
        }
        String token = UUID.randomUUID().toString();
        serviceTokens.put(token, c.uuid);
        return envelope(20200, tokenData(c, token, p.get("category")));
    }

    /** A note on sessions (session_id: their log ids, separated by ","): kept on each record of a computer the account
     * sees; none known is refused. */
    private String noteSession(Account me, Map<String, String> p) {
        boolean kept = false;
        for (String id : String.valueOf(p.get("session_id")).split(",")) {
            for (Computer c : computers.values()) {
                JsonObject record = id.matches("\\d+") && owned(me, c.uuid) != null ? c.sessionLogs.get(Long.parseLong(id)) : null;
                if (record != null) {
                    record.addProperty("subject", p.get("subject"));
                    record.addProperty("note", p.get("note"));
                    kept = true;
                }
            }
        }
        return kept ? envelope(20200, null) : envelope(40416, null, "no such session");
    }

    private JsonObject tokenData(Computer c, String token, String category) {
        JsonObject lan = new JsonObject();
        lan.addProperty("kind", "LAN");
        lan.addProperty("ip_addr", c.privateIp);
        lan.addProperty("mac_addr", c.mac);
        lan.addProperty("port", c.wolPort);
        JsonArray interfaces = new JsonArray();
        interfaces.add(lan);
        JsonObject server = server(c);
        server.add("network_interfaces", interfaces);
        server.addProperty("superuser", c.superuser);
        JsonObject serviceToken = new JsonObject();
        serviceToken.addProperty("token", token);
        serviceToken.addProperty("category", category == null ? 0 : Integer.parseInt(category));
        serviceToken.add("server", server);
        if (c.aggregatePermission != null) {
            serviceToken.addProperty("aggregate_permission", c.aggregatePermission);
        }
        if (c.sessionControl != null) {
            serviceToken.add("session_control", c.sessionControl);
        }
        if (c.watermark != null) {
            serviceToken.add("watermark", c.watermark);
        }
        JsonObject data = new JsonObject();
        data.add("service_token", serviceToken);
        return data;
    }

    private String update(Map<String, String> p) {
        if (latestVersion == null || latestVersion.equals(p.get("version"))) {
            return envelope(20200, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("product_code", p.get("product_code"));
        data.addProperty("package_name", "app-" + latestVersion + ".apk");
        data.addProperty("version", latestVersion);
        data.addProperty("url", url() + "/download/app-" + latestVersion + ".apk");
        data.addProperty("size", latestPackage.length);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(latestPackage)) {
                hex.append(String.format("%02x", b));
            }
            data.addProperty("sha256", hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return envelope(20200, data);
    }

    // teams/{t}/service_desk/{channel_list | support_channels[/{c}] | support_sessions[/{s}[/action]]}
    private String serviceDesk(Account me, String method, String[] seg, Map<String, String> p) {
        List<JsonObject> teamChannels = channels.getOrDefault(seg[1], Collections.emptyList());
        List<JsonObject> teamSessions = supportSessions.getOrDefault(seg[1], Collections.emptyList());
        Integer id = seg.length > 4 ? Integer.valueOf(seg[4]) : null;
        String desk = serviceDeskTechnicians(me, method, seg, p);
        if (desk != null) {
            return desk;
        }
        JsonObject logData = logs.serviceDesk(method, seg);
        if (logData != null) {
            return envelope(20200, logData);
        }
        JsonArray list = new JsonArray();
        switch (method + " " + seg[3]) {
            case "GET channel_list":
            case "GET support_channels": {
                for (JsonObject c : teamChannels) {
                    JsonObject channel = c.deepCopy();
                    int count = 0;
                    for (JsonObject ss : teamSessions) {
                        count += ss.get("channel_id").getAsInt() == c.get("id").getAsInt() ? 1 : 0;
                    }
                    channel.addProperty("support_session_number", count);
                    withSignedInTechnician(me, seg[1], channel);
                    if (id != null && id == c.get("id").getAsInt()) {
                        return envelope(20200, channel);
                    }
                    list.add(channel);
                }
                if (id != null) {
                    return envelope(40416, null, "no such channel");
                }
                JsonObject data = new JsonObject();
                data.add("channels", list);
                // beside the channels: the technician's home view (every session) and private view (own sessions)
                data.add("home", gson.fromJson("{\"name\":\"Home\",\"user_permission\":1,\"status\":1}", JsonObject.class));
                data.add("private", gson.fromJson("{\"name\":\"Private\",\"user_permission\":1,\"status\":1}", JsonObject.class));
                return envelope(20200, data);
            }
            case "GET support_sessions": {
                String channel = p.get("channel");
                for (JsonObject ss : teamSessions) {
                    if (id != null ? id == ss.get("id").getAsInt()
                            : channel == null || channel.isEmpty() || channel.equals(ss.get("channel_id").getAsString())) {
                        if (id != null) {
                            return envelope(20200, ss);
                        }
                        list.add(ss);
                    }
                }
                if (id != null) {
                    return envelope(40416, null, "no such support session");
                }
                JsonObject data = new JsonObject();
                data.add("channels", gson.toJsonTree(teamChannels));
                data.add("support_sessions", list);
                return envelope(20200, data);
            }
            case "POST support_sessions": {
                // a new session waits in the channel for the customer to join with its code or link
                int channelId = Integer.parseInt(p.get("channel_id"));
                int created = addSupportSession(seg[1], channelId, p.get("name"));
                JsonObject ss = supportSessions.get(seg[1]).get(supportSessions.get(seg[1]).size() - 1);
                ss.addProperty("code", String.format("%09d", created));
                ss.addProperty("support_portal_link", url() + "/ss/" + ss.get("code").getAsString());
                JsonObject data = new JsonObject();
                data.add("support_session", ss);
                return envelope(20200, data);
            }
            case "PUT support_sessions": {
                // teams/{t}/service_desk/support_sessions/{s}/action: the form's kind acts on the session
                JsonObject ss = null;
                for (JsonObject s : teamSessions) {
                    ss = id != null && id == s.get("id").getAsInt() ? s : ss;
                }
                if (ss == null || seg.length < 6 || !"action".equals(seg[5])) {
                    return envelope(40416, null, "no such support session");
                }
                String kind = p.getOrDefault("kind", "");
                switch (kind) {
                    case "take":
                        ss.addProperty("assignee_id", me.teamMemberId);
                        ss.addProperty("assignee_email", me.email);
                        break;
                    case "release":
                        ss.remove("assignee_id");
                        ss.remove("assignee_email");
                        break;
                    case "hold":
                        ss.addProperty("status", "postponed");
                        break;
                    case "unhold":
                        ss.addProperty("status", "open");
                        break;
                    case "close":
                    case "delete":
                        // a closed or deleted session no longer waits in its channel
                        ss.addProperty("status", "close".equals(kind) ? "closed" : "deleted");
                        teamSessions.remove(ss);
                        break;
                    case "transfer":
                        ss.addProperty("channel_id", Integer.parseInt(p.get("channel_id")));
                        ss.addProperty("assignee_id", Integer.parseInt(p.get("assignee_id")));
                        break;
                    case "assist":
                        for (String key : new String[]{"assistant_1_id", "assistant_1_mode", "assistant_2_id", "assistant_2_mode"}) {
                            if (p.containsKey(key)) {
                                ss.addProperty(key, Integer.parseInt(p.get(key)));
                            }
                        }
                        break;
                    case "comment":
                        ss.addProperty("comment", p.get("comment"));
                        break;
                    default:
                        return envelope(40000, null, "unknown action " + kind);
                }
                JsonObject data = new JsonObject();
                data.addProperty("action", kind);
                data.add("support_session", ss);
                return envelope(20200, data);
            }
            default:
                return envelope(40400, null, "no such request");
        }
    }

    // The service desk's technicians, customers, permission requests and calling cards (SERVICEDESK's part).
    private final Map<Integer, JsonObject> permissionRequests = new HashMap<>();
    private final Map<String, List<JsonObject>> cards = new HashMap<>();

    private JsonObject channel(String teamId, int channelId) {
        for (JsonObject c : channels.getOrDefault(teamId, Collections.emptyList())) {
            if (c.get("id").getAsInt() == channelId) {
                return c;
            }
        }
        throw new IllegalArgumentException("no channel " + channelId);
    }

    private JsonObject supportSession(String teamId, int sessionId) {
        for (JsonObject s : supportSessions.getOrDefault(teamId, Collections.emptyList())) {
            if (s.get("id").getAsInt() == sessionId) {
                return s;
            }
        }
        return null;
    }

    /** Sets the signed-in technician's permission bits in the channel (bit 0 base access, 16 join, 9 calling cards...). */
    public synchronized void setChannelPermission(String teamId, int channelId, long permission) {
        channel(teamId, channelId).addProperty("user_permission", permission);
    }

    /** Makes the channel one whose sessions customers open through its calling cards. */
    public synchronized void makeCardChannel(String teamId, int channelId) {
        channel(teamId, channelId).addProperty("card", true);
    }

    public synchronized int supportSessionId(String teamId, String name) {
        for (JsonObject s : supportSessions.getOrDefault(teamId, Collections.emptyList())) {
            if (s.get("name").getAsString().equals(name)) {
                return s.get("id").getAsInt();
            }
        }
        throw new IllegalArgumentException("no support session " + name);
    }

    /** Makes a member of the team an active technician of the channel. */
    public synchronized void addTechnician(String teamId, int channelId, int memberId, String email) {
        JsonObject channel = channel(teamId, channelId);
        if (!channel.has("technicians")) {
            channel.add("technicians", new JsonArray());
        }
        JsonObject technician = new JsonObject();
        technician.addProperty("id", memberId);
        technician.addProperty("email", email);
        technician.addProperty("status", 1);
        channel.getAsJsonArray("technicians").add(technician);
    }

    /**
     * Lists the signed-in account first among the channel's technicians, active, when it is a member of the team (the
     * member id a test set, or its seat in the support team) with base access to the channel (permission bit 0).
     */
    private static void withSignedInTechnician(Account me, String teamId, JsonObject channel) {
        int memberId = memberId(me, teamId);
        if (memberId == 0 || (channel.get("user_permission").getAsLong() & 1) == 0) {
            return;
        }
        JsonObject technician = new JsonObject();
        technician.addProperty("id", memberId);
        technician.addProperty("email", me.email);
        technician.addProperty("status", 1);
        JsonArray technicians = new JsonArray();
        technicians.add(technician);
        if (channel.has("technicians")) {
            technicians.addAll(channel.getAsJsonArray("technicians"));
        }
        channel.add("technicians", technicians);
    }

    /** The account's member id in the team: the one a test set, or its seat in the support team; 0 if none. */
    private static int memberId(Account account, String teamId) {
        JsonObject seat = account.featureTeams.getAsJsonObject("support_team");
        return account.teamMemberId != 0 || seat == null || !seat.get("team_id").getAsString().equals(teamId)
                ? account.teamMemberId : seat.get("team_member_id").getAsInt();
    }

    /** The customer's computer joins the support session with its code: the session now has a server. */
    public synchronized void connectCustomer(String teamId, int sessionId, String computerName) {
        JsonObject ss = supportSession(teamId, sessionId);
        ss.addProperty("server_id", nextId++);
        ss.addProperty("server_name", computerName);
        // 3: a Windows computer
        ss.addProperty("server_os", 3);
        ss.addProperty("code", String.format("%09d", sessionId));
        ss.addProperty("online_since", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** The customer grants the session's pending permission request on the customer's computer. */
    public synchronized void grantPermission(String teamId, int sessionId) {
        JsonObject ss = supportSession(teamId, sessionId);
        JsonObject request = permissionRequests.get(ss.get("requesting_permission_id").getAsInt());
        request.addProperty("result", 1);
        request.addProperty("grant_permission", request.get("request_permission").getAsInt());
        ss.addProperty("acquired_permission", request.get("request_permission").getAsInt());
        ss.addProperty("requesting_permission_id", 0);
    }

    public synchronized JsonObject supportSessionJson(String teamId, int sessionId) {
        JsonObject ss = supportSession(teamId, sessionId);
        return ss == null ? null : ss.deepCopy();
    }

    public synchronized List<JsonObject> callingCards(String teamId) {
        return new ArrayList<>(cards.getOrDefault(teamId, Collections.emptyList()));
    }

    // teams/{t}/service_desk/{support_sessions/{s}/permission[/{r}] | channels/{c}/card_list | channels/{c}/cards |
    // cards/{id}}; null for the other service-desk requests
    private String serviceDeskTechnicians(Account me, String method, String[] seg, Map<String, String> p) {
        if (seg[3].equals("support_sessions") && seg.length > 5 && seg[5].equals("permission")) {
            JsonObject ss = supportSession(seg[1], Integer.parseInt(seg[4]));
            if (ss == null) {
                return envelope(40416, null, "no such support session");
            }
            if (method.equals("POST")) {
                // the customer is asked on the computer; the request waits for the answer
                JsonObject request = new JsonObject();
                request.addProperty("request_permission_id", nextId++);
                request.addProperty("support_session_id", ss.get("id").getAsInt());
                request.addProperty("request_permission", Integer.parseInt(p.get("request_permission")));
                request.addProperty("requested_by", me.email);
                request.addProperty("requested_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                request.addProperty("result", 0);
                permissionRequests.put(request.get("request_permission_id").getAsInt(), request);
                ss.addProperty("requesting_permission_id", request.get("request_permission_id").getAsInt());
                return envelope(20200, request);
            }
            JsonObject request = seg.length > 6 ? permissionRequests.get(Integer.parseInt(seg[6])) : null;
            return request == null || request.get("support_session_id").getAsInt() != ss.get("id").getAsInt()
                    ? envelope(40416, null, "no such permission request") : envelope(20200, request);
        }
        List<JsonObject> teamCards = cards.computeIfAbsent(seg[1], t -> new ArrayList<>());
        if (seg[3].equals("channels") && seg.length > 5) {
            if (method.equals("POST") && seg[5].equals("cards")) {
                return envelope(20200, addCallingCard(me, seg[1], Integer.parseInt(seg[4]), p));
            }
            JsonArray list = new JsonArray();
            for (JsonObject card : teamCards) {
                if (card.get("channel_id").getAsString().equals(seg[4])) {
                    list.add(card);
                }
            }
            JsonObject data = new JsonObject();
            data.add("cards", list);
            return envelope(20200, data);
        }
        if (seg[3].equals("cards") && seg.length > 4) {
            for (JsonObject card : teamCards) {
                if (card.get("id").getAsString().equals(seg[4])) {
                    if (method.equals("DELETE")) {
                        teamCards.remove(card);
                        return envelope(20200, null);
                    }
                    if (method.equals("PUT")) {
                        setCard(card, p, seg[1]);
                    }
                    return envelope(20200, card);
                }
            }
            return envelope(40416, null, "no such calling card");
        }
        return null;
    }

    /**
     * A calling card of the channel that the account makes (as its POST .../channels/{c}/cards does), with the fields
     * given (name, application_name, status, default_assignee_id): a lasting link through which customers open
     * sessions in the channel.
     */
    public synchronized JsonObject addCallingCard(Account me, String teamId, int channelId, Map<String, String> p) {
        JsonObject card = new JsonObject();
        card.addProperty("id", nextId++);
        card.addProperty("channel_id", channelId);
        card.addProperty("status", 1);
        card.addProperty("created_by", me.email);
        card.addProperty("support_portal_link", url() + "/cc/" + card.get("id").getAsInt());
        setCard(card, p, teamId);
        cards.computeIfAbsent(teamId, t -> new ArrayList<>()).add(card);
        return card;
    }

    /** Sets the card's fields that the request gives; its technician (default assignee) is named as the accounts have it. */
    private void setCard(JsonObject card, Map<String, String> p, String teamId) {
        for (String key : new String[]{"name", "application_name"}) {
            if (p.containsKey(key)) {
                card.addProperty(key, p.get(key));
            }
        }
        if (p.containsKey("status")) {
            card.addProperty("status", Integer.parseInt(p.get("status")));
        }
        if (p.containsKey("default_assignee_id")) {
            int assignee = Integer.parseInt(p.get("default_assignee_id"));
            card.addProperty("default_assignee_id", assignee);
            // the technician's name as the account's details give it (its email); none for 0, unassigned
            card.remove("default_assignee");
            for (Account account : accounts.values()) {
                if (assignee != 0 && memberId(account, teamId) == assignee) {
                    card.addProperty("default_assignee", account.email);
                }
            }
        }
    }

    private String invitation(Account me, String method, Integer id, Map<String, String> p) {
        if (id != null && (!invitations.containsKey(id) || !invitations.get(id)[0].equals(me.email))) {
            return envelope(40416, null, "no such template");
        }
        switch (method) {
            case "POST":
                id = nextId++;
                // fall through
            case "PUT":
                invitations.put(id, new String[]{me.email, p.get("name"), p.get("subject"), p.get("text")});
                break;
            case "DELETE":
                invitations.remove(id);
                return envelope(20200, null);
            default:
                break;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String[]> e : invitations.entrySet()) {
            if (e.getValue()[0].equals(me.email) && (id == null || id.equals(e.getKey()))) {
                JsonObject t = new JsonObject();
                t.addProperty("id", e.getKey());
                t.addProperty("name", e.getValue()[1]);
                t.addProperty("subject", e.getValue()[2]);
                t.addProperty("text", e.getValue()[3]);
                list.add(t);
            }
        }
        if (id != null) {
            return envelope(20200, list.get(0));
        }
        JsonObject data = new JsonObject();
        data.addProperty("allow_customization", true);
        data.addProperty("max_customization_count", 5);
        data.add("customized_templates", list);
        return envelope(20200, data);
    }

    /** A business team's upgrade trial, in seconds (14 days). */
    private static final long UPGRADE_TRIAL_SECONDS = 14 * 24 * 3600L;

    /**
     * POST team_upgrade_trial/{team}: the owner of the account's business team starts its upgrade trial, whose time left
     * its features answer then reports, counted from when it began; a team the account doesn't own, or one whose trial
     * has begun, is refused.
     */
    private String upgradeTrial(Account me, String teamId) {
        JsonObject team = me.featureTeams.getAsJsonObject("business_team");
        boolean owner = team != null && team.has("role") && team.get("role").getAsString().equalsIgnoreCase("owner");
        if (!owner || !teamId.equals(team.get("team_id").getAsString()) || team.has("sba_pro_trial_time_left")
                || me.upgradeTrialBegan > 0) {
            return envelope(40416, null, "The team's upgrade trial is not available");
        }
        me.upgradeTrialBegan = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("sba_pro_trial_time_left", UPGRADE_TRIAL_SECONDS);
        return envelope(20200, data);
    }

    private String envelope(int result, JsonElement data, String... messages) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        JsonArray list = new JsonArray();
        for (String m : messages) {
            list.add(m);
        }
        reply.add("messages", list);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
