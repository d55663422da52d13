/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the data at a location of the
 * in-memory database, taken when the listener is called. Not the real client.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data at a location: a leaf, a node of children, or null when there is nothing.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the data converted to the class (a bean, String, Long, Integer, Double, Boolean...),
     * or null when there is none
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.fromTree(value, valueType);
    }

    /**
     * @return the children in key order, or in the order of the query
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
