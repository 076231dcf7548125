/*
 * Stand-in for an obfuscated instance-state helper the app names e.a_2: saves a screen's own state fields
 * (its non-private, non-static int, boolean and String fields) into a Bundle, and restores them from one.
 */
package e;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class a_2 {

    private a_2() {
    }

    /** Restores the fields saved by b; a null bundle (a first start) leaves them. */
    public static void a(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Field f : fields(target)) {
            if (state.containsKey(key(f))) {
                set(f, target, state.get(key(f)));
            }
        }
    }

    public static void b(Object target, Bundle state) {
        for (Field f : fields(target)) {
            Object value = get(f, target);
            if (value instanceof Integer) {
                state.putInt(key(f), (Integer) value);
            } else if (value instanceof Boolean) {
                state.putBoolean(key(f), (Boolean) value);
            } else if (value instanceof String) {
                state.putString(key(f), (String) value);
            }
        }
    }

    private static java.util.List<Field> fields(Object target) {
        java.util.List<Field> list = new java.util.ArrayList<>();
        for (Field f : target.getClass().getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (!Modifier.isPrivate(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m)
                    && (t == int.class || t == boolean.class || t == String.class)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String key(Field f) {
        return f.getDeclaringClass().getName() + "." + f.getName();
    }

    private static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
