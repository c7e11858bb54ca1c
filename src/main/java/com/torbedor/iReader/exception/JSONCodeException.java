package com.torbedor.iReader.exception;

/**
 * A JSON answer whose result code reports a failure.
 */
public class JSONCodeException extends Exception {

    public JSONCodeException(String message) {
        super(message);
    }
}
