package com.leaf.library.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanTools {

	/**
	 * The declared fields of the class and of each of its superclasses.
	 */
	public static List<Field> getAllFieldsList(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}
}
