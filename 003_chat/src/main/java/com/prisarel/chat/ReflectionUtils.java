/*
 * Checks at runtime whether classes, methods and fields exist, so code can adapt to whichever
 * library classes are on the classpath.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

public class ReflectionUtils {
	public static boolean isClassPresent(String className, String... alternativesClassNames) {
		return findClass(className, alternativesClassNames) != null;
	}

	@Nullable
	public static Class<?> findClass(String className, String... alternativesClassNames) {
		// Tries the main name, then each alternative in order, and returns the first that loads or
		// null if none does; NoClassDefFoundError also counts as absent.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException | NoClassDefFoundError ex) {
			for (String alternativeClassName : alternativesClassNames) {
				try {
					return Class.forName(alternativeClassName);
				} catch (ClassNotFoundException | NoClassDefFoundError ex2) {
					// do nothing
				}
			}
		}
		return null;
	}

	public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		try {
			// Only members declared by clazz itself, of any visibility, are found; inherited ones
			// give false.
			clazz.getDeclaredMethod(methodName, parameterTypes);
			return true;
		} catch (NoSuchMethodException ignored) {
			return false;
		}
	}

	public static boolean hasField(Class<?> clazz, String fieldName) {
		try {
			clazz.getDeclaredField(fieldName);
			return true;
		} catch (NoSuchFieldException ignored) {
			return false;
		}
	}
}
