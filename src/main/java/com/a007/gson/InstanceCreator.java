/*
 * Supplies an instance of T for the requested reflected type.
 */
package com.a007.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
  public T createInstance(Type type);
}
