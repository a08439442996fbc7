// Stand-in for ImageMagick for Android (JMagick): image info, only the constructors called.
package magick;

public class ImageInfo {

	public ImageInfo() {
	}

	public ImageInfo(String fileName) throws MagickException {
	}
}
