package com.torbedor.iReader.voice.fee;

import java.util.Comparator;

/**
 * Queue order of fee requests: a running request first, then the player's requests; the sort is
 * stable, so others keep the order they came in.
 */
class RequestOrderComparator implements Comparator<FeeRequest> {
    @Override
    public int compare(FeeRequest a, FeeRequest b) {
        if (a.status != b.status) {
            return a.status == 1 ? -1 : 1;
        }
        boolean playA = FeeRequest.isPlayAction(a.action), playB = FeeRequest.isPlayAction(b.action);
        return playA == playB ? 0 : playA ? -1 : 1;
    }
}
