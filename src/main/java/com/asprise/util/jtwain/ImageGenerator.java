/*
 * Converts any AWT image, even one still loading, into a BufferedImage. A MediaTracker blocks
 * until loading ends, and a load error or a zero width raises JTwainException. Otherwise the image
 * is drawn at the origin of a new RGB image of its size.
 */
package com.asprise.util.jtwain;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

/**
 * Turns images into buffered images.
 */
public class ImageGenerator {

	/**
	 * Waits until the image is loaded, then draws it into a new buffered image.
	 *
	 * @param image An image, which may still be loading.
	 * @return A buffered image of the same size and content.
	 * @throws JTwainException if the image can not be loaded.
	 */
	public static BufferedImage createBufferedImage(Image image) throws JTwainException {
		MediaTracker tracker = new MediaTracker(new Canvas());
		tracker.addImage(image, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
			// Restores the interrupt flag and carries on; an image left unloaded then fails the
			// check below.
			Thread.currentThread().interrupt();
		}
		if (tracker.isErrorAny() || image.getWidth(null) <= 0) {
			throw new JTwainException(new StringBuffer("Failed to load image: ").append(image).toString());
		}
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return bufferedImage;
	}
}
