// Part of the stand-in for Firebase Realtime Database (not served by Maven Central): turns the
// objects the app writes into the stored tree (Map, String, Long, Double, Boolean) and turns
// stored values back into the classes the app asks for.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ValueMapper {

    private ValueMapper() {
    }

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> node = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(index++), toStored(item));
            }
        } else {
            Class<?> type = value.getClass();
            for (Method method : type.getMethods()) {
                String name = propertyOfGetter(method);
                if (name != null) {
                    putChild(node, name, toStored(invoke(method, value)));
                }
            }
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !node.containsKey(field.getName())) {
                    putChild(node, field.getName(), toStored(get(field, value)));
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    static Object copy(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
            node.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromStored(Object stored, Class<T> type) {
        if (stored == null) {
            return null;
        }
        if (type == Object.class || type.isInstance(stored) && !(stored instanceof Map)) {
            return (T) stored;
        }
        if (Map.class.isAssignableFrom(type)) {
            if (stored instanceof Map) {
                return (T) stored;
            }
            throw new DatabaseException("Can't convert " + stored + " to " + type.getName());
        }
        if (List.class.isAssignableFrom(type) && stored instanceof Map) {
            return (T) new ArrayList<>(((Map<?, ?>) stored).values());
        }
        Object scalar = toScalar(stored, type);
        if (scalar != null) {
            return (T) scalar;
        }
        if (!(stored instanceof Map)) {
            throw new DatabaseException("Can't convert " + stored + " to " + type.getName());
        }
        return toBean((Map<?, ?>) stored, type);
    }

    private static Object toScalar(Object stored, Class<?> type) {
        if (type == String.class) {
            if (stored instanceof Map) {
                throw new DatabaseException("Can't convert a node to String");
            }
            return stored.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (stored instanceof Boolean) {
                return stored;
            }
            throw new DatabaseException("Can't convert " + stored + " to boolean");
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (!(stored instanceof Number)) {
                throw new DatabaseException("Can't convert " + stored + " to " + type.getName());
            }
            Number number = (Number) stored;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == short.class || type == Short.class) {
                return number.shortValue();
            }
            if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
            throw new DatabaseException("Can't convert " + stored + " to " + type.getName());
        }
        return null;
    }

    private static <T> T toBean(Map<?, ?> stored, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(type.getName() + " needs a constructor without arguments", e);
        }
        for (Map.Entry<?, ?> entry : stored.entrySet()) {
            String name = (String) entry.getKey();
            Method setter = setterFor(type, name);
            try {
                if (setter != null) {
                    setter.invoke(bean, fromStored(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = type.getField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(bean, fromStored(entry.getValue(), field.getType()));
                }
            } catch (NoSuchFieldException e) {
                // A stored child the class has no place for is left out.
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't set " + name + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method setterFor(Class<?> type, String name) {
        String setterName = "set" + name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String property;
        if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
            property = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            property = name.substring(2);
        } else {
            return null;
        }
        return property.substring(0, 1).toLowerCase(Locale.ROOT) + property.substring(1);
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }

    private static Object invoke(Method method, Object target) {
        try {
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read " + method.getName() + " of " + target.getClass().getName(), e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Can't read " + field.getName() + " of " + target.getClass().getName(), e);
        }
    }
}
