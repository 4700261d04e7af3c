package com.qihoo.haosou.common.http.async;

import java.util.Iterator;

/**
 * A linear collection that supports element insertion and removal at both ends.
 * The name <i>deque</i> is short for "double ended queue".
 *
 * <p>
 * This interface extends the {@link Queue} interface. When a deque is used as a
 * queue, elements are added at the end of the deque and removed from the
 * beginning.
 *
 * @param <E>
 *            the type of elements held in this collection
 */

public abstract interface Deque<E> extends Queue<E> {
	/**
	 * Inserts the specified element at the front of this deque.
	 */
	public abstract void addFirst(E e);

	/**
	 * Inserts the specified element at the end of this deque.
	 */
	public abstract void addLast(E e);

	/**
	 * Returns <tt>true</tt> if this deque contains the specified element.
	 */
	@Override
	public abstract boolean contains(Object o);

	/**
	 * Retrieves, but does not remove, the first element of this deque.
	 *
	 * @return the head of this deque
	 */
	public abstract E getFirst();

	/**
	 * Returns an iterator over the elements in this deque in proper sequence.
	 * The elements will be returned in order from first (head) to last (tail).
	 *
	 * @return an iterator over the elements in this deque in proper sequence
	 */
	@Override
	public abstract Iterator<E> iterator();

	/**
	 * Inserts the specified element into the queue represented by this deque.
	 *
	 * @return <tt>true</tt> if the element was added to this deque, else
	 *         <tt>false</tt>
	 */
	@Override
	public abstract boolean offer(E e);

	/**
	 * Inserts the specified element at the end of this deque, returning
	 * <tt>true</tt> upon success and <tt>false</tt> otherwise.
	 */
	public abstract boolean offerLast(E e);

	/**
	 * Retrieves, but does not remove, the first element of this deque, or
	 * returns <tt>null</tt> if this deque is empty.
	 *
	 * @return the head of this deque, or <tt>null</tt> if this deque is empty
	 */
	public abstract E peekFirst();

	/**
	 * Retrieves and removes the head of the queue represented by this deque (in
	 * other words, the first element of this deque), or returns <tt>null</tt>
	 * if this deque is empty.
	 *
	 * @return the first element of this deque, or <tt>null</tt> if this deque
	 *         is empty
	 */
	@Override
	public abstract E poll();

	/**
	 * Retrieves and removes the first element of this deque, or returns
	 * <tt>null</tt> if this deque is empty.
	 *
	 * @return the head of this deque, or <tt>null</tt> if this deque is empty
	 */
	public abstract E pollFirst();

	/**
	 * Retrieves and removes the last element of this deque, or returns
	 * <tt>null</tt> if this deque is empty.
	 *
	 * @return the tail of this deque, or <tt>null</tt> if this deque is empty
	 */
	public abstract E pollLast();

	/**
	 * Removes a single instance of the specified element from this deque, if
	 * present.
	 *
	 * @return <tt>true</tt> if the deque contained the specified element
	 */
	@Override
	public abstract boolean remove(Object o);

	/**
	 * Retrieves and removes the first element of this deque.
	 *
	 * @return the head of this deque
	 */
	public abstract E removeFirst();

	/**
	 * Removes the first occurrence of the specified element from this deque. If
	 * the deque does not contain the element, it is unchanged.
	 *
	 * @param o
	 *            element to be removed from this deque, if present
	 * @return <tt>true</tt> if the deque contained the specified element
	 */
	public abstract boolean removeFirstOccurrence(Object o);

	/**
	 * Returns the number of elements in this deque.
	 */
	@Override
	public abstract int size();
}
