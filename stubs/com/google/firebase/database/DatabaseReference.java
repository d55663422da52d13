/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory
 * database, which can be read (it is a Query) and written. Not the real client.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A location in the tree, given by its path of keys.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    /**
     * @param pathString one key, or several separated by '/'
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // No check for '.', '#', '$', '[' or ']' here; Firebase rejects such keys with a
        // DatabaseException.
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * @return a new child with a unique key that sorts after every key pushed before
     */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /**
     * @return the last key of the path, or null for the root
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here with the value, mapped as Firebase maps it (null removes it).
     *
     * @return a Task that succeeds later, on the main thread
     */
    public Task<Void> setValue(Object value) {
        database.write(path, BeanMapper.toTree(value));
        return FirebaseDatabase.completedTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * @return the location, e.g. "memory:/expenses/abc"
     */
    @Override
    public String toString() {
        return "memory:/" + String.join("/", path);
    }
}
