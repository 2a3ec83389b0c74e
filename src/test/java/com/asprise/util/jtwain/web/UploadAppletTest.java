/*
 * Tests UploadApplet's handlers by calling them directly on an applet built from given parameters.
 * The virtual TWAIN manager plays the scanner, and an in-process loopback HTTP server is both the
 * upload target and the library download site. The server records every request and answers each
 * with the same fixed body. A host subclass records showDocument calls, so tests can assert on
 * what was sent and what was opened. A modal dialog blocks the handler that opens it, so
 * answerDialog must be started before that call; it then finds the dialog by title from another
 * thread and presses a button.
 */
package com.asprise.util.jtwain.web;

import static org.junit.Assert.*;

import applethost.AppletHost;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the applet's handlers against a loopback HTTP server; needs a display (Xvfb). */
public class UploadAppletTest {

	private HttpServer server;
	private String base;
	/** Each request the server got: its method, URI and body. */
	private List<String> requests = new ArrayList<String>();
	/**
	 * Each showDocument call from the applet, stored as the URL, a space and the target.
	 */
	private List<String> documentsShown = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads the body one byte at a time up to end of stream. ISO-8859-1 then maps each
			// byte to one char, so binary JPEG data survives for the contains checks.
			for (int b; (b = in.read()) != -1;) body.write(b);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body.toString("ISO-8859-1"));
			// Every path gets the same 200 answer, so it serves both as the upload reply and as
			// the DLL that the install handler downloads.
			byte[] answer = "library bytes".getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Builds and initialises an applet from NAME=value parameters. The host's showDocument is
	 * overridden to record the call instead of printing it.
	 */
	private UploadApplet applet(String... params) {
		UploadApplet applet = new UploadApplet();
		applet.setStub(new AppletHost(params) {
			public void showDocument(URL url, String target) {
				documentsShown.add(url + " " + target);
			}
		});
		applet.init();
		return applet;
	}

	private UploadApplet uploadApplet(String... more) {
		// These are the base upload parameters; extra ones are appended after them. The host keeps
		// parameters in a map, so a later name replaces an earlier one, as UPLOAD_URL does in the
		// proxy test.
		List<String> params = new ArrayList<String>();
		params.add("UPLOAD_URL=" + base + "/upload");
		params.add("UPLOAD_PARAM_NAME=image");
		params.add("UPLOAD_EXTRA_PARAMS=a=1;b=2");
		params.add("UPLOAD_OPEN_URL=" + base + "/done");
		params.add("UPLOAD_OPEN_TARGET=_blank");
		for (String param : more) params.add(param);
		return applet(params.toArray(new String[0]));
	}

	/** Answers the next dialog of the title: types the text into its field, if any, and presses the button. */
	private static void answerDialog(String title, String text, String button) {
		// Polls up to 300 times, 100 ms apart (about 30 seconds), for a showing JDialog with this
		// title. The press runs on the event thread, and the poller stops after the first match,
		// so one call answers one dialog. If no dialog appears, the poller gives up silently.
		new Thread(() -> {
			for (int i = 0; i < 300; i ++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
						SwingUtilities.invokeLater(() -> press(window, text, button));
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	/**
	 * Text fields are filled before any button is pressed, so the dialog reads the typed text when
	 * OK is clicked. Recursion reaches fields and buttons nested in panels, and a null text leaves
	 * fields as they are.
	 */
	private static void press(Container container, String text, String button) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextField && text != null) ((JTextField) component).setText(text);
			if (component instanceof Container) press((Container) component, text, button);
		}
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && button.equals(((AbstractButton) component).getText())) {
				((AbstractButton) component).doClick();
			}
		}
	}

	private void scan(UploadApplet applet) {
		// OK accepts the dialog's preselected first source, Virtual Scanner.
		answerDialog("Select Source", null, "OK");
		applet.buttonScan_actionPerformed(null);
	}

	@Test
	public void parametersFillTheUploadFields() {
		UploadApplet applet = uploadApplet();
		assertEquals(base + "/upload", applet.textURL.getText());
		assertEquals("image", applet.textParam.getText());
		assertEquals("a=1;b=2", applet.textExtraParams.getText());
		assertEquals(base + "/done", applet.textURLtoOpen.getText());
		assertEquals("_blank", applet.comboTarget.getSelectedItem());
	}

	@Test
	public void clickOnTheAboutLinkShowsItsURL() {
		UploadApplet applet = applet();
		// A synthetic single click on the link label.
		applet.labelURL.dispatchEvent(new MouseEvent(applet.labelURL, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertEquals(applet.labelURL.getText() + " _blank", documentsShown.get(0));
	}

	@Test
	public void checkFindsTheManagerOrSaysItIsMissing() {
		UploadApplet applet = applet();
		applet.buttonCheckJTwain_actionPerformed(null);
		assertTrue(applet.labelStatus.getText(), applet.labelStatus.getText().startsWith("Found JTwain dll, version: "));
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The same empty class loader as in SourceTest, so the check finds no manager and reports
		// the library path instead.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			applet.buttonCheckJTwain_actionPerformed(null);
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
		assertEquals("The JTwain DLL is NOT found.", applet.labelStatus.getText());
		assertTrue(applet.message.getText().contains("java.library.path="));
	}

	@Test
	public void installDownloadsIntoTheLibraryPathThenChecks() throws Exception {
		File folder = Files.createTempDirectory("lib").toFile();
		// The install handler writes into the folder named by java.library.path, pointed here at
		// an empty temporary folder.
		System.setProperty("java.library.path", folder.getPath());
		UploadApplet applet = applet("DLL_NAME=twain.dll");
		applet.buttonInstallJVM_actionPerformed(null);
		// Without DOWNLOAD_URL, nothing is fetched or written.
		assertTrue(applet.message.getText().contains("Parameter DOWNLOAD_URL is not set!"));
		assertEquals(0, folder.list().length);

		applet = applet("DLL_NAME=twain.dll", "DOWNLOAD_URL=" + base + "/twain.dll");
		applet.buttonInstallJVM_actionPerformed(null);
		assertEquals("library bytes", new String(Files.readAllBytes(new File(folder, "twain.dll").toPath()), "ISO-8859-1"));
		assertTrue(applet.message.getText().contains("successfully installed"));
		assertTrue(applet.labelStatus.getText().startsWith("Found JTwain dll"));

		// Only the last name in DLL_NAME is used, so sub/other.dll lands directly in the folder as
		// other.dll.
		applet = applet("DLL_NAME=sub/other.dll", "DOWNLOAD_URL=" + base + "/twain.dll");
		applet.buttonInstallJVM_actionPerformed(null);
		assertTrue(new File(folder, "other.dll").isFile());
	}

	@Test
	public void scanShowsTheImageOrSaysNoSourceWasSelected() {
		UploadApplet applet = applet();
		// Cancelling the source choice leaves no image and no image path.
		answerDialog("Select Source", null, "Cancel");
		applet.buttonScan_actionPerformed(null);
		assertTrue(applet.message.getText().contains("There is no source selected."));
		assertNull(applet.lastImageAcquiredPath);

		scan(applet);
		assertTrue(applet.message.getText(), applet.message.getText().contains("Image acquired successfully."));
		assertTrue(applet.lastImageAcquiredPath.canRead());
		// The stub renders the default 8.5 inch frame at 100 dpi, which is 850 pixels wide, and
		// the painting panel's preferred width follows the image.
		assertEquals(850, applet.panelPainting.getPreferredSize().width);
	}

	@Test
	public void uploadPostsTheImageWithTheExtraParamsThenOpensTheURL() {
		UploadApplet applet = uploadApplet();
		scan(applet);
		answerDialog("Input", "page.jpg", "OK");
		applet.buttonUpload_actionPerformed(null);
		assertTrue(applet.message.getText(), applet.message.getText().contains("File uploaded successfully."));
		assertEquals(1, requests.size());
		String request = requests.get(0);
		assertTrue(request.startsWith("POST /upload\n"));
		// Each extra parameter from a=1;b=2 goes as its own form part: the name, a blank line
		// (CRLF CRLF), then the value.
		assertTrue(request.contains("name=\"a\"\r\n\r\n1\r\n"));
		assertTrue(request.contains("name=\"b\"\r\n\r\n2\r\n"));
		assertTrue(request.contains("name=\"image\"; filename=\"page.jpg\""));
		// JFIF marks JPEG data, so the image is sent JPEG-encoded.
		assertTrue(request.contains("JFIF"));
		assertEquals(base + "/done _blank", documentsShown.get(0));

		// With no target selected, the document opens in _self.
		applet.comboTarget.setSelectedItem(null);
		answerDialog("Input", "page.jpg", "OK");
		applet.buttonUpload_actionPerformed(null);
		assertEquals(base + "/done _self", documentsShown.get(1));
	}

	@Test
	public void uploadIsAbortedWithoutImageURLOrFileName() {
		UploadApplet applet = uploadApplet();
		// The checks run in this order: no image, then an empty file name, then a blank target
		// URL. A URL of one space counts as empty, and none of these cases sends a request or
		// opens a page.
		applet.buttonUpload_actionPerformed(null);
		assertTrue(applet.message.getText().contains("No images have been acquired yet!"));
		scan(applet);
		answerDialog("Input", "", "OK");
		applet.buttonUpload_actionPerformed(null);
		assertTrue(applet.message.getText().contains("Empty file name supplied."));
		applet.textURL.setText(" ");
		answerDialog("Input", "page.jpg", "OK");
		applet.buttonUpload_actionPerformed(null);
		assertTrue(applet.message.getText().contains("Target URL is empty."));
		assertTrue(requests.isEmpty());
		assertTrue(documentsShown.isEmpty());
	}

	@Test
	public void proxyFieldsFollowTheBoxAndTheUploadGoesThroughTheProxy() {
		// The upload URL uses the reserved .invalid domain, which never resolves, so the request
		// can only arrive through the proxy.
		UploadApplet applet = uploadApplet("UPLOAD_URL=http://upload.invalid/upload");
		// Clicking the box turns the proxy fields on; the second click below turns them off again.
		applet.useProxy.doClick();
		assertTrue(applet.textProxyHost.isEnabled() && applet.textProxyPort.isEnabled());
		applet.textProxyHost.setText("127.0.0.1");
		applet.textProxyPort.setText(String.valueOf(server.getAddress().getPort()));
		scan(applet);
		answerDialog("Input", "page.jpg", "OK");
		applet.buttonUpload_actionPerformed(null);
		assertEquals(1, requests.size());
		// A proxy receives the absolute URL in the request line, which is what the recorded URI
		// shows.
		assertTrue(requests.get(0), requests.get(0).startsWith("POST http://upload.invalid/upload\n"));
		applet.useProxy.doClick();
		assertFalse(applet.textProxyHost.isEnabled() || applet.textProxyPort.isEnabled());
	}

	@Test
	public void singleClickChecksScansAndUploads() {
		UploadApplet applet = uploadApplet("singleClick=true");
		// In single-click mode the tabbed pane is never added to the applet.
		assertNull(applet.tabbedPane.getParent());
		// Both dialogs are answered in advance, because the one click checks the manager, scans
		// and uploads in turn.
		answerDialog("Select Source", null, "OK");
		answerDialog("Input", "page.jpg", "OK");
		applet.buttonSingleClick.doClick();
		assertTrue(applet.labelStatus.getText().startsWith("Found JTwain dll"));
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).contains("filename=\"page.jpg\""));
	}
}
