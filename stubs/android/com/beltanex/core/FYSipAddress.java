// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * A SIP address: an optional display name and a sip: or sips: URI such as
 * "sip:1001@pbx.example:5060;transport=tcp".
 */
public class FYSipAddress {

    public enum TransportType {
        Udp, Tcp, Tls
    }

    private String displayName;
    private String uri;

    private FYSipAddress(String displayName, String uri) {
        this.displayName = displayName;
        this.uri = uri;
    }

    /**
     * Parses "sip:u@h", "<sip:u@h>", "Name <sip:u@h>" or "\"Name\" <sip:u@h>".
     */
    static FYSipAddress parse(String text) throws FYSipCoreException {
        if (text == null) {
            throw new FYSipCoreException("Cannot parse a null SIP address");
        }
        String name = null;
        String uri = text.trim();
        int lt = uri.indexOf('<');
        if (lt >= 0) {
            int gt = uri.indexOf('>', lt);
            if (gt < 0) {
                throw new FYSipCoreException("Cannot parse SIP address [" + text + "]");
            }
            name = uri.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            if (name.length() == 0) {
                name = null;
            }
            uri = uri.substring(lt + 1, gt).trim();
        }
        FYSipAddress address = new FYSipAddress(name, uri);
        if (!(uri.startsWith("sip:") || uri.startsWith("sips:")) || address.getDomain().length() == 0) {
            throw new FYSipCoreException("Cannot parse SIP address [" + text + "]");
        }
        return address;
    }

    /**
     * Null when the address has none.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * The user part, or null when the URI has none.
     */
    public String getUserName() {
        String rest = uri.substring(uri.indexOf(':') + 1);
        int at = rest.indexOf('@');
        return at < 0 ? null : rest.substring(0, at);
    }

    /**
     * The host, without port or parameters.
     */
    public String getDomain() {
        String rest = uri.substring(uri.indexOf(':') + 1);
        rest = rest.substring(rest.indexOf('@') + 1);
        int end = rest.length();
        for (char c : new char[] {':', ';', '?'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    /**
     * Replaces the URI's transport parameter; UDP is the default and needs none.
     */
    public void setTransport(TransportType transport) {
        uri = uri.replaceAll(";transport=[^;?]*", "");
        if (transport != TransportType.Udp) {
            uri = uri + ";transport=" + transport.name().toLowerCase();
        }
    }

    public String asString() {
        return displayName == null ? uri : "\"" + displayName + "\" <" + uri + ">";
    }

    public String asStringUriOnly() {
        return uri;
    }

    @Override
    public String toString() {
        return asString();
    }
}
