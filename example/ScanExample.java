/*
 * Loads the source manager, opens the source named by the second argument or the Virtual Scanner,
 * and asks for pixel type 2 at 150 by 150 over the region 0, 0, 4, 3. It then acquires one image
 * and saves it to the first argument. The finally block releases the manager, and with it any
 * source left open, even when a step throws.
 */
import com.asprise.util.jtwain.Source;
import com.asprise.util.jtwain.SourceManager;

import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Acquires one image from a source named on the command line, or the "Virtual Scanner", and
 * saves it as a JPEG file: java ScanExample scan.jpg ["source name"]
 */
public class ScanExample {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: ScanExample output.jpg [source name]");
			System.exit(1);
		}
		try {
			System.out.println("Source manager version: " + SourceManager.instance().getJTwainDLLVersion());
			Source source = new Source(args.length > 1? args[1] : "Virtual Scanner");
			source.open();
			source.setPixelType(2);
			source.setXResolution(150);
			source.setYResolution(150);
			source.setRegion(0, 0, 4, 3);
			BufferedImage image = source.acquireImageAsBufferedImage();
			source.saveLastAcquiredImageIntoFile(args[0]);
			System.out.println("Image size: " + image.getWidth() + " x " + image.getHeight() + ", saved to " + args[0]);
			System.out.println("Supported capabilities: " + Arrays.toString(source.getSupportedCapabilitiesStrings()));
			source.close();
		} finally {
			SourceManager.closeSourceManager();
		}
	}
}
