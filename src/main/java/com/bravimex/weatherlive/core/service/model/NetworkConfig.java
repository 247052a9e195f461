/*
 * Process-wide, mutable network override read while requests are prepared: when enabled,
 * OptionBuilder swaps in its scheme, method and authority, and TaskCaller uses taskName to choose
 * the HTTP task class.
 */
package com.bravimex.weatherlive.core.service.model;

public class NetworkConfig {

    private String authority;
    private boolean enabled;
    /**
     * Must equal a TaskOption.METHOD constant name, GET or POST, because BaseNetOption passes it
     * to valueOf.
     */
    private String method;
    private String scheme;
    private String taskName;

    public String getAuthority() {
        return authority;
    }

    public String getMethod() {
        return method;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static NetworkConfig instance = new NetworkConfig();
    }

    private NetworkConfig() {}

    public static NetworkConfig getInstance() {
        return InstanceHolder.instance;
    }
}
