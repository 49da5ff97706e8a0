/*
 * Keeps one string key and its string value in Realm; the class has no server mapping.
 */
package com.zaldavan.simplemeditation.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored key and value of the app's own state.
 */
public class PersistentVariables extends RealmObject {

    /**
     * One stored value per key; a write by key overwrites the earlier value.
     */
    @PrimaryKey
    private String Key;

    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
