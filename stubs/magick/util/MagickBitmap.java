// Stand-in for ImageMagick for Android (JMagick): its Bitmap bridge, which fails like MagickImage does.
package magick.util;

import android.graphics.Bitmap;

import magick.MagickException;
import magick.MagickImage;

public class MagickBitmap {

	public static MagickImage fromBitmap(Bitmap bitmap) throws MagickException {
		throw new MagickException("ImageMagick is not available");
	}
}
