/*
 * Stand-in for io.realm.RealmQuery (see Realm.java): equality on a field, by the field's name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (Field field : Realm.fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                conditions.add(new Object[]{field, value});
                return this;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    /**
     * Realm's results stay live and managed; here each call scans detached copies once, so the
     * results never update.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E row : realm.rows(clazz)) {
            boolean matches = true;
            for (Object[] condition : conditions) {
                Object value = Realm.value((Field) condition[0], row);
                matches &= condition[1] == null ? value == null : condition[1].equals(value);
            }
            if (matches) {
                results.add(row);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
