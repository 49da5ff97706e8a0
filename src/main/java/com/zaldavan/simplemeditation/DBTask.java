/*
 * Turns one card event into a key/value row and saves it on whatever thread runs it, with a Realm
 * instance of its own, so it can be handed to Utils.executeThread or any other executor. The
 * constructor only stores the inputs. run builds the row by code, upserts it in one transaction
 * and always closes the Realm. Failures are logged and dropped, and an unknown code saves nothing.
 */
package com.zaldavan.simplemeditation;

import android.util.Log;

import com.zaldavan.simplemeditation.models.PersistentVariables;

import io.realm.Realm;

/**
 * Saves a card's state off the main thread, with a Realm instance of its own. Codes: 1 liked,
 * 2 watch later (a null value removes it), 3 shared, 4 one more share in the share count.
 */
public class DBTask implements Runnable {

    /**
     * Prefix of each per-card key: code 1 with card name "calm" gives the key "calm_isLiked".
     */
    String cardName;
    String value;
    int code;

    public DBTask(String cardName, String value, int code) {
        this.cardName = cardName;
        this.value = value;
        this.code = code;
    }

    @Override
    public void run() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            PersistentVariables mPersistentVariables = new PersistentVariables();
            switch (code) {
                case 1:
                    mPersistentVariables.setKey(cardName + "_" + "isLiked");
                    mPersistentVariables.setValue(value);
                    break;
                case 2:
                    mPersistentVariables.setKey(cardName + "_" + "isWatchLaterSet");
                    mPersistentVariables.setValue(value);
                    break;
                case 3:
                    mPersistentVariables.setKey(cardName + "_" + "isShared");
                    mPersistentVariables.setValue(value);
                    break;
                case 4:
                    // Read outside the transaction. With no stored row the count starts at 0, so
                    // the first share saves "1" and a stored "3" becomes "4". A stored value that
                    // is not an integer throws, is logged below and saves nothing.
                    PersistentVariables shareCount = mRealm.where(PersistentVariables.class).equalTo("Key", "ShareCount").findFirst();
                    int count = shareCount != null ? Integer.parseInt(shareCount.getValue()) : 0;
                    mPersistentVariables.setKey("ShareCount");
                    mPersistentVariables.setValue(String.valueOf(count + 1));
                    break;
                default:
                    // Leaves before any transaction is begun; the finally block still closes the
                    // Realm.
                    return;
            }
            mRealm.beginTransaction();
            // Inserts the row or, when one with the same primary key exists, overwrites it.
            mRealm.copyToRealmOrUpdate(mPersistentVariables);
            mRealm.commitTransaction();
        } catch (Exception e) {
            Log.i("My", "Exception from DBTask: " + e.getMessage());
        } finally {
            mRealm.close();
        }
    }
}
