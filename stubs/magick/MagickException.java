// Stand-in for ImageMagick for Android (JMagick): its checked exception.
package magick;

public class MagickException extends Exception {

	public MagickException(String message) {
		super(message);
	}
}
