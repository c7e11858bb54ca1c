/*
 * An unchecked exception carrying only the message it was built with.
 */
package com.torbedor.router.api;

public class NoRouteFoundException extends RuntimeException {
    public NoRouteFoundException(String message) {
        super(message);
    }
}
