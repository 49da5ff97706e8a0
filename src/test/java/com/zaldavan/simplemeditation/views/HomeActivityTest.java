/*
 * Exercises HomeActivity's card grid, filter dialog, like toggling, navigation drawer,
 * launch-count prompts and update notice. Each test saves rows and cards through TestSupport
 * before launching. launch builds the activity and waits until its first load has cleared
 * isFirstAppStart. launchInstalled first adds the install mark and a stored email, so no first-run
 * download or login popup interferes. cardView forces a layout of the recycler view so card rows
 * exist to inspect. text and cardView are public and launch is shared, so other screen tests reuse
 * them.
 */
package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.GlobalSettingsMap;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Launches the home screen as the launcher does and waits for its first load. */
    public static HomeActivity launch() {
        // setup drives the activity through create, start and resume. The first load completes
        // after that, so the wait is needed before callers read cardsViewList.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !home.isFirstAppStart);
        return home;
    }

    /** An installed app with a logged-in user, so no first-run download or login popup comes. */
    static HomeActivity launchInstalled() {
        markInstalled();
        save(row("Email", "user@mail.example"));
        return launch();
    }

    public static View cardView(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.cards_recycler_view);
        // The recycler view has no child rows until it is measured and laid out. A 1080 by 20000
        // pixel box gives the layout manager room to bind every card. findViewByPosition returns
        // null for any row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void chooseFilter(HomeActivity home, int radio, int button) {
        // The action_name menu item opens the filter dialog. chooseFilter clicks a radio button,
        // then submit or cancel, and waits until isReloadFilterAction clears so cardsViewList
        // holds the reloaded cards.
        shadowOf(home).clickMenuItem(R.id.action_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(button).performClick();
        waitFor(() -> !home.isReloadFilterAction);
    }

    @Test
    public void listsStoredCardsInSeqNoOrderWithTheirLabelsAndIcons() {
        // "Ocean" is saved second but listed first, because its last argument (1) is lower than
        // Breathing's (2). The fifth argument shows as whole minutes: 330 gives "5 Mins " and 59
        // gives "0 Mins ". Breathing's like row "true", share row "TRUE" and watch-later row "1-1"
        // all produce filled icons, while Ocean has no rows and stays grey.
        save(card("b", "Breathing", 1, 1, 330, 2), card("a", "Ocean", 2, 3, 59, 1),
                row("b_isLiked", "true"), row("b_isShared", "TRUE"), row("b_isWatchLaterSet", "1-1"));
        HomeActivity home = launchInstalled();

        assertEquals(2, home.cardsViewList.size());
        View first = cardView(home, 0);
        assertEquals("Ocean", text(first, R.id.title_text));
        assertEquals("CALMING MUSIC", text(first, R.id.cardtype));
        // The music card's title takes the music colour from the app's resources.
        assertEquals(ContextCompat.getColor(home, R.color.musicColor), ((TextView) first.findViewById(R.id.title_text)).getCurrentTextColor());
        assertEquals("0 Mins ", text(first, R.id.time));
        assertEquals(R.drawable.play, imageOf(first.findViewById(R.id.typeicon)));
        assertEquals(R.drawable.like_grey, imageOf(first.findViewById(R.id.likeicon)));
        assertEquals(R.drawable.share_grey, imageOf(first.findViewById(R.id.shareicon)));
        assertEquals(R.drawable.reminder_grey, imageOf(first.findViewById(R.id.remindicon)));

        View second = cardView(home, 1);
        assertEquals("SESSION", text(second, R.id.cardtype));
        assertEquals("5 Mins ", text(second, R.id.time));
        assertEquals(R.drawable.quick_tips, imageOf(second.findViewById(R.id.typeicon)));
        assertEquals(R.drawable.like_fill, imageOf(second.findViewById(R.id.likeicon)));
        assertEquals(R.drawable.share_fill, imageOf(second.findViewById(R.id.shareicon)));
        assertEquals(R.drawable.reminder_fill, imageOf(second.findViewById(R.id.remindicon)));
    }

    @Test
    public void withNoCardsShowsTheErrorDialog() {
        launchInstalled();
        // No cards are saved here, so the first load ends in the error dialog.
        assertTrue(latestDialogText().contains("Error!"));
    }

    @Test
    public void filterReloadsWithTheChoiceAndCancelPutsThePreviousBack() {
        // Third argument 1 makes "s" a session card and 2 makes "m" a music card, as the music
        // filter keeps only "m".
        save(card("s", "Session", 1, 1, 60, 1), card("m", "Music", 2, 2, 60, 2));
        HomeActivity home = launchInstalled();

        chooseFilter(home, R.id.radio_music, R.id.submit);
        assertEquals(1, home.cardsViewList.size());
        assertEquals("m", home.cardsViewList.get(0).Name);

        chooseFilter(home, R.id.radio_liked, R.id.submit);
        // Neither card is liked, so the liked filter empties the list and the "No Cards Found!"
        // dialog appears.
        assertEquals(0, home.cardsViewList.size());
        assertTrue(latestDialogText().contains("No Cards Found!"));

        shadowOf(home).clickMenuItem(R.id.action_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_session).performClick();
        // Clicking a radio button changes ShowFilter at once, 1 for session. Cancel restores the
        // value in force before the dialog opened, which is 5 after the liked filter above.
        assertEquals(1, home.ShowFilter);
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(5, home.ShowFilter);
    }

    @Test
    public void whileAFilterReloadReadsTheDatabaseTheGridKeepsShowingItsCards() {
        save(card("s", "Session", 1, 1, 60, 1), card("m", "Music", 2, 2, 60, 2));
        HomeActivity home = launchInstalled();
        // The reload's Realm.getDefaultInstance() waits while this thread holds Realm's lock.
        synchronized (Realm.class) {
            shadowOf(home).clickMenuItem(R.id.action_name);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.radio_music).performClick();
            dialog.findViewById(R.id.submit).performClick();
            // The wait ends once some thread is BLOCKED with getDefaultInstance at the top of its
            // stack, which is the reload waiting on the lock held above.
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
                    && thread.getValue().length > 0 && thread.getValue()[0].getMethodName().equals("getDefaultInstance")));
            // Mid-reload the old list of two cards is still held and bound, so position 1 still
            // reads "Music".
            assertEquals(2, home.cardsViewList.size());
            assertEquals("Music", text(cardView(home, 1), R.id.title_text));
        }
        // Leaving the synchronized block lets the reload finish with only the music card.
        waitFor(() -> !home.isReloadFilterAction);
        assertEquals("m", home.cardsViewList.get(0).Name);
    }

    @Test
    public void likeFlipsTheIconAndIsKeptForTheNextLaunch() {
        save(card("s", "Session", 1, 1, 60, 1));
        HomeActivity home = launchInstalled();
        View like = cardView(home, 0).findViewById(R.id.likeicon);

        // The click flips isLiked and the icon right away. The relaunch reads the like from
        // storage, which is why background work is flushed before it.
        like.performClick();
        assertTrue(home.cardsViewList.get(0).isLiked);
        assertEquals(R.drawable.like_fill, imageOf(like));
        flushBackground();
        assertTrue(launch().cardsViewList.get(0).isLiked);

        // The same view from the first home screen is clicked again to toggle the like back off.
        like.performClick();
        assertEquals(R.drawable.like_grey, imageOf(like));
        flushBackground();
        assertFalse(launch().cardsViewList.get(0).isLiked);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() {
        HomeActivity home = launchInstalled();
        NavigationView nav = home.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_faq, R.id.nav_making, R.id.nav_sharing, R.id.nav_feedback, R.id.nav_myprofile,
                R.id.nav_myprogress, R.id.nav_otherapps, R.id.nav_leader, R.id.nav_info};
        Class<?>[] screens = {FAQActivity.class, MakingBetterWorldActivity.class, SharingCaringActivity.class,
                FeedbackActivity.class, MyProfileActivity.class, MyProgressActivity.class, OurOtherAppActivity.class,
                LeaderBoardActivity.class, InformationActivity.class};
        // items and screens must keep the same length and order. Each drawer item's started intent
        // is matched against the screen at the same index, and that screen is then built from the
        // intent to show it starts without error.
        for (int i = 0; i < items.length; i++) {
            home.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup().get());
        }

        // With an email stored the login item is hidden. Selecting it anyway shows the "Already
        // Logged in" dialog and starts no activity.
        assertFalse(nav.getMenu().findItem(R.id.nav_login).isVisible());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_login));
        assertTrue(latestDialogText().contains("Already Logged in"));
        assertNull(shadowOf(home).getNextStartedActivity());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // openDrawer with animation off opens at once, but the close from onBackPressed is
        // animated. Stepping the main looper 100 frames of 16 ms (1.6 s) and calling computeScroll
        // on each frame drives the drawer until it is fully closed.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open closes the drawer and does not finish the activity.
        assertFalse(home.isFinishing());
    }

    @Test
    public void launchCountPromptsStoreTheirRowAndDoNotComeBack() {
        markInstalled();
        save(row("Email", "user@mail.example"), card("s", "Session", 1, 1, 60, 1));
        String[][] prompts = {{"7", "Rate App 5 Stars", "Rate5Star"}, {"13", "Share the App", "ShareAppUrl"},
                {"19", "Like our Facebook Page", "LikeFacebookPage"}};
        // At execution counts 7, 13 and 19 the named prompt appears. Its positive button stores
        // "true" under that prompt's row name. A relaunch at double the count (14, 26, 38) then
        // shows no such prompt.
        for (String[] prompt : prompts) {
            save(row("executionCount", prompt[0]));
            HomeActivity home = launch();
            assertTrue(latestDialogText().contains(prompt[1]));
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            assertEquals("true", Utils.getInstance().getPersistentValue(prompt[2]));

            save(row("executionCount", String.valueOf(2 * Integer.parseInt(prompt[0]))));
            launch();
            assertFalse(latestDialogText().contains(prompt[1]));
        }
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateNoticeEveryThirdLaunch() {
        // A saved versionCode of 6 exceeds the app's own version, reported as 5 in the feedback
        // details checked in FeedbackActivityTest. An execution count of 9 is a multiple of three,
        // matching the cadence in the test name.
        GlobalSettingsMap versionCode = new GlobalSettingsMap();
        versionCode.setVariableName("versionCode");
        versionCode.setVariableValue(6);
        save(versionCode, row("executionCount", "9"));
        launchInstalled();
        assertTrue(latestDialogText().contains("New Update Available"));
    }
}
