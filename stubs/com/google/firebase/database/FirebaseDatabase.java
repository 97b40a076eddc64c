// Stand-in for Firebase Realtime Database's FirebaseDatabase, which no registry serves. It keeps one
// JSON tree in memory for the app's process (the default FirebaseApp): inner nodes are maps, leaves
// are Long, Double, Boolean or String, and an empty node does not exist. The tree starts from the
// server's own data, the data file server.json beside this class (its Config node).
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseApp owner;
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    /** Single-event reads not yet delivered: {path, listener}. */
    final List<Object[]> pending = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (owner != app) {
            owner = app;
            instance = new FirebaseDatabase();
            try (Reader in = new InputStreamReader(FirebaseDatabase.class.getResourceAsStream("server.json"), StandardCharsets.UTF_8)) {
                instance.getReference().setValue(new Gson().fromJson(in, Map.class));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A copy of the node at path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Stores each node (null deletes) at base + its relative path, as one write. */
    synchronized void write(List<String> base, Map<List<String>, Object> nodes) {
        for (Map.Entry<List<String>, Object> entry : nodes.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(entry.getKey());
            set(path, entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void set(List<String> path, Object node) {
        if (path.isEmpty()) {
            root.clear();
            if (node instanceof Map) {
                root.putAll((Map<String, Object>) node);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(parent);
            Object next = parent.get(key);
            if (!(next instanceof Map)) {
                if (node == null) {
                    return;
                }
                next = new HashMap<String, Object>();
                parent.put(key, next);
            }
            parent = (Map<String, Object>) next;
        }
        if (node == null) {
            parent.remove(path.get(path.size() - 1));
        } else {
            parent.put(path.get(path.size() - 1), node);
        }
        // A deletion leaves no empty parents behind.
        for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            parent = parents.get(i);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
