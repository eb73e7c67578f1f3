/*
 * Crop screen for a replacement photo. It loads either the gallery photo in
 * SharedData.cropImageUri or, when that is null, the editor's camera file. The user drags a
 * rectangle in view coordinates, and Done maps it back to photo pixels through the inverse of the
 * image matrix. A gallery crop returns in SharedData.croppedBitmap and a camera crop as a JPEG in
 * the editor's croppedImageFile, and the editor reads either after RESULT_OK. Both the camera path
 * and Done need MikeyFaceEditorActivity.editorInstance to be set.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mikey.common.BitmapUtils;
import mikey.common.SharedData;

// Crop screen: a dragged rectangle over the photo, done crops to it (to all of it when none).
public class MikeyFaceMyCropActivity2 extends Activity implements View.OnClickListener {
	Bitmap photo;
	CropView cropView;

	// Shows the photo and the rectangle dragged over it.
	public static class CropView extends ImageView {
		/**
		 * The drag in view coordinates; right or bottom may be smaller than left or top until
		 * onClick sorts a copy.
		 */
		final RectF rect = new RectF();
		final Paint paint = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.YELLOW);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// DOWN starts a zero-size rectangle at the finger, and every later action moves
				// only the far corner. Example: down at (10,80) and move to (300,120) gives
				// 10,80,300,120.
				rect.set(event.getX(), event.getY(), event.getX(), event.getY());
			} else {
				rect.right = event.getX();
				rect.bottom = event.getY();
			}
			invalidate();
			// Returning true claims the gesture so the MOVE and UP events keep coming to this
			// view.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The rectangle is drawn after super so it lies over the image.
			canvas.drawRect(rect, paint);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (SharedData.cropImageUri != null) {
			try {
				// The screen height is used as the size limit for the longer side of the picked
				// photo.
				photo = BitmapUtils.decodeBitmapFromUri(this, SharedData.cropImageUri,
						metrics.heightPixels);
			} catch (IOException e) {
				// Finishing without setResult hands the editor a cancelled result.
				finish();
				return;
			}
		} else {
			File file = MikeyFaceEditorActivity.editorInstance.tempImageFile;
			// A camera photo is decoded to no less than the screen size, then turned upright by
			// its EXIF tag.
			photo = BitmapUtils.fixOrientation(file, BitmapUtils.decodeScaledBitmap(file,
					metrics.heightPixels, metrics.widthPixels));
		}
		cropView = findViewById(R.id.cropView);
		cropView.setImageBitmap(photo);
		findViewById(R.id.btnDone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bitmap crop = photo;
		// This is a copy, so sorting it leaves the drawn rectangle as it is.
		RectF area = new RectF(cropView.rect);
		// Sorting swaps the edges so a drag up or to the left still gives a positive rectangle.
		area.sort();
		// With no drag, or a drag of zero width or height, the whole photo is kept.
		if (!area.isEmpty()) {
			// from view to photo coordinates
			Matrix inverse = new Matrix();
			// The image matrix maps photo pixels to the view, and its inverse maps back. Example:
			// with the photo shown at half size and no offset, view 10..100 becomes photo 20..200.
			cropView.getImageMatrix().invert(inverse);
			inverse.mapRect(area);
			Rect bounds = new Rect();
			area.round(bounds);
			// Clipping keeps the crop inside the photo. A rectangle entirely outside the photo,
			// such as over a letterbox band, fails the intersection and the whole photo is kept.
			if (bounds.intersect(0, 0, photo.getWidth(), photo.getHeight())) {
				crop = Bitmap.createBitmap(photo, bounds.left, bounds.top, bounds.width(),
						bounds.height());
			}
		}
		if (SharedData.cropImageUri != null) {
			SharedData.croppedBitmap = crop;
		} else {
			try {
				FileOutputStream output = new FileOutputStream(
						MikeyFaceEditorActivity.editorInstance.croppedImageFile);
				crop.compress(Bitmap.CompressFormat.JPEG, 90, output);
				output.close();
			} catch (IOException e) {
				// A write failure finishes without RESULT_OK, so the editor sees a cancel.
				finish();
				return;
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
