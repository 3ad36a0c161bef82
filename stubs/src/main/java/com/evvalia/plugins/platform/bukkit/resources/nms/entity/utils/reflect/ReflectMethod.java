// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A method reached by reflection (declared here or inherited), made accessible once. */
public class ReflectMethod {
    private final Method method;

    public ReflectMethod(Class<?> owner, String name, Class<?>[] parameters) {
        Method found = null;
        for (Class<?> c = owner; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredMethod(name, parameters);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        if (found == null) throw new IllegalStateException("No method " + name + " in " + owner.getName());
        this.method = found;
        method.setAccessible(true);
    }

    public Object invoke(Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
