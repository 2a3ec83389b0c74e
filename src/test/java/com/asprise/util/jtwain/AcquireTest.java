/*
 * Checks acquisition against the Virtual Scanner. Each test opens a fresh Source before it runs,
 * and closing the manager afterwards also releases that source. The tests cover image size from
 * region and resolution, batch transfers, and the calls refused while a batch is pending.
 */
package com.asprise.util.jtwain;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AcquireTest {

	private Source source;

	@Before
	public void openSource() throws Exception {
		source = new Source("Virtual Scanner");
		source.open();
	}

	@After
	public void closeManager() {
		SourceManager.closeSourceManager();
	}

	@Test
	public void imageSizeFollowsRegionAndResolution() throws Exception {
		source.setRegion(0, 0, 2, 1);
		source.setXResolution(150);
		source.setYResolution(300);
		BufferedImage image = source.acquireImageAsBufferedImage();
		// Size is region times resolution: 2 units across at 150 gives 300 pixels wide, and 1 unit
		// down at 300 gives 300 high.
		assertEquals(300, image.getWidth());
		assertEquals(300, image.getHeight());
		assertFalse(source.hasMoreImages());
		assertEquals(JTwainConstants.STATE_SOURCE_OPEN, source.getState());
	}

	@Test
	public void transferCountOfThreeGivesThreeFiles() throws Exception {
		source.setTransferCount(3);
		Set<String> files = new HashSet<String>();
		for (int i = 0; i < 3; i ++) {
			source.acquireImage();
			files.add(source.saveLastAcquiredImageIntoTemporaryFile().getPath());
			// After images one and two the source still has more; after the third it has none and
			// is back in state 4.
			assertEquals(i < 2, source.hasMoreImages());
		}
		assertEquals(3, files.size());
		assertEquals(JTwainConstants.STATE_SOURCE_OPEN, source.getState());
	}

	@Test
	public void capabilitiesAndRegionWaitWhileImagesArePending() throws Exception {
		source.setTransferCount(2);
		source.acquireImage();
		assertEquals(JTwainConstants.STATE_TRANSFER_READY, source.getState());
		// In state 6 a capability read is refused with InvalidStateException, while the region set
		// below must fail with OperationException, which matches Control's SEQERROR result for a
		// layout call.
		try {
			source.getCurrentPixelType();
			fail("capability read while transferring");
		} catch (InvalidStateException e) {
		}
		source.setMinimumExceptionEnabled(false);
		try {
			source.setRegion(0, 0, 1, 1);
			fail("region set while transferring");
		} catch (OperationException e) {
		}
		// Closing discards the pending image and returns the source to state 3.
		source.close();
		assertEquals(JTwainConstants.STATE_MANAGER_OPEN, source.getState());
	}
}
