// Stand-in for the maker's core library (com.prisarel.ncore): a reflected method, called members only.
package com.prisarel.ncore.plugin.bukkit.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A reflected method whose call hands an exception thrown inside it on unchecked. */
public final class ReflectMethod {

    private final Method method;

    public ReflectMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public Object invoke(Object target, Object... args) throws IllegalAccessException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
