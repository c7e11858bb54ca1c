/*
 * Collects Cancelable items so they can be cancelled together. After cancel() the container stays
 * cancelled: the set is dropped, size reports 0, and any item added later is cancelled at once
 * instead of stored. Each method checks the volatile canceled flag before taking the lock and
 * again inside it, and stored items are cancelled outside the lock.
 */
package com.torbedor.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;

public final class CompositeCancelable {
    /**
     * Created lazily on the first add and set to null by cancel and clear; being a HashSet, it
     * keeps equal items only once.
     */
    HashSet<Cancelable> resources;
    volatile boolean canceled;

    public static void addCancelable(@Nullable CompositeCancelable composites, @Nullable Cancelable cancelable) {
        if(composites != null && cancelable != null) {
            composites.add(cancelable);
        }
    }

    /**
     * 增加Callback
     * @param cancelable
     * @return
     */
    public boolean add(@NonNull Cancelable cancelable) {
        if (!canceled) {
            synchronized (this) {
                if (!canceled) {
                    HashSet<Cancelable> resources = this.resources;
                    if (resources == null) {
                        this.resources = resources = new HashSet<>();
                    }
                    resources.add(cancelable);
                    return true;
                }
            }
        }
        // Reached only when the container was already cancelled, so the item is cancelled
        // immediately and false tells the caller it was not kept.
        cancelable.cancel();
        return false;
    }

    public boolean addAll(@NonNull Cancelable...array) {
        if (!canceled) {
            synchronized (this) {
                if (!canceled) {
                    HashSet resources = this.resources;
                    if (resources == null) {
                        this.resources = resources = new HashSet(array.length+1);
                    }
                    // An empty array still allocates the set and returns true.
                    resources.addAll(Arrays.asList(array));
                    return true;
                }
            }
        }

        for (Cancelable cancelable : array) {
            cancelable.cancel();
        }
        return false;
    }
    /**
     * 删除所有的
     * 并且执行Cancel的行为
     */
    public void cancel() {
        if (canceled) {
            return;
        }

        HashSet<Cancelable> resources;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            // Detaching the set under the lock lets cancel(resources) run the callbacks without
            // holding this monitor. Adds that race in afterwards see canceled and cancel their own
            // item.
            resources = this.resources;
            this.resources = null;
        }
        cancel(resources);
    }

    /**
     * 删除所有的
     */
    public void clear() {
        if (canceled) {
            return;
        }

        HashSet<Cancelable> resources;
        synchronized (this) {
            if (canceled) {
                return;
            }
            resources = this.resources;
            this.resources = null;
        }
        // Unlike cancel, canceled stays false here, so the container accepts new items afterwards.
        cancel(resources);
    }

    /**
     * 删除一个并且移除
     * @param cancelable
     * @return
     */
    public boolean delete(@NonNull Cancelable cancelable) {
        if (canceled) {
            return false;
        }

        synchronized (this) {
            if (canceled) {
                return false;
            }

            // delete only takes the item out; remove also calls its cancel.
            if (resources == null || !resources.remove(cancelable)) {
                return false;
            }
            return true;
        }
    }

    /**
     * 判断是否被释放
     * @return
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * 移除并且调用cancel
     * @param cancelable
     * @return
     */
    public boolean remove(@NonNull Cancelable cancelable) {
        if (!delete(cancelable)) {
            return false;
        }
        cancelable.cancel();
        return true;
    }

    public int size() {
        if (canceled) {
            return 0;
        }
        synchronized (this) {
            if (canceled) {
                return 0;
            }
            return resources == null ? 0 : resources.size();
        }
    }

    /**
     * A null set from a container that was never filled is a no-op.
     */
    void cancel(HashSet<Cancelable> resources) {
        if (resources == null) {
            return;
        }
        for (Cancelable cancelable : resources) {
            cancelable.cancel();
        }
    }
}
