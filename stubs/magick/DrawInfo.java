// Stand-in for ImageMagick for Android (JMagick): text drawing settings; the setters keep nothing.
package magick;

public class DrawInfo {

	/**
	 * Ignores its ImageInfo, unlike JMagick, which builds native drawing settings from it.
	 */
	public DrawInfo(ImageInfo info) throws MagickException {
	}

	public void setFill(PixelPacket fill) throws MagickException {
	}

	public void setUnderColor(PixelPacket underColor) throws MagickException {
	}

	public void setPointsize(double pointsize) throws MagickException {
	}

	public void setFont(String font) throws MagickException {
	}

	public void setTextAntialias(boolean antialias) throws MagickException {
	}

	public void setOpacity(int opacity) throws MagickException {
	}

	public void setText(String text) throws MagickException {
	}

	public void setGeometry(String geometry) throws MagickException {
	}
}
