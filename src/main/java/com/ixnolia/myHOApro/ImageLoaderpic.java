package com.ixnolia.myHOApro;

import android.content.Context;
import android.widget.ImageView;

/** ImageLoader that shows a picture of the app while the download runs. */
public class ImageLoaderpic extends ImageLoader {

	public ImageLoaderpic(Context context) {
		super(context);
	}

	public void DisplayImage(String url, int loadingDrawableId, ImageView imageView) {
		imageView.setImageResource(loadingDrawableId);
		DisplayImage(url, imageView);
	}
}
