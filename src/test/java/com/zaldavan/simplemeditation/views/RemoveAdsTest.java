/*
 * Covers HomeActivity's remove-ads purchase and its ad banner. googlePlay answers the app's
 * billing bind intent with a Robolectric-built InAppBillingService. launchLoggedIn starts StandIn
 * with one profile and launches an installed home screen holding one card. adsRemoved checks that
 * the banner holder is GONE and that the grid's left margin equals CARD_PADDING. The tests check a
 * refused purchase, a completed purchase and what it records in the profile, the paid status found
 * at start from storage or from billing, and how the banner is requested and hidden.
 */
package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;
import com.zaldavan.simplemeditation.Constants;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.StandIn;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.UsersDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * The product ID that appears both in the bought purchase data and in the billing service's
     * record of past purchases.
     */
    static final String SKU = "com.zaldavan.simplemeditation.removeads";

    @After
    public void stopServer() {
        StandIn.stop();
    }

    /** Hands the app Google Play's billing service, as the device does. */
    static InAppBillingService googlePlay() {
        // setupService builds and creates the service. The shadow application then answers a
        // bindService call for the billing intent, with Google Play's package, with that service's
        // binder. Tests call this before launching, so the home screen finds the service when it
        // binds.
        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), service.onBind(bind));
        return service;
    }

    static HomeActivity launchLoggedIn() {
        StandIn.startWith("{\"UsersDetails\": [{\"ID\": \"user@mail.example\", \"RangeKey\": 0, \"Name\": \"User\"}]}");
        markInstalled();
        save(row("Email", "user@mail.example"), card("s", "Session", 1, 1, 60, 1));
        return HomeActivityTest.launch();
    }

    static void removeAdsFromTheDrawer(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_upgrade));
        waitFor(() -> true);
    }

    static boolean adsRemoved(HomeActivity home) {
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) home.findViewById(R.id.cards_recycler_view).getLayoutParams();
        return home.findViewById(R.id.ads_holder).getVisibility() == View.GONE && margins.leftMargin == home.CARD_PADDING;
    }

    @Test
    public void unpaidPurchaseDoesNotCompleteAndShowsTheError() {
        googlePlay();
        HomeActivity home = launchLoggedIn();
        removeAdsFromTheDrawer(home);
        ShadowActivity.IntentForResult purchaseScreen = shadowOf(home).getNextStartedActivityForResult();
        // The purchase screen is started for a result under REOMOVE_ADS_REQUEST_CODE, which
        // onActivityResult later matches.
        assertEquals(home.REOMOVE_ADS_REQUEST_CODE, purchaseScreen.requestCode);

        // A canceled result with a nonzero RESPONSE_CODE, unlike the 0 of the bought test, ends in
        // the error dialog.
        shadowOf(home).receiveResult(purchaseScreen.intent, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        waitFor(() -> true);
        assertTrue(latestDialogText().contains("Error in Removing Ads"));
        assertFalse(Constants.isPaidUser);
        // No paid row is written and the static paid flag stays false.
        assertNull(Utils.getInstance().getPersistentValue("isPaidUserString"));
    }

    @Test
    public void boughtRemovesTheAdsAndMarksTheProfilePaid() {
        googlePlay();
        HomeActivity home = launchLoggedIn();
        removeAdsFromTheDrawer(home);
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\"}");
        // onActivityResult is called directly with RESULT_OK, RESPONSE_CODE 0 and purchase data
        // naming SKU, without going through the purchase screen.
        home.onActivityResult(home.REOMOVE_ADS_REQUEST_CODE, Activity.RESULT_OK, bought);
        waitFor(() -> true);
        assertTrue(latestDialogText().contains("Thank You!"));
        flushBackground();

        // The paid flag is stored as the string "true". The profile gains a user type of 1 with
        // source "SM_Android".
        assertEquals("true", Utils.getInstance().getPersistentValue("isPaidUserString"));
        assertTrue(adsRemoved(home));
        UsersDetails user = StandIn.mapper().load(UsersDetails.class, "user@mail.example", 0);
        assertEquals("SM_Android", user.getUserTypeList().get(0).getSource());
        assertEquals(1, user.getUserTypeList().get(0).getType());
        assertEquals("SM_Android", user.getLastActiveSourceList().get(0).getSource());
    }

    @Test
    public void paidStatusAtStart() {
        // A stored "true" alone makes the user paid at start. No billing helper is created, so
        // mHelper stays null, and the upgrade item is hidden.
        save(row("isPaidUserString", "true"));
        HomeActivity home = launchLoggedIn();
        assertTrue(Constants.isPaidUser);
        assertNull(home.mHelper);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_upgrade).isVisible());

        // StandIn is stopped here because launchLoggedIn starts it again. The paid row is cleared
        // by saving it as null.
        StandIn.stop();
        save(row("isPaidUserString", null));
        googlePlay().markBought(SKU);
        HomeActivity again = launchLoggedIn();
        // Without a stored flag a billing helper is created. The billing service's record of SKU
        // then leads to the flag being stored and isPaidUser being set, which happens after
        // launch, hence the wait.
        assertNotNull(again.mHelper);
        waitFor(() -> "true".equals(Utils.getInstance().getPersistentValue("isPaidUserString")));
        assertTrue(Constants.isPaidUser);
    }

    @Test
    public void bannerIsRequestedOnlineAndItsHolderHiddenWhenNoAdComes() {
        HomeActivity home = launchLoggedIn();
        LinearLayout holder = home.findViewById(R.id.ads_holder);
        // Online, the holder gets an AdView. No ad loads during the test, so the holder is hidden
        // and the margin reset, and adsRemoved is true even for an unpaid user.
        assertTrue(holder.getChildAt(0) instanceof AdView);
        assertTrue(adsRemoved(home));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitFor(() -> true);
        LinearLayout feedbackHolder = feedback.findViewById(R.id.ads_holder);
        assertTrue(feedbackHolder.getChildAt(0) instanceof AdView);
        // FeedbackActivity gets its own AdView and likewise hides the holder when no ad comes.
        assertEquals(View.GONE, feedbackHolder.getVisibility());

        // With no active network a new home screen adds no AdView at all. The holder is left empty
        // and still counts as removed.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity offline = HomeActivityTest.launch();
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.ads_holder)).getChildCount());
        assertTrue(adsRemoved(offline));
    }
}
