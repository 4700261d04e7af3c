/*
 * Two predicates, where returning true skips the given field or class.
 */
package com.a007.gson;

public interface ExclusionStrategy {
  public boolean shouldSkipField(FieldAttributes f);
  public boolean shouldSkipClass(Class<?> clazz);
}
