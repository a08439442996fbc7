// Stand-in for ImageMagick for Android (JMagick): a colour value.
package magick;

public class PixelPacket {

	public PixelPacket(int red, int green, int blue, int opacity) {
	}
}
