// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import java.lang.reflect.Field;

/** A field reached by reflection, made accessible once. */
public class ReflectField {
    private final Field field;

    public ReflectField(Class<?> owner, String name) {
        try {
            this.field = owner.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("No field " + name + " in " + owner.getName(), e);
        }
        field.setAccessible(true);
    }

    public ReflectField(Field field) {
        this.field = field;
        field.setAccessible(true);
    }

    public Object getValue(Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
