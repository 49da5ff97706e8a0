package com.zaldavan.simplemeditation;

import android.view.View;
import android.widget.TextView;

import com.zaldavan.simplemeditation.views.HomeActivity;
import com.zaldavan.simplemeditation.views.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the launcher's part under Robolectric. Brings up the server stand-in with the
 * items file named by -Ditems, launches the home screen, lets its first load finish and prints
 * what it shows: the title, then each card's type label and title.
 * Run: mvn -B test -Dtest=Start -Ditems=examples/items.json
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StandIn.start(System.getProperty("items", "examples/items.json"));
        try {
            HomeActivity home = HomeActivityTest.launch();
            StringBuilder screen = new StringBuilder("\n");
            screen.append(((TextView) home.getSupportActionBar().getCustomView()).getText()).append('\n');
            for (int i = 0; i < home.cardsViewList.size(); i++) {
                View card = HomeActivityTest.cardView(home, i);
                screen.append(HomeActivityTest.text(card, R.id.cardtype)).append(": ")
                        .append(HomeActivityTest.text(card, R.id.title_text)).append('\n');
            }
            System.out.println(screen);
        } finally {
            StandIn.stop();
        }
    }
}
