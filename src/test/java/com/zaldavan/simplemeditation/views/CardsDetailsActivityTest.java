/*
 * Checks the launch path where HomeActivity receives card extras (CardID, TypeOfCard,
 * TypeOfTemplate). In that case HomeActivity starts CardsDetailsActivity for a result instead of
 * building its card grid. The test then checks that the details screen shows the card's title and
 * description, loaded through StandIn from the items document. Finally, once the details screen
 * returns, the home screen finishes its first load holding that one card.
 */
package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardsDetailsActivityTest {

    @After
    public void stopServer() {
        StandIn.stop();
    }

    @Test
    public void aLaunchWithCardExtrasShowsThatCardFreshFromTheServerThenBuildsTheHomeScreen() {
        StandIn.start("examples/items.json");
        markInstalled();
        save(row("Email", "user@mail.example"));
        Intent launch = new Intent(app(), HomeActivity.class).putExtra("CardID", "OceanWaves")
                .putExtra("TypeOfCard", "2").putExtra("TypeOfTemplate", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // With card extras the grid is not inflated at launch. The missing recycler view is the
        // sign that home handed control to the details screen.
        assertNull(home.findViewById(R.id.cards_recycler_view));

        ShadowActivity.IntentForResult details = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CardsDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CardsDetailsActivity.class, details.intent).setup().get();
        // The extras carry only the ID "OceanWaves", so the title "Ocean Waves" can only come from
        // StandIn's data. The text is set after setup returns, which is why the test waits for it.
        waitFor(() -> HomeActivityTest.text(screen.getWindow().getDecorView(), R.id.details_title).equals("Ocean Waves"));
        assertEquals("Slow waves to settle into.", HomeActivityTest.text(screen.getWindow().getDecorView(), R.id.details_description));

        // Returning RESULT_CANCELED with no data is what lets HomeActivity go on to its first
        // load. isFirstAppStart turning false marks that load as done.
        shadowOf(home).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> !home.isFirstAppStart);
        assertEquals(1, home.cardsViewList.size());
        assertEquals("OceanWaves", home.cardsViewList.get(0).Name);
    }
}
