/*
 * Follows a first start with no stored email. Choosing the drawer's login item starts
 * LoginLogoutActivity, and the home screen then starts a login popup of its own. Entering a name
 * and email in that popup stores the email locally and the profile through StandIn. A new home
 * screen launched afterwards hides the login item.
 */
package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.StandIn;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.UsersDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginLogoutActivityTest {

    @After
    public void stopServer() {
        StandIn.stop();
    }

    @Test
    public void theFirstStartAsksToLogInAndTheProfileIsKeptOnTheServer() {
        StandIn.startWith("{}");
        markInstalled();
        HomeActivity home = HomeActivityTest.launch();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_login));
        // The drawer item starts LoginLogoutActivity directly. The first-start login popup arrives
        // later as another started intent, so the test waits for it.
        assertEquals(LoginLogoutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A one-element array lets the lambda keep the intent it polls out, since a local variable
        // captured by a lambda must be effectively final.
        Intent[] popup = new Intent[1];
        waitFor(() -> (popup[0] = shadowOf(home).getNextStartedActivity()) != null);
        LoginLogoutActivity login = Robolectric.buildActivity(LoginLogoutActivity.class, popup[0]).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Asha");
        ((EditText) login.findViewById(R.id.login_email)).setText("asha@mail.example");
        login.onLoginClick(null);
        waitFor(login::isFinishing);

        assertEquals("asha@mail.example", Utils.getInstance().getPersistentValue("Email"));
        // The profile is keyed by the email with range key 0, the same key FeedbackActivityTest
        // loads.
        assertEquals("Asha", StandIn.mapper().load(UsersDetails.class, "asha@mail.example", 0).getName());
        HomeActivity again = HomeActivityTest.launch();
        NavigationView againNav = again.findViewById(R.id.nav_view);
        assertFalse(againNav.getMenu().findItem(R.id.nav_login).isVisible());
    }
}
