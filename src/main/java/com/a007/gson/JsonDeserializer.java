/*
 * Converts a JsonElement to T, using the context for nested values, and may throw
 * JsonParseException.
 */
package com.a007.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException;
}
