/*
 * Shows the rows of table AHVS in the private database "ITIDB" whose updatestatus is 'no', one at
 * a time, through a single cursor opened in onCreate and kept open for the activity's life. The
 * previous and next buttons move that cursor, and showRecords refills every field and both photos
 * from the row it sits on. Save writes part of the edited fields back to the current row by its
 * id, then relaunches the screen so the query runs again. The cursor and the database are closed
 * in onDestroy.
 */
package com.melbenix.AHVS;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class ViewActivity extends AppCompatActivity {

    /**
     * Stays null until openDatabase runs, so the query in onCreate depends on that call coming
     * first.
     */
    SQLiteDatabase db;
    /**
     * The position of cv is the record on screen; showRecords, moveNext, movePrev and saveRecord
     * all read it. cvt is used only inside saveRecord.
     */
    Cursor cv,cvt;
    String SELECT_SQL;
    /**
     * Decoded photo bytes of the current row; after a failed decode they hold an empty array.
     */
    byte[] encodeByte1,encodeByte2;
    /**
     * Base64 text of encodeByte1 and encodeByte2, rebuilt on every showRecords call.
     */
    String encodedImage1,encodedImage2;
    Bitmap bitmap1,bitmap2;
    Button save,pre,next;
    EditText id,date,locality,town,pin,villagename,tal,dist,surveyno,etarea,etfoddername,etfoddervariety,etsow,longitude,latitude,etground,
    etgrowth,remarks;

    ImageView img1,img2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        openDatabase();
        id=findViewById(R.id.id);
        dist=findViewById(R.id.etdist);
        tal=findViewById(R.id.ettal);
        villagename=findViewById(R.id.villagename);
        surveyno=findViewById(R.id.surveyno);
        latitude=findViewById(R.id.lat);
        longitude=findViewById(R.id.lng);
        date=findViewById(R.id.date);
        locality=findViewById(R.id.locality);
        town=findViewById(R.id.town);
        pin=findViewById(R.id.pin);
        etarea=findViewById(R.id.etarea);
        etfoddername=findViewById(R.id.etfoddername);
        etfoddervariety=findViewById(R.id.etfoddervariety);
        etsow=findViewById(R.id.etsow);
        etgrowth =findViewById(R.id.etgrowth);
        etground=findViewById(R.id.etground);
        remarks=findViewById(R.id.remark);
        img1=findViewById(R.id.img1);
        img2=findViewById(R.id.img2);
        pre=findViewById(R.id.sprevious);
        next=findViewById(R.id.snext);
        save=findViewById(R.id.ssave);
        // Rows whose updatestatus is anything other than 'no' never reach this screen.
        SELECT_SQL = "SELECT * FROM AHVS WHERE updatestatus='no';";
        cv = db.rawQuery(SELECT_SQL,null);
        // showRecords reads the current row, so the cursor has to sit on a row before the first
        // call. With no such row there is nothing to show, and the screen closes.
        if (cv.moveToFirst()) {
            showRecords();
        } else {
            Toast.makeText(this, "There are no records collected to display ....", Toast.LENGTH_LONG).show();
            finish();
        }
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePrev();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });

    }
    protected void openDatabase(){
        db=openOrCreateDatabase("ITIDB", Context.MODE_PRIVATE, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it reads from.
        cv.close();
        db.close();
    }

    /**
     * Reads by column index, so the indexes below must follow the column order of AHVS that SELECT
     * * returns; column 1 is not shown.
     */
    protected void showRecords(){
        id.setText(cv.getString(0));

        surveyno.setText(cv.getString(2));
        dist.setText(cv.getString(3));
        tal.setText(cv.getString(4));
        villagename.setText(cv.getString(5));

        etarea.setText(cv.getString(6));
        etfoddername.setText(cv.getString(7));
        etfoddervariety.setText(cv.getString(8));
        etgrowth.setText(cv.getString(9));
        etground.setText(cv.getString(10));
        etsow.setText(cv.getString(15));
        // Columns 13 and 14 (the picked point) are used only when both are non-zero; a zero in
        // either makes both fields take columns 11 and 12 (the device fix).
        if(cv.getDouble(13) != 0.00 && cv.getDouble(14) !=0.00) {
            latitude.setText(String.valueOf(cv.getDouble(13)));
            longitude.setText(String.valueOf(cv.getDouble(14)));
        } else {
            latitude.setText(String.valueOf(cv.getDouble(11)));
            longitude.setText(String.valueOf(cv.getDouble(12)));
        }
        date.setText(cv.getString(16));
        locality.setText(cv.getString(17));
        town.setText(cv.getString(18));
        pin.setText(cv.getString(18));
        remarks.setText(cv.getString(19));

        // Whitespace around the stored text is trimmed before it is decoded; a missing photo is
        // read as empty text.
        String pic1=cv.isNull(20) ? "" : cv.getString(20).trim();

        // When decoding fails, no image is shown for this record.
        try {
            encodeByte1 = Base64.decode(pic1, Base64.DEFAULT);
            // An empty pic1 decodes to zero bytes, and decodeByteArray then returns null without
            // throwing; it also returns null for bytes that are not an image, so the ImageView is
            // left blank.
            bitmap1 = BitmapFactory.decodeByteArray(encodeByte1, 0, encodeByte1.length);
        }catch (NullPointerException | IllegalArgumentException | OutOfMemoryError e){
            encodeByte1 = new byte[0];
            bitmap1 = null;
            Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
        }
        img1.setImageBitmap(bitmap1);

        String pic2=cv.isNull(21) ? "" : cv.getString(21).trim();

        try {
            encodeByte2 = Base64.decode(pic2, Base64.DEFAULT);
            bitmap2 = BitmapFactory.decodeByteArray(encodeByte2, 0, encodeByte2.length);
        }catch (NullPointerException | IllegalArgumentException | OutOfMemoryError e){
            encodeByte2 = new byte[0];
            bitmap2 = null;
            Toast.makeText(this, "null", Toast.LENGTH_LONG).show();
        }

        img2.setImageBitmap(bitmap2);
        // With Base64.DEFAULT the output breaks lines every 76 characters and ends with a newline,
        // so this text can differ from what is stored even when the photo decoded.
        encodedImage1 = Base64.encodeToString(encodeByte1, Base64.DEFAULT);
        encodedImage2 = Base64.encodeToString(encodeByte2, Base64.DEFAULT);

    }

    /**
     * On the last row the cursor stays put; only the next button is hidden and the previous button
     * is shown.
     */
    protected void moveNext() {
        if (!cv.isLast()) {
            pre.setVisibility(View.VISIBLE);
            cv.moveToNext();
            showRecords();
        } else if (cv.isLast()) {
            pre.setVisibility(View.VISIBLE);
            next.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * On the first row the cursor stays put; only the previous button is hidden and the next
     * button is shown.
     */
    protected void movePrev() {
        if (!cv.isFirst()) {
            next.setVisibility(View.VISIBLE);
            cv.moveToPrevious();
            showRecords();
        } else if (cv.isFirst()) {
            next.setVisibility(View.VISIBLE);
            pre.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only village name, fodder plot name, survey number, area, locality, pincode and remarks are
     * written back; changes to other fields are not saved.
     */
    protected void saveRecord(){
        String village = villagename.getText().toString().trim();
        String sno=surveyno.getText().toString().trim();
        String area=etarea.getText().toString().trim();
        String foddernamm=etfoddername.getText().toString().trim();
        String local = locality.getText().toString().trim();
        town.getText().toString().trim();
        String pinc = pin.getText().toString().trim();
        String rem = remarks.getText().toString().trim();
        // The row is chosen by the id in the cursor's current row, not by the id field, so editing
        // that field never changes which row is updated.
        String id = cv.getString(0);

        // values are bound as parameters so quotes in user input cannot break the statement
        String sql = "UPDATE AHVS SET village_name=?,fodder_plot_name=?,survey_no=?,area_in_acres=?,locality=?, pincode=?, remarks=? WHERE id=?;";

        // execSQL throws SQLException if the statement fails, so the success toast is only reached
        // after the update ran.
        db.execSQL(sql, new Object[]{village, foddernamm, sno, area, local, pinc, rem, id});
        Toast.makeText(getApplicationContext(), "Records Saved Successfully", Toast.LENGTH_LONG).show();
        // Starting the launching intent again opens a new instance whose onCreate runs the query
        // again and begins at the first row; this instance then closes.
        Intent in=getIntent();
        startActivity(in);
        finish();
        // rawQuery returns a cursor placed before its first row, so getPosition gives -1 and cv is
        // moved before its first row; this runs after finish, and the relaunched instance uses its
        // own cursor.
        String query1 = "SELECT * FROM AHVS WHERE id=?;";
        cvt = db.rawQuery(query1, new String[]{String.valueOf(id)});
        int idd = cvt.getPosition();
        cv.moveToPosition(idd);
        cvt.close();


    }
}
