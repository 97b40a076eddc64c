// Stand-in for Firebase Realtime Database's DatabaseReference, which no registry serves. Writes go
// to the in-process tree at once and complete a real play-services Task. Values are stored as
// Firebase stores them: a model by its public fields and getters (not @Exclude), a list as a node
// keyed "0", "1", ..., integral numbers as Long, ServerValue.TIMESTAMP as the write's time, and an
// empty map or list as no node at all.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    /**
     * Segments are split on "/" and empty ones are dropped, with no check of their characters;
     * Firebase throws a DatabaseException for a path containing ".", "#", "$", "[" or "]".
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(pathString));
        return new DatabaseReference(db, childPath);
    }

    /**
     * A child at a new key: 8 characters of the time in milliseconds, then 12 random ones, so keys
     * sort in the order they were made; within one millisecond the random part counts up.
     */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) {
                    lastPushRandom[i] = RANDOM.nextInt(64);
                }
            } else {
                int i = 11;
                for (; i >= 0 && lastPushRandom[i] == 63; i--) {
                    lastPushRandom[i] = 0;
                }
                if (i >= 0) {
                    lastPushRandom[i]++;
                }
            }
            for (int i = 0; i < 12; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
            }
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> nodes = new HashMap<>();
        nodes.put(Collections.<String>emptyList(), toNode(value, System.currentTimeMillis()));
        return write(nodes);
    }

    /** Each key is a child path ("a/b"); a null value deletes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> nodes = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            nodes.put(split(entry.getKey()), toNode(entry.getValue(), now));
        }
        return write(nodes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private Task<Void> write(Map<List<String>, Object> nodes) {
        db.write(path, nodes);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    private static List<String> split(String pathString) {
        List<String> keys = new ArrayList<>();
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The stored form of a value: a map of child nodes, a leaf, or null for no node. */
    private static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (value instanceof Float || value instanceof Double) {
                return number == Math.rint(number) && Math.abs(number) < 9.2e18 ? (Object) (long) number : (Object) number;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value.getClass().isArray()) {
            // Firebase throws a DatabaseException with this message, whereas this stub throws an
            // IllegalArgumentException, so code that catches DatabaseException will not see it.
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        Map<String, Object> children = new HashMap<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    // Firebase throws a DatabaseException here, whereas this stub throws an
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                putChild(children, (String) entry.getKey(), entry.getValue(), now);
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<?>) value) {
                putChild(children, String.valueOf(index++), element, now);
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isAnnotationPresent(Exclude.class)) {
                    try {
                        putChild(children, field.getName(), field.get(value), now);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method getter : value.getClass().getMethods()) {
                String name = propertyName(getter);
                if (name != null && !getter.isAnnotationPresent(Exclude.class)) {
                    try {
                        putChild(children, name, getter.invoke(value), now);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // A model class with no public field and no getter gives no node here, whereas Firebase
        // throws a DatabaseException because it finds no properties to serialize.
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value, long now) {
        Object node = toNode(value, now);
        if (node != null) {
            children.put(key, node);
        }
    }

    /** "getName" and boolean "isName" give "name"; other methods give null. */
    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3
                : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
        if (prefix == 0 || name.length() == prefix) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }
}
