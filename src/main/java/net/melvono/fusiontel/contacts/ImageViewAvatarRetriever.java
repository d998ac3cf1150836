/*
 * Retriever that shows the avatar in an ImageView, falling back to the calling_unknown_image
 * drawable when the bitmap is null. The base-class checks keep a cancelled retriever from
 * overwriting a view that now belongs to another URI.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import net.melvono.fusiontel.R;

class ImageViewAvatarRetriever extends AvatarRetriever {
	
	private ImageView imageView;
	
	public ImageViewAvatarRetriever(final AvatarLoader loader, String uri, UriValidator validator,  Activity activity, Handler handler, ImageView imageView) {
		super(uri, validator, activity, handler);
		this.imageView = imageView;
	}
	
	protected void applyAvatar(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.calling_unknown_image);
		}
	}
}
