/*
 * A LinkedList that never holds more than capacity elements and evicts from the head, so it keeps
 * the most recently added entries. add, addLast, offer, offerLast and push all go through add.
 * addAll trims both the incoming collection and the current contents before appending. addFirst,
 * and so offerFirst, is rejected. toString joins the elements with no separator.
 */
package com.torbedor.report;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public final class BoundedLinkedList<E> extends LinkedList<E> {

    private final int capacity;

    public BoundedLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        // When full, the oldest element is dropped before appending: with capacity 3 and [a,b,c],
        // add(d) gives [b,c,d].
        if (size() == capacity) removeFirst();
        return super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        // If collection capacity is more than the max capacity -> clear elements and
        // add max capacity elements to the list
        int collectionSize = c.size();
        if (collectionSize > capacity) {
            // Only the last capacity elements of c can survive: with capacity 3 and c=[1,2,3,4,5],
            // the copy keeps [3,4,5].
            LinkedList<E> linkedList = new LinkedList<E>(c);
            for (int i = 0; i < collectionSize - capacity; i++) {
                linkedList.removeFirst();
            }
            c = linkedList;
        }

        // Remove first n elements if collection c can't be added completely
        int offset = c.size() + size() - capacity;
        // offset is how many held elements must go for c to fit: 2 held, 2 incoming and capacity 3
        // give offset 1, so the oldest one is removed.
        if (offset > 0) {
            // Remove elements from 0 to offset
            removeRange(0, offset);
        }

        return super.addAll(c);
    }

    @Override
    public void addFirst(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addLast(E e) {
        add(e);
    }

    @Override
    public boolean offer(E e) {
        return add(e);
    }

    @Override
    public boolean offerFirst(E e) {
        addFirst(e);
        return true;
    }

    @Override
    public boolean offerLast(E e) {
        return add(e);
    }

    @Override
    public void push(E e) {
        add(e);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Iterator<E> it = iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
        }
        return builder.toString();
    }

    @Override
    public void add(int index, E element) {
        // When full and index > 0, the element is inserted before the head is removed, so it ends
        // at index-1. At index 0 the head goes first and the new element becomes the head.
        if (size() == capacity && index > 0) {
            super.add(index, element);
            removeFirst();
        } else {
            if (size() == capacity) removeFirst();
            super.add(index, element);
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        // Only appending at the end is accepted, and the head is trimmed afterwards until the size
        // fits capacity.
        if (index != size()) {
            throw new UnsupportedOperationException();
        }
        boolean changed = super.addAll(index, c);
        while (size() > capacity) removeFirst();
        return changed;
    }
}
