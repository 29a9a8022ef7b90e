package com.jalsario.premiumwallpapers;

/**
 * The app's own name for the http-request library's class. get() returns this type, so callers
 * can assign it; HttpRequestException is the library's unchecked exception.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    public HttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    public static HttpRequest get(CharSequence url) throws HttpRequestException {
        return new HttpRequest(url, METHOD_GET);
    }
}
