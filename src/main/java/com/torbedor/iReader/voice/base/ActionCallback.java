package com.torbedor.iReader.voice.base;

/**
 * A fee result listener handed in from outside the voice code (plug-in bridge); it is queued on the
 * fee requests wherever a {@link FeeCallback} is taken.
 */
public interface ActionCallback<T> extends FeeCallback<T> {
}
