package com.dortanex.util.creation.contextual;

import com.dortanex.util.creation.contextual.producer.CollectionInitialiser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that {@link Contextually#create(Class, Object)} fills with the value of its producer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextuallySet {
	Class<? extends CollectionInitialiser> producer();
}
