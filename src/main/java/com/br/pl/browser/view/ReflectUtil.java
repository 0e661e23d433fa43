/*
 * Static helpers that look up a class by name, then call one of its methods or read one of its
 * fields through reflection. Each helper returns null instead of throwing on any failure. Methods
 * are searched among the class's own declared methods of any access and are made accessible.
 * Fields are searched only among public fields, including inherited ones.
 */
package com.br.pl.browser.view;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
	private static final String TAG = "ReflectUtil";

	/**
	 * 反射方法
	 */
	public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... values) {
		try {
			final Class<?> c = Class.forName(className);
			if (c != null) {
				// getDeclaredMethod does not search superclasses, so className must name the
				// declaring class, and parameterTypes must match the method's parameter types
				// exactly.
				final Method method = c.getDeclaredMethod(methodName, parameterTypes);
				if (method != null) {
					method.setAccessible(true);
					// A void method also yields null, which cannot be told apart from a failed
					// lookup.
					return method.invoke(null, values);
				}
			}
		} catch (Exception e) {
		}
		// Every failure ends here as null: a missing class, no such method, wrong arguments, or an
		// exception thrown by the called method itself.
		return null;
	}

	public static Object invokeMethod(String className, String methodName, Object receiver, Class<?>[] parameterTypes, Object... values) {
		// A null receiver returns null before any lookup is done.
		if (receiver == null)
			return null;
		try {
			final Class<?> c = Class.forName(className);
			if (c != null) {
				final Method method = c.getDeclaredMethod(methodName, parameterTypes);
				if (method != null) {
					method.setAccessible(true);
					return method.invoke(receiver, values);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 取得静态成员的属性
	 */
	public static final Object getStaticField(String className, String propertyName) {
		try {
			final Class<?> c = Class.forName(className);
			if (c != null) {
				final Field field = c.getField(propertyName);
				if (field != null) {
					// Field.get ignores its argument for a static field. For an instance field the
					// String passed is not an instance of the class, so the resulting exception
					// also gives null.
					return field.get("");
				}
			}
		} catch (final Exception e) {
		}
		return null;
	}

	public static final Object getField(String className, Object receiver, String propertyName) {
		if (receiver == null)
			return null;
		try {
			final Class<?> c = Class.forName(className);
			if (c != null) {
				final Field field = c.getField(propertyName);
				if (field != null) {
					return field.get(receiver);
				}
			}
		} catch (final Exception e) {
		}
		return null;
	}

}
