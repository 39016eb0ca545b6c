// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * One account: its identity, the proxy it registers through, and its registration state.
 */
public class FYSipProxyConfig {
    private final FYSipAddress identity;
    private final FYSipAddress proxy;
    private final String route;
    private boolean registerEnabled;
    private int expires = 3600;
    private String contactParams;
    private boolean avpfEnabled;
    private int avpfInterval;
    private boolean qualityReportingEnabled;
    private String qualityCollector;
    private int qualityReportingInterval;
    private String dialPrefix;
    private String realm;
    private FYSipCore.RegistrationState state = FYSipCore.RegistrationState.RegistrationNone;

    FYSipProxyConfig(FYSipAddress identity, FYSipAddress proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    public String getIdentity() {
        return identity.asString();
    }

    public String getProxy() {
        return proxy.asStringUriOnly();
    }

    /**
     * The domain of the identity, used to complete dialled numbers.
     */
    public String getDomain() {
        return identity.getDomain();
    }

    String getUserName() {
        return identity.getUserName();
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public boolean isRegisterEnabled() {
        return registerEnabled;
    }

    public FYSipCore.RegistrationState getState() {
        return state;
    }

    void setState(FYSipCore.RegistrationState state) {
        this.state = state;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setContactUriParameters(String params) {
        contactParams = params;
    }

    public void enableAvpf(boolean enable) {
        avpfEnabled = enable;
    }

    public void setAvpfRRInterval(int interval) {
        avpfInterval = interval;
    }

    public void enableQualityReporting(boolean enable) {
        qualityReportingEnabled = enable;
    }

    public void setQualityReportingCollector(String collector) {
        qualityCollector = collector;
    }

    public void setQualityReportingInterval(int interval) {
        qualityReportingInterval = interval;
    }

    public void setDialPrefix(String prefix) {
        dialPrefix = prefix;
    }

    String getDialPrefix() {
        return dialPrefix;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    @Override
    public String toString() {
        return "ProxyConfig[" + getIdentity() + " via " + getProxy() + ", register=" + registerEnabled
                + ", expires=" + expires + ", state=" + state + "]";
    }
}
