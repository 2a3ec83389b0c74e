/*
 * Routes only mouse clicks to labelURL_mouseClicked on the held UploadApplet; other mouse events
 * fall to MouseAdapter's empty methods.
 */
package com.asprise.util.jtwain.web;

import java.awt.event.MouseEvent;

class UploadApplet_labelURL_mouseAdapter extends java.awt.event.MouseAdapter {
	UploadApplet adaptee;

	UploadApplet_labelURL_mouseAdapter(UploadApplet adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.labelURL_mouseClicked(e);
	}

}
