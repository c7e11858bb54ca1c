package com.torbedor.net;

/**
 * Cancelable represents a class that can be cancelled.
 */
public interface Cancelable {
    /**
     * Called by CompositeCancelable outside its lock, possibly from any thread.
     */
    public abstract void cancel();
}
