/*
 * Drives FeedbackActivity against StandIn, which holds one user profile, and against GreenMail
 * SMTPS relays on loopback addresses. open seeds the profile with a chosen number of old feedbacks
 * and stores the email. submit types text, presses submit and returns the text of the dialog that
 * follows. received collects the bodies a relay got. The tests check the saved feedback, the
 * response history and the mailed message, the refusals for short, long, over-limit or offline
 * input, the login prompt when no email is stored, and falling back to the backup relay.
 */
package com.zaldavan.simplemeditation.views;

import static com.zaldavan.simplemeditation.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.StandIn;
import com.zaldavan.simplemeditation.models.Feedbacks;
import com.zaldavan.simplemeditation.models.ResponseHistory;
import com.zaldavan.simplemeditation.models.UsersDetails;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** GreenMail's SMTPS server runs in the test's JVM, with the JDK's TLS rather than Conscrypt. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    static final String EMAIL = "user@mail.example";
    /**
     * Kept as fields so stopServers can stop whichever relays a test started; a test may leave
     * either one null.
     */
    GreenMail primary;
    GreenMail backup;

    /** An SMTPS relay on the loopback address that the hosts file gives its name. */
    static GreenMail relay(String address, String user) {
        // The keystore properties are set before the GreenMail instance is built and started, so
        // its SMTPS server uses that key file.
        System.setProperty("greenmail.tls.keystore.file", "target/standin.p12");
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        // Both relays listen on port 465 and differ only by loopback address, so a primary and a
        // backup can run side by side.
        GreenMail relay = new GreenMail(new ServerSetup(465, address, ServerSetup.PROTOCOL_SMTPS));
        // The relay's mail address also serves as its login name.
        relay.setUser(user, user, "YOUR_MAIL_PASSWORD");
        relay.start();
        return relay;
    }

    @After
    public void stopServers() {
        StandIn.stop();
        for (GreenMail relay : new GreenMail[]{primary, backup}) {
            if (relay != null) {
                relay.stop();
            }
        }
    }

    /** The server stand-in with the user's profile, the email stored, and the feedback screen open. */
    static FeedbackActivity open(int storedFeedbacks) {
        StringBuilder feedbacks = new StringBuilder();
        for (int i = 0; i < storedFeedbacks; i++) {
            // Builds the body of a JSON array. For 0 it yields an empty string, giving
            // "FeedbacksList": []. For 3 it yields three objects joined by two commas, since only
            // the first entry gets no leading comma.
            feedbacks.append(i == 0 ? "" : ",").append("{\"Type\": \"Other\", \"Feedback\": \"old\"}");
        }
        StandIn.startWith("{\"UsersDetails\": [{\"ID\": \"" + EMAIL + "\", \"RangeKey\": 0, \"Name\": \"User\", \"FeedbacksList\": [" + feedbacks + "]}]}");
        save(row("Email", EMAIL));
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    static String submit(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.feedbackeditext)).setText(text);
        // Clearing earlier dialogs keeps the wait below from matching a dialog left over from a
        // previous submit.
        ShadowDialog.reset();
        screen.onSubmitClick(null);
        // Every outcome dialog in these tests carries an OK button, so its text containing "OK"
        // marks it as shown.
        waitFor(() -> latestDialogText().contains("OK"));
        return latestDialogText();
    }

    static List<String> received(GreenMail relay) {
        List<String> bodies = new ArrayList<>();
        for (MimeMessage message : relay.getReceivedMessages()) {
            bodies.add(GreenMailUtil.getBody(message));
        }
        return bodies;
    }

    @Test
    public void feedbackIsSavedToTheProfileAndMailedToTheTeam() throws Exception {
        primary = relay("127.0.0.2", "do.not.reply@primary-relay.example");
        FeedbackActivity screen = open(0);
        ((Spinner) screen.findViewById(R.id.feedbackspinner)).setSelection(1);
        waitFor(() -> true);

        assertTrue(submit(screen, "Lovely").contains("Thank You!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);

        UsersDetails user = StandIn.mapper().load(UsersDetails.class, EMAIL, 0);
        Feedbacks feedback = user.getFeedbacksList().get(0);
        assertEquals("Bug Report", feedback.getType());
        // The stored feedback is the typed text followed by lines of app and device details. Only
        // the prefix up to "API:" is compared, so the device values after it are not pinned.
        assertTrue(feedback.getFeedback().startsWith("Lovely\nversionCode,Name:5,Public.Alpha\nManufacturer,Model,API:"));
        assertEquals("SM_Android", user.getLastActiveSourceList().get(0).getSource());
        // Calendar.MONTH is zero-based, so a January submission is recorded under "Feedback_0_"
        // followed by the year.
        String month = "Feedback_" + Calendar.getInstance().get(Calendar.MONTH) + "_" + Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(EMAIL, StandIn.mapper().load(ResponseHistory.class, month, 0).getResponseList().get(0).getID());
        String mail = received(primary).get(0);
        assertTrue(mail, mail.contains("Subject: Bug Report") && mail.contains("Feedback: Lovely") && mail.contains("Name: User") && mail.contains("Email: " + EMAIL));
    }

    @Test
    public void refusedFeedback() {
        primary = relay("127.0.0.2", "do.not.reply@primary-relay.example");
        // Twenty-one stored feedbacks exceed the limit of 20 named in the third refusal. The first
        // two submits are still refused for length, which shows the length checks come before the
        // count check.
        FeedbackActivity screen = open(21);
        assertTrue(submit(screen, "Short").contains("more than 5 Characters"));
        // new char[1000] gives 1000 NUL characters, and the replace turns them into 1000 'a's. So
        // text of exactly 1000 characters is refused.
        assertTrue(submit(screen, new String(new char[1000]).replace('\0', 'a')).contains("only send 1000 Characters"));
        assertTrue(submit(screen, "A good length").contains("maximum of 20 feedbacks"));

        // The refused submits added nothing to the profile's 21 feedbacks and sent no mail.
        assertEquals(21, StandIn.mapper().load(UsersDetails.class, EMAIL, 0).getFeedbacksList().size());
        assertTrue(received(primary).isEmpty());

        // With no active network the next submit stops at the "No Internet!" dialog.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(submit(screen, "A good length").contains("No Internet!"));
    }

    @Test
    public void withoutAStoredEmailTheUserIsAskedToLogIn() {
        // StandIn starts with an empty document and no email row is saved, so submit ends at the
        // login dialog.
        StandIn.startWith("{}");
        app();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertTrue(submit(screen, "A good length").contains("Login Error!"));
    }

    @Test
    public void withThePrimaryRelayDownTheMailGoesThroughTheBackup() throws Exception {
        // Only the backup relay is started, so nothing answers at the primary's address and the
        // mail has to go through the backup.
        backup = relay("127.0.0.3", "do.not.reply@backup-relay.example");
        FeedbackActivity screen = open(0);
        assertTrue(submit(screen, "Through the backup").contains("Thank You!"));
        assertTrue(received(backup).get(0).contains("Feedback: Through the backup"));
    }
}
