/*
 * Describes an HTTP request as a scheme, an authority, a method, path segments, query parameters
 * and headers, and assembles the URL with Android's Uri.Builder. The setters return this so calls
 * can be chained, and subclasses supply copy(). buildUrl needs the scheme and authority to be set.
 * It puts query parameters into the URL only for GET; for POST they stay in the map and are
 * exposed through getQueryParams().
 */
package com.common.upgrade.jwt.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiRequest {

	public enum HttpMethod {

		/**
		 * Standard parameter request
		 */
		GET("GET"),

		/**
		 * Post request entity
		 */
		POST("POST");

		private String value;

		private HttpMethod(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	public enum Scheme {

		HTTP("http"),

		HTTPS("https");

		private String value;

		private Scheme(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	protected Scheme scheme;
	protected String authority;
	protected HttpMethod method = HttpMethod.GET;
	protected List<String> pathSegments = null;
	protected Map<String, String> queryParams = null;
	protected Map<String, String> headers = null;

	/**
	 * Leaves scheme and authority null, so buildUrl throws until a subclass assigns them.
	 */
	public ApiRequest() {
		this(null, null);
	}

	public ApiRequest(Scheme scheme, String authority) {
		this.scheme = scheme;
		this.authority = authority;
		this.pathSegments = new ArrayList<String>();
		this.queryParams = new HashMap<String, String>();
		this.headers = new HashMap<String, String>();
	}

	public abstract ApiRequest copy();

	public ApiRequest setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public ApiRequest addPathSegment(String segment) {
		pathSegments.add(segment);
		return this;
	}

	public ApiRequest addHeader(String key, String value) {
		this.headers.put(key, value);
		return this;
	}

	/**
	 * Stores the given list itself rather than a copy, so later addPathSegment calls append to the
	 * caller's list.
	 */
	public void setPathSegments(List<String> pathSegments) {
		this.pathSegments = pathSegments;
	}

	public ApiRequest addQueryParam(String key, String value) {
		queryParams.put(key, value);
		return this;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	public List<String> getPathSegments() {
		return pathSegments;
	}

	public String buildUrl() {
		if (scheme == null) {
			throw new IllegalArgumentException("The SCHEME for this net request is null!!!");
		}

		// TextUtils.isEmpty rejects both null and "".
		if (TextUtils.isEmpty(authority)) {
			throw new IllegalArgumentException("The AUTHORITY for this net request is null!!!");
		}

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(scheme.value())
				.encodedAuthority(authority);

		if (pathSegments.size() > 0) {

			for (int i=0; i<pathSegments.size(); i++) {
				// Segments are appended as already-encoded text, so they must be percent-encoded
				// beforehand, and a segment containing "/" adds extra path levels.
				builder.appendEncodedPath(pathSegments.get(i));
			}
		}

		if (method == HttpMethod.GET && queryParams.size() > 0) {

			for (String key : queryParams.keySet()) {
				builder.appendQueryParameter(key, queryParams.get(key));
			}
		}

		return builder.build().toString();
	}
}
