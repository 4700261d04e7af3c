package com.qihoo.msearch.base.utils;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A list that keeps at most bound items: adding beyond it drops the oldest items from the end,
 * since the newest are put first (the search and route histories).
 */
public class BoundedLinkedList<E> extends LinkedList<E> {
    private final int bound;

    public BoundedLinkedList(int bound) {
        this.bound = bound;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        trim();
        return added;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        trim();
    }

    @Override
    public void addFirst(E e) {
        super.addFirst(e);
        trim();
    }

    @Override
    public void addLast(E e) {
        super.addLast(e);
        trim();
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean added = super.addAll(c);
        trim();
        return added;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }

    private void trim() {
        if (size() > bound) {
            removeRange(bound, size());
        }
    }
}
