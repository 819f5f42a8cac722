package com.dortanex.infrastructure.jini.space.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A component method parameter that is taken from the space. The first such parameter drives the
 * call: it is matched by the component's get&lt;template&gt;() when {@link #template()} is set, else by
 * a new instance of its type. A further one is found by {@link #bind()}, e.g.
 * "id = response.destinationProcess", where "response" is an earlier parameter's {@link #id()}, waiting
 * up to {@link #waitUpTo()} (an ISO-8601 duration).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Take {
	String template() default "";

	String id() default "";

	String bind() default "";

	String waitUpTo() default "";
}
