/*
 * The static INSTANCE slot must be assigned before use; its one method makes the reader treat its
 * pending name as a value.
 */
package com.a007.gson.internal;

import com.a007.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  public static JsonReaderInternalAccess INSTANCE;

  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
