// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Digest credentials for one account. The stand-in keeps them to answer the registrar's challenge.
 */
public class FYSipAuthInfo {
    private final String username;
    private final String userId;
    private final String password;
    private final String ha1;
    private final String realm;
    private final String domain;

    FYSipAuthInfo(String username, String userId, String password, String ha1, String realm,
                  String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    /**
     * True when these credentials can answer a challenge for the given user at the given domain:
     * same user name, a password or HA1, and the same domain unless none is set.
     */
    boolean canAuthenticate(String user, String host) {
        boolean hasSecret = (password != null && password.length() > 0)
                || (ha1 != null && ha1.length() > 0);
        return hasSecret && username != null && username.equals(user)
                && (domain == null || domain.equalsIgnoreCase(host));
    }

    public String getUsername() {
        return username;
    }
}
