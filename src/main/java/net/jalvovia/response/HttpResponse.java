package net.jalvovia.response;

import java.nio.ByteBuffer;

/**
 * A completed HTTP exchange: the status code and the whole body.
 */
public class HttpResponse {
    private final int code;
    private final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body == null ? new byte[0] : body;
    }

    public int getCode() {
        return code;
    }

    /** True for a 2xx status. */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /** A heap buffer wrapping exactly the body bytes (empty, never null, when there is no body). */
    public ByteBuffer getData() {
        return ByteBuffer.wrap(body);
    }

    @Override
    public String toString() {
        return "HttpResponse [code=" + code + ", length=" + body.length + "]";
    }
}
