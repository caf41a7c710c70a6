/*
 * A RuntimeException that carries only a message, so callers need not declare it.
 */
package com.valvirex.open.api.exception;

/**
 * Unchecked SDK failure.
 */
public class ValvirexException extends RuntimeException {

    public ValvirexException(String message) {
        super(message);
    }
}
