/*
 * Helpers shared by the Robolectric tests. app() initialises Realm on the test application, and
 * every seeding helper goes through it, so tests can write rows before any activity exists. card
 * and row build unmanaged model objects. save writes them in a single transaction with
 * copyToRealmOrUpdate, so a row with an existing primary key replaces the stored one. waitFor and
 * flushBackground drive the main looper and the app's executor so that work the app posted has
 * finished before assertions. The dialog helpers flatten the visible text of a dialog's view tree.
 */
package com.zaldavan.simplemeditation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavan.simplemeditation.models.Cards;
import com.zaldavan.simplemeditation.models.PersistentVariables;

import io.realm.Realm;
import io.realm.RealmObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: seeding the local database, waiting for the app's threads, reading dialogs. */
public class TestSupport {

    public static Context app() {
        Context context = RuntimeEnvironment.getApplication();
        // Called again by every helper. Each call reinitialises Realm on the same application
        // context.
        Utils.getInstance().initRealm(context);
        return context;
    }

    /**
     * All rows go into one transaction. copyToRealmOrUpdate needs a primary key on each model and
     * overwrites a stored row with the same key.
     */
    public static void save(RealmObject... rows) {
        app();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (RealmObject row : rows) {
            realm.copyToRealmOrUpdate(row);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static Cards card(String name, String title, int type, int template, int seconds, int seqNo) {
        Cards card = new Cards();
        card.setName(name);
        card.setTitle(title);
        card.setShortDescription(title + " description");
        card.setTypeOfCard(type);
        card.setTypeOfTemplate(template);
        card.setPlayingOrReadingTime(seconds);
        card.setSeqNo(seqNo);
        card.setShareURL("https://share.example/" + name);
        return card;
    }

    public static PersistentVariables row(String key, String value) {
        PersistentVariables row = new PersistentVariables();
        row.setKey(key);
        row.setValue(value);
        return row;
    }

    /** The drawable resource an ImageView shows. */
    public static int imageOf(View view) {
        // Reads, from Robolectric's drawable shadow, the resource id the ImageView's drawable was
        // loaded from. Tests compare it with ids such as R.drawable.share_fill.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    public static void markInstalled() {
        // commit writes synchronously, so the flag is in place before the activity reads it.
        app().getSharedPreferences("SharedString", Context.MODE_PRIVATE).edit().putBoolean("isAppInstalled", true).commit();
    }

    /** The first service of this class that the activity started, or null. */
    public static Intent startedService(Activity activity, Class<?> service) {
        Intent started;
        // getNextStartedService removes each intent from the queue. Services started before the
        // match are discarded, and a later call will not see the returned intent again.
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so waitFor(() -> true) simply idles
        // the main looper once and returns.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's background executor has run what was given to it so far. */
    public static void flushBackground() {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch task is queued after everything submitted before it. The await result is not
        // checked, so after 30 seconds the call goes on without an error.
        Utils.getInstance().executeThread(latch::countDown);
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Idling afterwards runs the callbacks that the background work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the text a dialog shows: title, message and buttons. */
    public static String dialogText(Dialog dialog) {
        // A null or dismissed dialog yields "", so contains checks on it fail as assertions
        // instead of throwing.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    public static String latestDialogText() {
        return dialogText(ShadowDialog.getLatestDialog());
    }

    /**
     * Walks the tree depth first and adds each visible TextView's text plus a newline. Buttons are
     * TextViews, so their labels are included. Only each view's own visibility is checked, not its
     * ancestors'.
     */
    static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
