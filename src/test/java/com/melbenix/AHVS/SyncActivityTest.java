/*
 * Robolectric tests of the sync screen. recordsThenSync saves records through the real collection
 * form using the UploadActivityTest helpers, then builds SyncActivity from the intent that the
 * map's sync button starts. syncAndWait clears the dialog shadows, presses sync and waits for an
 * alert dialog, returning its message. When a stub server is started with a received path, it
 * writes the posted bodies to a file in a temporary folder, and one test parses that file as a
 * JSON array.
 */
package com.melbenix.AHVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubserver.StubServer;

/** Sync the unsynced records to the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records saved through the form, then the sync screen opened from the map. */
    private static SyncActivity recordsThenSync(String... villages) {
        for (String village : villages) {
            // Each village opens the form online with the picked point 12.5,76.5 and submits it,
            // which saves one AHVS row per village.
            UploadActivityTest.fillAndSubmit(UploadActivityTest.openForm(true, 12.5, 76.5), village);
        }
        // The device stays online as openForm left it, so the sync button starts SyncActivity.
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        maps.findViewById(R.id.sync).performClick();
        return Robolectric.buildActivity(SyncActivity.class, Device.next(maps)).setup().get();
    }

    private static String syncAndWait(SyncActivity sync) throws InterruptedException {
        // Both shadows are reset so that getLatestAlertDialog stays null until this click shows a
        // dialog. A dialog left over from earlier would otherwise end the wait at once.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        sync.findViewById(R.id.sync).performClick();
        // Waits up to ten seconds while the looper idles, letting the background post finish and
        // show its result dialog.
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return Device.dialogMessage();
    }

    private static String count(SyncActivity sync) {
        return ((TextView) sync.findViewById(R.id.nt1)).getText().toString();
    }

    @Test
    public void syncPostsTheRecordsAndEmptiesTheTable() throws Exception {
        Path received = folder.getRoot().toPath().resolve("received.txt");
        StubServer server = Device.server(received);
        try {
            // The non-ASCII village name checks that text survives the trip to the server. With
            // two records saved, the count shows "2".
            SyncActivity sync = recordsThenSync("Unkal", "G\u00f6kul");
            assertEquals("2", count(sync));

            assertEquals("All points synchronised to server successfully... ", syncAndWait(sync));
            assertEquals("0", count(sync));
            assertEquals(0, DatabaseUtils.queryNumEntries(Device.db(), "AHVS"));
            // One line in the file means one request, which carried both records as a JSON array.
            // The second record is Gökul, and it was sent with updatestatus still "no".
            List<String> bodies = Files.readAllLines(received);
            assertEquals(1, bodies.size());
            JSONArray records = new JSONArray(bodies.get(0));
            assertEquals(2, records.length());
            assertEquals("G\u00f6kul", records.getJSONObject(1).getString("village_name"));
            assertEquals("no", records.getJSONObject(1).getString("updatestatus"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void serverDownOffersARetryAndKeepsTheRows_noRowsOnlyToasts() throws Exception {
        // No server is started here, so the post fails.
        SyncActivity sync = recordsThenSync("Unkal");
        assertEquals("Error in synchronising data to server... please try again", syncAndWait(sync));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog's positive button reads "Try again", and the row and the count of 1 are
        // kept.
        assertEquals("Try again", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, DatabaseUtils.queryNumEntries(Device.db(), "AHVS"));
        assertEquals("1", count(sync));

        // With the table emptied and the dialogs reset, a fresh sync screen only toasts; the null
        // dialog shows that none was opened.
        Device.db().execSQL("DELETE FROM AHVS");
        ShadowAlertDialog.reset();
        SyncActivity empty = Robolectric.setupActivity(SyncActivity.class);
        empty.findViewById(R.id.sync).performClick();
        assertEquals("No records in your local memory...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aGoodSyncThenOfflineOnAWifiOnlyDevice_theRetryDialogAndTheNewRowStay() throws Exception {
        StubServer server = Device.server(folder.getRoot().toPath().resolve("received.txt"));
        SyncActivity sync = recordsThenSync("Unkal");
        assertEquals("All points synchronised to server successfully... ", syncAndWait(sync));
        // The server is stopped after the first sync, before the device goes offline.
        server.stop();

        // The first sync emptied the table, so this row, inserted directly, is the only one.
        MapsActivityTest.record(12.5, 76.5, 12.97, 77.59, "no");
        Device.wifiOnly(false);
        // Offline on a Wi-Fi-only device, the first dialog asks for the internet. The test then
        // waits for the message to change to the sync error, and the new row is kept.
        assertEquals("Please enable INTERNET", syncAndWait(sync));
        Device.await(() -> !"Please enable INTERNET".equals(Device.dialogMessage()));
        assertEquals("Error in synchronising data to server... please try again", Device.dialogMessage());
        assertEquals(1, DatabaseUtils.queryNumEntries(Device.db(), "AHVS"));
    }
}
