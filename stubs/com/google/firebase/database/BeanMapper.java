/*
 * Part of the stand-in for Firebase Realtime Database: converts the app's values to the in-memory
 * tree and back, the way Firebase maps them (beans through public getters, setters and fields).
 * Not the real client.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tree values: String, Long, Double, Boolean, and nodes (maps of key to value) with no empty
 * nodes and no nulls.
 */
final class BeanMapper {

    private BeanMapper() {
    }

    /**
     * Ints and longs become Long, floats and doubles Double, enums their name, lists children "0",
     * "1"... and beans their properties. Nulls and empty nodes become null (nothing stored).
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> node = FirebaseDatabase.newNode();
        if (value instanceof List) {
            int index = 0;
            for (Object element : (List<?>) value) {
                putChild(node, String.valueOf(index++), toTree(element));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, (String) entry.getKey(), toTree(entry.getValue()));
            }
        } else {
            putBean(node, value);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    /**
     * Public getters (getX and isX give x; getClass is skipped), then the public fields no getter
     * has given; members marked @Exclude are left out.
     */
    private static void putBean(Map<String, Object> node, Object bean) {
        Set<String> seen = new HashSet<>();
        for (Method method : bean.getClass().getMethods()) {
            String name = getterProperty(method);
            if (name == null || !seen.add(name) || method.isAnnotationPresent(Exclude.class)) continue;
            try {
                putChild(node, name, toTree(method.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not read property " + name + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || !seen.add(field.getName()) || field.isAnnotationPresent(Exclude.class)) continue;
            try {
                putChild(node, field.getName(), toTree(field.get(bean)));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not read field " + field.getName(), e);
            }
        }
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.isBridge()
                || method.getParameterTypes().length != 0 || method.getReturnType() == void.class) return null;
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) return decapitalize(name.substring(3));
        if (name.startsWith("is") && name.length() > 2) return decapitalize(name.substring(2));
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Converts a tree value to the type; null stays null.
     *
     * @throws DatabaseException when the value doesn't fit the type
     */
    static Object fromTree(Object value, Type type) {
        if (value == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return value;
        if (raw == String.class && value instanceof String) return value;
        if ((raw == Boolean.class || raw == boolean.class) && value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (raw == Long.class || raw == long.class) return number.longValue();
            if (raw == Integer.class || raw == int.class) return number.intValue();
            if (raw == Double.class || raw == double.class) return number.doubleValue();
            if (raw == Float.class || raw == float.class) return number.floatValue();
        }
        if (raw.isEnum() && value instanceof String) return toEnum(raw, (String) value);
        boolean leafType = raw.isPrimitive() || raw == String.class || raw == Boolean.class
                || Number.class.isAssignableFrom(raw) || raw.isEnum();
        if (leafType || !(value instanceof Map)) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                    + " to " + raw.getName());
        }
        Map<?, ?> node = (Map<?, ?>) value;
        if (raw.isAssignableFrom(ArrayList.class)) {
            Type elementType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object element : node.values()) {
                list.add(fromTree(element, elementType));
            }
            return list;
        }
        return toBean(node, raw);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Class<?> type, String name) {
        try {
            return Enum.valueOf((Class) type, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + type.getName() + " for value \"" + name + "\"", e);
        }
    }

    /**
     * Makes the bean with its public no-arg constructor and sets each child through the setter of
     * that property, or else the public field of that name; unknown children are ignored.
     */
    private static Object toBean(Map<?, ?> node, Class<?> type) {
        Object bean;
        try {
            bean = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " has no public no-argument constructor", e);
        }
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            setProperty(bean, (String) entry.getKey(), entry.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value) {
        try {
            for (Method method : bean.getClass().getMethods()) {
                String methodName = method.getName();
                if (methodName.startsWith("set") && methodName.length() > 3 && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()
                        && !method.isAnnotationPresent(Exclude.class)
                        && decapitalize(methodName.substring(3)).equals(name)) {
                    method.invoke(bean, fromTree(value, method.getGenericParameterTypes()[0]));
                    return;
                }
            }
            Field field = bean.getClass().getField(name);
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isAnnotationPresent(Exclude.class)) {
                field.set(bean, fromTree(value, field.getGenericType()));
            }
        } catch (NoSuchFieldException e) {
            // Unknown property: ignored, as Firebase does.
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not set property " + name + " of " + bean.getClass().getName(), e);
        }
    }
}
