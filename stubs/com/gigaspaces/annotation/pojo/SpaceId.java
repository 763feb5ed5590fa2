/*
 * Stand-in for GigaSpaces' @SpaceId: marks the field that identifies an entry in the in-JVM space stand-in
 * (org.openspaces.core.GigaSpace); a null String id is generated when the entry is written.
 */
package com.gigaspaces.annotation.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SpaceId {
}
