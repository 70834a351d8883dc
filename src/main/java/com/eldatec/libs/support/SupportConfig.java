package com.eldatec.libs.support;

/**
 * Where the help desk is reached: the proxy in front of it and the credentials for it.
 */
public class SupportConfig {
    private final String proxyUrl;
    private final String proxyUser;
    private final String proxyKey;
    private final boolean kbConfigChanged;

    SupportConfig(String proxyUrl, String proxyUser, String proxyKey, boolean kbConfigChanged) {
        this.proxyUrl = proxyUrl;
        this.proxyUser = proxyUser;
        this.proxyKey = proxyKey;
        this.kbConfigChanged = kbConfigChanged;
    }

    /**
     * True when the FAQ's source changed since the cached copy was made.
     */
    public boolean isKbConfigChanged() {
        return kbConfigChanged;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyKey() {
        return proxyKey;
    }
}
