/*
 * Shows one image, fetched by Picasso from a path on a fixed server, in an untitled dialog
 * stretched to fill the window. The path is given to the constructor and read only in onCreate.
 */
package com.fenmemex.pumps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.fenmemex.utils.TouchImageView;
import com.squareup.picasso.Picasso;

public class ImageZoom_Dialog extends Dialog {

	TouchImageView img_fullscreen;
	public Context c;

	String mImagePath = "";

	public ImageZoom_Dialog(Context context,String mImagePath) {
		super(context);
		this.mImagePath = mImagePath;
		this.c = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fullscreenimage_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		img_fullscreen = (TouchImageView) findViewById(R.id.img_fullscreen);

		// An empty path or the text "null" in any letter case skips loading and leaves the view
		// blank.
		if (!mImagePath.equals("") && !mImagePath.toLowerCase().equals("null")) {

			String URL = "http://server.example" + mImagePath;
			// Only spaces are percent-encoded, so "/img/a b.jpg" becomes "/img/a%20b.jpg"; other
			// characters pass through unchanged.
			URL = URL.replaceAll(" ", "%20");

			Picasso.with(c).load(URL).into(img_fullscreen);
		}

	}

}
