/*
 * Holds one image and paints it at the top-left; setImage sizes the panel to the image before
 * repainting.
 */
package com.asprise.util.jtwain.web;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Paints one image at its own size, and is as large as the image so that a scroll pane around
 * it scrolls.
 */
public class ImageDisplayPanel extends JPanel {
	private Image image;

	/**
	 * Shows the image, which should be loaded already.
	 */
	public void setImage(Image image) {
		this.image = image;
		// An image still loading reports -1 here, which gives a negative preferred size until
		// setImage is called again.
		setPreferredSize(new Dimension(image.getWidth(this), image.getHeight(this)));
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) g.drawImage(image, 0, 0, this);
	}
}
