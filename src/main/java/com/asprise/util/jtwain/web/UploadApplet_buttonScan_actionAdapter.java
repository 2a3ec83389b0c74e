/*
 * Routes every ActionEvent it receives, unchanged, to buttonScan_actionPerformed on the
 * UploadApplet given to its constructor.
 */
package com.asprise.util.jtwain.web;

import java.awt.event.ActionEvent;

class UploadApplet_buttonScan_actionAdapter implements java.awt.event.ActionListener {
	UploadApplet adaptee;

	UploadApplet_buttonScan_actionAdapter(UploadApplet adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.buttonScan_actionPerformed(e);
	}
}
