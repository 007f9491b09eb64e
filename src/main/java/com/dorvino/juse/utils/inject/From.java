/*
 * Marks fields with an int value and an optional ignoreId flag that stays readable through
 * reflection at runtime.
 */
package com.dorvino.juse.utils.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * viewHolder 绑定注解
 * 
 */

@Retention(RetentionPolicy.RUNTIME)  
@Target(ElementType.FIELD)  
public @interface From {  
	public abstract int value();  
	public abstract boolean ignoreId() default false;  
}
