/*
 * Queue contract extending Collection with insert, inspect-head and remove-head operations.
 */
package com.qihoo.haosou.AsyncTask;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {
    boolean add(E e);
    E element();
    boolean offer(E e);
    E peek();
    E poll();
    E remove();
}
