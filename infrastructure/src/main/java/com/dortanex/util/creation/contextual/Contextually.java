/*
 * Builds entries through their no-argument constructor and fills what entries in the space need: a
 * random UUID as id, the current time as createdAt, and a fresh collection for each
 * ContextuallySet field. It also takes routing from a context object. A response created from a
 * request points back at that request and is addressed to its source component and process. A
 * request created from a process names that process as its source.
 */
package com.dortanex.util.creation.contextual;

import com.dortanex.infrastructure.jini.space.soa.ProcessEntry;
import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;
import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.UUID;

/**
 * Creates objects with a new unique id and creation time, their {@link ContextuallySet} fields filled,
 * and their routing fields taken from the object they are created in the context of.
 */
public class Contextually {

	public static <T> T create(Class<T> type) {
		return create(type, null);
	}

	public static <T> T create(Class<T> type, Object context) {
		try {
			T created = type.getDeclaredConstructor().newInstance();
			// Only public fields, declared or inherited, are found. A type that lacks them keeps
			// its constructor's values.
			setIfPresent(created, "id", UUID.randomUUID().toString());
			setIfPresent(created, "createdAt", Calendar.getInstance());
			// The walk goes up the superclass chain, so private annotated fields of superclasses
			// are filled too. A new producer instance is made for each field.
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ContextuallySet set = field.getAnnotation(ContextuallySet.class);
					if (set != null) {
						field.setAccessible(true);
						field.set(created, set.producer().getDeclaredConstructor().newInstance().produce(field.getType()));
					}
				}
			}
			if (created instanceof ServiceResponseEntry && context instanceof ServiceRequestEntry) {
				ServiceResponseEntry<?, ?> response = (ServiceResponseEntry<?, ?>) created;
				ServiceRequestEntry request = (ServiceRequestEntry) context;
				response.responseTo = request;
				response.responseToId = request.id;
				response.destinationComponent = request.sourceComponent;
				response.destinationProcess = request.sourceProcess;
			} else if (created instanceof ServiceRequestEntry && context instanceof ProcessEntry) {
				ServiceRequestEntry request = (ServiceRequestEntry) created;
				ProcessEntry<?> process = (ProcessEntry<?>) context;
				request.sourceComponent = process.ownerComponent;
				request.sourceProcess = process.id;
			}
			return created;
		} catch (ReflectiveOperationException e) {
			// Reflection failures, such as a missing no-argument constructor, become an
			// IllegalArgumentException that names the type.
			throw new IllegalArgumentException("Cannot create " + type.getName() + ": " + e, e);
		}
	}

	private static void setIfPresent(Object target, String fieldName, Object value) throws IllegalAccessException {
		try {
			target.getClass().getField(fieldName).set(target, value);
		} catch (NoSuchFieldException e) {
			// the type has no such field: nothing to set
		}
	}
}
