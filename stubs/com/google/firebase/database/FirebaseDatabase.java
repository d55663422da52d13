/*
 * Stand-in for Firebase Realtime Database: one tree of values kept in memory for the process, not
 * the real client, and no server. Nodes are maps of child key to value; leaves are String, Long,
 * Double or Boolean. Writes apply at once; listener calls and Task completions are posted to the
 * main Looper, as the real client delivers them, never made inside the call.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The database of the process.
 */
public class FirebaseDatabase {

    /**
     * Firebase's child order: keys that are 32-bit integers first, by value, then the rest as
     * strings. Lists stored as "0", "1", ... "10" keep their order.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /**
     * Push keys are made of these characters, which are in ASCII order, so later keys sort after
     * earlier ones.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase sInstance;

    private final Map<String, Object> root = newNode();
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushCounter;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /**
     * The real client keeps a disk cache; everything here is in memory already, so there is
     * nothing to switch on.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /**
     * @return a reference to the root of the tree
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Runs the runnable later on the main thread.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * @return a Task that succeeds on the main thread after this call has returned
     */
    static Task<Void> completedTask() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /**
     * A new key: 8 characters of time, then 12 of a counter, so keys are unique and sort by
     * creation.
     */
    synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        // Firebase ends push keys with 12 random characters; here a counter that starts at zero in
        // each process fills them.
        return encode(lastPushTime, 8) + encode(pushCounter++, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    /**
     * @return a copy of the value at the path, or null when there is none
     */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = newNode();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /**
     * Replaces the value at the path (null removes it) and tells the value listeners whose data
     * changed.
     *
     * @param value a value already converted to the tree's form
     */
    void write(List<String> path, Object value) {
        List<Registration> changed = new ArrayList<>();
        synchronized (this) {
            List<Registration> touched = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration registration : registrations) {
                if (overlap(registration.query.path, path)) {
                    touched.add(registration);
                    before.add(read(registration.query.path));
                }
            }
            if (path.isEmpty()) {
                root.clear();
                if (value instanceof Map) root.putAll(asNode(value));
            } else {
                put(root, path, 0, value);
            }
            for (int i = 0; i < touched.size(); i++) {
                if (!Objects.equals(before.get(i), read(touched.get(i).query.path))) {
                    changed.add(touched.get(i));
                }
            }
        }
        for (Registration registration : changed) {
            registration.query.deliver(registration.listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asNode(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * Sets path[i..] under node, making the nodes on the way and dropping those left empty.
     */
    private static void put(Map<String, Object> node, List<String> path, int i, Object value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value == null) node.remove(key);
            else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = newNode();
            node.put(key, child);
        }
        put(asNode(child), path, i + 1, value);
        if (asNode(child).isEmpty()) node.remove(key);
    }

    /**
     * @return true when one path is the other or lies under it
     */
    private static boolean overlap(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    synchronized void addRegistration(Query query, ValueEventListener listener) {
        // Registrations are never removed, since this stub has no removeEventListener.
        registrations.add(new Registration(query, listener));
    }

    /**
     * A listener added with addValueEventListener, with the query it listens to.
     */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
