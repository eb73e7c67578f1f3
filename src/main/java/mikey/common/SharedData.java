/*
 * Static fields through which the start screen, editor, sticker grid and crop screen hand photos,
 * stickers and the current selection to each other; they last as long as the process, and nothing
 * in this class resets them.
 */
package mikey.common;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import mikey.funnyfacechanger.facechangerphotoeditor.StickerView;

// State shared by the start screen, the editor, the sticker grid and the crop screen.
public class SharedData {
	// photo chosen on the start screen; null means the camera's temp.jpg
	public static Uri selectedImageUri;
	// photo picked to replace the editor's, and its crop
	public static Uri cropImageUri;
	/**
	 * This is set by the crop screen only when cropImageUri is non-null; a camera photo comes back
	 * as a file instead.
	 */
	public static Bitmap croppedBitmap;
	// stickers in the editor; id n sits at index n-1 of both lists
	public static List<StickerView> stickerViews = new ArrayList<StickerView>();
	/**
	 * Each sticker's opacity from 0 to 255, with 255 for a new one. Adding to or removing from
	 * only one of the two lists breaks the id-to-index rule.
	 */
	public static List<Integer> stickerOpacities = new ArrayList<Integer>();
	// id of the selected sticker, 0 for none
	public static int selectedStickerId;
	public static int stickerCounter;
	// name of the sticker picked in the grid, empty once the editor took it
	public static String stickerOwnerId;
	// AsyncTask.executeOnExecutor exists from Honeycomb on
	public static boolean useThreadPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
