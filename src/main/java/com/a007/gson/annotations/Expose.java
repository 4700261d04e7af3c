/*
 * Field annotation with separate deserialize and serialize switches, both defaulting to true; it
 * has RUNTIME retention so reflection can read the flags.
 */
package com.a007.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Expose {

  public boolean deserialize() default true;

  public boolean serialize() default true;

}
