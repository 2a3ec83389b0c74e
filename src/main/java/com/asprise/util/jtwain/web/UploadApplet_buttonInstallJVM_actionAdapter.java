/*
 * Routes every ActionEvent it receives, unchanged, to buttonInstallJVM_actionPerformed on the
 * UploadApplet given to its constructor.
 */
package com.asprise.util.jtwain.web;

import java.awt.event.ActionEvent;

class UploadApplet_buttonInstallJVM_actionAdapter implements java.awt.event.ActionListener {
	UploadApplet adaptee;

	UploadApplet_buttonInstallJVM_actionAdapter(UploadApplet adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.buttonInstallJVM_actionPerformed(e);
	}
}
