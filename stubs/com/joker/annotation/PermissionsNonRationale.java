/*
 * Stand-in for the Permissions4M library's annotation (not on Maven Central): marks the method
 * the generated proxy calls. The proxy, not reflection, does the routing.
 */
package com.joker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionsNonRationale {
	int[] value();
}
