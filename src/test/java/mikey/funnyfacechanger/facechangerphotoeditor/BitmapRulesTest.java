/*
 * Robolectric tests of two bitmap rules: the editor's cropTransparentBorders and
 * BitmapUtils.fixOrientation. They use native graphics so real pixels are written and read.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mikey.common.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapRulesTest {

	@Test
	public void cropTransparentBordersKeepsContentAtEdges() {
		// A new ARGB_8888 bitmap is fully transparent, so only the three red pixels count. Their x
		// values 0, 6 and 4 span 0..6, which is 7 wide, and their y values 3, 0 and 5 span 0..5,
		// which is 6 high.
		Bitmap image = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
		image.setPixel(0, 3, Color.RED);
		image.setPixel(6, 0, Color.RED);
		image.setPixel(4, 5, Color.RED);
		Bitmap cropped = MikeyFaceEditorActivity.cropTransparentBorders(image);
		assertEquals(7, cropped.getWidth());
		assertEquals(6, cropped.getHeight());
		// Left and top edges stay at 0, so the pixel at (0,3) keeps its place.
		assertEquals(Color.RED, cropped.getPixel(0, 3));

		// The test expects an IllegalArgumentException for a bitmap with no opaque pixel at all.
		assertThrows(IllegalArgumentException.class, () -> MikeyFaceEditorActivity
				.cropTransparentBorders(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void fixOrientationTurnsBy90Degrees() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "turned.jpg");
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A freshly written JPEG has no orientation tag, so the very same bitmap object comes
		// back.
		assertEquals(photo, BitmapUtils.fixOrientation(file, photo));
		ExifInterface exif = new ExifInterface(file.getPath());
		// Only the file's tag changes; the bitmap passed in is still 40x20 and is rotated by what
		// fixOrientation reads from the file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap upright = BitmapUtils.fixOrientation(file, photo);
		// A 40x20 bitmap rotated by 90 degrees must come out 20x40.
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
	}
}
