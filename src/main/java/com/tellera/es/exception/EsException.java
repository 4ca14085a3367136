package com.tellera.es.exception;

/**
 * Unchecked failure of an Elasticsearch call, carrying the cause.
 */
public class EsException extends RuntimeException {

    /**
     * Keeps the cause so callers can still see the underlying failure, such as an IOException.
     */
    public EsException(String message, Throwable cause) {
        super(message, cause);
    }
}
