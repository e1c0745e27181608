/*
 * Stand-in for the app's backend (its REST API and captions WebSocket), which can't be had here.
 * It serves every call of the app's API layer on this machine and does the work on data it keeps
 * in memory: sign-up sessions (phone code, credentials, identity, address, area code, agreements)
 * that create accounts, Digest log-in that issues session tokens, the SIP account, account
 * details and addresses (also as the older screens ask for them), password change and reset,
 * deactivation, voicemail, agreement state, caller ID, call ratings, caption languages, push
 * tokens, number reports, log uploads, attribution, and the consent service's portal address and data
 * request kinds. Errors come back in the app's envelope {data, errors[{enUS, esUS, errorCode}]}
 * with real HTTP statuses. Codes it issues (phone and e-mail) are printed, as an SMS or e-mail
 * would deliver them, and readable through lastIssuedCode; an account's accepted agreement versions
 * and call ratings through agreementVersion and ratings. The captions socket is CaptionsSocket.
 *
 * Start: mvn -q -o test-compile exec:java -Dexec.mainClass=backend.BackendServer
 *        -Dexec.classpathScope=test [-Dbackend.port=8480] [-Dbackend.captions.port=8481]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String REALM = "olelo";
    private static final SecureRandom RANDOM = new SecureRandom();

    // --- data kept by the stand-in ---------------------------------------------------------------

    static final class Address {
        String primaryNumber, streetName, secondaryDesignator, secondaryNumber, city, state, zip;
    }

    static final class Voicemail {
        String id, from, cnam, text;
        int seconds;
        long startMillis;
        boolean isNew = true;
    }

    static final class Account {
        String email, password, phone, did, sipPassword, firstName, lastName, dateOfBirth, ssnLastFour;
        boolean active = true, callerIdEnrolled, callerIdActive;
        long callerIdEnrolledAt;
        String recoLanguage = "en-US";
        Address home, emergency, provisional;
        Address verified; // the address last verified, kept for its confirmation when the provisional one is deleted
        final Map<String, Integer> agreementVersions = new LinkedHashMap<>();
        final Set<String> signedAgreements = new LinkedHashSet<>();
        final List<Voicemail> voicemails = new ArrayList<>();
        final List<JsonObject> pushRegistrations = new ArrayList<>();
        final Map<String, String> numberReports = new LinkedHashMap<>();
        final List<JsonObject> ratings = new ArrayList<>();
        final List<String> logUploads = new ArrayList<>();
    }

    static final class SignupSession {
        String phone, code, email, password, legalName, dateOfBirth, ssnLastFour, areaCode;
        boolean phoneVerified;
        Address home, emergency, provisional;
        boolean provisionalForHome, provisionalForEmergency;
        final Set<String> signedAgreements = new LinkedHashSet<>();
    }

    static final class ResetSession {
        String email, code;
        boolean confirmed;
    }

    /** An error answered in the envelope. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code, en, es;

        ApiError(int status, String code, String en, String es) {
            super(code + " " + en);
            this.status = status;
            this.code = code;
            this.en = en;
            this.es = es;
        }
    }

    static ApiError badRequest(String code, String en, String es) {
        return new ApiError(400, code, en, es);
    }

    static final ApiError BAD_CREDENTIALS = new ApiError(401, "1001", "Incorrect e-mail or password.", "Correo electrónico o contraseña incorrectos.");
    static final ApiError NO_SESSION = new ApiError(401, "1002", "Your session has expired. Please log in again.", "Su sesión ha caducado. Inicie sesión de nuevo.");
    static final ApiError DEACTIVATED = new ApiError(403, "1003", "This account has been deactivated.", "Esta cuenta ha sido desactivada.");
    static final ApiError NOT_FOUND = new ApiError(404, "3001", "Not found.", "No encontrado.");

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();          // by e-mail
    private final Map<String, String> tokens = new ConcurrentHashMap<>();             // token -> e-mail
    private final Map<String, SignupSession> signups = new ConcurrentHashMap<>();     // cookie -> session
    private final Map<String, ResetSession> resets = new ConcurrentHashMap<>();       // cookie -> session
    private final Map<String, String> issuedCodes = new ConcurrentHashMap<>();        // phone or e-mail -> code
    private final List<JsonObject> attributions = Collections.synchronizedList(new ArrayList<>());

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private CaptionsSocket captions;

    // --- start and stop --------------------------------------------------------------------------

    /** Port 0 picks a free port. */
    public static BackendServer start(int httpPort, int wsPort) throws IOException, InterruptedException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.routes();
        server.http.start();
        server.captions = CaptionsSocket.start(wsPort, server::accountForToken);
        return server;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        captions.stop(1000);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public String captionsUrl() {
        return "ws://localhost:" + captions.getPort() + "/captions";
    }

    /** The code last sent to a phone number (digits only) or e-mail address, as the SMS or e-mail carried it. */
    public String lastIssuedCode(String destination) {
        return issuedCodes.get(destination);
    }

    /** Creates a signed-up account directly, as a finished sign-up would. */
    public String addAccount(String email, String password, String firstName, String lastName, String phone) {
        Account account = new Account();
        account.email = email.toLowerCase();
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        account.phone = phone;
        account.did = newNumber("808");
        createAccount(account);
        return account.did;
    }

    /** The agreement version an account last accepted, or null. */
    public Integer agreementVersion(String email, String type) {
        return accounts.get(email.toLowerCase()).agreementVersions.get(type);
    }

    /** The call ratings an account has sent, as their request bodies. */
    public List<JsonObject> ratings(String email) {
        return new ArrayList<>(accounts.get(email.toLowerCase()).ratings);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8480"));
        int wsPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("backend.captions.port", String.valueOf(httpPort + 1)));
        BackendServer server = start(httpPort, wsPort);
        System.out.println("Backend stand-in: REST at " + server.baseUrl() + ", captions at " + server.captionsUrl());
        System.out.println("Point the app at it with -Dolelo.backend.url=" + server.baseUrl()
                + " -Dolelo.captions.url=" + server.captionsUrl());
        Thread.currentThread().join();
    }

    // --- routes ----------------------------------------------------------------------------------

    interface Handler {
        Object handle(Request request) throws IOException;
    }

    record Route(String method, Pattern path, Handler handler) {
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void routes() {
        route("POST", "/api/auth/authorize", this::authorize);
        route("POST", "/api/auth/exchange", this::exchangeToken);

        route("POST", "/api/signup/phone", this::verifyPhone);
        route("POST", "/api/signup/phone/code", this::checkPhoneCode);
        route("POST", "/api/signup/registration", this::submitRegistration);
        route("POST", "/api/signup/address/verify", this::verifySignupAddress);
        route("POST", "/api/signup/address/confirm", this::confirmSignupAddress);
        route("POST", "/api/signup/areacodes", this::areaCodes);
        route("GET", "/api/signup/agreements", r -> envelope(agreements()));
        route("POST", "/api/signup/agreements/sign", this::signAgreement);
        route("POST", "/api/signup/agreements/confirm", this::signAgreement);
        route("POST", "/api/signup/account", this::createSignedUpAccount);

        route("POST", "/api/v2/password/verify-email", this::resetVerifyEmail);
        route("POST", "/api/v2/password/confirm-code", this::resetConfirmCode);
        route("POST", "/api/v2/password/reset", this::resetPassword);

        route("GET", "/api/languages", r -> Map.of("languages", List.of(
                Map.of("Locale", "en-US", "Language", "English"),
                Map.of("Locale", "es-US", "Language", "Español"))));
        route("POST", "/api/attribution", r -> {
            attributions.add(r.json());
            return Map.of();
        });

        route("GET", "/api/account/sip", r -> sipAccount(r, r.account()));
        route("POST", "/api/account/password", this::changePassword);
        route("GET", "/api/v2/account", r -> envelope(accountDetails(r.account())));
        route("POST", "/api/v2/account/address/verify", this::verifyAccountAddress);
        route("POST", "/api/v2/account/address/confirm", this::confirmAccountAddress);
        route("DELETE", "/api/v2/account/address/provisional", this::deleteProvisionalAddress);
        route("POST", "/api/v2/account/deactivate", this::deactivate);

        route("GET", "/api/addresses", r -> legacyAddresses(r.account(), r.account().home));
        route("GET", "/api/addresses/provisional", r -> legacyAddresses(r.account(), r.account().provisional));
        route("POST", "/api/addresses/validate", this::validateLegacyAddress);
        route("POST", "/api/addresses", r -> {
            r.account().home = legacyAddress(r.json());
            return Map.of();
        });
        route("PUT", "/api/addresses", this::updateLegacyAddress);
        route("POST", "/api/addresses/provisional", r -> {
            r.account().provisional = legacyAddress(r.json());
            return Map.of();
        });
        route("DELETE", "/api/addresses/provisional", this::deleteProvisionalAddress);

        route("POST", "/api/callerid/enroll", this::enrollCallerId);
        route("GET", "/api/callerid", r -> validatedNumber(r.account()));
        route("GET", "/api/callerid/status", r -> {
            Account account = r.account();
            if (!account.callerIdEnrolled) throw NOT_FOUND;
            return Map.of("enrolled", true, "active", account.callerIdActive);
        });
        route("PUT", "/api/callerid/active", this::setCallerIdActive);

        route("POST", "/api/calls/rating", this::rateCall);
        route("GET", "/api/language", r -> Map.of("recoLanguage", r.account().recoLanguage));
        route("PUT", "/api/language", this::setLanguage);

        route("GET", "/api/voicemails", r -> voicemails(r.account()));
        route("GET", "/api/voicemails/([^/]+)/audio", this::voicemailAudio);
        route("DELETE", "/api/voicemails/([^/]+)", this::deleteVoicemail);

        route("GET", "/api/v2/agreements/([^/]+)", this::agreementState);
        route("POST", "/api/v2/agreements", this::acceptAgreement);

        route("POST", "/api/push/register", this::registerPush);
        route("POST", "/api/numbers/report", this::reportNumber);
        route("POST", "/api/logs", this::uploadLogs);

        // The consent service the consent SDK (com/quasavo/ucm) asks at the root: its privacy portal
        // and the kinds of data request it takes.
        route("GET", "/GetConfig", r -> Map.of("privacyPortalLoaderUrl", baseUrl() + "privacy-portal", "regions", Map.of()));
        route("GET", "/getalldsrtypes", r -> List.of(
                dsrType("access", "Access my data", dsrField("text", "email", true), dsrField("textarea", "details", false)),
                dsrType("delete", "Delete my data", dsrField("text", "email", true))));
    }

    static Map<String, Object> dsrType(String id, String description, Map<?, ?>... fields) {
        return Map.of("dsrId", id, "requestDescription", description, "fields", List.of(fields));
    }

    static Map<String, Object> dsrField(String type, String name, boolean required) {
        return Map.of("type", type, "name", name, "isRequired", required);
    }

    // --- HTTP plumbing ---------------------------------------------------------------------------

    /** What a handler answers besides a JSON body. */
    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
    }

    final class Request {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query;
        final byte[] body;
        final Map<String, String> setCookies = new LinkedHashMap<>();

        Request(HttpExchange exchange, Matcher path, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (element.isJsonObject()) return element.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            throw badRequest("1100", "The request could not be read.", "No se pudo leer la solicitud.");
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            List<String> values = exchange.getRequestHeaders().get("Cookie");
            if (values == null) return null;
            for (String value : values) {
                for (String part : value.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }

        /** The host the app reached this server by, without the port. */
        String host() {
            String host = header("Host");
            if (host == null) return "localhost";
            int colon = host.lastIndexOf(':');
            return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
        }

        /** The signed-in account of the bearer token. */
        Account account() {
            String auth = header("Authorization");
            Account account = auth != null && auth.startsWith("Bearer ") ? accountForToken(auth.substring(7)) : null;
            if (account == null) throw NO_SESSION;
            return account;
        }
    }

    Account accountForToken(String token) {
        String email = tokens.get(token);
        Account account = email == null ? null : accounts.get(email);
        return account != null && account.active ? account : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Reply reply;
            try {
                Route route = null;
                Matcher matcher = null;
                boolean pathKnown = false;
                for (Route r : routes) {
                    Matcher m = r.path().matcher(path);
                    if (m.matches()) {
                        pathKnown = true;
                        if (r.method().equals(method)) {
                            route = r;
                            matcher = m;
                            break;
                        }
                    }
                }
                if (route == null) {
                    throw pathKnown ? new ApiError(405, "1101", "Method not allowed.", "Método no permitido.") : NOT_FOUND;
                }
                Request request = new Request(exchange, matcher, exchange.getRequestBody().readAllBytes());
                Object result = route.handler().handle(request);
                reply = result instanceof Reply r ? r : jsonReply(200, result);
                request.setCookies.forEach((name, value) ->
                        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; HttpOnly"));
            } catch (ApiError e) {
                reply = errorReply(e);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = errorReply(new ApiError(500, "9999", "Something went wrong.", "Algo salió mal."));
            }
            reply.headers().forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body());
                }
            }
        }
    }

    static Reply jsonReply(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), Map.of());
    }

    static Reply errorReply(ApiError e) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("enUS", e.en);
        error.put("esUS", e.es);
        error.put("errorCode", e.code);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", null);
        body.put("errors", List.of(error));
        Map<String, String> headers = e == BAD_CREDENTIALS ? Map.of("WWW-Authenticate", challenge()) : Map.of();
        return new Reply(e.status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), headers);
    }

    static Map<String, Object> envelope(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        body.put("errors", null);
        return body;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static String required(JsonObject json, String name) {
        String value = string(json, name);
        if (value == null || value.isBlank()) {
            throw badRequest("1100", "Missing field: " + name + ".", "Falta el campo: " + name + ".");
        }
        return value.trim();
    }

    static String code6() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    // --- log-in ----------------------------------------------------------------------------------

    static String challenge() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String nonce = hex(bytes);
        INSTANCE_NONCES.add(nonce);
        return "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5";
    }

    /** Nonces handed out by any instance; each is good for one log-in attempt. */
    private static final Set<String> INSTANCE_NONCES = ConcurrentHashMap.newKeySet();

    private Object authorize(Request r) {
        String header = r.header("Authorization");
        if (header == null || !header.startsWith("Digest ")) {
            throw BAD_CREDENTIALS;
        }
        Map<String, String> p = digestParams(header.substring(7));
        String username = p.getOrDefault("username", "").toLowerCase();
        Account account = accounts.get(username);
        String nonce = p.get("nonce");
        if (account == null || nonce == null || !INSTANCE_NONCES.remove(nonce)) {
            throw BAD_CREDENTIALS;
        }
        String ha1 = md5(username + ":" + REALM + ":" + account.password);
        String ha2 = md5(r.exchange.getRequestMethod() + ":" + p.get("uri"));
        String expected = "auth".equals(p.get("qop"))
                ? md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        if (!expected.equals(p.get("response"))) {
            throw BAD_CREDENTIALS;
        }
        if (!account.active) throw DEACTIVATED;
        return newToken(account);
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.values().removeIf(account.email::equals);
        tokens.put(token, account.email);
        return token;
    }

    private Object exchangeToken(Request r) {
        Account account = r.account();
        Map<String, Object> credentials = new LinkedHashMap<>();
        credentials.put("token", newToken(account));
        credentials.put("accountInfo", sipAccount(r, account));
        return Map.of("credentials", credentials);
    }

    static Map<String, String> digestParams(String value) {
        Map<String, String> params = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(value);
        while (m.find()) params.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        return params;
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private Map<String, Object> sipAccount(Request r, Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Account", account.did);
        info.put("Password", account.sipPassword);
        info.put("Domain", r.host());
        info.put("Proxy", r.host());
        info.put("DID", account.did);
        info.put("FullName", account.firstName + " " + account.lastName);
        info.put("ServiceUrl", baseUrl());
        info.put("FirstName", account.firstName);
        info.put("LastName", account.lastName);
        return info;
    }

    // --- sign-up ---------------------------------------------------------------------------------

    private SignupSession signup(Request r) {
        String id = r.cookie("signup");
        SignupSession session = id == null ? null : signups.get(id);
        if (session == null) {
            throw new ApiError(409, "2008", "No sign-up is in progress. Please start again.", "No hay un registro en curso. Empiece de nuevo.");
        }
        return session;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private Object verifyPhone(Request r) {
        JsonObject json = r.json();
        String phone = digits(required(json, "phoneNumber"));
        if (phone.length() == 11 && phone.startsWith("1")) phone = phone.substring(1);
        if (phone.length() != 10) {
            throw badRequest("2001", "Please enter a valid 10-digit phone number.", "Ingrese un número de teléfono válido de 10 dígitos.");
        }
        SignupSession session = new SignupSession();
        session.phone = phone;
        session.code = code6();
        session.legalName = string(json, "legalName");
        String id = UUID.randomUUID().toString();
        signups.put(id, session);
        r.setCookies.put("signup", id);
        issuedCodes.put(phone, session.code);
        String method = string(json, "method");
        System.out.println("[backend stand-in] " + ("call".equals(method) ? "call" : "SMS") + " to +1" + phone
                + ": your verification code is " + session.code);
        return envelope("sent");
    }

    private Object checkPhoneCode(Request r) {
        SignupSession session = signup(r);
        String code = required(r.json(), "code");
        if (!code.equals(session.code)) {
            throw badRequest("2002", "The code you entered is not correct.", "El código que ingresó no es correcto.");
        }
        session.phoneVerified = true;
        return envelope("verified");
    }

    private Object submitRegistration(Request r) {
        SignupSession session = signup(r);
        if (!session.phoneVerified) {
            throw new ApiError(409, "2010", "Please verify your phone number first.", "Primero verifique su número de teléfono.");
        }
        JsonObject json = r.json();
        String email = string(json, "emailAddress");
        String password = string(json, "password");
        if (email != null) {
            email = email.trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw badRequest("2004", "Please enter a valid e-mail address.", "Ingrese un correo electrónico válido.");
            }
            if (accounts.containsKey(email)) {
                throw new ApiError(409, "2003", "An account with this e-mail address already exists.", "Ya existe una cuenta con este correo electrónico.");
            }
        }
        if (password != null) checkPassword(password);
        String legalName = string(json, "legalName");
        String dateOfBirth = string(json, "dateOfBirth");
        String lastFour = string(json, "lastFourSSN");
        if (legalName != null && legalName.trim().split("\\s+").length < 2) {
            throw badRequest("2011", "Please enter your first and last name.", "Ingrese su nombre y apellido.");
        }
        if (dateOfBirth != null) checkAdult(dateOfBirth);
        if (lastFour != null && !lastFour.matches("\\d{4}")) {
            throw badRequest("2012", "Please enter the last four digits of your SSN.", "Ingrese los últimos cuatro dígitos de su SSN.");
        }
        String areaCode = string(json, "areaCode");
        if (areaCode != null && !availableAreaCodes(session, false, false).contains(areaCode)) {
            throw badRequest("2013", "This area code is not available.", "Este código de área no está disponible.");
        }
        if (email != null) session.email = email;
        if (password != null) session.password = password;
        if (legalName != null) session.legalName = legalName.trim();
        if (dateOfBirth != null) session.dateOfBirth = dateOfBirth;
        if (lastFour != null) session.ssnLastFour = lastFour;
        if (areaCode != null) session.areaCode = areaCode;
        return envelope("registered");
    }

    static void checkPassword(String password) {
        if (password.length() < 8) {
            throw badRequest("2007", "The password must have at least 8 characters.", "La contraseña debe tener al menos 8 caracteres.");
        }
    }

    static void checkAdult(String dateOfBirth) {
        LocalDate date = null;
        for (String format : List.of("MM/dd/yyyy", "yyyy-MM-dd", "MM-dd-yyyy")) {
            try {
                date = LocalDate.parse(dateOfBirth.trim(), DateTimeFormatter.ofPattern(format));
                break;
            } catch (DateTimeParseException ignored) {
            }
        }
        if (date == null || date.isAfter(LocalDate.now().minusYears(18))) {
            throw badRequest("2014", "Please enter a valid date of birth; you must be 18 or older.", "Ingrese una fecha de nacimiento válida; debe tener 18 años o más.");
        }
    }

    /** Checks an address the way a postal verifier would and splits it into its parts. */
    static Address verifyAddress(JsonObject json) {
        String street = required(json, "street");
        String city = required(json, "city");
        String state = required(json, "state").toUpperCase();
        String zip = required(json, "zipCode");
        Matcher m = Pattern.compile("(\\d+[A-Za-z]?)\\s+(.+)").matcher(street);
        // Passes any street that starts with a house number, any two-letter state and any 5-digit
        // or ZIP+4 code, and never checks the city; unlike a real postal verifier it looks nothing
        // up, so an address that does not exist is accepted.
        if (!m.matches() || !state.matches("[A-Z]{2}") || !zip.matches("\\d{5}(-\\d{4})?")) {
            throw new ApiError(422, "2005", "We could not verify this address. Please check it.", "No pudimos verificar esta dirección. Revísela.");
        }
        Address address = new Address();
        address.primaryNumber = m.group(1);
        address.streetName = m.group(2).trim();
        address.city = city;
        address.state = state;
        address.zip = zip.substring(0, 5);
        String secondary = string(json, "secondary");
        if (secondary != null && !secondary.isBlank()) {
            String[] parts = secondary.trim().split("\\s+", 2);
            address.secondaryDesignator = parts.length == 2 ? parts[0] : "Unit";
            address.secondaryNumber = parts.length == 2 ? parts[1] : parts[0];
        }
        return address;
    }

    static Map<String, Object> verifyResponse(Address a) {
        Map<String, Object> components = new LinkedHashMap<>();
        components.put("city_name", a.city);
        components.put("default_city_name", a.city);
        // The delivery point is the primary number's last two digits; the check digit brings the
        // digit sum of ZIP+4 and delivery point to a multiple of ten.
        String number = "0" + digits(a.primaryNumber);
        String deliveryPoint = number.substring(number.length() - 2);
        int sum = (a.zip + "0001" + deliveryPoint).chars().map(c -> c - '0').sum();
        components.put("delivery_point", deliveryPoint);
        components.put("delivery_point_check_digit", String.valueOf((10 - sum % 10) % 10));
        // A fixed add-on: every address verifies as ZIP+4 0001, where a real postal verifier gives
        // the address's own add-on, and the barcode and last_line below carry the same 0001.
        components.put("plus4_code", "0001");
        components.put("primary_number", a.primaryNumber);
        components.put("secondary_designator", a.secondaryDesignator);
        components.put("secondary_number", a.secondaryNumber);
        components.put("state_abbreviation", a.state);
        components.put("street_name", a.streetName);
        components.put("street_suffix", null);
        components.put("zipcode", a.zip);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("candidate_index", 0);
        response.put("components", components);
        response.put("delivery_line_1", a.primaryNumber + " " + a.streetName
                + (a.secondaryNumber != null ? " " + a.secondaryDesignator + " " + a.secondaryNumber : ""));
        response.put("delivery_point_barcode", a.zip + "0001" + deliveryPoint + components.get("delivery_point_check_digit"));
        response.put("input_index", 0);
        response.put("last_line", a.city + " " + a.state + " " + a.zip + "-0001");
        return response;
    }

    static Map<String, Object> addressDto(Address a) {
        if (a == null) return null;
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("primary_number", a.primaryNumber);
        dto.put("street_name", a.streetName);
        dto.put("secondary_designator", a.secondaryDesignator);
        dto.put("secondary_number", a.secondaryNumber);
        dto.put("city_name", a.city);
        dto.put("state_abbreviation", a.state);
        dto.put("zipcode", a.zip);
        return dto;
    }

    private Object verifySignupAddress(Request r) {
        SignupSession session = signup(r);
        JsonObject json = r.json();
        Address address = verifyAddress(json);
        session.provisional = address;
        session.provisionalForHome = bool(json, "isHomeAddress");
        session.provisionalForEmergency = bool(json, "isEmergencyAddress");
        return envelope(verifyResponse(address));
    }

    private Object confirmSignupAddress(Request r) {
        SignupSession session = signup(r);
        JsonObject json = r.json();
        if (session.provisional == null) throw noAddressToConfirm();
        if (bool(json, "confirmHomeAddress")) session.home = session.provisional;
        if (bool(json, "confirmEmergencyAddress")) session.emergency = session.provisional;
        session.provisional = null;
        return envelope("confirmed");
    }

    static ApiError noAddressToConfirm() {
        return new ApiError(409, "3003", "There is no verified address to confirm.", "No hay una dirección verificada para confirmar.");
    }

    private static final Map<String, List<String>> AREA_CODES = Map.of(
            "HI", List.of("808"),
            "CA", List.of("213", "415", "619"),
            "NY", List.of("212", "646", "718"),
            "TX", List.of("512", "713"),
            "FL", List.of("305", "407"));

    private List<String> availableAreaCodes(SignupSession session, boolean homeHint, boolean phoneHint) {
        List<String> codes = new ArrayList<>();
        if (phoneHint && session.phone != null) {
            String own = session.phone.substring(0, 3);
            if (AREA_CODES.values().stream().anyMatch(list -> list.contains(own))) codes.add(own);
        }
        Address home = session.home != null ? session.home : session.provisional;
        if (homeHint && home != null && AREA_CODES.containsKey(home.state)) {
            for (String code : AREA_CODES.get(home.state)) if (!codes.contains(code)) codes.add(code);
        }
        if (codes.isEmpty()) {
            AREA_CODES.values().forEach(list -> list.forEach(code -> {
                if (!codes.contains(code)) codes.add(code);
            }));
            Collections.sort(codes);
        }
        return codes;
    }

    private Object areaCodes(Request r) {
        SignupSession session = signup(r);
        JsonObject json = r.json();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String code : availableAreaCodes(session, bool(json, "useHomeAddressHint"), bool(json, "usePhoneNumberHint"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("areaCode", code);
            item.put("data", AREA_CODES.entrySet().stream().filter(e -> e.getValue().contains(code)).map(Map.Entry::getKey).findFirst().orElse(null));
            list.add(item);
        }
        return envelope(list);
    }

    private static final String[][] AGREEMENTS = {
            {"1", "E-Signature consent", "I agree to sign the following documents electronically."},
            {"2", "Self-certification", "I certify that I have a hearing loss that requires captions to use the telephone."},
            {"3", "911 limitations", "Emergency calls are routed using the emergency address on file."},
            {"4", "User registration database", "I consent to being registered in the user registration database."},
            {"5", "End user license agreement", "These terms govern the use of the captioned telephone service."},
    };

    static List<Map<String, Object>> agreements() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] a : AGREEMENTS) {
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("content", a[2]);
            dto.put("acceptButton", "I agree");
            dto.put("header", a[1]);
            dto.put("typeId", a[0]);
            dto.put("pes", "pes" + a[0] + "-1");
            dto.put("des", "des" + a[0] + "-1");
            list.add(dto);
        }
        return list;
    }

    private Object signAgreement(Request r) {
        SignupSession session = signup(r);
        JsonElement typeId = r.json().get("typeId");
        String id = typeId == null || typeId.isJsonNull() ? null : typeId.getAsString();
        boolean known = false;
        for (String[] a : AGREEMENTS) known |= a[0].equals(id);
        if (!known) {
            throw badRequest("2015", "Unknown agreement.", "Acuerdo desconocido.");
        }
        session.signedAgreements.add(id);
        return envelope("signed");
    }

    private Object createSignedUpAccount(Request r) {
        SignupSession session = signup(r);
        List<String> missing = new ArrayList<>();
        if (!session.phoneVerified) missing.add("phone number");
        if (session.email == null || session.password == null) missing.add("e-mail and password");
        if (session.legalName == null || session.dateOfBirth == null || session.ssnLastFour == null) missing.add("identity");
        if (session.home == null) missing.add("home address");
        if (!missing.isEmpty()) {
            throw new ApiError(409, "2006", "Sign-up is not complete: " + String.join(", ", missing) + ".",
                    "El registro no está completo: " + String.join(", ", missing) + ".");
        }
        if (accounts.containsKey(session.email)) {
            throw new ApiError(409, "2003", "An account with this e-mail address already exists.", "Ya existe una cuenta con este correo electrónico.");
        }
        String areaCode = session.areaCode != null ? session.areaCode : availableAreaCodes(session, true, true).get(0);
        Account account = new Account();
        account.email = session.email;
        account.password = session.password;
        account.phone = session.phone;
        String[] name = session.legalName.split("\\s+", 2);
        account.firstName = name[0];
        account.lastName = name.length > 1 ? name[1] : "";
        account.dateOfBirth = session.dateOfBirth;
        account.ssnLastFour = session.ssnLastFour;
        account.home = session.home;
        account.emergency = session.emergency != null ? session.emergency : session.home;
        account.signedAgreements.addAll(session.signedAgreements);
        account.did = newNumber(areaCode);
        createAccount(account);
        signups.values().remove(session);
        return envelope("created");
    }

    /** A new 11-digit number in the area code that no account has. */
    private String newNumber(String areaCode) {
        while (true) {
            String number = "1" + areaCode + "555" + String.format("%04d", RANDOM.nextInt(10_000));
            if (accounts.values().stream().noneMatch(a -> number.equals(a.did))) return number;
        }
    }

    private void createAccount(Account account) {
        account.sipPassword = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        long now = System.currentTimeMillis();
        account.voicemails.add(voicemail("18085550123", "Leilani Kahale", "Hi, it's Leilani. Call me back when you get this.", 4, now - 3_600_000L));
        account.voicemails.add(voicemail("12125550188", "Dr. Tanaka's office", "This is a reminder of your appointment tomorrow at ten.", 6, now - 86_400_000L));
        accounts.put(account.email, account);
        System.out.println("[backend stand-in] account created: " + account.email + ", number " + account.did);
    }

    private static Voicemail voicemail(String from, String cnam, String text, int seconds, long startMillis) {
        Voicemail v = new Voicemail();
        v.id = UUID.randomUUID().toString();
        v.from = from;
        v.cnam = cnam;
        v.text = text;
        v.seconds = seconds;
        v.startMillis = startMillis;
        return v;
    }

    // --- password reset --------------------------------------------------------------------------

    private ResetSession reset(Request r) {
        String id = r.cookie("reset");
        ResetSession session = id == null ? null : resets.get(id);
        if (session == null) {
            throw new ApiError(409, "4004", "No password reset is in progress. Please start again.", "No hay un restablecimiento de contraseña en curso. Empiece de nuevo.");
        }
        return session;
    }

    private Object resetVerifyEmail(Request r) {
        String email = required(r.json(), "emailAddress").toLowerCase();
        if (!accounts.containsKey(email)) {
            throw new ApiError(404, "2004", "No account uses this e-mail address.", "Ninguna cuenta usa este correo electrónico.");
        }
        ResetSession session = new ResetSession();
        session.email = email;
        session.code = code6();
        String id = UUID.randomUUID().toString();
        resets.put(id, session);
        r.setCookies.put("reset", id);
        issuedCodes.put(email, session.code);
        System.out.println("[backend stand-in] e-mail to " + email + ": your password reset code is " + session.code);
        return envelope("sent");
    }

    private Object resetConfirmCode(Request r) {
        ResetSession session = reset(r);
        if (!required(r.json(), "code").equals(session.code)) {
            throw badRequest("4001", "The reset code is not correct.", "El código de restablecimiento no es correcto.");
        }
        session.confirmed = true;
        return envelope("confirmed");
    }

    private Object resetPassword(Request r) {
        ResetSession session = reset(r);
        if (!session.confirmed) {
            throw new ApiError(409, "4002", "Please confirm the reset code first.", "Primero confirme el código de restablecimiento.");
        }
        String password = required(r.json(), "password");
        checkPassword(password);
        accounts.get(session.email).password = password;
        resets.values().remove(session);
        return envelope("reset");
    }

    // --- account ---------------------------------------------------------------------------------

    private Object changePassword(Request r) {
        Account account = r.account();
        JsonObject json = r.json();
        if (!required(json, "oldPassword").equals(account.password)) {
            throw new ApiError(403, "3002", "The current password is not correct.", "La contraseña actual no es correcta.");
        }
        String newPassword = required(json, "newPassword");
        checkPassword(newPassword);
        account.password = newPassword;
        return Map.of("passwordChanged", true);
    }

    static Map<String, Object> accountDetails(Account a) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("firstName", a.firstName);
        details.put("userName", a.email);
        details.put("lastName", a.lastName);
        details.put("oleloNumber", a.did);
        details.put("phoneNumber", a.phone);
        details.put("homeAddress", addressDto(a.home));
        details.put("emergencyAddress", addressDto(a.emergency));
        details.put("provisionalAddress", addressDto(a.provisional));
        return details;
    }

    private Object verifyAccountAddress(Request r) {
        Account account = r.account();
        Address address = verifyAddress(r.json());
        account.provisional = account.verified = address;
        return envelope(verifyResponse(address));
    }

    private Object confirmAccountAddress(Request r) {
        Account account = r.account();
        JsonObject json = r.json();
        if (account.verified == null) throw noAddressToConfirm();
        if (bool(json, "confirmHomeAddress")) account.home = account.verified;
        if (bool(json, "confirmEmergencyAddress")) account.emergency = account.verified;
        account.provisional = account.verified = null;
        return envelope(null);
    }

    private Object deleteProvisionalAddress(Request r) {
        Account account = r.account();
        if (account.provisional == null) throw NOT_FOUND;
        account.provisional = null;
        return envelope(null);
    }

    private Object deactivate(Request r) {
        Account account = r.account();
        account.active = false;
        tokens.values().removeIf(account.email::equals);
        System.out.println("[backend stand-in] account deactivated: " + account.email);
        return Map.of();
    }

    // --- addresses of the older screens (the same home and provisional addresses) ----------------

    /** The address of an AddAddressRequest body, checked like any other. */
    static Address legacyAddress(JsonObject json) {
        JsonObject v = new JsonObject();
        v.addProperty("street", (required(json, "StreetNumber") + " " + required(json, "StreetName")));
        v.addProperty("city", string(json, "City"));
        v.addProperty("state", string(json, "State"));
        v.addProperty("zipCode", string(json, "Zip"));
        String type = string(json, "AddressType"), number = string(json, "AddressTypeNumber");
        if (number != null && !number.isBlank()) v.addProperty("secondary", (type == null ? "Unit" : type) + " " + number);
        return verifyAddress(v);
    }

    private static Map<String, Object> legacyAddresses(Account account, Address address) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (address != null) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("AddressId", address == account.home ? 1 : 2);
            item.put("Active", true);
            item.put("Username", account.email);
            item.put("Label", "Default");
            item.put("FirstName", account.firstName);
            item.put("LastName", account.lastName);
            item.put("StreetNumber", address.primaryNumber);
            item.put("StreetName", address.streetName);
            item.put("AddressType", address.secondaryDesignator);
            item.put("AddressTypeNumber", address.secondaryNumber);
            item.put("City", address.city);
            item.put("State", address.state);
            item.put("Zip", address.zip);
            list.add(item);
        }
        return Map.of("addresses", list);
    }

    /** An address in another state than the home address needs review: 409, to be kept as provisional. */
    private Object validateLegacyAddress(Request r) {
        Account account = r.account();
        Address address = legacyAddress(r.json());
        if (account.home != null && !account.home.state.equals(address.state)) {
            throw new ApiError(409, "3004", "An address in another state must be reviewed before it is used.",
                    "Una dirección en otro estado debe revisarse antes de usarse.");
        }
        return Map.of();
    }

    private Object updateLegacyAddress(Request r) {
        Account account = r.account();
        JsonObject json = r.json();
        if (account.home == null || !json.has("AddressId") || json.get("AddressId").getAsInt() != 1) throw NOT_FOUND;
        account.home = legacyAddress(json);
        return Map.of();
    }

    // --- caller ID, ratings, language ------------------------------------------------------------

    private Object enrollCallerId(Request r) {
        Account account = r.account();
        if (!account.callerIdEnrolled) {
            account.callerIdEnrolled = true;
            account.callerIdEnrolledAt = System.currentTimeMillis();
        }
        return Map.of();
    }

    private Object validatedNumber(Account account) {
        if (!account.callerIdEnrolled) throw NOT_FOUND;
        String date = java.time.Instant.ofEpochMilli(account.callerIdEnrolledAt).toString();
        Map<String, Object> number = new LinkedHashMap<>();
        number.put("PhoneNumber", account.phone);
        number.put("ValidationType", 1);
        number.put("DateAdded", date);
        number.put("DateValidated", date);
        number.put("IsOutboundANI", account.callerIdActive);
        return number;
    }

    private Object setCallerIdActive(Request r) {
        Account account = r.account();
        if (!account.callerIdEnrolled) throw NOT_FOUND;
        String enabled = r.query.get("enabled");
        if (!"true".equals(enabled) && !"false".equals(enabled)) {
            throw badRequest("1100", "Missing field: enabled.", "Falta el campo: enabled.");
        }
        account.callerIdActive = Boolean.parseBoolean(enabled);
        return Map.of("active", account.callerIdActive);
    }

    private Object rateCall(Request r) {
        Account account = r.account();
        JsonObject json = r.json();
        String callId = required(json, "callId");
        double rating = json.has("rating") ? json.get("rating").getAsDouble() : -1;
        if (rating < 0 || rating > 5) {
            throw badRequest("5001", "A rating is between 0 and 5.", "Una calificación está entre 0 y 5.");
        }
        account.ratings.add(json);
        return Map.of("callId", callId);
    }

    private Object setLanguage(Request r) {
        Account account = r.account();
        String locale = required(r.json(), "RecoLanguage");
        if (!locale.equals("en-US") && !locale.equals("es-US")) {
            throw badRequest("5002", "This caption language is not supported.", "Este idioma de subtítulos no es compatible.");
        }
        account.recoLanguage = locale;
        return Map.of("recoLanguage", locale);
    }

    // --- voicemail -------------------------------------------------------------------------------

    private static List<Map<String, Object>> voicemails(Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (account.voicemails) {
            for (Voicemail v : account.voicemails) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("from", v.from);
                item.put("cnam", v.cnam);
                item.put("ani", v.from);
                item.put("attribute", "");
                item.put("duration", String.valueOf(v.seconds));
                item.put("type", "voicemail");
                item.put("id", v.id);
                item.put("isnew", String.valueOf(v.isNew));
                item.put("start", String.format("%.3f", v.startMillis / 1000.0));
                item.put("text", v.text);
                list.add(item);
            }
        }
        return list;
    }

    private Voicemail findVoicemail(Account account, String id) {
        synchronized (account.voicemails) {
            return account.voicemails.stream().filter(v -> v.id.equals(id)).findFirst().orElseThrow(() -> NOT_FOUND);
        }
    }

    private Object voicemailAudio(Request r) {
        Voicemail v = findVoicemail(r.account(), r.path.group(1));
        v.isNew = false;
        return new Reply(200, "audio/wav", wav(v.seconds), Map.of());
    }

    private Object deleteVoicemail(Request r) {
        Account account = r.account();
        Voicemail v = findVoicemail(account, r.path.group(1));
        synchronized (account.voicemails) {
            account.voicemails.remove(v);
        }
        return Map.of();
    }

    /** A tone of the given length: 8 kHz, 16-bit mono PCM. */
    static byte[] wav(int seconds) {
        int rate = 8000, samples = rate * seconds, dataSize = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataSize, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeAscii(out, "data");
        writeInt(out, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            // Writes a 440 Hz sine at the voicemail's listed length rather than a recording of the
            // message, so playback lasts as long as the listed duration but holds none of the
            // transcribed words.
            writeInt(out, (int) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }

    // --- agreements, push, numbers, logs ---------------------------------------------------------

    private Object agreementState(Request r) {
        Account account = r.account();
        String type = r.path.group(1);
        Integer version = account.agreementVersions.get(type);
        return envelope(version == null ? null : Map.of("type", type, "version", version));
    }

    private Object acceptAgreement(Request r) {
        Account account = r.account();
        JsonObject json = r.json();
        String type = required(json, "type");
        int version = json.has("version") ? json.get("version").getAsInt() : 0;
        if (version <= 0) {
            throw badRequest("5003", "Unknown agreement version.", "Versión de acuerdo desconocida.");
        }
        account.agreementVersions.put(type, version);
        return envelope(Map.of("type", type, "version", version));
    }

    private Object registerPush(Request r) {
        Account account = r.account();
        JsonObject json = r.json();
        required(json, "RegistrationId");
        synchronized (account.pushRegistrations) {
            account.pushRegistrations.removeIf(p -> string(p, "RegistrationId").equals(string(json, "RegistrationId")));
            account.pushRegistrations.add(json);
        }
        return Map.of();
    }

    private Object reportNumber(Request r) {
        Account account = r.account();
        String number = digits(r.query.get("number"));
        String list = r.query.get("list");
        if (number.length() < 7 || !("Blacklist".equals(list) || "Whitelist".equals(list))) {
            throw badRequest("5004", "A report needs a phone number and a list.", "Un informe necesita un número de teléfono y una lista.");
        }
        synchronized (account.numberReports) {
            account.numberReports.put(number, list);
        }
        return Map.of("number", number, "list", list);
    }

    private Object uploadLogs(Request r) {
        Account account = r.account();
        String contentType = r.header("Content-Type");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
        if (contentType == null || !contentType.startsWith("multipart/") || !m.find()) {
            throw badRequest("5005", "No log file was sent.", "No se envió ningún archivo de registro.");
        }
        synchronized (account.logUploads) {
            account.logUploads.add(m.group(1) + " (" + r.body.length + " bytes)");
        }
        System.out.println("[backend stand-in] logs received from " + account.email + ": " + m.group(1));
        return Map.of("received", m.group(1));
    }
}
