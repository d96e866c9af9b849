package photoedit.testing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Real PNG bytes, made with the JDK's image writer */
public class TestImages {

	public static byte[] png( int width, int height ) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB ), "png", out );
		return out.toByteArray();
	}
}
