// Stand-in for ImageMagick for Android (JMagick): no native library here, so reading an image fails with
// a MagickException and the other members do nothing.
package magick;

public class MagickImage {

	public MagickImage(ImageInfo info) throws MagickException {
		throw new MagickException("ImageMagick is not available");
	}

	public MagickImage(MagickImage[] frames) throws MagickException {
	}

	public MagickImage[] breakFrames() throws MagickException {
		return new MagickImage[0];
	}

	public boolean compositeImage(int compositeOp, MagickImage image, int x, int y) throws MagickException {
		return false;
	}

	public void annotateImage(DrawInfo info) throws MagickException {
	}

	public void setFileName(String fileName) throws MagickException {
	}

	public boolean writeImage(ImageInfo info) throws MagickException {
		return false;
	}

	public void destroyImages() {
	}
}
