/*
 * Loads images into views through the Universal Image Loader singleton. Init must run before
 * LoadImage, because LoadImage passes the options that Init builds; called earlier, it passes
 * null. LoadImage shows the default profile picture while loading, for an empty URI and on
 * failure, caches in memory and on disc, and fades each image in the first time its URI loads.
 */
package com.zenmeria.Network;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ralbero.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadImageController {
	private ImageLoadingListener animateFirstListener;
	/* UIL */
	DisplayImageOptions options;

	public DownloadImageController() {
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; for example, a
	 * second view showing the same URI appears without animation.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized because loading callbacks may arrive from several threads. The list gains
		 * one entry per distinct URI and is never emptied here.
		 */
		List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// Assumes every view given to this listener is an ImageView, which holds for
				// LoadImage.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void Init() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.community_profile_pic_default)
				.showImageForEmptyUri(
						R.drawable.community_profile_pic_default)
				.showImageOnFail(R.drawable.community_profile_pic_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Uses the shared options and the fade-in listener, so Init must have run first.
	 */
	public void LoadImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, options,
				animateFirstListener);
	}

	public void LoadImage2(String uri, ImageView imageView,
			ImageLoadingListener l) {
		// Passes no options and the caller's listener instead, so this path has no placeholder
		// images and no first-load fade.
		ImageLoader.getInstance().displayImage(uri, imageView, l);
	}

	public void ClearData() {

	}
}
