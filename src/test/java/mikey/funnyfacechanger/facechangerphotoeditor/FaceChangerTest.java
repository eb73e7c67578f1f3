/*
 * End-to-end tests that drive the real activities as a user would, starting each flow from the
 * start screen. Helpers stand in for other apps: picked serves a gallery Uri from memory and
 * capture writes what a camera app would. Results are then fed back with receiveResult. AsyncTask
 * work runs inline, and the main looper is idled where the code posts work, so each assertion sees
 * finished state.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.gc.materialdesign.views.k;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mikey.common.SharedData;
import mikey.stickers.MikeyFaceStickerGridActivity;

// What a user does, each started from the launcher screen as a user starts it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceChangerTest {
	/**
	 * An opaque gray tells the photo apart from stickers and from transparent pixels.
	 */
	static final int GRAY = 0xFF808080;

	@Before
	public void runTasksInline() {
		// Each AsyncTask's background work runs on the calling thread instead of a pool, so
		// loading and saving finish inside the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	// a gallery Uri whose content is the bitmap as PNG
	static Uri picked(String name, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so later pixel colours can be compared exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		Uri uri = Uri.parse("content://media/external/images/media/" + name);
		// The supplier makes a new stream for every open, which matters because
		// decodeBitmapFromUri opens the Uri twice.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes.toByteArray()));
		return uri;
	}

	// what a camera app does with the capture intent
	static void capture(Intent intent, Bitmap photo) throws Exception {
		// The activity put a file Uri here, so its path is where the capture goes. JPEG is lossy,
		// which is why camera tests check sizes rather than colours.
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs the activity through create, start, resume and visible, so its views are laid
		// out and have sizes.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static MikeyFaceEditorActivity openEditor(Uri photo) {
		MikeyFaceMainActivity main = Robolectric.buildActivity(MikeyFaceMainActivity.class).setup().get();
		main.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// This result goes through the start screen's onActivityResult, which sets
		// selectedImageUri and starts the editor, whose Intent is then taken from the shadow.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		return open(MikeyFaceEditorActivity.class, shadowOf(main).getNextStartedActivity());
	}

	static StickerView addSticker(MikeyFaceEditorActivity editor) {
		editor.findViewById(R.id.btnEditSticker).performClick();
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals("faces", intent.getStringExtra("folderName"));
		MikeyFaceStickerGridActivity grid = open(MikeyFaceStickerGridActivity.class, intent);
		// setContentView(grid) makes the GridView the only child of the content view.
		GridView view = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
		view.performItemClick(view.getChildAt(0), 0, 0);
		assertTrue(grid.isFinishing());
		// The grid sets no data, so the editor receives only the result code the grid finished
		// with.
		shadowOf(editor).receiveResult(intent, shadowOf(grid).getResultCode(), null);
		// Idling runs work the editor posted while taking the sticker, so the list is complete
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return SharedData.stickerViews.get(SharedData.stickerViews.size() - 1);
	}

	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// The three events share their coordinates between view and raw values. The frame routes
		// them to the child under the point, and StickerView sees a raw travel of exactly toX
		// minus fromX.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	static ListView photoMenu(MikeyFaceEditorActivity editor) {
		editor.findViewById(R.id.btnEditGallery).performClick();
		// The menu is the dialog class from com.gc.materialdesign.views, found as the latest
		// dialog shown.
		k menu = (k) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// The list is looked up by android.R.id.list, the id the dialog gives its ListView.
		return menu.findViewById(android.R.id.list);
	}

	@Test
	public void startTakesPhotoThenOpensEditor() throws Exception {
		MikeyFaceMainActivity main = Robolectric.buildActivity(MikeyFaceMainActivity.class).setup().get();
		main.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled capture must start nothing.
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		capture(camera, solid(500, 1000, GRAY));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertNull(SharedData.selectedImageUri);
		MikeyFaceEditorActivity editor = open(MikeyFaceEditorActivity.class,
				shadowOf(main).getNextStartedActivity());
		// A 500x1000 capture is shown with its longer side at 700, as 350x700.
		assertEquals(350, shown(editor.photoView).getWidth());
		assertEquals(700, shown(editor.photoView).getHeight());
	}

	@Test
	public void editorOpensPickedPhotoScaledTo700() {
		MikeyFaceEditorActivity editor = openEditor(picked("wide", solid(1400, 700, GRAY)));
		// The same rule gives 700x350 for a 1400x700 pick.
		assertEquals(700, shown(editor.photoView).getWidth());
		assertEquals(350, shown(editor.photoView).getHeight());
		assertEquals(GRAY, shown(editor.photoView).getPixel(10, 10));

		// a picked file that is no image closes the editor instead of crashing it
		Uri broken = Uri.parse("content://media/external/images/media/broken");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(broken, () -> new ByteArrayInputStream(new byte[] {1, 2, 3}));
		assertTrue(openEditor(broken).isFinishing());
		assertEquals("Image not loaded!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stickerFromGridIsAdded() {
		MikeyFaceEditorActivity editor = openEditor(picked("sticker", solid(700, 700, GRAY)));
		StickerView sticker = addSticker(editor);
		// The first sticker gets id 1, so it sits at index 0 with full opacity 255.
		assertEquals(1, sticker.getId());
		assertEquals(255, (int) SharedData.stickerOpacities.get(0));
		assertEquals(editor.editorFrame, sticker.getParent());
		assertEquals(MikeyFaceStickerGridActivity.selectedStickerBitmap, shown(sticker));
		// The editor empties stickerOwnerId once it has taken the pick.
		assertEquals("", SharedData.stickerOwnerId);
	}

	@Test
	public void selectMoveAndSetOpacity() {
		MikeyFaceEditorActivity editor = openEditor(picked("opacity", solid(700, 700, GRAY)));
		StickerView first = addSticker(editor);
		StickerView second = addSticker(editor);
		assertEquals(2, second.getId());
		float x = second.getX();
		// Both stickers sit at the frame's centre and the second was added last, so it is on top
		// and receives the touch. The drag moves 20 right and 5 down.
		int centerX = editor.editorFrame.getWidth() / 2, centerY = editor.editorFrame.getHeight() / 2;
		drag(editor.editorFrame, centerX, centerY, centerX + 20, centerY + 5);
		assertEquals(2, SharedData.selectedStickerId);
		assertEquals(x + 20, second.getX(), 0.01);
		assertTrue(second.getBackground() != null && second.getBackground().getAlpha() != 0);

		editor.findViewById(R.id.btnEditStickerOpacity).performClick();
		assertEquals(View.VISIBLE, editor.opacityContainer.getVisibility());
		((SeekBar) editor.findViewById(R.id.slider_view_seek_bar)).setProgress(100);
		assertEquals(100, second.getImageAlpha());
		assertEquals(255, first.getImageAlpha());
		assertEquals("[255, 100]", SharedData.stickerOpacities.toString());
		editor.findViewById(R.id.ib_seekbar_Close).performClick();
		assertEquals(View.GONE, editor.opacityContainer.getVisibility());

		// A click on the bare frame clears the selection to id 0 and the tint to transparent.
		editor.editorFrame.performClick();
		assertEquals(0, SharedData.selectedStickerId);
		assertEquals(Color.TRANSPARENT, ((android.graphics.drawable.ColorDrawable) second.getBackground()).getColor());
	}

	@Test
	public void opacityButtonHints() {
		MikeyFaceEditorActivity editor = openEditor(picked("hints", solid(700, 700, GRAY)));
		editor.findViewById(R.id.btnEditStickerOpacity).performClick();
		// With no stickers and with stickers but none selected, the button gives two different
		// hints and does not open the slider.
		assertEquals("Please Select Tattoo from Tattoo List!", ShadowToast.getTextOfLatestToast());
		addSticker(editor);
		editor.findViewById(R.id.btnEditStickerOpacity).performClick();
		assertEquals("Please Select Tattoo!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, editor.opacityContainer.getVisibility());
	}

	@Test
	public void photoFromLibraryIsCroppedIntoEditor() {
		MikeyFaceEditorActivity editor = openEditor(picked("first", solid(700, 700, GRAY)));
		// The left half, x 0..699, stays red; the clip limits the blue to x 700..1399.
		Bitmap halves = solid(1400, 700, Color.RED);
		Canvas canvas = new Canvas(halves);
		canvas.clipRect(700, 0, 1400, 700);
		canvas.drawColor(Color.BLUE);
		Uri picked = picked("halves", halves);

		ListView menu = photoMenu(editor);
		// Menu positions used here are 0 camera, 1 library and 2 cancel.
		assertEquals(3, menu.getCount());
		menu.performItemClick(null, 1, 1);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropIntent = shadowOf(editor).getNextStartedActivity();
		MikeyFaceMyCropActivity2 crop = open(MikeyFaceMyCropActivity2.class, cropIntent);
		// a rectangle over the left, red half
		int middleY = crop.cropView.getHeight() / 2;
		drag(crop.cropView, 10, middleY - 20, crop.cropView.getWidth() / 2 - 10, middleY + 20);
		crop.findViewById(R.id.btnDone).performClick();
		assertTrue(crop.isFinishing());
		// A crop narrower than half the photo shows the rectangle was mapped to photo pixels and
		// not kept whole.
		assertTrue(SharedData.croppedBitmap.getWidth() < crop.photo.getWidth() / 2);

		shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
		Bitmap photo = shown(editor.photoView);
		assertEquals(700, Math.max(photo.getWidth(), photo.getHeight()));
		// Red opposite corners after scaling to 700 mean no blue survived the crop.
		assertEquals(Color.RED, photo.getPixel(0, 0));
		assertEquals(Color.RED, photo.getPixel(photo.getWidth() - 1, photo.getHeight() - 1));
	}

	@Test
	public void photoFromCameraIsShownWholeAndCancelStartsNothing() throws Exception {
		MikeyFaceEditorActivity editor = openEditor(picked("before", solid(700, 700, GRAY)));
		// Cancel must dismiss the menu and start nothing.
		photoMenu(editor).performItemClick(null, 2, 2);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		photoMenu(editor).performItemClick(null, 0, 0);
		Intent camera = shadowOf(editor).getNextStartedActivity();
		capture(camera, solid(1000, 500, Color.BLUE));
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(editor).getNextStartedActivity();
		MikeyFaceMyCropActivity2 crop = open(MikeyFaceMyCropActivity2.class, cropIntent);
		// Done without a drag keeps the whole 1000x500 capture, which the editor shows at 700x350.
		crop.findViewById(R.id.btnDone).performClick();
		shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
		assertEquals(700, shown(editor.photoView).getWidth());
		assertEquals(350, shown(editor.photoView).getHeight());
	}

	static MikeyFaceImage_Activity saveWithSticker() {
		// A 1400x700 photo gives a 2:1 picture, used by the size checks after saving.
		MikeyFaceEditorActivity editor = openEditor(picked("save", solid(1400, 700, GRAY)));
		addSticker(editor);
		editor.findViewById(R.id.btnSave).performClick();
		// Idling lets the save finish and start the saved screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent saved = shadowOf(editor).getNextStartedActivity();
		assertEquals(editor.outputFile.getPath(), saved.getStringExtra("imageID"));
		return open(MikeyFaceImage_Activity.class, saved);
	}

	@Test
	public void saveWritesTrimmedPngAndOpensSavedScreen() {
		MikeyFaceImage_Activity screen = saveWithSticker();
		File file = new File(screen.imagePath);
		assertTrue(file.getName().matches("funnyface_\\d+\\.png"));
		assertEquals("Funny Face Changer", file.getParentFile().getName());
		Bitmap png = BitmapFactory.decodeFile(file.getPath());
		MikeyFaceEditorActivity editor = MikeyFaceEditorActivity.editorInstance;
		// The PNG is as wide as the frame and half as high, matching the 2:1 photo, so the empty
		// bands above and below it were trimmed.
		assertEquals(editor.editorFrame.getWidth(), png.getWidth());
		assertEquals(editor.editorFrame.getWidth() / 2, png.getHeight());
		assertEquals(GRAY, png.getPixel(0, 0));
		// The centre pixel is expected to come from the sticker, which sits at the frame centre,
		// not from the gray photo.
		assertEquals(Color.rgb(220, 40, 40), png.getPixel(png.getWidth() / 2, png.getHeight() / 2));

		screen.findViewById(R.id.btn_share).performClick();
		// Share starts a chooser whose wrapped send Intent carries the saved file's Uri.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		screen.findViewById(R.id.btn_back_gallary).performClick();
		assertEquals(MikeyFaceMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteRemovesSavedFileAndReturnsToStart() {
		MikeyFaceImage_Activity screen = saveWithSticker();
		screen.findViewById(R.id.btn_delete).performClick();
		// Delete must remove the file, finish the screen and return to the start screen.
		assertFalse(new File(screen.imagePath).exists());
		assertTrue(screen.isFinishing());
		assertEquals(MikeyFaceMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareButtonSavesAndOffersPng() {
		MikeyFaceEditorActivity editor = openEditor(picked("share", solid(700, 700, GRAY)));
		// Share saves first, so the chooser's PNG stream is the editor's outputFile and already
		// exists.
		editor.findViewById(R.id.btnShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).isFile());
		assertEquals(editor.outputFile.getPath(), stream.getPath());
	}

	@Test
	public void backClosesEditor() {
		MikeyFaceEditorActivity editor = openEditor(picked("back", solid(700, 700, GRAY)));
		editor.findViewById(R.id.btnBack).performClick();
		assertTrue(editor.isFinishing());
	}
}
