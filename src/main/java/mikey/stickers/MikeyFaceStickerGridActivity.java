/*
 * Lists each file under assets/stickers/<folderName>, with the folder taken from the "folderName"
 * extra. Each file is decoded and shown in a three-column grid. A tap puts the bitmap in the
 * static selectedStickerBitmap and "folder/file" in SharedData.stickerOwnerId, then finishes with
 * RESULT_OK so the editor can pick both up. The two lists are filled in the same loop, so one
 * position indexes both.
 */
package mikey.stickers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mikey.common.SharedData;

// Shows the stickers of assets/stickers/<folderName>; a tap hands the picked one to the editor.
public class MikeyFaceStickerGridActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * This is static so the editor can read the pick after this activity has finished; it keeps
	 * the last pick until the next one.
	 */
	public static Bitmap selectedStickerBitmap;
	String folderName;
	List<String> stickerNames = new ArrayList<String>();
	List<Bitmap> stickers = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folderName = getIntent().getStringExtra("folderName");
		try {
			// An IOException ends the loop, and any stickers read before it are still shown.
			for (String name : getAssets().list("stickers/" + folderName)) {
				InputStream input = getAssets().open("stickers/" + folderName + "/" + name);
				stickers.add(BitmapFactory.decodeStream(input));
				input.close();
				stickerNames.add(name);
			}
		} catch (IOException e) {
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		// The layout resource 0 is never inflated because getView builds its own ImageView.
		grid.setAdapter(new ArrayAdapter<Bitmap>(this, 0, stickers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new view is made on every call; convertView is not reused.
				ImageView view = new ImageView(getContext());
				view.setImageBitmap(getItem(position));
				return view;
			}
		});
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedStickerBitmap = stickers.get(position);
		SharedData.stickerOwnerId = folderName + "/" + stickerNames.get(position);
		setResult(RESULT_OK);
		finish();
	}
}
