// Replacement for the app's customised Volley NetworkImageView: an ImageView that loads its URL through
// Volley's ImageLoader and tells an optional OnImageLoaded listener once the bitmap is set.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

	public interface OnImageLoaded {
		void onImageLoaded(Bitmap bitmap, NetworkImageView view);
	}

	private int mDefaultImageId;
	private int mErrorImageId;
	private ImageLoader.ImageContainer mContainer;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader, null);
	}

	public void setImageUrl(String url, ImageLoader imageLoader, final OnImageLoaded listener) {
		if (mContainer != null) {
			if (url != null && url.equals(mContainer.getRequestUrl()) && mContainer.getBitmap() != null) {
				return;
			}
			mContainer.cancelRequest();
			mContainer = null;
		}
		showImage(mDefaultImageId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Requests the image at once, even before layout, unlike Volley's NetworkImageView, which
		// waits until the view has a size before it loads.
		mContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() == null) {
					return;
				}
				setImageBitmap(response.getBitmap());
				if (listener != null) {
					listener.onImageLoaded(response.getBitmap(), NetworkImageView.this);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showImage(mErrorImageId);
			}
		}, 0, 0);
	}

	private void showImage(int resId) {
		if (resId != 0) {
			setImageResource(resId);
		} else {
			setImageBitmap(null);
		}
	}
}
