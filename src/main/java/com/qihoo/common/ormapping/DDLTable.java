/*
 * Type annotation kept at runtime, holding one table name whose default is an empty string.
 */
package com.qihoo.common.ormapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DDLTable {
	public String name() default "";
}
