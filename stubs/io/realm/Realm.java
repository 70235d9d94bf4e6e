/*
 * Stand-in for the Realm database, whose package needs Android native libraries and a Gradle
 * plug-in that cannot run here. It keeps the objects that are copied in, in memory, from
 * Realm.init(Context) on, and answers queries by class.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return defaultInstance;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        return object;
    }

    /** Nothing to release: the objects stay in memory for the next getDefaultInstance(). */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    synchronized <E extends RealmObject> List<E> findAll(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : tables.getOrDefault(clazz, new ArrayList<>())) {
            found.add(clazz.cast(object));
        }
        return found;
    }
}
