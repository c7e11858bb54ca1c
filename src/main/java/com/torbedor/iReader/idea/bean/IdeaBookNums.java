package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Idea counts of one book: chapter -> group (paragraph id or percent) -> count. numMap holds the
 * counts the server sent (or the cache reloaded); dynamicNumMap holds the changes made since, +1
 * or -1 per idea added or removed here, until the server reports the group again.
 */
public class IdeaBookNums {
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap =
            new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> dynamicNumMap =
            new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
    /** Chapters whose counts came from the server. */
    private Set<Integer> loadedNums = Collections.synchronizedSet(new TreeSet<Integer>());
    /** Chapters whose idea lists came from the server. */
    private Set<Integer> loadedLists = Collections.synchronizedSet(new TreeSet<Integer>());
    private ArrayList<ServerIdeaBean> list = new ArrayList<ServerIdeaBean>();

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getNumMap() {
        return numMap;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getDynamicNumMap() {
        return dynamicNumMap;
    }

    public void addNum(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> nums) {
        if (nums != null) {
            numMap.putAll(nums);
        }
    }

    public void addLoadedNum(int chapterId) {
        loadedNums.add(chapterId);
    }

    public void addLoadedList(int chapterId) {
        loadedLists.add(chapterId);
    }

    /**
     * True when the server has sent this chapter's counts.
     */
    public boolean isLoadedNumFromServer(int chapterId) {
        return loadedNums.contains(chapterId);
    }

    /**
     * True when this chapter's counts are in memory (from the server or the cache).
     */
    public boolean isLoadedNum(int chapterId) {
        return numMap.containsKey(chapterId);
    }

    public ArrayList<ServerIdeaBean> getList() {
        return list;
    }

    public void setList(ArrayList<ServerIdeaBean> list) {
        this.list = list == null ? new ArrayList<ServerIdeaBean>() : list;
    }

    /**
     * Chapters the last server answer covered, counts or lists, in ascending order.
     */
    public ArrayList<Integer> getLoadedChapter() {
        TreeSet<Integer> chapters = new TreeSet<Integer>();
        synchronized (loadedNums) {
            chapters.addAll(loadedNums);
        }
        synchronized (loadedLists) {
            chapters.addAll(loadedLists);
        }
        return new ArrayList<Integer>(chapters);
    }

    /**
     * Takes in a server answer: its counts replace this book's counts of the same chapters.
     */
    public void addAll(IdeaBookNums other) {
        if (other == null) {
            return;
        }
        addNum(other.numMap);
        synchronized (other.loadedNums) {
            loadedNums.addAll(other.loadedNums);
        }
        synchronized (other.loadedLists) {
            loadedLists.addAll(other.loadedLists);
        }
        Iterator<Integer> iterator = other.numMap.keySet().iterator();
        while (iterator.hasNext()) {
            dynamicNumMap.remove(iterator.next());
        }
    }

    /**
     * The server listed every idea of these groups: each group's count becomes the listed number
     * (or total, when one group was asked for and total is larger), and its local changes are
     * dropped.
     */
    public void changeNumByServer(int chapterId, HashMap<Double, ArrayList<ServerIdeaBean>> lists, int total) {
        if (lists == null) {
            return;
        }
        ConcurrentHashMap<Double, Integer> groups = getGroups(numMap, chapterId);
        ConcurrentHashMap<Double, Integer> changes = dynamicNumMap.get(chapterId);
        for (Map.Entry<Double, ArrayList<ServerIdeaBean>> entry : lists.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            int num = entry.getValue() == null ? 0 : entry.getValue().size();
            if (lists.size() == 1 && total > num) {
                num = total;
            }
            groups.put(entry.getKey(), num);
            if (changes != null) {
                changes.remove(entry.getKey());
            }
        }
    }

    /**
     * One idea was added (add true) or removed here at this group.
     */
    public void changeNumByLocal(int chapterId, double groupId, boolean add) {
        ConcurrentHashMap<Double, Integer> groups = getGroups(dynamicNumMap, chapterId);
        Integer num = groups.get(groupId);
        groups.put(groupId, (num == null ? 0 : num) + (add ? 1 : -1));
    }

    private static ConcurrentHashMap<Double, Integer> getGroups(
            ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> map, int chapterId) {
        ConcurrentHashMap<Double, Integer> groups = map.get(chapterId);
        if (groups == null) {
            groups = new ConcurrentHashMap<Double, Integer>();
            map.put(chapterId, groups);
        }
        return groups;
    }
}
