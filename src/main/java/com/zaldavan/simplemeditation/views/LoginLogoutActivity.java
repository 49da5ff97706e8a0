/*
 * Checks the typed name and email on the UI thread, then runs the server login on the app's
 * background executor and posts the result back to the UI thread, which either closes the screen
 * or shows an error. login builds a DynamoDB mapper over Cognito cached credentials. It creates a
 * UsersDetails row keyed by the email, with range key 0, only when none exists, then records the
 * email under the persistent key "Email". The two EditText fields are set in onCreate and read in
 * onLoginClick, so the click handler needs onCreate to have run first.
 */
package com.zaldavan.simplemeditation.views;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.zaldavan.simplemeditation.R;
import com.zaldavan.simplemeditation.Utils;
import com.zaldavan.simplemeditation.models.UsersDetails;

/**
 * Logs the user in with a name and an email: the user's profile is kept on the server, created
 * when absent, and the email is stored on the device.
 */
public class LoginLogoutActivity extends CommonActivity {

    EditText nameText;
    EditText emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, "LoginScreen");
        setContentView(R.layout.login_layout);
        nameText = (EditText) findViewById(R.id.login_name);
        emailText = (EditText) findViewById(R.id.login_email);
    }

    /**
     * The checks run in a fixed order: bad input first, then connectivity. An empty name with no
     * network therefore shows the input error, not the No Internet dialog.
     */
    public void onLoginClick(View v) {
        final String name = nameText.getText().toString().trim();
        final String email = emailText.getText().toString().trim();
        if (name.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showDialog("Error!", "Please enter your name and a valid email.");
        } else if (!Utils.getInstance().isInternetPresent(getApplicationContext())) {
            showDialog("No Internet", "Please connect to Internet, then try to login again.");
        } else {
            // The progress bar is shown before the background job starts and is dismissed on the
            // UI thread whatever the outcome.
            showProgressBar("Logging in...", false);
            Utils.getInstance().executeThread(new Runnable() {
                @Override
                public void run() {
                    // login makes blocking network calls, so it runs on the executor thread rather
                    // than the UI thread.
                    final boolean isSuccess = login(name, email);
                    // Views may only be touched on the UI thread, so the dialog and finish are
                    // posted back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressBar();
                            if (isSuccess) {
                                finish();
                            } else {
                                showDialog("Error!", "Some error occurred while logging in, please try again later!");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true only when the lookup, the optional save and the storing of the email all
     * complete. Any exception is logged and turns into false. An existing row is left as it is, so
     * a different name typed for a known email is not written to the server.
     */
    private boolean login(String name, String email) {
        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );
            DynamoDBMapper mDynamoDBMapper = new DynamoDBMapper(new AmazonDynamoDBClient(credentialsProvider));
            // A null load result means the server has no profile with this email as hash key and 0
            // as range key.
            if (mDynamoDBMapper.load(UsersDetails.class, email, 0) == null) {
                UsersDetails mUsersDetails = new UsersDetails();
                mUsersDetails.setID(email);
                mUsersDetails.setName(name);
                mDynamoDBMapper.save(mUsersDetails);
            }
            // The email is stored only after the server calls succeed, so a failed login leaves
            // any earlier stored Email in place.
            Utils.getInstance().setPersistentValue("Email", email);
            return true;
        } catch (Exception e) {
            Log.i("My", "Exception from login: " + e.getMessage());
            return false;
        }
    }
}
