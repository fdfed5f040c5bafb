/*
 * Robolectric tests of the login screen. logIn opens a new LoginActivity, types the user name and
 * password and presses login; each test then reads the next started screen, the latest toast or
 * the fields. The pair AHVS / 12345 opens the map and empties only the password. A name with a
 * trailing space is refused. With GPS off, a dialog appears during setup, and its negative button
 * finishes the activity.
 */
package com.melbenix.AHVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.uname)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void theFixedPairOpensTheMapAndClearsOnlyThePassword() {
        LoginActivity login = logIn("AHVS", "12345");

        assertEquals(MapsActivity.class.getName(), Device.started(login));
        assertEquals("", ((EditText) login.findViewById(R.id.pass)).getText().toString());
        assertEquals("AHVS", ((EditText) login.findViewById(R.id.uname)).getText().toString());
    }

    @Test
    public void anythingElseOnlyToasts() {
        // The trailing space shows that the user name is compared as typed, with no trimming.
        LoginActivity login = logIn("AHVS ", "12345");

        assertNull(Device.started(login));
        assertEquals("Please enter the proper credentials", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsOffAsksToEnableItAndCloseAppFinishes() {
        // GPS is turned off before setup so that the screen's check during startup sees it.
        Device.gps(false);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS DISABLED!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the button posted to the main looper before isFinishing is read.
        Device.idle();
        assertTrue(login.isFinishing());
    }
}
