/*
 * Lets the user place stickers over a photo, fade a chosen sticker with a seek bar, and save or
 * share the result as a PNG. onCreate decodes the starting photo from SharedData.selectedImageUri
 * or from the camera temp file, clears the static sticker lists in SharedData, and then initViews
 * scales the photo and wires the buttons. A new photo comes back through onActivityResult, first
 * from the camera or gallery and then from the crop screen. Stickers come back from the sticker
 * grid and are added as views to the editor frame. Saving captures the frame's drawing, trims
 * transparent borders and writes the file from an AsyncTask, whose result opens the saved-image
 * screen or a share chooser.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.gc.materialdesign.views.k;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mikey.common.BitmapUtils;
import mikey.common.SharedData;
import mikey.stickers.MikeyFaceStickerGridActivity;

/**
 * Most button clicks go through onClick, which dispatches on the view id; the back button and the
 * editor frame have their own listeners.
 */
public class MikeyFaceEditorActivity extends Activity implements OnClickListener {
	com.gc.materialdesign.b.a dialogHelper;

	ImageButton galleryButton;
	ImageButton stickerButton;
	ImageButton opacityButton;
	ImageButton backButton;
	ImageButton saveButton;
	RelativeLayout containerLayout;
	FrameLayout editorFrame;
	ImageView photoView;
	/**
	 * The photo shown in photoView; after initViews and after a camera crop it holds a copy scaled
	 * so its longer side is 700 pixels.
	 */
	Bitmap editorBitmap;
	/**
	 * Intermediate bitmap for the camera path in onActivityResult; the decoded crop file passes
	 * through it before it becomes editorBitmap.
	 */
	Bitmap scaledBitmap;
	Matrix matrix = new Matrix();

	/**
	 * Display size in pixels, filled in onCreate from displayMetrics and used as the decode bounds
	 * for photos.
	 */
	int screenWidth, screenHeight;
	DisplayMetrics displayMetrics;

	// tag
	String tag = MikeyFaceEditorActivity.class.getSimpleName();

	// activity from result
	private static final int SELECT_PHOTO = 2;
	private static final int TAKE_PHOTO = 1;
	private static final int TAKE_STICKER = 4;
	/**
	 * Request code for the crop screen; camera and gallery results are both forwarded to it under
	 * this code, and its result reloads the photo.
	 */
	private static final int BACK_FROM_ACTIVITY = 98;

	// image urls
	Uri imageUri, previewUri, captureUri, pickedImageUri;

	// file
	File tempImageFile, croppedImageFile;
	// opacity seekbar
	SeekBar opacitySeekBar;
	// material close button
	ImageButton closeSliderButton;
	int resultWidth, resultHeight;
	LinearLayout opacityContainer, sliderView;
	Animation slideAnimation;
	int imageWidth, imageHeight;
	FrameLayout.LayoutParams frameParams;
	private Uri savedUri;
	private InterstitialAd interstitialAd;
	/**
	 * The PNG written by the last save; SaveImageTask passes its path to the saved-image screen.
	 */
	File outputFile;
	/**
	 * Set to the current instance in onCreate; because it is static, it refers to the most
	 * recently created editor.
	 */
	public static MikeyFaceEditorActivity editorInstance;
	/**
	 * The last bitmap written by saveEditedImage, after its transparent border was trimmed.
	 */
	public static Bitmap savedBitmap;

	/**
	 * Trims the fully transparent border so the saved image is only as large as its visible
	 * content. Only a pixel whose whole ARGB value is 0 counts as empty. If every pixel is 0, all
	 * four bounds stay -1, createBitmap gets x = -1 and throws, and saveEditedImage's catch
	 * turns that into false.
	 */
	public static Bitmap cropTransparentBorders(Bitmap srcBitmap) {
		int minPixel = -1; // The number of fully transparent pixels, from the
							// left
		int maxPixel = -1; // The number of fully transparent pixels, from the
							// right
		int minVPixel = -1;
		int maxVPixel = -1;

		// cache common values for the upcoming loops to improve performance
		int w = srcBitmap.getWidth();
		// For a 5x4 bitmap whose only visible pixel is at (2,1), the four scans give left 2, right
		// 2, top 1 and bottom 1, and the crop is the 1x1 region at (2,1).
		int h = srcBitmap.getHeight();

		// iterate over the x-axis, from left
		for (int x = 0; x < w; x++) {

			// Stop once a column with a visible pixel was found
			if (minPixel != -1)
				break;

			// iterate over the y-axis, from top
			for (int y = 0; y < h; y++) {
				if (srcBitmap.getPixel(x, y) != 0) {
					// Found a non fully transparent pixel
					minPixel = x;
					break;
				}
			}
		}

		// iterate over the x-axis, from right
		for (int x = w - 1; x >= 0; x--) {
			if (maxPixel != -1)
				break;

			// iterate over the y-axis, from top
			for (int y = 0; y < h; y++) {
				if (srcBitmap.getPixel(x, y) != 0) {
					// Found a non fully transparent pixel
					maxPixel = x;
					break;
				}
			}
		}

		// iterate over the y-axis, from top
		for (int y = 0; y < h; y++) {
			if (minVPixel != -1)
				break;

			// iterate over the x-axis, from left
			for (int x = 0; x < w; x++) {
				if (srcBitmap.getPixel(x, y) != 0) {
					// Found a non fully transparent pixel
					minVPixel = y;
					break;
				}
			}
		}

		// iterate over the y-axis, from bottom
		for (int y = h - 1; y >= 0; y--) {
			if (maxVPixel != -1)
				break;

			// iterate over the x-axis, from left
			for (int x = 0; x < w; x++) {
				if (srcBitmap.getPixel(x, y) != 0) {
					// Found a non fully transparent pixel
					maxVPixel = y;
					break;
				}
			}
		}

		// crop the transparent border
		return Bitmap.createBitmap(srcBitmap, minPixel, minVPixel,
				maxPixel - minPixel + 1, maxVPixel - minVPixel + 1);
	}

	File storageDir;
	String savePath;
	String appName;
	/**
	 * Names of the subfolders under assets/stickers, read in onCreate; only the first one is
	 * passed to the sticker grid.
	 */
	String[] stickerFolders;

	/**
	 * Registers the file's path in MediaStore with a JPEG MIME type; any failure is swallowed so
	 * the caller carries on.
	 */
	private void insertImageIntoMediaStore(File outputFile) {
		try {
			ContentValues content = new ContentValues();
			content.put(Images.Media.DATA, outputFile.getAbsolutePath());
			content.put(Images.Media.MIME_TYPE,
					"image/jpeg");
			getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI,
					content);
		} catch (Exception ignored) {
		}
	}

	// Initialize all view
	private void initViews() {
		// Set up all views
		// FrameLayout to add images
		// Set image on frame layout
		containerLayout = findViewById(R.id.ll_container);
		editorFrame = findViewById(R.id.flEditor);
		// Tapping empty frame space clears the selection: a selected id of 0 means no sticker, so
		// the opacity panel is hidden and every sticker is deselected.
		editorFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedData.selectedStickerId = 0;
				hideOpacityPanel();
				deselectAllStickers();
			}

		});
		// ImageView to adjust image
		photoView = findViewById(R.id.ivPhotoImage);
		// set image
		editorBitmap = scaleToFit(editorBitmap, 700);
		photoView.setImageBitmap(editorBitmap);

		Log.d(tag, "ivPhotoImages width" + photoView.getWidth());
		Log.d(tag, "ivPhotoImages height" + photoView.getHeight());

		// Save button
		saveButton = findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		// back button
		backButton = findViewById(R.id.btnBack);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// Gallery Button
		galleryButton = findViewById(R.id.btnEditGallery);
		galleryButton.setOnClickListener(this);
		// Sticker Button
		stickerButton = findViewById(R.id.btnEditSticker);
		stickerButton.setOnClickListener(this);
		// Opacity Button
		opacityButton = findViewById(R.id.btnEditStickerOpacity);
		opacityButton.setOnClickListener(this);
		// set params to frame layout
		frameParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
		frameParams.leftMargin = 0;
		frameParams.topMargin = 0;
		frameParams.gravity = Gravity.CENTER;
		// seek bar close button
		closeSliderButton = findViewById(R.id.ib_seekbar_Close);
		closeSliderButton.setOnClickListener(this);
		opacityContainer = findViewById(R.id.Include_opacitySliderview);
		sliderView = findViewById(R.id.ll_slider_view);
		opacitySeekBar = findViewById(R.id.slider_view_seek_bar);
		opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The id is looked up at index id minus one in both shared lists. A progress of 0
				// is skipped, so the seek bar never sets alpha 0.
				int stickerId = SharedData.selectedStickerId;
				if (stickerId != 0 && progress != 0) {
					StickerView sticker = SharedData.stickerViews.get(stickerId - 1);
					if (sticker != null) {
						sticker.setImageAlpha(progress);
						// The stored opacity lets toggleOpacityPanel restore this slider position
						// when the same sticker is selected again.
						SharedData.stickerOpacities.set(stickerId - 1, progress);
					} else {
						Log.d(tag, "Error");
					}
				}
			}
		});
		// The range 0 to 255 matches setImageAlpha's alpha range; new stickers start at 255, which
		// is fully opaque.
		opacitySeekBar.setMax(255);
		opacitySeekBar.setProgress(255);
	}

	/**
	 * Clears the sticker selection and hides the opacity panel; ShareImageTask calls it on the UI
	 * thread before saving.
	 */
	final void resetStickers() {
		deselectAllStickers();
		SharedData.selectedStickerId = 0;
		hideOpacityPanel();
	}

	// Toggle opacity panel
	private void toggleOpacityPanel() {
		// The panel opens only when at least one sticker was added and the frame has more than one
		// child; otherwise a toast asks for a sticker.
		if (SharedData.stickerViews.size() > 0 && editorFrame.getChildCount() > 1) {
			if (SharedData.selectedStickerId != 0) {
				// Seeds the slider with the selected sticker's stored opacity, so the panel shows
				// that sticker's current fade.
				opacitySeekBar
						.setProgress(SharedData.stickerOpacities.get(SharedData.selectedStickerId - 1));
				// Tapping the opacity button while the panel is open closes it with the close
				// animation.
				if (opacityContainer.getVisibility() == View.GONE) {
					opacityContainer.setVisibility(View.VISIBLE);
					slideAnimation = AnimationUtils.loadAnimation(
							MikeyFaceEditorActivity.this, R.anim.open_menu);
					slideAnimation.setDuration(200);
					opacityContainer.startAnimation(slideAnimation);
				} else {
					opacityContainer.setVisibility(View.GONE);
					slideAnimation = AnimationUtils.loadAnimation(
							MikeyFaceEditorActivity.this, R.anim.close_menu);
					slideAnimation.setDuration(200);
					opacityContainer.startAnimation(slideAnimation);
				}
			} else {
				Toast.makeText(this.getApplicationContext(),
						"Please Select Tattoo!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this.getApplicationContext(),
					"Please Select Tattoo from Tattoo List!",
					Toast.LENGTH_LONG).show();
		}
	}

	// Get Save Folder
	private File getSaveFolder() {
		// Returns a folder named after the app under external storage, or the storage root when
		// that folder is missing and can't be created.
		File file = Environment.getExternalStorageDirectory();
		File dir;
		if (file == null) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = new File(file, appName);
			if (!dir.exists() && !dir.mkdirs()) {
				dir = Environment.getExternalStorageDirectory();
			}
		}
		return dir;
	}

	// Save edited image
	final boolean saveEditedImage() {
		// Each save gets a new timestamped path, so an existing file is deleted only when two
		// saves fall in the same millisecond.
		savePath = buildOutputPath();
		outputFile = new File(savePath);
		if (outputFile.exists()) {
			outputFile.delete();
		}
		// Any exception while capturing, cropping or writing, including the crop failure on an
		// all-transparent frame, makes the method return false; the save tasks turn that into an
		// error toast.
		boolean result = true;
		try {
			savedBitmap = captureEditorBitmap();
			savedUri = Uri.parse("file://" + outputFile.getPath());

			FileOutputStream outputStream = new FileOutputStream(outputFile);

			// Trimming happens after the URI is built and before writing, so the file holds only
			// the visible area.
			savedBitmap = cropTransparentBorders(savedBitmap);
			// PNG is lossless, so the quality argument of 80 is ignored and transparency is kept.
			savedBitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
			outputStream.flush();
			outputStream.close();

			String[] paths = new String[]{outputFile.getAbsolutePath()};
			String[] types = new String[]{"image/png"};

			// Asks the media scanner to index the new PNG so gallery apps can list it; a failure
			// here does not fail the save.
			try {
				MediaScannerConnection.scanFile(
						MikeyFaceEditorActivity.this, paths, types,
						null);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Shows a three-item menu whose listener acts on the item text; Cancel matches neither action
	 * and only dismisses the menu.
	 */
	private void showPhotoSourceDialog() {
		final String[] menuItems = {"Take Photo", "Choose from Library",
				"Cancel"};

		final k menuDialog = new k(this, menuItems);
		menuDialog.c("Select Photo!")
				.a(getResources().getColor(R.color.rl_top))
				.a("a").b("b")
				.show();

		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		menuDialog
				.a(new PhotoSourceOptionListener(this, menuItems, menuDialog));
	}

	// Deselect all stickers
	private void deselectAllStickers() {
		// SharedData.stickerViews is shared static state holding every sticker added since
		// onCreate last cleared it.
		for (StickerView sticker : SharedData.stickerViews) {
			sticker.deselect();
		}
	}

	/**
	 * Scales so the longer side becomes the given size and keeps the aspect ratio. The size comes
	 * in as the height; a wider image takes it as its width instead. With a size of 700, a 1400x700
	 * image becomes 700x350, a 700x1400 image becomes 350x700, and a square image becomes 700x700.
	 */
	public Bitmap scaleToFit(Bitmap bitmap, int height) {
		float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
		int width;
		if (aspectRatio > 1) {
			width = height;
			height = (int) (width / aspectRatio);
		} else {
			width = (int) (height * aspectRatio);
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// Hide Opacity Panel
	public void hideOpacityPanel() {

		if (opacityContainer.getVisibility() == View.VISIBLE) {
			opacityContainer.setVisibility(View.GONE);

			slideAnimation = AnimationUtils.loadAnimation(
					MikeyFaceEditorActivity.this, R.anim.close_menu);
			slideAnimation.setDuration(200);
			opacityContainer.startAnimation(slideAnimation);
		}
	}

	// Screen shot of Editor Layout
	public Bitmap captureEditorBitmap() {
		// Renders the frame through its drawing cache, so the result holds the photo and every
		// sticker view as drawn on screen, at the frame's size.
		editorFrame.postInvalidate();
		editorFrame.setDrawingCacheEnabled(true);
		editorFrame.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(editorFrame.getDrawingCache());
		editorFrame.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * Builds storage/appName/funnyface_millis.png and creates the folder first; for example, a
	 * save at millisecond 1000 gives funnyface_1000.png.
	 */
	public String buildOutputPath() {
		File appPhotoDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + appName + "/");
		if (!appPhotoDir.exists())
			appPhotoDir.mkdirs();
		return Environment.getExternalStorageDirectory() + "/" + appName
				+ "/funnyface_" + System.currentTimeMillis() + ".png";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_PHOTO:
					// The camera wrote to tempImageFile through EXTRA_OUTPUT; a null cropImageUri
					// sends the later BACK_FROM_ACTIVITY result down the branch that decodes
					// croppedImageFile.
					SharedData.cropImageUri = null;
					Intent intent = new Intent(
							getApplicationContext(),
							MikeyFaceMyCropActivity2.class);
					intent.putExtra("isFromMain2", true);
					startActivityForResult(intent, BACK_FROM_ACTIVITY);
					break;
				case SELECT_PHOTO:
					pickedImageUri = data.getData();
					// A non-null cropImageUri makes the BACK_FROM_ACTIVITY branch show
					// SharedData.croppedBitmap.
					SharedData.cropImageUri = pickedImageUri;
					Intent cropIntent = new Intent(
							getApplicationContext(),
							MikeyFaceMyCropActivity2.class);
					cropIntent.putExtra("isFromMain2", true);
					startActivityForResult(cropIntent, BACK_FROM_ACTIVITY);
					Log.d(tag, "BACK_FROM_ACTIVITY");
					break;
				case TAKE_STICKER:
					StickerView sticker = new StickerView(
							getApplicationContext());
					// A sticker is added only when the grid set a non-empty owner id; clearing the
					// id afterwards means a later result with no new pick adds nothing.
					if (SharedData.stickerOwnerId != null
							&& SharedData.stickerOwnerId.length() > 0) {
						sticker.setImageDrawable(new BitmapDrawable(
								MikeyFaceStickerGridActivity.selectedStickerBitmap));
						sticker.setOwnerId(SharedData.stickerOwnerId);
						// Ids count up from 1, so id minus one always equals the sticker's index
						// in stickerViews and stickerOpacities, which onProgressChanged and
						// toggleOpacityPanel rely on.
						SharedData.stickerCounter += 1;
						sticker.setId(SharedData.stickerCounter);
						SharedData.stickerViews.add(sticker);
						// New stickers start fully opaque, matching the seek bar's maximum.
						SharedData.stickerOpacities.add(255);
						editorFrame.addView(sticker);
						SharedData.selectedStickerId = 0;
						hideOpacityPanel();
						deselectAllStickers();
						SharedData.stickerOwnerId = "";
					}
					break;
				case BACK_FROM_ACTIVITY:
					Log.d(tag, "In BACK_FROM_ACTIVITY Yes*****");
					if (SharedData.cropImageUri != null) {

						// A failure while scaling the cropped bitmap is swallowed, and the
						// previous photo stays on screen.
						try {
							photoView
									.setImageBitmap(scaleToFit(
											SharedData.croppedBitmap,
											700));
						} catch (Exception e) {
						}

					} else {
						// The camera path decodes the crop file within screen bounds, passes it
						// through BitmapUtils.fixOrientation and makes a mutable ARGB_8888 copy
						// before the 700-pixel fit.
						scaledBitmap = BitmapUtils.decodeScaledBitmap(
								croppedImageFile, screenHeight, screenWidth);
						scaledBitmap = BitmapUtils.fixOrientation(croppedImageFile,
								scaledBitmap);
						resultWidth = scaledBitmap.getWidth();
						resultHeight = scaledBitmap.getHeight();
						scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
								resultWidth, resultHeight, false);
						scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888,
								true);
						editorBitmap = scaledBitmap;
						editorBitmap = scaleToFit(editorBitmap, 700);
						photoView.setImageBitmap(editorBitmap);
					}
			}
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The interstitial is shown if it has loaded, but finish runs either way; if ad setup
			// failed in onCreate, interstitialAd is null and the resulting exception is swallowed.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e)
		{
		}
		finish();
	}

	// User actions
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnSave:
				// Deselecting first means no sticker is captured in its selected state.
				deselectAllStickers();
				// The thread-pool executor lets this save run alongside other AsyncTasks; plain
				// execute queues it behind them on the serial executor.
				if (SharedData.useThreadPool) {
					new SaveImageTask(
							this)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new SaveImageTask(MikeyFaceEditorActivity.this)
							.execute();
				}
				break;
			case R.id.btnShare:
				if (SharedData.useThreadPool) {
					new ShareImageTask(
							MikeyFaceEditorActivity.this)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new ShareImageTask(
							MikeyFaceEditorActivity.this)
							.execute();
				}
				break;

			case R.id.btnEditGallery:
				showPhotoSourceDialog();
				break;
			case R.id.btnEditSticker:
				intent = new Intent(MikeyFaceEditorActivity.this,
						MikeyFaceStickerGridActivity.class);
				// Opens the sticker grid on the first folder listed under assets/stickers.
				intent.putExtra("folderName", stickerFolders[0]);
				startActivityForResult(intent, TAKE_STICKER);
				break;

			case R.id.btnEditStickerOpacity:
				toggleOpacityPanel();
				break;
			case R.id.ib_seekbar_Close:
				if (opacityContainer.getVisibility() == View.VISIBLE) {
					opacityContainer.setVisibility(View.GONE);

					slideAnimation = AnimationUtils.loadAnimation(
							MikeyFaceEditorActivity.this, R.anim.close_menu);
					slideAnimation.setDuration(200);
					opacityContainer.startAnimation(slideAnimation);
				}
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		Log.d(tag, "Name Of Tag is : " + tag);
		// Keeps the screen on while editing; onStop clears the flag and onRestart sets it again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		editorInstance = this;
		try {
			// Initialize Ad View
			AdRequest adRequest = new AdRequest.Builder().build();
			AdView mAdView = findViewById(R.id.adView);
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
		}
		try {
			// INTIALIZE FULL VIEW
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.face_full));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
		}

		// The screen size must be read before either photo decode below, because both use it as
		// bounds.
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		// appName must be set before getSaveFolder and before any save, since both build paths
		// from it.
		appName = getResources().getString(R.string.app_name);
		storageDir = getSaveFolder();
		// Temp files go to external storage when it is mounted and to internal app storage
		// otherwise; temp.jpg takes the camera output and temp2.jpg is read back after cropping.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			croppedImageFile = new File(
					Environment.getExternalStorageDirectory(),
					"temp2.jpg");
		} else {
			croppedImageFile = new File(getFilesDir(), "temp2.jpg");
		}

		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			tempImageFile = new File(
					Environment.getExternalStorageDirectory(),
					"temp.jpg");
		} else {
			tempImageFile = new File(getFilesDir(), "temp.jpg");
		}
		// Get image from Main activity
		if (SharedData.selectedImageUri != null) {
			imageUri = SharedData.selectedImageUri;
			try {
				editorBitmap = BitmapUtils.decodeBitmapFromUri(getApplicationContext(),
						imageUri, screenHeight);
				imageWidth = editorBitmap.getWidth();
				imageHeight = editorBitmap.getHeight();
				Log.d(tag, "bit width" + imageWidth);
				Log.d(tag, "bit height" + imageHeight);
				editorBitmap = Bitmap.createScaledBitmap(editorBitmap,
						imageWidth, imageHeight, false);
				// copy yields a mutable ARGB_8888 bitmap of known format for the rest of the
				// editor.
				editorBitmap = editorBitmap.copy(Bitmap.Config.ARGB_8888, true);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "Image not loaded!", Toast.LENGTH_LONG).show();
				// If decoding fails, the activity closes before initViews runs, so no view gets
				// wired up.
				finish();
				return;
			}
		} else {
			editorBitmap = BitmapUtils.decodeScaledBitmap(tempImageFile,
					screenHeight, screenWidth);
			editorBitmap = BitmapUtils.fixOrientation(tempImageFile,
					editorBitmap);
			imageWidth = editorBitmap.getWidth();
			imageHeight = editorBitmap.getHeight();
			editorBitmap = Bitmap.createScaledBitmap(editorBitmap, imageWidth,
					imageHeight, false);
			editorBitmap = editorBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// readAllStickerFolders
		try {
			stickerFolders = getAssets().list("stickers");
		} catch (IOException e) {
		}
		// clearStickerData
		SharedData.stickerViews.clear();
		SharedData.stickerOpacities.clear();
		SharedData.stickerCounter = 0;
		initViews();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	// Handles the "Select Photo!" menu: camera or gallery, then the crop screen.
	static class PhotoSourceOptionListener implements AdapterView.OnItemClickListener {
		final MikeyFaceEditorActivity activity;
		final String[] items;
		final k menuDialog;

		PhotoSourceOptionListener(MikeyFaceEditorActivity activity, String[] items, k menuDialog) {
			this.activity = activity;
			this.items = items;
			this.menuDialog = menuDialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (items[position].equals("Take Photo")) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes to tempImageFile, so the TAKE_PHOTO branch reads nothing
				// from the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tempImageFile));
				activity.startActivityForResult(intent, TAKE_PHOTO);
			} else if (items[position].equals("Choose from Library")) {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						Images.Media.EXTERNAL_CONTENT_URI), SELECT_PHOTO);
			}
			menuDialog.dismiss();
		}
	}

	// Saves the frame in the background, then opens the saved-image screen on it.
	static class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
		final MikeyFaceEditorActivity activity;

		SaveImageTask(MikeyFaceEditorActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The boolean from saveEditedImage decides between opening the saved-image screen and
			// showing the error toast.
			return activity.saveEditedImage();
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			if (saved) {
				Intent intent = new Intent(activity, MikeyFaceImage_Activity.class);
				// The path goes in the imageID extra, which MikeyFaceImage_Activity reads to load,
				// share and delete the file.
				intent.putExtra("imageID", activity.outputFile.getPath());
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "Image not saved!", Toast.LENGTH_LONG).show();
			}
		}
	}

	// Saves the frame with no sticker selected, then offers the PNG to share.
	static class ShareImageTask extends SaveImageTask {
		ShareImageTask(MikeyFaceEditorActivity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			activity.resetStickers();
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			if (!saved) {
				super.onPostExecute(saved);
				return;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, activity.appName);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, activity.savedUri);
			activity.startActivity(Intent.createChooser(share, "Share Image"));
		}
	}

}
