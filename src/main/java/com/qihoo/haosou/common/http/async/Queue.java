package com.qihoo.haosou.common.http.async;

import java.util.Collection;

/**
 * A collection designed for holding elements prior to processing. Besides
 * basic {@link java.util.Collection Collection} operations, queues provide
 * an insertion and an extraction operation.
 *
 * @param <E> the type of elements held in this collection
 */
public abstract interface Queue<E> extends Collection<E> {
  /**
   * Inserts the specified element into this queue, returning
   * <tt>true</tt> upon success and <tt>false</tt> if it could not be added.
   *
   * @param e the element to add
   * @return <tt>true</tt> if the element was added to this queue, else
   *         <tt>false</tt>
   */
  public abstract boolean offer(E e);

  /**
   * Retrieves and removes the head of this queue, or returns <tt>null</tt>
   * if this queue is empty.
   *
   * @return the head of this queue, or <tt>null</tt> if this queue is empty
   */
  public abstract E poll();
}
