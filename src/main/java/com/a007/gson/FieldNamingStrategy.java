/*
 * Maps a reflected Field to the string name that stands for it.
 */
package com.a007.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
  public String translateName(Field f);
}
