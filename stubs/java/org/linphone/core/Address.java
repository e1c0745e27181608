/*
 * Stand-in for the Linphone SDK's Address: a parsed SIP or tel URI with an optional display name,
 * such as "Name" <sip:user@domain:5061;transport=tls> or tel:+15551234 (no network, no audio).
 */
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only the getters and setters the app calls are here; the SDK's Address also gets and sets the
 * port, scheme and transport, which this stub holds but exposes only through the string forms.
 */
public final class Address {
    private static final Pattern NAME_ADDR = Pattern.compile("^\\s*(?:\"([^\"]*)\"|([^<\"]*?))\\s*<([^>]+)>\\s*$");
    private static final Pattern SIP_URI = Pattern.compile("^(sips?):(?:([^@;]+)@)?([^:;@]+)(?::(\\d+))?(;.*)?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern TEL_URI = Pattern.compile("^tel:([^;]+)(;.*)?$", Pattern.CASE_INSENSITIVE);

    private String displayName;
    private final String scheme;
    private final String username;
    private final String domain;
    private final int port;
    private String params;

    private Address(String displayName, String scheme, String username, String domain, int port, String params) {
        this.displayName = displayName;
        this.scheme = scheme;
        this.username = username;
        this.domain = domain;
        this.port = port;
        this.params = params;
    }

    /** Parses a URI, optionally inside a name-addr; returns null when the text is not one. */
    static Address parse(String text) {
        if (text == null) {
            return null;
        }
        String name = null;
        String uri = text.trim();
        Matcher nameAddr = NAME_ADDR.matcher(text);
        if (nameAddr.matches()) {
            name = nameAddr.group(1) != null ? nameAddr.group(1) : nameAddr.group(2).trim();
            if (name.isEmpty()) {
                name = null;
            }
            uri = nameAddr.group(3).trim();
        }
        Matcher sip = SIP_URI.matcher(uri);
        if (sip.matches()) {
            int port = sip.group(4) != null ? Integer.parseInt(sip.group(4)) : 0;
            return new Address(name, sip.group(1).toLowerCase(), sip.group(2), sip.group(3), port, sip.group(5));
        }
        Matcher tel = TEL_URI.matcher(uri);
        if (tel.matches()) {
            return new Address(name, "tel", tel.group(1), null, 0, tel.group(2));
        }
        return null;
    }

    static Address sip(String username, String domain) {
        return new Address(null, "sip", username, domain, 0, null);
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Puts the transport parameter on the URI; UDP, the default, carries none. */
    public void setTransport(TransportType transport) {
        String rest = params == null ? "" : params.replaceAll("(?i);transport=[^;]*", "");
        params = transport == TransportType.Udp ? rest : rest + ";transport=" + transport.name().toLowerCase();
        if (params.isEmpty()) {
            params = null;
        }
    }

    /** Removes the URI's parameters, leaving scheme, user, domain and port. */
    public void clean() {
        params = null;
    }

    public String asStringUriOnly() {
        StringBuilder uri = new StringBuilder(scheme).append(':');
        if ("tel".equals(scheme)) {
            uri.append(username);
        } else {
            if (username != null) {
                uri.append(username).append('@');
            }
            uri.append(domain);
            if (port != 0) {
                uri.append(':').append(port);
            }
        }
        if (params != null) {
            uri.append(params);
        }
        return uri.toString();
    }

    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }
}
