/*
 * Stand-in for io.realm.RealmObject (see Realm.java): the base of the app's stored rows.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
