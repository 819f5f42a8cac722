package com.dortanex.util.creation.contextual.producer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Produces a new, empty collection for a field of type List, Set or Map.
 */
public class CollectionInitialiser {

	public Object produce(Class<?> fieldType) {
		if (Map.class.isAssignableFrom(fieldType)) {
			return new HashMap<Object, Object>();
		}
		if (Set.class.isAssignableFrom(fieldType)) {
			return new HashSet<Object>();
		}
		return new ArrayList<Object>();
	}
}
