/*
 * One sticker in the editor's frame. On touch down it clears the tint of every sticker in
 * SharedData.stickerViews, records its own view id as SharedData.selectedStickerId and tints
 * itself. Moves then shift it by the finger's travel in screen coordinates. The view id must
 * therefore equal the sticker id that SharedData's lists use.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mikey.common.SharedData;

// A sticker in the editor's frame: a touch selects it, a drag moves it.
public class StickerView extends ImageView {
	// translucent blue behind the selected sticker
	static final int SELECTED_COLOR = 0x663399FF;
	String ownerId;
	/**
	 * Screen coordinates of the previous event, used to turn each MOVE into a distance.
	 */
	float lastX, lastY;

	public StickerView(Context context) {
		super(context);
		// as large as its image, in the frame's centre, so the bare frame stays tappable
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void deselect() {
		// Only the tint is cleared; SharedData.selectedStickerId is left for the caller to reset.
		setBackgroundColor(Color.TRANSPARENT);
	}

	// Consumes the touch, so the frame's click, which clears the selection, does not fire.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			for (StickerView sticker : SharedData.stickerViews) {
				sticker.deselect();
			}
			SharedData.selectedStickerId = getId();
			setBackgroundColor(SELECTED_COLOR);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Raw coordinates are used because event coordinates are relative to this view, which
			// is itself moving. Example: the view at x 50, last raw x 100 and new raw x 120 put
			// the view at 70.
			setX(getX() + event.getRawX() - lastX);
			setY(getY() + event.getRawY() - lastY);
		}
		// These are updated on every action, DOWN included, so the first MOVE measures from the
		// touch point.
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}
}
