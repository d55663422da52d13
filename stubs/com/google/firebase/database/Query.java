/*
 * Stand-in for Firebase Realtime Database's Query: a location of the in-memory database, with an
 * optional order by child and equalTo filter. Not the real client.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reads the data at a location; listeners are always called later, on the main thread.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /**
     * Orders the children by the value of their child of that name: missing first, then false,
     * true, numbers, strings and nodes; ties by key.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child, equalTo);
    }

    /**
     * Keeps only the children whose ordering child (or key, with no order) equals the value.
     */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    /**
     * Calls the listener once, later, with the data as it is then.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    /**
     * Calls the listener later with the current data, and again after every change of it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(this, listener);
        deliver(listener);
        return listener;
    }

    /**
     * Posts a call of the listener; the snapshot is read when the call runs.
     */
    void deliver(final ValueEventListener listener) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                // The data is read when this runs, so two quick writes give two calls with the
                // final data; Firebase passes each state.
                listener.onDataChange(snapshot());
            }
        });
    }

    private DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        if ((orderBy == null && equalTo == null) || !(value instanceof Map)) {
            return new DataSnapshot(key, value);
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int result = compareValues(orderValue(a), orderValue(b));
                return result != 0 ? result : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (equalTo == null || Objects.equals(equalTo, orderValue(entry))) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        // With no order, this filters by key; Firebase filters by priority unless orderByKey is
        // called.
        if (orderBy == null) return entry.getKey();
        return entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderBy) : null;
    }

    private static int compareValues(Object a, Object b) {
        int result = Integer.compare(rank(a), rank(b));
        if (result != 0) return result;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
