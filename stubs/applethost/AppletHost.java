/*
 * STAND-IN: the browser's Java plug-in that hosts UploadApplet, which no registry serves in a
 * working form. It takes the applet's <param>s as NAME=value arguments, gives the applet an
 * AppletStub and an AppletContext (showStatus and showDocument are printed), calls init() and
 * start() and shows the applet in a window.
 */
package applethost;

import com.asprise.util.jtwain.web.UploadApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub, AppletContext {

	private Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * @param args The applet's parameters, each as NAME=value.
	 */
	public AppletHost(String[] args) {
		for (int i = 0; i < args.length; i ++) {
			int pos = args[i].indexOf('=');
			if (pos > 0) parameters.put(args[i].substring(0, pos), args[i].substring(pos + 1));
		}
	}

	public static void main(String[] args) {
		UploadApplet applet = new UploadApplet();
		applet.setStub(new AppletHost(args));
		applet.init();
		applet.start();
		JFrame frame = new JFrame("Applet host: UploadApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(600, 500);
		frame.setVisible(true);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	/**
	 * This is always the working directory here, and it also serves as the document base. A
	 * browser gives the folder the applet's classes came from and the page's own URL.
	 */
	public URL getCodeBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.<Applet>emptyList());
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	/**
	 * This stub only prints; a browser would open the URL in the named window or frame.
	 */
	public void showDocument(URL url, String target) {
		System.out.println("showDocument: " + url + " in " + target);
	}

	public void showStatus(String status) {
		System.out.println("Status: " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
