// Stand-in for Firebase Realtime Database's DataSnapshot, which no registry serves. It holds a copy
// of a node as it was when the read was delivered. getValue() gives plain Java values as Firebase
// does (HashMap, ArrayList for nodes keyed 0..n, Long, Double, Boolean, String); getValue(Class)
// maps them into a model through its public fields and setters (not @Exclude), coercing numbers and
// skipping stored properties the model lacks.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    /** A map (a LinkedHashMap keeps a query's order), a leaf, or null. */
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return plain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(plain(node), valueType);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            List<String> keys = new ArrayList<>();
            for (Object childKey : map.keySet()) {
                keys.add((String) childKey);
            }
            if (!(map instanceof LinkedHashMap)) {
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return compareKeys(a, b);
                    }
                });
            }
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, map.get(childKey)));
            }
        }
        return children;
    }

    /** Firebase's key order: 32-bit integer keys by number first, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A node keyed only by integers from 0, more than half of them present, reads as a list. */
    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        if (map.isEmpty()) {
            return null;
        }
        int max = -1;
        for (Object childKey : map.keySet()) {
            Integer index = intKey((String) childKey);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), plain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return result;
    }

    private static Object convert(Object value, Type type) {
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                : type instanceof Class ? type : Object.class);
        if (value == null || raw == Object.class) {
            return value;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class || raw == String.class) {
            return convertLeaf(value, raw);
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (raw.isAssignableFrom(ArrayList.class) && value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(convert(element, args == null ? Object.class : args[0]));
            }
            return list;
        }
        if (raw.isAssignableFrom(HashMap.class) && (value instanceof Map || value instanceof List)) {
            Map<String, Object> map = new HashMap<>();
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        map.put(String.valueOf(i), convert(list.get(i), args == null ? Object.class : args[1]));
                    }
                }
            } else {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put((String) entry.getKey(), convert(entry.getValue(), args == null ? Object.class : args[1]));
                }
            }
            return map;
        }
        if (raw.isEnum() && value instanceof String) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
        }
        if (value instanceof Map && !raw.isArray() && !Collection.class.isAssignableFrom(raw)
                && !Map.class.isAssignableFrom(raw) && !raw.isEnum()) {
            return toBean((Map<?, ?>) value, raw);
        }
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName()
                + " to " + raw.getName());
    }

    private static Object convertLeaf(Object value, Class<?> raw) {
        if (raw == String.class && value instanceof String
                || (raw == Boolean.class || raw == boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number && raw != String.class && raw != Boolean.class && raw != boolean.class) {
            Number number = (Number) value;
            // Narrowing uses Java's casts, so a Long of 4294967297 becomes the int 1 here, where
            // the SDK's mapper throws for a value outside the int or long range.
            if (raw == Integer.class || raw == int.class) {
                return number.intValue();
            }
            if (raw == Long.class || raw == long.class) {
                return number.longValue();
            }
            if (raw == Double.class || raw == double.class) {
                return number.doubleValue();
            }
            if (raw == Float.class || raw == float.class) {
                return number.floatValue();
            }
            // The SDK's mapper refuses to deserialize to short or byte and throws; this stub fills
            // them.
            if (raw == Short.class || raw == short.class) {
                return number.shortValue();
            }
            if (raw == Byte.class || raw == byte.class) {
                return number.byteValue();
            }
            return value;
        }
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName()
                + " to " + raw.getName());
    }

    private static Object toBean(Map<?, ?> values, Class<?> beanClass) {
        Object bean;
        try {
            Constructor<?> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + beanClass.getName()
                    + " does not define a no-argument constructor", e);
        }
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String name = (String) entry.getKey();
            try {
                // The key finds a public setter named "set" plus the key with its first letter
                // upper-cased (key "score" finds setScore), or else a public field of that exact
                // name; @PropertyName, which the SDK honours for names, is not read here.
                Method setter = setter(beanClass, name);
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = beanClass.getField(name);
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isAnnotationPresent(Exclude.class)) {
                    field.set(bean, convert(entry.getValue(), field.getGenericType()));
                    continue;
                }
            } catch (NoSuchFieldException e) {
                // no field of that name: an extra property
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Only @IgnoreExtraProperties is checked, so a class marked @ThrowOnExtraProperties
            // still just gets this warning, where the SDK throws.
            if (!beanClass.isAnnotationPresent(IgnoreExtraProperties.class)) {
                Log.w("ClassMapper", "No setter/field for " + name + " found on class " + beanClass.getName());
            }
        }
        return bean;
    }

    private static Method setter(Class<?> beanClass, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : beanClass.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && !method.isAnnotationPresent(Exclude.class)) {
                return method;
            }
        }
        return null;
    }
}
