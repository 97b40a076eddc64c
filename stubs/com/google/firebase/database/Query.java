// Stand-in for Firebase Realtime Database's Query, which no registry serves. A query orders the
// children of its node by key or by a child's value, keeps those up to endAt or equal to equalTo,
// then the last limitToLast of them; it is run against the in-process tree when the read is
// delivered. Listeners are called on the main thread, as the real SDK calls them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    /** null: by key (the default order); otherwise the child path whose value orders. */
    private String orderByChild;
    private boolean filtered;
    private Object endAt;
    private Object equalTo;
    private int limitToLast = -1;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.orderByChild = orderByChild;
        query.filtered = filtered;
        query.endAt = endAt;
        query.equalTo = equalTo;
        query.limitToLast = limitToLast;
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderByChild = null;
        return query;
    }

    /**
     * A later orderBy call replaces an earlier one here, whereas Firebase throws an
     * IllegalArgumentException when orderBy calls are combined.
     */
    public Query orderByChild(String childPath) {
        Query query = copy();
        query.orderByChild = childPath;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.filtered = true;
        query.endAt = value;
        return query;
    }

    /**
     * There is no check against an earlier endAt or equalTo, whereas Firebase throws an
     * IllegalArgumentException when equalTo is combined with endAt or is called twice.
     */
    public Query equalTo(String value) {
        Query query = copy();
        query.filtered = true;
        query.equalTo = value;
        return query;
    }

    /**
     * Any limit is accepted, and 0 gives an empty result; Firebase throws an
     * IllegalArgumentException unless the limit is positive, and also when a limit is already set.
     */
    public Query limitToLast(int limit) {
        Query query = copy();
        query.filtered = true;
        query.limitToLast = limit;
        return query;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object[] registration = {path, listener};
        synchronized (db) {
            db.pending.add(registration);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (db) {
                    if (!db.pending.remove(registration)) {
                        return;
                    }
                    snapshot = snapshot();
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Detaches the listener from this location, so a read not yet delivered to it is dropped. */
    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        synchronized (db) {
            for (Iterator<Object[]> it = db.pending.iterator(); it.hasNext(); ) {
                Object[] registration = it.next();
                if (registration[0].equals(path) && registration[1] == listener) {
                    it.remove();
                }
            }
        }
    }

    private DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = db.read(path);
        if (orderByChild == null && !filtered || !(node instanceof Map)) {
            return new DataSnapshot(key, node);
        }
        final Map<?, ?> children = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object childKey : children.keySet()) {
            keys.add((String) childKey);
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int order = orderByChild == null ? 0
                        : compareValues(childValue(children.get(a)), childValue(children.get(b)));
                return order != 0 ? order : DataSnapshot.compareKeys(a, b);
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (String childKey : keys) {
            Object value = orderByChild == null ? childKey : childValue(children.get(childKey));
            if (equalTo != null && (orderByChild == null ? !childKey.equals(equalTo) : compareValues(value, equalTo) != 0)) {
                continue;
            }
            if (endAt != null && (orderByChild == null ? DataSnapshot.compareKeys(childKey, (String) endAt) : compareValues(value, endAt)) > 0) {
                continue;
            }
            result.put(childKey, children.get(childKey));
        }
        if (limitToLast >= 0) {
            Iterator<String> it = result.keySet().iterator();
            for (int extra = result.size() - limitToLast; extra > 0; extra--) {
                it.next();
                it.remove();
            }
        }
        return new DataSnapshot(key, result);
    }

    private Object childValue(Object child) {
        for (String key : orderByChild.split("/")) {
            if (!key.isEmpty()) {
                child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
            }
        }
        return child;
    }

    /** Firebase's value order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
