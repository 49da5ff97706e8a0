/*
 * Tests SyncDataService against the local server that StandIn starts. Each test seeds that server
 * with JSON items and the local Realm with rows, then calls the service's onHandleIntent directly.
 * The tests check which tables get filled and which cards are replaced according to the server's
 * TimeConfigurations. They also check how the stored TimeOfLastExecution and TimeOfLastUserSync
 * values, together with the CheckAfterXDays and SyncProgressAfterXDays settings, decide whether
 * the content refresh and the progress sync run. stopServer runs after every test, so each test
 * starts its own server with its own items.
 */
package com.zaldavan.simplemeditation;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaldavan.simplemeditation.models.AdsSettings;
import com.zaldavan.simplemeditation.models.BadgeSettings;
import com.zaldavan.simplemeditation.models.Cards;
import com.zaldavan.simplemeditation.models.DownloadOurOtherApps;
import com.zaldavan.simplemeditation.models.FAQ;
import com.zaldavan.simplemeditation.models.FAQMap;
import com.zaldavan.simplemeditation.models.GlobalSettingsMap;
import com.zaldavan.simplemeditation.models.PointsSettings;
import com.zaldavan.simplemeditation.models.SupportedNGOs;
import com.zaldavan.simplemeditation.models.SupportedNGOsMap;
import com.zaldavan.simplemeditation.models.UsersDetails;
import com.zaldavan.simplemeditation.views.HomeActivity;
import com.zaldavan.simplemeditation.views.HomeActivityTest;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The L keeps the product in long
     * arithmetic.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * A JSON fragment without its outer braces, so tests can wrap it in {} or append a
     * TimeConfigurations table first. It sets intervals of 2 days for content and 1 day for
     * progress, one FAQ, one user and two cards, both at LastUpdatedTime 200.
     */
    static final String SETTINGS = """
            "GlobalSettings": [{"Name": "SimpleMeditationGlobalSettings", "GlobalSettingsMap": [
              {"VariableName": "CheckAfterXDays", "VariableValue": 2}, {"VariableName": "SyncProgressAfterXDays", "VariableValue": 1}]}],
            "FAQ": [{"Name": "FAQSimpleMeditation", "LastUpdatedTime": 100, "FAQMap": [{"VariableName": "q", "VariableValue": "a"}]}],
            "UsersDetails": [{"ID": "user@mail.example", "RangeKey": 0, "Name": "User"}],
            "Cards": [{"Name": "c1", "Title": "New", "TypeOfCard": 1, "SeqNo": 1, "LastUpdatedTime": 200},
                      {"Name": "c2", "Title": "New2", "TypeOfCard": 1, "SeqNo": 2, "LastUpdatedTime": 200}]""";

    @After
    public void stopServer() {
        StandIn.stop();
    }

    /**
     * Opens the default Realm, takes the first row whose field equals the value and closes the
     * instance again. findFirst gives null when no row matches, which the assertNull checks rely
     * on.
     */
    static <E extends RealmObject> E find(Class<E> clazz, String field, String value) {
        Realm realm = Realm.getDefaultInstance();
        E row = realm.where(clazz).equalTo(field, value).findFirst();
        realm.close();
        return row;
    }

    static void runSyncDataService() {
        // Builds and creates the service, then runs its handler on the test thread with a null
        // intent, so the whole sync finishes before the next assertion.
        Robolectric.buildService(SyncDataService.class).create().get().onHandleIntent(null);
    }

    static GlobalSettingsMap setting(String name, int value) {
        GlobalSettingsMap setting = new GlobalSettingsMap();
        setting.setVariableName(name);
        setting.setVariableValue(value);
        return setting;
    }

    /**
     * A local card with an old title and LastUpdatedTime 100. The server's time configuration then
     * decides whether it is replaced: c1 configured at 200 is newer, while c2 configured at 100 is
     * not.
     */
    static Cards storedCard(String name, String title) {
        Cards card = card(name, title, 1, 1, 60, 1);
        card.setLastUpdatedTime(100);
        return card;
    }

    /**
     * No installed flag is stored, so launching home does the full first download from
     * examples/items.json and then sets isAppInstalled.
     */
    @Test
    public void firstLaunchDownloadsAllContentWithProgressAndMarksTheAppInstalled() {
        StandIn.start("examples/items.json");
        save(row("Email", "user@mail.example"));
        HomeActivity home = HomeActivityTest.launch();

        // The cards are expected in SeqNo order 1 to 4, both in the home list and in the stored
        // rows.
        String[] order = {"OceanWaves", "BreathingSpace", "OneMinuteReset", "WhyBreathingCalms"};
        int[] seqNo = {1, 2, 3, 4};
        assertEquals(order.length, home.cardsViewList.size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], home.cardsViewList.get(i).Name);
            assertEquals(seqNo[i], find(Cards.class, "Name", order[i]).getSeqNo());
        }
        assertEquals(2, find(GlobalSettingsMap.class, "VariableName", "CheckAfterXDays").getVariableValue());
        assertNotNull(find(FAQ.class, "Name", "FAQSimpleMeditation"));
        assertEquals("Start with three minutes a day.", find(FAQMap.class, "VariableName", "How long should I meditate?").getVariableValue());
        assertEquals("Quiet Minds", find(SupportedNGOsMap.class, "NgoID", "ngo1").getName());
        assertNotNull(find(AdsSettings.class, "Name", "SimpleMeditationAdsSettings"));
        assertNotNull(find(BadgeSettings.class, "Name", "BadgeSettings"));
        assertNotNull(find(PointsSettings.class, "Name", "PointsSettings"));
        assertNotNull(find(DownloadOurOtherApps.class, "Name", "DownloadOurOtherApps"));
        assertNotNull(find(SupportedNGOs.class, "Name", "SupportedNGOs"));
        // Several progress dialogs can be shown. The reduce keeps the last ProgressDialog, whose
        // message must read 100% completed.
        String progress = shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).reduce((first, last) -> last).get()).getMessage().toString();
        assertTrue(progress, progress.contains("100% completed"));
        assertTrue(home.getSharedPreferences("SharedString", Context.MODE_PRIVATE).getBoolean("isAppInstalled", false));
    }

    @Test
    public void laterLaunchSyncsInTheServiceOnlyNewerContentAfterXDaysAndProgressAfterItsDays() {
        // The time configuration lists c1 at 200 and c2 at 100, against the stored 100 for both,
        // so only c1 counts as newer.
        StandIn.startWith("{" + SETTINGS + """
                , "TimeConfigurations": [{"Name": "SimpleMeditationTimeConfigurations", "TimeConfigurationsMaps": [
                    {"ContentName": "c1", "LastUpdatedTime": 200, "SeqNo": 0}, {"ContentName": "c2", "LastUpdatedTime": 100, "SeqNo": 0}]}]}""");
        long now = System.currentTimeMillis();
        // With the installed flag set, launching home starts SyncDataService instead of
        // downloading everything.
        markInstalled();
        // Last execution was 1 day ago, under the 2-day content interval. Last user sync was 2
        // days ago, over the 1-day progress interval. So the first run syncs progress only.
        save(storedCard("c1", "Old"), storedCard("c2", "Old2"), setting("CheckAfterXDays", 2), setting("SyncProgressAfterXDays", 1),
                row("Email", "user@mail.example"), row("TimeOfLastExecution", String.valueOf(now - DAY)),
                row("TimeOfLastUserSync", String.valueOf(now - 2 * DAY)));

        HomeActivity home = HomeActivityTest.launch();
        // Robolectric records the started service but does not run it, so the test runs it itself
        // next.
        assertNotNull(startedService(home, SyncDataService.class));

        runSyncDataService();
        assertEquals("Old", find(Cards.class, "Name", "c1").getTitle());
        UsersDetails user = StandIn.mapper().load(UsersDetails.class, "user@mail.example", 0);
        assertEquals("SM_Android", user.getLastActiveSourceList().get(0).getSource());
        assertTrue(Long.parseLong(Utils.getInstance().getPersistentValue("TimeOfLastUserSync")) >= now);

        // Moving the last execution to 3 days ago passes the 2-day interval. The second run then
        // replaces c1 (100 < 200) and keeps c2 (100, not newer).
        save(row("TimeOfLastExecution", String.valueOf(now - 3 * DAY)));
        runSyncDataService();
        assertEquals("New", find(Cards.class, "Name", "c1").getTitle());
        assertEquals("Old2", find(Cards.class, "Name", "c2").getTitle());
        assertTrue(Long.parseLong(Utils.getInstance().getPersistentValue("TimeOfLastExecution")) >= now);
    }

    /** Whether a sync run with these stored times refreshes the content, and whether it syncs progress. */
    static boolean[] syncRuns(String timeOfLastExecution, String timeOfLastUserSync) {
        // A null argument stores a row with a null value.
        save(row("TimeOfLastExecution", timeOfLastExecution), row("TimeOfLastUserSync", timeOfLastUserSync));
        runSyncDataService();
        // Each time is rewritten only by the step it gates, so a changed value means that step
        // ran. String.valueOf turns a null time into "null", which never equals a freshly written
        // time.
        return new boolean[]{!String.valueOf(timeOfLastExecution).equals(Utils.getInstance().getPersistentValue("TimeOfLastExecution")),
                !String.valueOf(timeOfLastUserSync).equals(Utils.getInstance().getPersistentValue("TimeOfLastUserSync"))};
    }

    @Test
    public void dayIntervalChecks() {
        // An empty item set, so only the stored times and settings matter here.
        StandIn.startWith("{}");
        String now = String.valueOf(System.currentTimeMillis());
        // no day settings stored: both run
        assertArrayEquals(new boolean[]{true, true}, syncRuns(now, now));
        save(setting("CheckAfterXDays", 2), setting("SyncProgressAfterXDays", 1));
        // With both times set to now and intervals of 2 and 1 days, neither step is due.
        assertArrayEquals(new boolean[]{false, false}, syncRuns(now, now));
        // no stored time, or one that does not parse, counts from 0
        assertArrayEquals(new boolean[]{true, true}, syncRuns(null, "soon"));
        // exactly X days is not past X days
        long exact = System.currentTimeMillis();
        assertArrayEquals(new boolean[]{false, false}, syncRuns(String.valueOf(exact - 2 * DAY), String.valueOf(exact - DAY)));
        // Moving both times a further 1001 ms back puts the elapsed time just over 2 days and 1
        // day, which the test expects to trigger both steps.
        long past = System.currentTimeMillis() - 1001;
        assertArrayEquals(new boolean[]{true, true}, syncRuns(String.valueOf(past - 2 * DAY), String.valueOf(past - DAY)));
    }

    @Test
    public void withoutTheTimeConfigurationNoCardIsFetchedButSettingsAre() {
        StandIn.startWith("{" + SETTINGS + "}");
        // No activity is launched, so app() initialises Realm before the service runs.
        app();
        runSyncDataService();
        assertNull(find(Cards.class, "Name", "c1"));
        assertNotNull(find(FAQ.class, "Name", "FAQSimpleMeditation"));
        assertEquals("a", find(FAQMap.class, "VariableName", "q").getVariableValue());
        assertNotNull(Utils.getInstance().getPersistentValue("TimeOfLastExecution"));
    }

    @Test
    public void aCardMissingOnTheServerStopsTheCardsButNotTheSettingsOrTheTimes() {
        // The time configuration names a card "gone" that the server does not hold, next to c1,
        // which it does.
        StandIn.startWith("{" + SETTINGS + """
                , "TimeConfigurations": [{"Name": "SimpleMeditationTimeConfigurations", "TimeConfigurationsMaps": [
                    {"ContentName": "c1", "LastUpdatedTime": 200, "SeqNo": 0}, {"ContentName": "gone", "LastUpdatedTime": 200, "SeqNo": 0}]}]}""");
        save(row("Email", "user@mail.example"));
        runSyncDataService();
        // c1 is still fetched, and the settings and both times are still written, despite the
        // missing card.
        assertEquals("New", find(Cards.class, "Name", "c1").getTitle());
        assertNotNull(find(FAQ.class, "Name", "FAQSimpleMeditation"));
        assertNotNull(Utils.getInstance().getPersistentValue("TimeOfLastExecution"));
        assertNotNull(Utils.getInstance().getPersistentValue("TimeOfLastUserSync"));
    }
}
