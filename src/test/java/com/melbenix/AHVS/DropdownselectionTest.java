/*
 * Robolectric tests of the taluk download screen, run against a stub server that is started before
 * each test and stopped after it. Each test drives the division, district and taluk spinners
 * through UploadActivityTest.choose and waits with Device.await for the screen's look-up answers.
 * It then presses download or skip and checks the toasts, the dialogs, the next screen started and
 * the ITI table in the app's database. Connectivity is set on the shadow before the screen opens,
 * because the offline test expects its dialog to be shown during setup.
 */
package com.melbenix.AHVS;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Download a taluk's data from the server. */
@RunWith(RobolectricTestRunner.class)
public class DropdownselectionTest {
    /**
     * Each test gets its own server from serverUp, and serverDown stops it.
     */
    private StubServer server;

    @Before
    public void serverUp() throws Exception {
        // Passes null as the received path: these tests read their results from the database and
        // the screens, not from a file of posted bodies.
        server = Device.server(null);
        // Wi-Fi is connected before any screen is opened, so the screen's connectivity check
        // during setup sees the device online.
        Device.online(true);
    }

    @After
    public void serverDown() {
        // Stopped after every test because the next test's server takes the same port, read from
        // the ahvs.server property by Device.server.
        server.stop();
    }

    /**
     * Chooses an item and waits for the taluk look-ups that it asks the server for; a selection may
     * fire twice here, so the answers are given time to settle.
     */
    private static void chooseAndWait(dropdownselection screen, int spinnerId, String item) throws Exception {
        // Clearing str first makes the wait below end on the answer to this choice, not on one
        // left over from an earlier choice.
        screen.str = null;
        UploadActivityTest.choose(screen, spinnerId, item);
        // Idles the main looper until the screen stores a look-up answer in str, for ten seconds
        // at most.
        Device.await(() -> screen.str != null);
        // The second await is a fixed pause of about 300 ms. It keeps idling the looper in 20 ms
        // steps until the deadline passes, so the answer to a second firing of the same selection
        // also lands before the caller reads the spinners.
        long settled = System.currentTimeMillis() + 300;
        Device.await(() -> System.currentTimeMillis() > settled);
    }

    /** Starts the screen as the launcher does: through this package's MAIN / LAUNCHER entry that names it. */
    private static dropdownselection fromLauncher() {
        // The package filter limits queryIntentActivities to this app's own MAIN / LAUNCHER
        // entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Device.app().getPackageName());
        // If no resolved entry names dropdownselection, the loop ends and the AssertionError below
        // fails the test.
        for (ResolveInfo entry : Device.app().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.equals(dropdownselection.class.getName())) {
                // The copy keeps the launcher's action, category and package and adds the explicit
                // component, so the screen starts with the intent the launcher would send.
                Intent start = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                return Robolectric.buildActivity(dropdownselection.class, start).setup().get();
            }
        }
        throw new AssertionError("no launcher entry for the taluk download screen");
    }

    /**
     * Returns the latest toast text, which is where the screen's validation messages appear.
     */
    private static String download(dropdownselection screen) {
        screen.findViewById(R.id.btdownload).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Happy path: the Hubli division offers 8 districts and the Dharwad district offers 4 taluks,
     * with Kalghatgi at index 3. Downloading the Dharwad taluk opens the map and puts 2 rows from
     * the stub server into ITI.
     */
    @Test
    public void divisionDistrictTalukThenDownloadFillsItiAndTheMapShowsTheTaluk() throws Exception {
        dropdownselection screen = fromLauncher();
        chooseAndWait(screen, R.id.spdiv, "Hubli");
        assertEquals(8, ((Spinner) screen.findViewById(R.id.spdist)).getCount());
        chooseAndWait(screen, R.id.spdist, "Dharwad");
        Spinner taluks = screen.findViewById(R.id.sptal);
        assertEquals(4, taluks.getCount());
        assertEquals("Kalghatgi", taluks.getItemAtPosition(3));
        // Plain choose with no await: no look-up answer for the taluk is needed before the
        // download.
        UploadActivityTest.choose(screen, R.id.sptal, "Dharwad");

        screen.findViewById(R.id.btdownload).performClick();
        // The map is built from the intent that the download screen started, so it receives what
        // that screen sent.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, Device.next(screen)).setup().get();
        // tvtaluk is a static field on MapsActivity. The test waits until it shows the taluk, then
        // checks that it is this map instance's view.
        Device.await(() -> "Dharwad".equals(MapsActivity.tvtaluk.getText().toString()));
        assertEquals("Dharwad", MapsActivity.tvtaluk.getText().toString());
        assertEquals(maps.findViewById(R.id.tvtaluk), MapsActivity.tvtaluk);

        // Ordering by id makes moveToLast reach the last inserted row, which is expected to be
        // DWD002.
        Cursor rows = Device.db().rawQuery("SELECT unid,taluk,clg_cat,clg_name,updatestatus FROM ITI ORDER BY id", null);
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        String[] expected = {"DWD002", "Dharwad", "Private", "Vidyagiri ITI, Dharwad", "no"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], rows.getString(i));
        }
        rows.close();

        // After ITI is emptied, a second download must insert exactly the server's 2 rows again.
        // The await returns as soon as any row is present.
        Device.db().execSQL("DELETE FROM ITI");
        screen.findViewById(R.id.btdownload).performClick();
        Device.await(() -> DatabaseUtils.queryNumEntries(Device.db(), "ITI") > 0);
        assertEquals("a new download inserts its own answer alone", 2, DatabaseUtils.queryNumEntries(Device.db(), "ITI"));
    }

    /**
     * The download checks run in the order division, district, taluk, and each missing choice gets
     * its own toast. Skip with an empty ITI only toasts. Once ITI holds a row, download first
     * shows a confirm dialog. Its positive button opens the map without downloading, so ITI keeps
     * its single row.
     */
    @Test
    public void eachMissingChoiceToasts_skipNeedsRows_andFilledItiAsksFirst() throws Exception {
        // Opened directly with setupActivity, not through the launcher route.
        dropdownselection screen = Robolectric.setupActivity(dropdownselection.class);
        assertEquals("Please select proper Division...", download(screen));
        chooseAndWait(screen, R.id.spdiv, "Mysuru");
        assertEquals("Please select proper District...", download(screen));
        chooseAndWait(screen, R.id.spdist, "Mysuru");
        assertEquals("Please select proper Taluk...", download(screen));
        screen.findViewById(R.id.skip).performClick();
        assertEquals("Please download required data", ShadowToast.getTextOfLatestToast());

        // A row with updatestatus 'no' for another taluk stands for collection that is still
        // pending.
        Device.db().execSQL("INSERT INTO ITI(unid,taluk,updatestatus) VALUES(?,?,'no')", new Object[]{"MYS101", "Hunsur"});
        UploadActivityTest.choose(screen, R.id.sptal, "Nanjangud");
        screen.findViewById(R.id.btdownload).performClick();
        assertEquals("Please complete the Data Collection for previous Taluk and then download new Taluk data",
                Device.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Device.started skips intents without a component, so this reads the app's own next
        // screen.
        assertEquals(MapsActivity.class.getName(), Device.started(screen));
        assertEquals(1, DatabaseUtils.queryNumEntries(Device.db(), "ITI"));

        // With a row in ITI, skip now opens the map instead of toasting.
        screen.findViewById(R.id.skip).performClick();
        assertEquals(MapsActivity.class.getName(), Device.started(screen));
    }

    /**
     * On a Wi-Fi-only device, opening offline shows the internet dialog during setup. Turning
     * Wi-Fi on afterwards, without reopening the screen, lets the same instance's look-ups fill
     * the 4 Dharwad taluks.
     */
    @Test
    public void openedOfflineOnAWifiOnlyDevice_theLookUpsWorkOnceWifiIsOn() throws Exception {
        Device.wifiOnly(false);
        dropdownselection screen = Robolectric.setupActivity(dropdownselection.class);
        assertEquals("Please enable INTERNET to download data", Device.dialogMessage());

        // Only the shadow's network info changes; the same screen instance is reused.
        Device.wifiOnly(true);
        chooseAndWait(screen, R.id.spdiv, "Hubli");
        chooseAndWait(screen, R.id.spdist, "Dharwad");
        assertEquals(4, ((Spinner) screen.findViewById(R.id.sptal)).getCount());
    }
}
