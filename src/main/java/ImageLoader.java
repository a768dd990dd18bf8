import javax.microedition.lcdui.Image;

// Class used to load images
public class ImageLoader {

	// Loads image from file	
	public static Image loadImage(String filename) {

		Image t = null;

		try {
			// Image.createImage throws on a missing or unreadable file; null is returned instead.
			t = Image.createImage(filename);
		} catch (Exception e) {
			System.out.println(filename + e);
		}

		return t;
	}
}
