/*
 * Collects a receiver's signature for one document and stores it for later upload. onCreate wires
 * a drawing pad and two buttons. Save checks the document number and that something was drawn,
 * writes the pad as a PNG named after the document, and then inserts or updates one database row
 * pointing at that file. Clear resets only the pad. A successful save resets the inputs and the
 * pad, while a failure keeps them so the user can retry.
 */
package com.elvanix.shreemahavirexpress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
* Description: The delivery boy takes the receiver's signature for a document; it is kept as an
* image file and a Digital_sign row until UploadPendingData sends it
*/
public class DigitalSign extends AppCompatActivity {

    EditText edtDocNo, edtName, edtMobile;
    /**
     * The pad is created in code rather than inflated, then added to the layout container, which
     * it fills in both directions.
     */
    SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_digital_sign);

        edtDocNo = (EditText) findViewById(R.id.edtSignDocNo);
        edtName = (EditText) findViewById(R.id.edtSignName);
        edtMobile = (EditText) findViewById(R.id.edtSignMobile);
        pad = new SignaturePad(this);
        ((LinearLayout) findViewById(R.id.layoutSignPad)).addView(pad,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btnSignClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });
        findViewById(R.id.btnSignSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        String docNo = edtDocNo.getText().toString().trim();
        // A document number shorter than 12 characters is refused before any file or database
        // work. A 12-digit number such as 750000000001 passes.
        if (docNo.length() < 12) {
            edtDocNo.setError("Enter Valid AWB No.");
            return;
        }
        // An untouched pad would produce a blank white image, so saving stops here.
        if (pad.isEmpty()) {
            Toast.makeText(this, "Take the receiver's signature first.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File dir = new File(AppCommon.imgPath);
            // The return value is ignored. If the folder cannot be made, the FileOutputStream
            // below throws and the catch reports the error.
            dir.mkdirs();
            // The file is named by document number, so saving the same document again overwrites
            // the earlier image.
            File image = new File(dir, docNo + ".png");
            // try-with-resources closes the stream before the row is written, so the stored path
            // refers to a complete file.
            try (FileOutputStream out = new FileOutputStream(image)) {
                pad.getSignature().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Formats day/month/year with 24-hour time, using the device's default locale and time
            // zone.
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
            String name = edtName.getText().toString().trim();
            String mobile = edtMobile.getText().toString().trim();
            DbHelper objDbHelper = new DbHelper(this);
            // Updating when a row already exists keeps one row per document number instead of
            // adding duplicates.
            if (objDbHelper.isDigSignDocNoExist(docNo)) {
                objDbHelper.updateDigitalSign(docNo, image.getAbsolutePath(), date, name, mobile);
            } else {
                objDbHelper.insertDigitalSign(docNo, image.getAbsolutePath(), date, name, mobile);
            }
            objDbHelper.closeDb();
            Toast.makeText(this, "Digital Signature Saved...", Toast.LENGTH_SHORT).show();
            // The inputs are cleared only after the save has succeeded. If an exception occurs,
            // the catch leaves them as typed.
            edtDocNo.setText("");
            edtName.setText("");
            edtMobile.setText("");
            pad.clear();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error While Saving Digital Signature...", Toast.LENGTH_SHORT).show();
        }
    }

    /** Draws the finger's strokes in black on white. */
    static class SignaturePad extends View {
        /**
         * One path holds every stroke. Each new touch starts a sub-path with moveTo, so earlier
         * strokes stay drawn until clear.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN starts a stroke at the finger without drawing. MOVE and UP extend it with
            // straight segments to each reported point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps receiving the MOVE and UP
            // events of the same stroke.
            return true;
        }

        boolean isEmpty() {
            return path.isEmpty();
        }

        void clear() {
            // reset empties the path, which also makes isEmpty true again, and invalidate redraws
            // the blank pad.
            path.reset();
            invalidate();
        }

        Bitmap getSignature() {
            // Width and height are at least 1 because Bitmap.createBitmap rejects a zero size,
            // which a view has before layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background and then the path from onDraw, so the PNG has a
            // white, not transparent, background.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
