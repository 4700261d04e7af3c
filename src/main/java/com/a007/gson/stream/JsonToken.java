/*
 * Token kinds of a JSON stream: array and object brackets, names, scalar values, null and document
 * end.
 */
package com.a007.gson.stream;

public enum JsonToken {
  BEGIN_ARRAY,
  END_ARRAY,
  BEGIN_OBJECT,
  END_OBJECT,
  NAME,
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  END_DOCUMENT
}
