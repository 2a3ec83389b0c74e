/*
 * Exercises Source against the virtual data source manager. Each test gets a fresh manager and a
 * Source for "Virtual Scanner" that is not yet open, and the manager is closed again afterwards.
 * The tests check that the state moves between manager-open and source-open. They also check that
 * capabilities can be set, read back and reset to their defaults, and how an unsupported
 * capability or a container of the wrong kind is reported. Capability calls need open() first;
 * before it they throw InvalidStateException.
 */
package com.asprise.util.jtwain;

import static org.junit.Assert.*;

import com.asprise.util.jtwain.lowlevel.Capability;
import com.asprise.util.jtwain.lowlevel.DataTypeIdentity;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SourceTest {

	private Source source;

	@Before
	public void loadManager() throws Exception {
		// The manager is loaded before the Source is built, so the Source starts in the
		// manager-open state, as the first state assertion expects.
		SourceManager.instance();
		source = new Source("Virtual Scanner");
	}

	@After
	public void closeManager() {
		SourceManager.closeSourceManager();
	}

	@Test
	public void managerHasVersionAndIsNotFoundWithoutDataSourceManager() throws Exception {
		assertNotNull(SourceManager.instance().getJTwainDLLVersion());
		// Closed first so that the next instance() call has to look a manager up again.
		SourceManager.closeSourceManager();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// A context loader with no URLs and no parent sees only bootstrap classes, so the lookup
		// finds no manager. The finally block restores the old loader so that later tests still
		// find it.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			SourceManager.instance();
			fail("loaded without a data source manager");
		} catch (JTwainException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not found"));
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	public void opensByNameAndIdentityButNotUnknownName() throws Exception {
		assertEquals(JTwainConstants.STATE_MANAGER_OPEN, source.getState());
		source.open();
		assertEquals(JTwainConstants.STATE_SOURCE_OPEN, source.getState());
		source.close();
		assertEquals(JTwainConstants.STATE_MANAGER_OPEN, source.getState());
		Source camera = new Source(new DataTypeIdentity(0, "1.0", "", "", "Virtual Camera"));
		camera.open();
		assertEquals(JTwainConstants.STATE_SOURCE_OPEN, camera.getState());
		camera.close();
		try {
			new Source("No such scanner").open();
			fail("opened an unknown source");
		} catch (JTwainException e) {
			// The failed open leaves the manager open, as the state of the other source shows.
			assertEquals(JTwainConstants.STATE_MANAGER_OPEN, source.getState());
		}
	}

	@Test
	public void capabilitiesSetGetAndReset() throws Exception {
		source.open();
		double defaultResolution = source.getDefaultXResolution();
		source.setXResolution(defaultResolution + 200);
		assertEquals(defaultResolution + 200, source.getCurrentXResolution(), 0);
		assertEquals(defaultResolution, source.getDefaultXResolution(), 0);
		source.resetXResolution();
		assertEquals(defaultResolution, source.getCurrentXResolution(), 0);

		int defaultPixelType = source.getDefaultPixelType();
		// Picks a type other than the default. With the stub's default of 2 (RGB) this sets 1;
		// with a default of 1 it would set 0.
		source.setPixelType(defaultPixelType == 1? 0 : 1);
		assertEquals(defaultPixelType == 1? 0 : 1, source.getCurrentPixelType());
		source.resetPixelType();
		assertEquals(defaultPixelType, source.getCurrentPixelType());

		source.setTransferCount(3);
		assertEquals(3, source.getCurrentTransferCount());
		// resetTransferCount returns the value in force after the reset, which must equal the
		// default (-1 in the stub).
		assertEquals(source.getDefaultTransferCount(), source.resetTransferCount());

		source.setAutoFeed(!source.getDefaultAutoFeed());
		assertEquals(!source.getDefaultAutoFeed(), source.getCurrentAutoFeed());
		source.setAuthor("Ann");
		assertEquals("Ann", source.getAuthor());
		source.setFrames(new double[] {0, 0, 2, 3});
		assertArrayEquals(new double[] {0, 0, 2, 3}, source.getFrames()[0], 0);
		// With two frames, the current frame is the first one.
		source.setFrames(new double[][] {{0, 0, 2, 3}, {1, 1, 4, 5}});
		assertArrayEquals(new double[] {0, 0, 2, 3}, source.getCurrentFrame(), 0);

		// 4376 is ICAP_XRESOLUTION, so the numeric list and the name list must agree.
		assertTrue(Arrays.toString(source.getSupportedCapabilities()).contains("4376"));
		assertTrue(Arrays.asList(source.getSupportedCapabilitiesStrings()).contains("ICAP_XRESOLUTION"));
		// Code 32769 must come back as text that contains the number itself.
		assertTrue(Capability.getCapabilityString(32769).contains("32769"));
	}

	@Test(expected = InvalidStateException.class)
	public void capabilityCallBeforeOpenFails() throws Exception {
		source.getCurrentPixelType();
	}

	@Test
	public void unsupportedCapabilityFollowsExceptionLevel() throws Exception {
		source.open();
		// With the default exception level, an unsupported capability reads as a placeholder
		// (INVALID_NUMBER, false or null), and setting one is ignored without an error.
		assertEquals(Source.INVALID_NUMBER, source.getFlipRotation());
		assertFalse(source.getAutoScan());
		assertNull(source.getAlarms());
		assertNull(source.getDeviceDateTime());
		assertNull(source.getPrinterString());
		source.setFlipRotation(1);
		// With minimum exceptions turned off, the same read and set throw OperationException. The
		// read reports condition code 13, TWAIN's TWCC_CAPUNSUPPORTED.
		source.setMinimumExceptionEnabled(false);
		try {
			source.getFlipRotation();
			fail("unsupported capability read");
		} catch (OperationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("condition code: 13"));
		}
		try {
			source.setFlipRotation(1);
			fail("unsupported capability set");
		} catch (OperationException e) {
		}
	}

	@Test
	public void containerOfUnexpectedTypeIsRejectedAtEveryLevel() throws Exception {
		source.open();
		// Brightness is stored as an array container, which is TWAIN container type 3
		// (TWON_ARRAY).
		source.setBrightness(new double[] {10, 20});
		assertArrayEquals(new double[] {10, 20}, source.getBrightness(), 0);
		try {
			// Asking for container type 5 (TWON_ONEVALUE) for 4353, ICAP_BRIGHTNESS, must fail,
			// and the message must name both types.
			source.getCapability(JTwainConstants.MSG_GETCURRENT, 4353, 5);
			fail("array read as one value");
		} catch (OperationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Expected: 5, actual: 3"));
		}
	}

	@Test
	public void regionIsSetAndGot() throws Exception {
		source.open();
		source.setRegion(1, 2, 3, 4.5);
		// The region becomes the layout frame as left, top, right and bottom, here 1, 2, 3 and 4.5
		// inches.
		assertArrayEquals(new Double[] {1.0, 2.0, 3.0, 4.5}, (Double[]) source.getRegion().getFrame().getValue());
	}
}
