/*
 * Turns a T into a JsonElement, passing nested values through the given context.
 */
package com.a007.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
