package net.jalvovia.request;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request for HttpConnector: method, target URI, headers and an optional body.
 */
public class HttpRequest implements Request {
    private String method = "GET";
    private URI uri;
    private Map<String, String> headers = new HashMap<String, String>();
    private byte[] data;

    public HttpRequest() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /** The live, mutable header map. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** Sets the body to the UTF-8 bytes of data. */
    public void setData(String data) {
        this.data = data == null ? null : data.getBytes(Charset.forName("UTF-8"));
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean hasData() {
        return data != null;
    }

    /** The body, or null when there is none. */
    @Override
    public ByteBuffer getData() {
        return data == null ? null : ByteBuffer.wrap(data);
    }

    @Override
    public String toString() {
        return "HttpRequest [" + method + " " + uri + "]";
    }
}
