/*
 * Given the Gson instance and a type token, returns a TypeAdapter for that type.
 */
package com.a007.gson;

import com.a007.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token);
}
