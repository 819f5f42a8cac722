/*
 * Stand-in for Rio's service-bean lifecycle annotation of the same name: Rio is not served by any
 * registry. The host (com.dortanex.host.BackendHost) calls the annotated method.
 */
package org.rioproject.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SetParameters {
}
