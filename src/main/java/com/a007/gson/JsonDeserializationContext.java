/*
 * Lets a deserializer hand nested elements back for conversion to a given type.
 */
package com.a007.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {

  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;

}
