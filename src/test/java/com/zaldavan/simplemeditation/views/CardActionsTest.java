/*
 * Robolectric tests of the home screen's card actions: sharing, watch later, opening details,
 * downloading audio, and the repeating reminder alarm. Each test saves cards to Realm and launches
 * HomeActivity as already installed. It then clicks views, answers dialogs with clickDialogButton,
 * and reads persistent values after flushBackground, because the app records that state on its
 * background executor. The download test serves files from a JDK HttpServer on a free local port
 * and runs the DownloadService intent the activity started.
 */
package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zaldavan.simplemeditation.DownloadService;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.Cards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {

    /**
     * Cards are saved before launch so the home screen lists them on its first load.
     */
    static HomeActivity launchWithCards(Cards... cards) {
        save(cards);
        return HomeActivityTest.launchInstalled();
    }

    /**
     * The latest dialog may be a support or a platform AlertDialog. Both take the Dialog.BUTTON_*
     * constants. The final waitFor idles the main looper once, so the click's posted work runs.
     */
    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        waitFor(() -> true);
    }

    @Test
    public void shareMarksTheCardSharedOpensTheChooserAndCountsLaterShares() {
        HomeActivity home = launchWithCards(card("s", "Session", 1, 1, 60, 1));
        View share = HomeActivityTest.cardView(home, 0).findViewById(R.id.shareicon);

        // The first share fills the icon and opens a chooser for result with SHARE_REQUEST_CODE.
        // The wrapped intent's text must hold the title, the description and the share URL.
        share.performClick();
        assertEquals(R.drawable.share_fill, imageOf(share));
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(home.SHARE_REQUEST_CODE, chooser.requestCode);
        String text = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Session") && text.contains("Session description") && text.contains("https://share.example/s"));
        flushBackground();
        // s_isShared is written on the background executor, hence the flushBackground before
        // reading it.
        assertEquals("true", Utils.getInstance().getPersistentValue("s_isShared"));

        // After this second share, the stored ShareCount reads "1".
        share.performClick();
        assertNotNull(shadowOf(home).getNextStartedActivityForResult());
        flushBackground();
        assertEquals("1", Utils.getInstance().getPersistentValue("ShareCount"));

        // With no active network, the share shows a No Internet dialog, starts no chooser and
        // leaves ShareCount at "1".
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share.performClick();
        assertTrue(latestDialogText().contains("No Internet"));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        flushBackground();
        assertEquals("1", Utils.getInstance().getPersistentValue("ShareCount"));
    }

    @Test
    public void watchLaterAddsTheCardAndRemovesItWhenSet() {
        HomeActivity home = launchWithCards(card("s", "Session", 1, 1, 60, 1), card("m", "Music", 2, 2, 60, 2));
        View remind = HomeActivityTest.cardView(home, 0).findViewById(R.id.remindicon);

        // Adding asks for confirmation in a dialog quoting the card title. The positive button
        // sets the filled reminder icon and stores s_isWatchLaterSet.
        remind.performClick();
        assertTrue(latestDialogText().contains("Add \"Session\" to Watch Later?"));
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.reminder_fill, imageOf(remind));
        flushBackground();
        assertEquals("1-1", Utils.getInstance().getPersistentValue("s_isWatchLaterSet"));
        // The Watch Later filter then lists only card "s" of the two saved cards.
        HomeActivityTest.chooseFilter(home, R.id.WatchLater_radio, R.id.submit);
        assertEquals(1, home.cardsViewList.size());
        assertEquals("s", home.cardsViewList.get(0).Name);

        // The filter rebuilt the list, so the icon is looked up again before the second click,
        // which removes the card and clears the key.
        remind = HomeActivityTest.cardView(home, 0).findViewById(R.id.remindicon);
        remind.performClick();
        assertTrue(latestDialogText().contains("Remove \"Session\" from Watch Later?"));
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.reminder_grey, imageOf(remind));
        flushBackground();
        assertNull(Utils.getInstance().getPersistentValue("s_isWatchLaterSet"));
    }

    @Test
    public void tappingACardOpensItsDetails() {
        HomeActivity home = launchWithCards(card("s", "Session", 1, 1, 60, 1));
        // Clicking the card starts an activity. That intent is used to build CardsDetailsActivity,
        // whose title and description must match the card.
        HomeActivityTest.cardView(home, 0).findViewById(R.id.card_view).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        View screen = Robolectric.buildActivity(CardsDetailsActivity.class, details).setup().get().getWindow().getDecorView();
        assertEquals("Session", HomeActivityTest.text(screen, R.id.details_title));
        assertEquals("Session description", HomeActivityTest.text(screen, R.id.details_description));
    }

    /**
     * Returns the same card so it can be passed inline to launchWithCards.
     */
    static Cards withAudio(Cards card, String url) {
        card.setAudioURL(url);
        return card;
    }

    static void downloadFromTheDrawer(HomeActivity home) {
        // The download item is selected through the activity's listener rather than by opening the
        // drawer and clicking.
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_download));
        waitFor(() -> true);
    }

    @Test
    public void downloadSavesTheSessionAndMusicAudioToExternalStorage() throws Exception {
        // Port 0 lets the system choose a free port. Each response body is "audio of " plus the
        // request path, so a saved file shows which URL it came from.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = ("audio of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        try {
            shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File folder = new File(Environment.getExternalStorageDirectory(), "SimpleMeditation");
            folder.mkdirs();
            // music.mp3 already exists with the content "kept" before the download starts.
            Files.write(new File(folder, "music.mp3").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
            // Three cards with audio URLs: a session (type 1, template 2), music (type 2, template
            // 2) and a tip (type 3, template 1).
            HomeActivity home = launchWithCards(withAudio(card("s", "Session", 1, 2, 60, 1), base + "session.mp3"),
                    withAudio(card("m", "Music", 2, 2, 60, 2), base + "music.mp3"),
                    withAudio(card("q", "Tip", 3, 1, 60, 3), base + "tip.mp3"));

            downloadFromTheDrawer(home);
            assertTrue(latestDialogText().contains("Download Audio Files"));
            clickDialogButton(Dialog.BUTTON_POSITIVE);
            Intent service = startedService(home, DownloadService.class);
            // The service is created with the started intent and given one start command. The test
            // waits until it stops itself.
            DownloadService download = Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(download).isStoppedBySelf());

            // session.mp3 is downloaded, the existing music.mp3 keeps "kept", and no tip.mp3 is
            // written.
            assertEquals("audio of /session.mp3", new String(Files.readAllBytes(new File(folder, "session.mp3").toPath()), StandardCharsets.UTF_8));
            assertEquals("kept", new String(Files.readAllBytes(new File(folder, "music.mp3").toPath()), StandardCharsets.UTF_8));
            assertFalse(new File(folder, "tip.mp3").exists());
        } finally {
            // Stops the file server with no delay, even when an assertion failed.
            files.stop(0);
        }
    }

    @Test
    public void downloadNeedsPermissionStorageAndInternet() {
        HomeActivity home = launchWithCards(card("s", "Session", 1, 2, 60, 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without a granted permission, the download asks for WRITE_EXTERNAL_STORAGE with
        // HOME_WRITE_CODE.
        home.startDownloadFiles();
        assertEquals(home.HOME_WRITE_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, which leads to the Write Permission dialog.
        home.onRequestPermissionsResult(home.HOME_WRITE_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(latestDialogText().contains("Write Permission"));

        // With storage unmounted, the download stops at the external SD Card dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        home.startDownloadFiles();
        assertTrue(latestDialogText().contains("external SD Card"));

        // With no active network, the drawer's download item shows the No Internet dialog.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        downloadFromTheDrawer(home);
        assertTrue(latestDialogText().contains("No Internet"));
    }

    @Test
    public void eachStartMovesTheReminderFiveDaysAheadAndItPostsANotification() throws Exception {
        HomeActivity home = HomeActivityTest.launchInstalled();
        // A second start still leaves exactly one scheduled alarm.
        HomeActivityTest.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Five days in milliseconds is 432,000,000. The trigger time may differ from now plus five
        // days by under a minute.
        long fiveDays = 5 * 24 * 60 * 60 * 1000L;
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - fiveDays) < 60000);

        // Firing the alarm's PendingIntent posts a notification whose content intent opens
        // HomeActivity.
        alarm.operation.send();
        waitFor(() -> true);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
