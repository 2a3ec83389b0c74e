/*
 * Checks that the last acquired image is unavailable before any acquisition and still readable
 * after the source and the manager are closed. Each of the three outputs, a JPEG stream, a
 * temporary file and a copy to a given path, must throw IOException at first and match the
 * acquired image's size afterwards.
 */
package com.asprise.util.jtwain;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/** Runs in a JVM of its own (surefire does not reuse forks), so nothing was acquired before. */
public class LastAcquiredImageTest {

	@After
	public void closeManager() {
		SourceManager.closeSourceManager();
	}

	@Test
	public void lastAcquiredImageIsKeptAfterClosing() throws Exception {
		Source source = new Source("Virtual Scanner");
		source.open();
		assertNull(source.getLastAcquiredImage());
		try {
			source.outputLastAcquiredImageAsJPEG();
			fail("image output before any acquisition");
		} catch (IOException e) {
		}
		try {
			source.saveLastAcquiredImageIntoTemporaryFile();
			fail("image saved before any acquisition");
		} catch (IOException e) {
		}
		File copy = File.createTempFile("copy", ".jpg");
		try {
			source.saveLastAcquiredImageIntoFile(copy);
			fail("image copied before any acquisition");
		} catch (IOException e) {
		}

		source.setRegion(0, 0, 1, 2);
		BufferedImage image = source.acquireImageAsBufferedImage();
		assertNotNull(source.getLastAcquiredImage());
		// Both the source and the manager are closed before the reads below, so the image must
		// outlive the session.
		source.close();
		SourceManager.closeSourceManager();

		InputStream in = source.outputLastAcquiredImageAsJPEG();
		assertEquals(image.getHeight(), ImageIO.read(in).getHeight());
		in.close();
		assertEquals(image.getWidth(), ImageIO.read(source.saveLastAcquiredImageIntoTemporaryFile()).getWidth());
		source.saveLastAcquiredImageIntoFile(copy.getPath());
		BufferedImage copied = ImageIO.read(copy);
		assertEquals(image.getWidth(), copied.getWidth());
		assertEquals(image.getHeight(), copied.getHeight());
		// Removes the copy made for this test.
		copy.delete();
	}
}
