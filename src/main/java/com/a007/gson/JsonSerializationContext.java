/*
 * Lets a serializer turn nested objects into JsonElements, with or without an explicit type.
 */
package com.a007.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

  public JsonElement serialize(Object src);

  public JsonElement serialize(Object src, Type typeOfSrc);

}
