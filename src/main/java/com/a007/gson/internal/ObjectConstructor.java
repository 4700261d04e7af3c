/*
 * No-argument factory returning a T.
 */
package com.a007.gson.internal;

public interface ObjectConstructor<T> {
  public T construct();
}
