package com.torbedor.iReader.task.serial;

public interface Observer2 {
    /**
     * success is true after notifyObserversFinish and false after notifyObserversFail; obj is null on
     * both of those paths.
     */
    void update(Observable2 observable2, boolean success, Object obj);
}
