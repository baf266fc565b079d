package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object (or, given a Class, the class) holds, so they can be collected.
 * Instance fields of the whole class chain are set to null; static ones only when statics is true.
 * Final and primitive fields stay, and so does any field whose value is in exceptions.
 */
public class Deallocator {

    public static void deallocate(Object target, ArrayList<Object> exceptions, boolean statics) {
        Object owner = target instanceof Class ? null : target;
        for (Class type = owner == null ? (Class) target : target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                boolean isStatic = Modifier.isStatic(modifiers);
                if (field.getType().isPrimitive() || Modifier.isFinal(modifiers) || (isStatic ? !statics : owner == null)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(owner);
                    if (value != null && (exceptions == null || !exceptions.contains(value))) {
                        field.set(owner, null);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void deallocateFields(Object target, ArrayList<Object> exceptions, boolean statics) {
        deallocate(target, exceptions, statics);
    }

    public static void deallocateEntity(Object target, ArrayList<Object> exceptions, boolean statics) {
        deallocate(target, exceptions, statics);
    }

    public static void deallocateObject(Object target, ArrayList<Object> exceptions, boolean statics) {
        deallocate(target, exceptions, statics);
    }
}
