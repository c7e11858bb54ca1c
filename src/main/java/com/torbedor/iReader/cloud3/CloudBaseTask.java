package com.torbedor.iReader.cloud3;

import java.util.ArrayList;

/**
 * Base of the cloud tasks: the cloud ids a task works on and its three string settings (address
 * or key, then two paths or key parts), in the order each subclass passes them.
 */
class CloudBaseTask {
    protected final ArrayList<Long> cidList;
    protected final String first;
    protected final String second;
    protected final String third;

    protected CloudBaseTask(ArrayList<Long> cidList, String first, String second, String third) {
        this.cidList = cidList;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
