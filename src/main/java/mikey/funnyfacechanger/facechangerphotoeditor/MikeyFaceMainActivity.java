/*
 * Start screen that sends the user to the camera or to the gallery picker. When either returns
 * RESULT_OK, it records the choice in SharedData.selectedImageUri and starts the editor. A camera
 * photo is never passed as a Uri; it stays in temp.jpg, which the editor finds on its own.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

import mikey.common.SharedData;

// Start screen: take or pick a photo, then the editor opens on it.
public class MikeyFaceMainActivity extends Activity implements OnClickListener {
	/**
	 * onActivityResult checks only SELECT_PHOTO, so any other successful request is treated as a
	 * camera capture.
	 */
	private static final int SELECT_PHOTO = 2;
	private static final int TAKE_PHOTO = 1;

	// the camera writes here; the editor reads the same file when selectedImageUri is null
	File tempImageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The file goes in the external storage root when it is mounted, otherwise in the app's
		// private files folder. Its name is fixed, so each capture overwrites the previous one.
		tempImageFile = new File(Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory()
				: getFilesDir(), "temp.jpg");
		findViewById(R.id.btnCamera).setOnClickListener(this);
		findViewById(R.id.btnGallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCamera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to this file and returns no data,
			// which is why the result Intent is not read for TAKE_PHOTO.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
			startActivityForResult(intent, TAKE_PHOTO);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result starts nothing and leaves selectedImageUri as it was.
		if (resultCode == RESULT_OK) {
			SharedData.selectedImageUri = requestCode == SELECT_PHOTO ? data.getData() : null;
			startActivity(new Intent(this, MikeyFaceEditorActivity.class));
		}
	}
}
