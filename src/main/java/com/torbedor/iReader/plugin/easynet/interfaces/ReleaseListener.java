package com.torbedor.iReader.plugin.easynet.interfaces;

/**
 * A DetachObserver written as an anonymous class by its users.
 */
public interface ReleaseListener<T> extends DetachObserver<T> {
}
