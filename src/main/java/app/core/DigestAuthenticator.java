/*
 * Builds HTTP Digest credentials. authenticate reads the 401 or 407 challenge, parses and caches
 * its parameters, and signs the failed request; authenticateWithState signs a new request from a
 * copy of the cached parameters. Both paths go through authenticateRequest, which adds the method
 * and URI, and then createDigestCredential, which hashes the credentials, nonce and request line
 * into an Authorization or Proxy-Authorization header. The last nonce, its use count and the
 * client nonce persist across calls, as does proxyMode; resolveChallengeHeader sets proxyMode, so
 * a preemptive request uses the mode of the last challenge.
 */
package app.core;

import com.burgstaller.okhttp.digest.fromhttpclient.UnsupportedDigestAlgorithmException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DigestAuthenticator implements CachedAuthenticator {

    /**
     * Lowercase digits for toHex; each byte becomes two of these characters.
     */
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Set to US-ASCII by the constructor and returned by getCharset when the request has no
     * credential-charset header.
     */
    public Charset credentialCharset;
    /**
     * Counts uses of lastNonce; it restarts at 1 when a different nonce arrives and is sent as the
     * nc field.
     */
    public long nonceCount;
    public String lastNonce;
    /**
     * Client nonce reused while the server nonce stays the same; it is cleared when the nonce
     * changes, so a fresh one is generated.
     */
    public String cnonce;
    /**
     * Hash inputs of the most recent credential; each createDigestCredential call clears and
     * rebuilds both.
     */
    public String a2Input;
    public String digestInput;
    /**
     * Set only by resolveChallengeHeader; when true, createDigestCredential and
     * hasFailedDigestAuth use the Proxy-Authorization header.
     */
    public boolean proxyMode;
    public final UserCredentials credentialsProvider;

    /**
     * Parameters of the last challenge, stored as an unmodifiable map; null until a challenge has
     * been handled.
     */
    public AtomicReference<Map<String, String>> challengeCache = new AtomicReference<>();

    public DigestAuthenticator(UserCredentials credentialsProvider) {
        this.credentialCharset = StandardCharsets.US_ASCII;
        this.credentialsProvider = credentialsProvider;
    }

    public static class DigestException extends IllegalStateException {
        private static final long serialVersionUID = 1L;

        public DigestException(String message) {
            super(message);
        }

        public DigestException(String message,Exception e) {
            super(message,e);
        }
    }

    /**
     * Wraps any failure from MessageDigest.getInstance, such as an unknown name, in an
     * IllegalArgumentException that names the algorithm.
     */
    public static MessageDigest getMessageDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final Exception ignore) {
            throw new IllegalArgumentException(
                    "Unsupported algorithm in HTTP Digest authentication: "
                            + algorithm,ignore);
        }
    }

    @Override
    public HttpRequest authenticateWithState(NetworkRoute route, HttpRequest request) throws IOException {

        Map<String, String> challengeParameters = challengeCache.get();
        // The cached map is copied into a mutable map because authenticateRequest writes
        // methodname, uri and charset into it. With no cached challenge the map is empty, and
        // authenticateRequest returns null because realm is missing.
        if (challengeParameters == null){
            challengeParameters = new ConcurrentHashMap<>();
        }else{
            //copy the map, because the authenticateRequest can modify it
            challengeParameters = new ConcurrentHashMap<>(challengeParameters);
        }

        return authenticateRequest(route, request, challengeParameters);
    }

    @Override
    synchronized public HttpRequest authenticate(NetworkRoute route, HttpResponse response) throws IOException {
        // create authentication response
        String challenge = findDigestChallenge(response.headers(),resolveChallengeHeader(response.code()));
        // findDigestChallenge returns null only when there is no Digest value but the preemptive
        // marker is present; with neither it throws.
        if (challenge == null) {
            return null;
        }
        Map<String, String> challengeParameters = new ConcurrentHashMap<>();
        // Skips 7 characters, the length of "Digest " with its trailing space, so parsing starts
        // at the first parameter.
        parseChallenge(challenge,7,challenge.length() - 7,challengeParameters);
        // Every response header is added under its own name after the challenge fields, so a
        // header with the same name as a field overwrites that field.
        putHeaderParams(response.headers(),challengeParameters);
        // cache challenge parameters
        challengeCache.set(Collections.unmodifiableMap(challengeParameters));
        // The cache is set before this check, so a challenge without a nonce is still cached while
        // this call throws.
        if (challengeParameters.get("nonce") == null) {
            throw new IllegalArgumentException("missing nonce in challenge header: " + challenge);
        }

        return authenticateRequest(route, response.request(), challengeParameters);
    }

    public final HttpRequest authenticateRequest(NetworkRoute route, HttpRequest request, Map<String, String> challengeParameters) throws IOException {
        // Without a realm no credential is built; this also covers the empty map from
        // authenticateWithState.
        if (challengeParameters.get("realm") == null) {
            return null;
        }

        String nonce = challengeParameters.get("nonce");
        if (nonce == null) {
            throw new IllegalArgumentException("missing nonce in challenge");
        }
        // The request is signed again only if it carried no Digest credentials or the challenge is
        // stale; otherwise null ends the retry.
        boolean stale = "true".equalsIgnoreCase(challengeParameters.get("stale"));
        if (hasFailedDigestAuth(request, nonce, stale)) {
            PlatformLogger.get().log("Previous digest authentication with same nonce failed, returning null", 5, null);
            return null;
        }

        // Through a tunnel the digest URI is host:port with method CONNECT, e.g. host h on port
        // 443 gives h:443; otherwise it is the path and query.
        if (route != null && route.requiresTunnel()) {
            String uri = request.url().host() + ":" + request.url().port();
            challengeParameters.put("methodname", "CONNECT");
            challengeParameters.put("uri", uri);
        } else {
            String method = request.method();
            String uri = getRequestUri(request.url());
            challengeParameters.put("methodname", method);
            challengeParameters.put("uri", uri);
        }

        // A charset from the challenge takes precedence; otherwise the request header or the
        // default charset name is stored.
        String responsePrototype = challengeParameters.get("charset");
        if (responsePrototype == null) {
            challengeParameters.put("charset", getCredentialCharset(request));
        }
        NameValue digestAuthHeader = createDigestCredential(credentialsProvider, request,
                challengeParameters);

        return request.newBuilder().header(digestAuthHeader.getName(), digestAuthHeader.getValue()).build();
    }

    /**
     * Copies header pairs by index; when a name repeats, the later value wins.
     */
    public final void putHeaderParams(HeaderList headers, Map<String, String> challengeParameters) {
        for (int i = 0; i < headers.size(); i++)
            challengeParameters.put(headers.name(i), headers.value(i));
    }

    public final synchronized NameValue createDigestCredential(UserCredentials credentialsProvider,
            HttpRequest request, Map<String, String> digestChallengeParameters)
            throws DigestException {

        String uri = digestChallengeParameters.get("uri");
        String realm = digestChallengeParameters.get("realm");
        String nonce = digestChallengeParameters.get("nonce");
        String opaque = digestChallengeParameters.get("opaque");
        String methodname = digestChallengeParameters.get("methodname");
        String algorithm = digestChallengeParameters.get("algorithm");
        // If an algorithm is not specified, default to MD5.
        if (algorithm == null) {
            algorithm = "MD5";
        }
        // If an charset is not specified, default to ISO-8859-1.
        String charset = digestChallengeParameters.get("charset");
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        // QOP_UNKNOWN remains only when a qop list is present with neither usable option; no qop
        // parameter at all selects QOP_MISSING, the form without nc or cnonce.
        int qop = QOP_UNKNOWN;
        Set<String> qopsOptions = new HashSet<String>(8);
        String qopset = digestChallengeParameters.get("qop");
        if (qopset != null) {
            // Splits a list such as "auth, auth-int" on commas, then trims and lowercases each
            // token. auth-int is chosen only when the request has a body; otherwise auth is used.
            StringTokenizer tok = new StringTokenizer(qopset,",");
            while (tok.hasMoreTokens()) {
                qopsOptions.add(tok.nextToken().trim().toLowerCase(Locale.US));
            }
            if (request.body() != null && qopsOptions.contains("auth-int")){
                qop = QOP_AUTH_INT;
            } else if (qopsOptions.contains("auth")) {
                qop = QOP_AUTH;
            }
        } else {
            qop = QOP_MISSING;
        }

        if (qop == QOP_UNKNOWN) {
            throw new DigestException("None of the qop methods is supported: " + qopset);
        }

        // MD5-sess hashes with MD5; any other name goes to MessageDigest unchanged, e.g. SHA-256.
        String digestAlgorithmName = "MD5-sess".equalsIgnoreCase(algorithm) ? "MD5" : algorithm;

        MessageDigest digestAlgorithm;
        try {
            digestAlgorithm = getMessageDigest(digestAlgorithmName);
        } catch (UnsupportedDigestAlgorithmException e) {
            throw new DigestException("Unsuppported digest algorithm: " + digestAlgorithmName,e);
        }
        String username;
        username = credentialsProvider.getUserName();

        String nc = null;
        String cnonce = null;

        String password = credentialsProvider.getPassword();

        // The same nonce as last time increments nc, e.g. 1 then 2; a new nonce restarts nc at 1
        // and clears the cnonce, so a new one is generated below.
        if (nonce.equals(this.lastNonce)) {
            nonceCount++;
        } else {
            nonceCount = 1;
            this.cnonce = null;
            lastNonce = nonce;
        }

        StringBuilder sb = new StringBuilder(256);
        Formatter formatter = new Formatter(sb, Locale.US);
        // Formats nc as eight lowercase hex digits, so a count of 10 becomes 0000000a.
        formatter.format("%08x", new Object[] { Long.valueOf(nonceCount)});
        formatter.close();
        nc = sb.toString();

        if (this.cnonce == null) {
           this.cnonce = generateCnonce();
        }
        cnonce = this.cnonce;

        digestInput = null;
        a2Input = null;

        // For MD5-sess, A1 is hash(user:realm:password):nonce:cnonce; otherwise it is
        // user:realm:password. encodeBytes uses the chosen charset and falls back to the platform
        // default when the name is unknown.
        if ("MD5-sess".equalsIgnoreCase(algorithm)) {
            sb.setLength(0);
            sb.append(username).append(':').append(realm).append(':')
                    .append(password);
            String checksum = sb.toString();
            checksum = toHex(digestAlgorithm.digest(encodeBytes(checksum,charset)));
            sb.setLength(0);
            sb.append(checksum).append(':').append(nonce).append(':')
                    .append(cnonce);
            digestInput = sb.toString();
        } else {
            sb.setLength(0);
            sb.append(username).append(':').append(realm).append(':')
                    .append(password);
            digestInput = sb.toString();
        }

        String a1Hash = toHex(digestAlgorithm.digest(encodeBytes(digestInput,charset)));

        // A2 is method:uri for auth and when there is no qop.
        if (qop == QOP_AUTH) {
            a2Input = methodname + ':' + uri;
        } else if (qop == QOP_AUTH_INT) {
            if (request.body() != null) {
                // With a body, auth-int falls back to auth if the server also offered auth;
                // otherwise it throws.
                if (qopsOptions.contains("auth")) {
                    // Assume auth instead of auth-int
                    qop = QOP_AUTH;
                    a2Input = methodname + ':' + uri;
                } else {
                    throw new DigestException("Qop auth-int cannot be used with a non-repeatable entity");
                }
            } else {
                DigestingStream entityDigester= new DigestingStream(digestAlgorithm);

                try {
                    entityDigester.close();
                } catch (IOException ex) {
                    throw new DigestException("I/O error reading entity content",ex);
                }
                a2Input = methodname + ':' + uri
                        + ':' + toHex(entityDigester.getDigest());
            }
        } else {
            a2Input = methodname + ':' + uri;
        }

        String a2Hash = toHex(digestAlgorithm.digest(encodeBytes(a2Input,charset)));

        String digestValue;
        // Without qop the response hashes a1:nonce:a2; with qop it hashes
        // a1:nonce:nc:cnonce:qop:a2, e.g. with nc 00000001 and qop auth.
        if (qop == QOP_MISSING) {
            sb.setLength(0);
            sb.append(a1Hash).append(':').append(nonce).append(':')
                    .append(a2Hash);
            digestValue = sb.toString();
        } else {
            sb.setLength(0);
            sb.append(a1Hash).append(':').append(nonce).append(':').append(nc)
                    .append(':').append(cnonce).append(':')
                    .append(qop == QOP_AUTH_INT ? "auth-int" : "auth").append(':')
                    .append(a2Hash);
            digestValue = sb.toString();
        }

        // The final string is encoded as US-ASCII, whereas A1 and A2 use the credential charset.
        String digest = toHex(digestAlgorithm
                .digest(getAsciiBytes(digestValue)));

        StringBuilder builder = new StringBuilder(128);
        final String headerName = isProxy() ? "Proxy-Authorization" : "Authorization";
        builder.append("Digest ");
        // Parameters are written as username, realm, nonce, uri and response; then qop, nc and
        // cnonce only when qop is used; then algorithm and an optional opaque.
        List<NameValue> params = new ArrayList<NameValue>(20);
        params.add(new SimpleNameValue("username", username));
        params.add(new SimpleNameValue("realm", realm));
        params.add(new SimpleNameValue("nonce", nonce));
        params.add(new SimpleNameValue("uri", uri));
        params.add(new SimpleNameValue("response", digest));
        if (qop != QOP_MISSING) {
            params.add(new SimpleNameValue("qop", qop == QOP_AUTH_INT ? "auth-int" : "auth"));
            params.add(new SimpleNameValue("nc", nc));
            params.add(new SimpleNameValue("cnonce", cnonce));
        }
        params.add(new SimpleNameValue("algorithm", algorithm));
        if (opaque != null) {
            params.add(new SimpleNameValue("opaque", opaque));
        }

        for (int i = 0; i < params.size(); i++) {
            NameValue param = params.get(i);
            if (i > 0) {
                builder.append(", ");
            }
            String name = param.getName();
            // nc, qop and algorithm are passed with the quote flag cleared; every other parameter
            // is passed with it set.
            boolean noQuotes = "nc".equals(name)  || "qop".equals(name) || "algorithm".equals(name);
            ParamFormatter.INSTANCE.formatNameValue(builder,param, !noQuotes);
        }

        return new SimpleNameValue(headerName, builder.toString());
    }

    /**
     * Returns the first header value that starts with Digest. If none does, it returns null when a
     * value equals the preemptive marker and otherwise throws with the list of values.
     */
    public final String findDigestChallenge(HeaderList headers, String headerKey) {
        List<String> auth =   headers.values(headerKey);
        for (String header : auth){
            if (header.startsWith("Digest")){
                return header;
            }
        }

        // if there is no digest challenge in the headers and we have
        // an okhttp preemptive authentication "challenge" return null
        if (auth.contains("OkHttp-Preemptive")){
            return null;
        }

        throw new IllegalArgumentException("unsupported auth scheme: " + auth);
    }

    /**
     * qop outcomes in createDigestCredential: unknown means a qop list with no usable entry, and
     * missing means there was no qop parameter.
     */
    private static final int QOP_UNKNOWN = -1;
    private static final int QOP_MISSING = 0;
    private static final int QOP_AUTH_INT = 1;
    private static final int QOP_AUTH = 2;

    public final byte[] encodeBytes(final String data, String charset){
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException ignore) {
            return data.getBytes();
        }
    }

    /**
     * Splits each byte into its high and low nibbles, e.g. 0x3F becomes "3f"; masking with 0xF0
     * before the shift keeps negative bytes in range.
     */
    public static String toHex(byte[] bytes) {
        int n = bytes.length;
        char[] chars=new char[2*n];
        int k=0;
        for (int i=0; i<n; ++i) {
            byte b=bytes[i];
            chars[k++]=HEX_DIGITS[(b&0xF0)>>4];
            chars[k++]=HEX_DIGITS[b&0xF];
        }
        return new String(chars);
    }
    /**
     * Eight random bytes produce a 16-character hex client nonce.
     */
    public static String generateCnonce() {
        SecureRandom rnd = new SecureRandom();
        byte[] bytes = new byte[8];
        rnd.nextBytes(bytes);
        return toHex(bytes);
    }

    public static byte[] getAsciiBytes(final String data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        return data.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The request header http.auth.credential-charset overrides the default charset from
     * getCharset.
     */
    public String getCredentialCharset(HttpRequest request) {
        String credentialCharset = request.header("http.auth.credential-charset");
        if (credentialCharset == null) {
            credentialCharset = getCharset().name();
        }
        return credentialCharset;
    }

    public Charset getCharset() {
        return credentialCharset;
    }

    /**
     * Maps 401 to WWW-Authenticate and 407 to Proxy-Authenticate and sets proxyMode to match;
     * other codes return an empty name and leave proxyMode unchanged.
     */
    public final String resolveChallengeHeader(int resCode) {

        switch(resCode) {
        case HttpURLConnection.HTTP_UNAUTHORIZED:
            setProxy(false);
            return "WWW-Authenticate";
        case HttpURLConnection.HTTP_PROXY_AUTH:
            setProxy(true);
            return "Proxy-Authenticate";
        }
        return "";
    }


    /**
     * True when the request already carries a Digest value in the header for the current mode and
     * the challenge is not stale, meaning the credentials just sent were rejected.
     */
    public final boolean hasFailedDigestAuth(HttpRequest request, String nonce, boolean isStale) {
        final String authorizationHeaderName = isProxy() ? "Proxy-Authorization" : "Authorization";
        final String existingAuthorization = request.header(authorizationHeaderName);
        if (existingAuthorization != null && existingAuthorization.startsWith("Digest")) {
            return !isStale;
        }
        return false;
    }

    public boolean isProxy() {
        return this.proxyMode;
    }

    /**
     * The cursor starts at pos and the whole buffer is copied, so len only sizes the TextBuffer.
     * Each parsed element becomes a map entry, with later duplicates overwriting earlier ones, and
     * an empty result throws.
     */
    public void parseChallenge(String buffer, int pos, int len, Map<String, String> params) {
        ChallengeParser parser = ChallengeParser.INSTANCE;
        ScanCursor cursor = new ScanCursor(pos, buffer.length());
        TextBuffer charBuffer = new TextBuffer(len);
        charBuffer.append(buffer);

        ParamElement[] elements = parser.parseElements(charBuffer, cursor);
        if (elements.length == 0) {
            throw new IllegalArgumentException("Authentication challenge is empty");
        }
        for (ParamElement element : elements) {
            params.put(element.getName(), element.getValue());
        }
    }

    /**
     * Returns the path of the given URL, followed by its query if there is one.
     */
    public final String getRequestUri(RequestUrl requestUrl) {
       // For example, path /a/b with query x=1 gives /a/b?x=1.
       String file = requestUrl.path();
       String query = requestUrl.query();
       if (query != null) {
           file = file + "?" + query;
       }
       return file;
  }


    public void setProxy(boolean proxy) {
        this.proxyMode = proxy;
    }

}
