/*
 * Shows each string of web beside the drawable at the same index of imageId, so imageId needs at
 * least as many entries as web.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolia.library.R;

/** Rows of a text with an icon (layout list_single), one per text. */
public class CustomList extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] web;
	private final Integer[] imageId;

	public CustomList(Activity context, String[] web, Integer[] imageId) {
		// Passing web to the superclass makes the row count web.length.
		super(context, R.layout.list_single, web);
		this.context = context;
		this.web = web;
		this.imageId = imageId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call; the recycled view passed in is not reused.
		View rowView = context.getLayoutInflater().inflate(R.layout.list_single, parent, false);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		txtTitle.setText(web[position]);
		imageView.setImageResource(imageId[position]);
		return rowView;
	}
}
