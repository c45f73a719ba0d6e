/*
 * Captures a finger-drawn signature and returns the saved image to the caller. onCreate puts a
 * SignatureView into the signArea frame. The Clear, Cancel and Save buttons all act on that view's
 * single Path, which the touch handler grows stroke by stroke. Save refuses an empty path, renders
 * the view into a bitmap of its current size, writes a full-quality JPEG and only then finishes
 * with the file's path.
 */
package com.app.strim.fenrelio.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.strim.fenrelio.util.FUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user sign with a finger. Save writes the signature as a JPEG in the app's picture
 * folder and returns RESULT_OK with the extras "status" = "done" and "path" = the file's path;
 * Cancel returns RESULT_CANCELED.
 */
public class CaptureSignatureActivity extends AppCompatActivity {
	private static final String TAGNAME = "CaptureSignatureActivity";
	private SignatureView signature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		setTitle(R.string.form_signature);
		signature = new SignatureView(this);
		((FrameLayout) findViewById(R.id.signArea)).addView(signature);
	}

	public void onClearClick(View v) {
		// Resetting the path drops every stroke, and invalidate makes onDraw repaint the blank
		// white pad.
		signature.path.reset();
		signature.invalidate();
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onSaveClick(View v) {
		// isEmpty stays true until the first touch, so a pad that was cleared or never touched is
		// not saved.
		if (signature.path.isEmpty()) {
			Toast.makeText(this, R.string.signature_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Locale.US keeps the timestamp digits in ASCII whatever the device language, giving
			// SIGN_ followed by 14 digits and .jpeg.
			String name = "SIGN_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpeg";
			File file = new File(FUtils.folder(getApplicationContext()), name);
			// The bitmap matches the pad's laid-out size, so the JPEG holds exactly what the pad
			// shows.
			Bitmap bitmap = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_8888);
			// draw paints the white background set in the constructor and then the strokes from
			// onDraw; JPEG keeps no transparency, so that white fill is what surrounds the ink.
			signature.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("status", "done").putExtra("path", file.getAbsolutePath()));
			finish();
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
			Toast.makeText(this, R.string.signature_save_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** White pad that draws the strokes of the finger. */
	private static class SignatureView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignatureView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// The stroke is 4 density-independent pixels wide, for example 8 px on a screen of
			// density 2.
			paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a new stroke that is not joined to the last one; every other
			// action, including MOVE and UP, extends the current stroke with a straight segment.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				path.moveTo(event.getX(), event.getY());
			else
				path.lineTo(event.getX(), event.getY());
			invalidate();
			// Returning true claims the gesture, so the view keeps receiving the MOVE and UP
			// events that follow.
			return true;
		}
	}
}
