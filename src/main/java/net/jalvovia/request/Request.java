/*
 * Contract that reports whether a request carries a body and returns that body as a ByteBuffer.
 */
package net.jalvovia.request;

import java.nio.ByteBuffer;

public interface Request {
    public boolean hasData();

    public ByteBuffer getData();

}
