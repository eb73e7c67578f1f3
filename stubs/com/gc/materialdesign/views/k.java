// Stand-in for the material-design library's menu dialog: a title over a list of the items, whose
// tapped item goes to the listener given to a(OnItemClickListener).
package com.gc.materialdesign.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class k extends Dialog {
	final TextView titleView;
	final ListView listView;

	public k(Context context, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(20);
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items));
		layout.addView(titleView);
		layout.addView(listView);
		setContentView(layout);
	}

	// title
	public k c(String title) {
		titleView.setText(title);
		return this;
	}

	// title colour
	public k a(int color) {
		titleView.setTextColor(color);
		return this;
	}

	// the editor passes placeholder texts that this stand-in does not show
	public k a(String text) {
		return this;
	}

	public k b(String text) {
		return this;
	}

	public void a(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
