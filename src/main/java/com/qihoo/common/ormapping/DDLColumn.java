/*
 * Field annotation kept at runtime, describing a column: its name, a type defaulting to "text",
 * and primary-key, auto-increment, not-null and unique flags, each false unless set.
 */
package com.qihoo.common.ormapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DDLColumn {

    String name() default "";

    String type() default "text";

    boolean isPrimary() default false;

    boolean isAutoIncrement() default false;

    boolean notNull() default false;
    
    boolean isUnique() default false;

}
