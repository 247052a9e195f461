/*
 * Mutable request description: scheme, authority, method, ordered path segments, parameters and
 * headers, plus an integer task id. Builders chain the fluent setters, subclasses complete the
 * values in apply, and uri joins them into a request URI, adding parameters as a query string only
 * for GET.
 */
package com.bravimex.weatherlive.core.service.net;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TaskOption {

    /**
     * getName returns the same text as the constant name; the signature code appends it after the
     * path.
     */
    public enum METHOD {
        GET("GET"),
        POST("POST");

        private String name;
        METHOD(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    protected String scheme;
    protected String authority;
    protected METHOD method;
    protected List<String> paths;
    protected Map<String, String> parameters;
    protected Map<String, String> headers;
    protected int task;

    /**
     * The method defaults to GET until method or setMethod changes it; the collections start
     * empty.
     */
    public TaskOption(String scheme, String authority) {
        this.method = METHOD.GET;
        this.scheme = scheme;
        this.authority = authority;
        this.paths = new ArrayList<>();
        this.parameters = new HashMap<>();
        this.headers = new HashMap<>();
    }

    /**
     * A repeated key replaces the earlier value, so running apply twice overwrites headers rather
     * than duplicating them.
     */
    public TaskOption addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public TaskOption appendParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * Non-string values are stored through String.valueOf; for example 1 becomes "1" and 1.5f
     * becomes "1.5".
     */
    public TaskOption appendParameter(String key, int value) {
        parameters.put(key, String.valueOf(value));
        return this;
    }

    public TaskOption appendParameter(String key, boolean value) {
        parameters.put(key, String.valueOf(value));
        return this;
    }

    public TaskOption appendParameter(String key, float value) {
        parameters.put(key, String.valueOf(value));
        return this;
    }

    public TaskOption appendParameter(String key, long value) {
        parameters.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Segments keep insertion order, which both uri and the signature depend on; a segment may
     * itself contain slashes.
     */
    public TaskOption appendPath(String subPath) {
        paths.add(subPath);
        return this;
    }

    /**
     * Completes the option before a task uses it and returns this, so the result can be passed
     * straight into a task constructor.
     */
    public abstract TaskOption apply();

    public String getAuthority() {
        return authority;
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    /**
     * Returns the live map, so changes made through it affect this option.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public METHOD getMethod() {
        return method;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getScheme() {
        return scheme;
    }

    public int getTask() {
        return task;
    }

    public boolean hasParameter(String key) {
        return parameters.containsKey(key);
    }

    public TaskOption method(METHOD method) {
        this.method = method;
        return this;
    }

    public void removeParameter(String key) {
        parameters.remove(key);
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    /**
     * Replaces the map reference itself; the given map is used directly, not copied.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMethod(METHOD method) {
        this.method = method;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public TaskOption task(int task) {
        this.task = task;
        return this;
    }

    public String uri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        // encodedAuthority takes the authority text without escaping it.
        uriBuilder.scheme(scheme).encodedAuthority(authority);

        if (paths.size() > 0) {
            for (int i = 0; i < paths.size(); ++i) {
                uriBuilder.appendEncodedPath(paths.get(i));
            }
        }

        if (method == METHOD.GET) {
            if (parameters.size() > 0) {
                // Query order follows HashMap iteration and is not fixed; other methods leave
                // parameters out of the URI.
                for (String key : parameters.keySet()) {
                    uriBuilder.appendQueryParameter(key, parameters.get(key));
                }
            }
        }

        return uriBuilder.build().toString();
    }
}
