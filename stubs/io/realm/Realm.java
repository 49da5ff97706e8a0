/*
 * Stand-in for the Realm database library (io.realm), whose Android build needs native code and a
 * bytecode transformer that this build cannot use. It keeps the rows of each RealmObject class by
 * primary key, in memory and in a file in the app's data folder, with only the members the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Map<String, Store> stores = new HashMap<>();
    private static File defaultFile;

    private final Store store;
    private int openTransactions = 0;
    /** The tables as they were when the open transaction began, for cancelTransaction. */
    private HashMap<String, LinkedHashMap<Object, RealmObject>> beforeTransaction;

    /** The rows of one database file: class name to (primary key to row). */
    static class Store {
        final File file;
        final ReentrantLock writeLock = new ReentrantLock();
        HashMap<String, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();

        @SuppressWarnings("unchecked")
        Store(File file) {
            this.file = file;
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    tables = (HashMap<String, LinkedHashMap<Object, RealmObject>>) in.readObject();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }

        synchronized void save() {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(tables);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        defaultFile = new File(context.getFilesDir(), "default.realm");
    }

    /**
     * Realm keeps instances per thread and throws when one is used from another thread; this stub
     * returns a new instance on every call, all sharing one Store, and checks no thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultFile == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        Store store = stores.get(defaultFile.getAbsolutePath());
        if (store == null) {
            store = new Store(defaultFile);
            stores.put(defaultFile.getAbsolutePath(), store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Copies of the stored rows of a class, in insertion order. */
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        // Unlike Realm's live, managed results, these are copies taken at call time, so later
        // writes never show in them and edits to them are never stored.
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            LinkedHashMap<Object, RealmObject> table = store.tables.get(clazz.getName());
            if (table != null) {
                for (RealmObject row : table.values()) {
                    rows.add(clazz.cast(copy(row)));
                }
            }
        }
        return rows;
    }

    public void beginTransaction() {
        if (openTransactions > 0) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        openTransactions++;
        synchronized (store) {
            beforeTransaction = new HashMap<>();
            for (Map.Entry<String, LinkedHashMap<Object, RealmObject>> table : store.tables.entrySet()) {
                beforeTransaction.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
        }
    }

    public boolean isInTransaction() {
        return openTransactions > 0;
    }

    /** Ends the open transaction, dropping what it wrote. */
    public void cancelTransaction() {
        if (openTransactions == 0) {
            throw new IllegalStateException("Not in a transaction");
        }
        synchronized (store) {
            store.tables = beforeTransaction;
        }
        openTransactions--;
        store.writeLock.unlock();
    }

    public void commitTransaction() {
        if (openTransactions == 0) {
            throw new IllegalStateException("Not in a transaction");
        }
        store.save();
        openTransactions--;
        store.writeLock.unlock();
    }

    /**
     * Realm returns a managed copy bound to the database, but this stub returns the very object
     * passed in, still unmanaged, so changing it afterwards stores nothing.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (openTransactions == 0) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        RealmObject row = copy(object);
        synchronized (store) {
            LinkedHashMap<Object, RealmObject> table = store.tables.get(object.getClass().getName());
            if (table == null) {
                table = new LinkedHashMap<>();
                store.tables.put(object.getClass().getName(), table);
            }
            table.put(primaryKey(row), row);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(copyToRealmOrUpdate(object));
        }
        return copied;
    }

    /** Ends an open transaction too, keeping what it wrote. */
    public void close() {
        while (openTransactions > 0) {
            commitTransaction();
        }
    }

    static Object primaryKey(RealmObject row) {
        for (Field field : fields(row.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return value(field, row);
            }
        }
        throw new IllegalArgumentException(row.getClass().getName() + " has no @PrimaryKey field");
    }

    /** A detached copy of the row's stored fields; @Ignore fields are not stored. */
    static RealmObject copy(RealmObject row) {
        try {
            RealmObject copy = row.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(row.getClass())) {
                if (!field.isAnnotationPresent(Ignore.class)) {
                    field.set(copy, field.get(row));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + row.getClass().getName(), e);
        }
    }

    static Object value(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
