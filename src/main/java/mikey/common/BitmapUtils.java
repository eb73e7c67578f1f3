/*
 * Decodes photos at a reduced size and turns them upright. Both decoders first read only the image
 * bounds. They then pick a power-of-two sample size with sampleSize and decode again with it.
 * fixOrientation works on a bitmap that is already decoded and reads only the EXIF tag of its
 * file. No state is kept between calls.
 */
package mikey.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	// Reads the image behind the Uri, sampled down so that its longer side is under twice maxSize.
	public static Bitmap decodeBitmapFromUri(Context context, Uri uri, int maxSize)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In this bounds-only pass the decoder allocates no pixels and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		int longer = Math.max(options.outWidth, options.outHeight);
		// The longer side is passed as both height and width, so only it decides the sample size.
		// Example: 4000x3000 with maxSize 1000 gives 4000/2=2000 and then 4000/4=1000, both at
		// least 1000, so size reaches 4. At 4000/8=500 the loop stops, giving 4 and a decode of
		// about 1000x750.
		options.inSampleSize = sampleSize(longer, longer, maxSize, maxSize);
		options.inJustDecodeBounds = false;
		// The first stream was read and closed by the bounds pass, so the Uri is opened again for
		// the real decode.
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		// The decoder gives null for data it cannot read as an image, which becomes an IOException
		// here so callers handle one failure path.
		if (bitmap == null) {
			throw new IOException("Not an image: " + uri);
		}
		return bitmap;
	}

	// Decodes the file sampled down to no less than the requested size.
	public static Bitmap decodeScaledBitmap(File file, int reqHeight, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = sampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);
		options.inJustDecodeBounds = false;
		// With inJustDecodeBounds cleared, the same options now carry the sample size into the
		// real decode.
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	// The largest power of two that keeps both sides at or above the requested ones.
	private static int sampleSize(int height, int width, int reqHeight, int reqWidth) {
		int size = 1;
		// The loop doubles only while both sides would still reach the request after halving
		// again. Example: 3000 high and 2000 wide with a request of 1000 by 700 gives 1500/1000 at
		// size 2, then 750 < 1000 at size 4, so it returns 2.
		while (height / (size * 2) >= reqHeight && width / (size * 2) >= reqWidth) {
			size *= 2;
		}
		return size;
	}

	// Turns the bitmap upright by the file's EXIF orientation; unchanged without one.
	public static Bitmap fixOrientation(File file, Bitmap bitmap) {
		int degrees;
		try {
			// A missing tag yields ORIENTATION_NORMAL and goes to the default branch, as do
			// flipped or transposed values. An unreadable file also returns the bitmap untouched
			// through the catch.
			switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					return bitmap;
			}
		} catch (IOException e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap with a rotating matrix returns a new bitmap with width and height swapped
		// for 90 and 270. For example, 40x20 becomes 20x40. The filter flag smooths the rotated
		// pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}
}
