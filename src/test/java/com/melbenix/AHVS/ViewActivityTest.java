/*
 * Tests the screen that shows saved records one at a time, using Robolectric and records saved
 * through the upload form's test helpers. Each test first saves records and then opens
 * ViewActivity: either from the map screen's view button, or directly once the map has been
 * opened. The tests cover stepping with previous and next, saving edits back to the AHVS table,
 * the location shown for a record without a picked point, closing when there are no records, and a
 * photo column that cannot be read.
 */
package com.melbenix.AHVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** View and edit the unsynced records. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    /** Saves one record through the form per village, then opens the view screen from the map. */
    static ViewActivity recordsThenView(boolean online, String... villages) {
        for (String village : villages) {
            // Online forms get latitude 12.5, while offline ones pass 0, which the second test
            // expects to show as the device fix instead.
            UploadActivity upload = UploadActivityTest.openForm(online, online ? 12.5 : 0, 76.5);
            UploadActivityTest.fillAndSubmit(upload, village);
        }
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        maps.findViewById(R.id.view).performClick();
        // Starts ViewActivity with the intent that Device.next takes from the map screen after the
        // view click.
        return Robolectric.buildActivity(ViewActivity.class, Device.next(maps)).setup().get();
    }

    /**
     * Casts to EditText, so an id that names any other kind of view throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsThroughTheRecordsAndSavesSevenFields() {
        ViewActivity view = recordsThenView(true, "Unkal", "Gokul");
        View previous = view.findViewById(R.id.sprevious);
        View next = view.findViewById(R.id.snext);
        assertEquals("Unkal", text(view, R.id.villagename));
        // The district comes from fillAndSubmit, not from the village passed in.
        assertEquals("Dharwad", text(view, R.id.etdist));
        assertEquals("12.5", text(view, R.id.lat));
        assertEquals("14/6/2026", text(view, R.id.etsow));
        assertNotNull(((ImageView) view.findViewById(R.id.img1)).getDrawable());

        next.performClick();
        assertEquals("Gokul", text(view, R.id.villagename));
        // With two records, a second click stays on the last one and hides next rather than
        // running past the end.
        next.performClick();
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals("Gokul", text(view, R.id.villagename));
        previous.performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("Unkal", text(view, R.id.villagename));
        // Going back to the first record hides previous, just as the end hides next.
        previous.performClick();
        assertEquals(View.INVISIBLE, previous.getVisibility());

        String[] edits = {"Unkal East", "South plot", "43/2", "3.0", "Sai Nagar", "580032", "re-sown"};
        // Each edits entry pairs by index with a field here and with a column of the SELECT below,
        // so the check at 78 can compare by position.
        int[] fields = {R.id.villagename, R.id.etfoddername, R.id.surveyno, R.id.etarea, R.id.locality, R.id.pin,
                R.id.remark};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view.findViewById(fields[i])).setText(edits[i]);
        }
        ((EditText) view.findViewById(R.id.etdist)).setText("Gadag");
        // The district was changed to Gadag just before, yet 80 expects Dharwad, because the save
        // writes only these seven fields.
        view.findViewById(R.id.ssave).performClick();
        assertEquals("Records Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue("the saved screen gives way to the new one", view.isFinishing());

        Cursor row = Device.db().rawQuery("SELECT village_name,fodder_plot_name,survey_no,area_in_acres,locality,"
                + "pincode,remarks,district FROM AHVS WHERE id=?", new String[]{text(view, R.id.id)});
        row.moveToFirst();
        for (int i = 0; i < edits.length; i++) {
            assertEquals(row.getColumnName(i), edits[i], row.getString(i));
        }
        assertEquals("only seven fields are saved", "Dharwad", row.getString(7));
        row.close();
    }

    @Test
    public void aRecordWithoutAPickedPointShowsTheDeviceFix() {
        ViewActivity view = recordsThenView(false, "Unkal");
        assertEquals("12.97", text(view, R.id.lat));
        assertEquals("77.59", text(view, R.id.lng));
    }

    @Test
    public void noRecordsClosesTheScreen_aMissingOrBadPhotoShowsNone() {
        MapsActivityTest.openMap();
        // The map is open but no record exists yet, so the screen finishes at once.
        assertTrue(Robolectric.setupActivity(ViewActivity.class).isFinishing());

        MapsActivityTest.record(0, 0, 13.1, 77.7, "no");
        // Every row gets a photo2 value that is not an encoded image.
        Device.db().execSQL("UPDATE AHVS SET photo2='not a photo'");
        ViewActivity view = Robolectric.setupActivity(ViewActivity.class);
        assertEquals("13.1", text(view, R.id.lat));
        // The view still holds a BitmapDrawable, but its bitmap is null, so no picture is shown.
        assertNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.img2)).getDrawable()).getBitmap());
    }
}
