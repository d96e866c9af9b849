package photoedit.testing;

import java.awt.image.BufferedImage;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Real PNG bytes, made with the JDK's image writer */
public class TestImages {

	public static byte[] png( int width, int height ) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB ), "png", out );
		return out.toByteArray();
	}

	/** Writes a JPEG file with the given EXIF orientation tag (0 writes none) */
	public static File jpeg( File file, int exifOrientation ) throws IOException {
		ImageIO.write( new BufferedImage( 8, 4, BufferedImage.TYPE_INT_RGB ), "jpg", file );
		if ( exifOrientation != 0 ) {
			ExifInterface exif = new ExifInterface( file.getAbsolutePath() );
			exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( exifOrientation ) );
			exif.saveAttributes();
		}
		return file;
	}
}
