package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldavan.simplemeditation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static HomeActivity launch() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> !home.isFirstAppStart);
        return home;
    }

    static View cardView(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.cards_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStoredCardsInSeqNoOrder() {
        markInstalled();
        save(card("b", "Breathing", 1, 2, 330, 2), card("a", "Ocean", 2, 3, 59, 1));
        HomeActivity home = launch();

        assertEquals(2, home.cardsViewList.size());
        View first = cardView(home, 0);
        assertEquals("Ocean", text(first, R.id.title_text));
        assertEquals("CALMING MUSIC", text(first, R.id.cardtype));
        assertEquals("0 Mins ", text(first, R.id.time));
        View second = cardView(home, 1);
        assertEquals("SESSION", text(second, R.id.cardtype));
        assertEquals("5 Mins ", text(second, R.id.time));
    }

    @Test
    public void withNoCardsShowsTheErrorDialog() {
        markInstalled();
        launch();
        assertTrue(latestDialogText().contains("Error!"));
    }
}
