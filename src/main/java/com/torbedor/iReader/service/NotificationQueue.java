/*
 * Keeps the app's pending notification items in one shared store, grouped by an integer channel
 * id, with each id mapped to a first-in-first-out LinkedList. Producers either append single items
 * or replace a whole list for an id. Consumers check for data, then poll items from the head or
 * remove matched items. The map is static but is created only in the private constructor, so every
 * use goes through getInstance first. The add, poll, clear and remove(id, item) methods
 * synchronize on the single instance.
 */
package com.torbedor.iReader.service;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class NotificationQueue {

    /**
     * Static map from channel id to its list. LinkedHashMap keeps ids in the order they were first
     * added, so isHasData scans them in that order. The constructor is the only place that assigns
     * it, so it stays null until getInstance first runs.
     */
    private static LinkedHashMap<Integer, LinkedList<NotificationItem>> queues;
    private static NotificationQueue instance;
    /**
     * Set through disableNext, and 0 means unset. NotificationScheduler adds it to the last
     * request date and skips syncing while the sum is above the current date value.
     */
    private int disableNext = 0;
    private NotificationQueue() {
        queues = new LinkedHashMap<Integer, LinkedList<NotificationItem>>();
    }

    /**
     * 单例模式
     */
    public static NotificationQueue getInstance() {
        // Locking on the class object makes the null check and the creation one step, so
        // concurrent first callers share a single instance.
        synchronized (NotificationQueue.class) {
            if (instance == null) {
                instance = new NotificationQueue();
            }
            return instance;
        }
    }

    public void enableService(Context ctx) {

    }

    /**
     * Replaces any existing list for the id instead of merging into it. The caller's list object
     * itself is stored, so changes it makes later show up in the queue.
     */
    public synchronized void addLinkedHashMap(int _id, LinkedList<NotificationItem> otherQueue) {
        queues.put(_id, otherQueue);
    }

    /**
     * A null item is dropped. Otherwise the item is appended to the id's list, and the list is
     * created the first time the id is used.
     */
    public synchronized void addLinkedHashMap(int _id, NotificationItem item) {
        if (item == null) {
            return;
        }
        if (queues.containsKey(_id)) {
            queues.get(_id).addLast(item);
        } else {
            LinkedList<NotificationItem> dispathcher = new LinkedList<NotificationItem>();
            dispathcher.addLast(item);
            queues.put(_id, dispathcher);
        }

    }

    public synchronized void clear() {
        queues.clear();
    }

    /**
     * Drops the id's whole list. An id that is not present is a no-op.
     */
    public synchronized void clear(int id) {
        queues.remove(id);
    }


    public synchronized void disableNext(int days) {
        disableNext = days;
    }

    public int getDisableNext() {
        return disableNext;
    }

    public LinkedHashMap<Integer, LinkedList<NotificationItem>> getItems() {
        return queues;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change the queue. Returns null
     * when the id has no list.
     */
    public LinkedList<NotificationItem> getLinkedList(int id) {
        return queues == null ? null : queues.get(Integer.valueOf(id));
    }

    /**
     * Returns true as soon as any id holds a non-empty list. Ids mapped to null or empty lists do
     * not count.
     */
    public synchronized boolean isHasData() {
        if (queues == null || queues.size() == 0) {
            return false;
        }
        Iterator<Map.Entry<Integer, LinkedList<NotificationItem>>> iter = queues.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            LinkedList<NotificationItem> dispathcher = (LinkedList<NotificationItem>) entry
                    .getValue();
            if (dispathcher != null && dispathcher.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isHashAction(int _id) {
        LinkedList<NotificationItem> dispathcher = queues.get(_id);
        return (dispathcher != null && dispathcher.size() != 0);
    }


    /**
     * Removes and returns the oldest item of the id's list. Returns null when the id is absent or
     * its list is empty.
     */
    public synchronized
    NotificationItem poll(int _id) {
        LinkedList<NotificationItem> dispathcher = queues.get(_id);
        if (dispathcher == null || dispathcher.size() == 0) {
            return null;
        }
        return dispathcher.poll();
    }

    /**
     * Removes only the first element equal to item. A missing id or item changes nothing.
     */
    public synchronized void remove(int _id, NotificationItem item) {
        LinkedList<NotificationItem> dispathcher = queues.get(_id);
        if (dispathcher != null && dispathcher.contains(item)) {
            dispathcher.remove(item);
        }
    }

    /**
     * Removes every element of linkList found in the id's list. Returns true only if that list
     * actually changed.
     */
    public
    boolean removeLinkedList(int id, Collection<NotificationItem> linkList) {
        if (queues == null || queues.size() == 0) {
            return false;
        }
        LinkedList<NotificationItem> dispathcher = queues.get(id);
        return dispathcher != null && dispathcher.removeAll(linkList);
    }



}
