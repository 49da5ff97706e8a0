/*
 * Stand-in for io.realm.RealmResults (see Realm.java): the rows a query found, as detached copies.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
