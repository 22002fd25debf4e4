/*
 * Takes a still picture from the device camera and shows a scaled preview under a gradient header.
 * The constructor opens a capture player, puts its video control into the canvas's camera form as
 * a viewfinder and starts it. run, executed as this thread, takes the snapshot, scales it, closes
 * the player and hands the display back to the canvas. paint reads state to draw either a waiting
 * message (1) or the scaled image (2), so the image appears only after run succeeds.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;

public final class CameraView extends Thread {
	private com.quavovia.Roshan.MainCanvas canvas;
	private VideoControl videoControl;
	private Player player;
	/**
	 * Encoded bytes of the last snapshot; stays null until run gets one.
	 */
	public byte[] snapshot = null;
	private int scaledWidth;
	private int scaledHeight = -1;
	private int headerHeight;
	/**
	 * 1 while waiting, set to 2 by run only after the image is decoded and scaled; paint branches
	 * on it.
	 */
	public int state = 1;
	private Image scaledImage = null;
	/**
	 * Suffix for the snapshot encoding string; stays null when the setting matches no case, or is
	 * 0 on a device type other than 0, so run asks for the default snapshot format.
	 */
	private String sizeParams;
	private int sourceWidth = 0;
	private int sourceHeight = 0;
	private int[] gradientColors;

	public CameraView(com.quavovia.Roshan.MainCanvas canvas) {
		try {
			this.canvas = canvas;
			// The header band is six pixels taller than a font line, and paint fills it one
			// gradient row per pixel.
			this.headerHeight = com.quavovia.Roshan.MainCanvas.fontHeight + 6;
			// snapshot resolution chosen in the settings
			switch (com.quavovia.Roshan.MainCanvas.getSetting(8)) {
				case 1:
					this.sizeParams = "&width=120&height=160";
					break;
				case 2:
					this.sizeParams = "&width=240&height=320";
					break;
				case 3:
					this.sizeParams = "&width=288&height=352";
					break;
				case 4:
					this.sizeParams = "&width=480&height=640";
					break;
				case 5:
					this.sizeParams = "&width=160&height=120";
					break;
				case 6:
					this.sizeParams = "&width=320&height=240";
					break;
				case 7:
					this.sizeParams = "&width=352&height=288";
					break;
				case 8:
					this.sizeParams = "&width=640&height=480";
					break;
				case 0:
					if (com.quavovia.Roshan.MainCanvas.deviceType == 0) {
						this.sizeParams = "&width=320&height=240";
					}
			}

			// Any failure while opening the player closes it and is rethrown as a new Exception
			// that keeps only the message, which the outer catch passes on unchecked.
			try {
				// these models open the camera through capture://image
				if (com.quavovia.Roshan.MainCanvas.platform.indexOf("Nokia5300") == -1 && com.quavovia.Roshan.MainCanvas.platform.indexOf("Nokia6233") == -1 && com.quavovia.Roshan.MainCanvas.platform.indexOf("Nokia6085") == -1 && com.quavovia.Roshan.MainCanvas.platform.indexOf("Nokia6131") == -1 && com.quavovia.Roshan.MainCanvas.platform.indexOf("Nokia5310") == -1) {
					// All other platforms open the video capture locator.
					this.player = Manager.createPlayer("capture://video");
				} else {
					this.player = Manager.createPlayer("capture://image");
				}

				this.player.realize();
				this.videoControl = (VideoControl)((Controllable)this.player).getControl("VideoControl");
				// Mode 0 is the GUI-primitive display mode, which returns an Item the form can
				// hold.
				this.canvas.cameraForm.append((Item)this.videoControl.initDisplayMode(0, (Object)null));
				// Only device type 1 gets a fixed viewfinder size; other types keep the control's
				// default.
				if (com.quavovia.Roshan.MainCanvas.deviceType == 1) {
					if (com.quavovia.Roshan.MainCanvas.platform.indexOf("EricssonW300c") >= 0) {
						this.videoControl.setDisplaySize(116, 108);
					} else {
						this.videoControl.setDisplaySize(120, 160);
					}
				}

				this.player.start();
			} catch (Exception e) {
				this.closePlayer();
				throw new Exception(e.getMessage());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// nearest-neighbour scaling to 3/5 of the screen
	private Image scaleImage(Image source) {
		// The longer source side becomes three fifths of the matching screen side and the other
		// keeps the aspect ratio: a 640x480 snapshot on a 240x320 screen gives width 144 and
		// height 144*480/640 = 108.
		this.sourceWidth = source.getWidth();
		this.sourceHeight = source.getHeight();
		if (this.sourceWidth > this.sourceHeight) {
			this.scaledWidth = 3 * com.quavovia.Roshan.MainCanvas.screenWidth / 5;
			this.scaledHeight = this.scaledWidth * this.sourceHeight / this.sourceWidth;
		} else {
			this.scaledHeight = 3 * com.quavovia.Roshan.MainCanvas.screenHeight / 5;
			this.scaledWidth = this.scaledHeight * this.sourceWidth / this.sourceHeight;
		}

		Image result = Image.createImage(this.scaledWidth, this.scaledHeight);
		Graphics gfx = result.getGraphics();

		for(int row = 0; row < this.scaledHeight; ++row) {
			for(int col = 0; col < this.scaledWidth; ++col) {
				// A one-pixel clip plus an offset draw copies source pixel
				// (col*sourceWidth/scaledWidth, row*sourceHeight/scaledHeight) to (col,row);
				// anchor 20 is TOP|LEFT.
				gfx.setClip(col, row, 1, 1);
				gfx.drawImage(source, col - col * this.sourceWidth / this.scaledWidth, row - row * this.sourceHeight / this.scaledHeight, 20);
			}
		}

		// Returns an immutable copy of the drawn mutable image.
		return Image.createImage(result);
	}

	public final void run() {
		// Holding the monitor keeps two runs on this object from taking snapshots at the same
		// time.
		synchronized(this) {
			try {
				if (this.sizeParams == null) {
					this.snapshot = this.videoControl.getSnapshot((String)null);
				} else {
					this.snapshot = this.videoControl.getSnapshot("encoding=jpeg" + this.sizeParams);
				}

				// If decoding or scaling fails with a caught error, state stays 1 and an alert is
				// shown instead.
				this.scaledImage = this.scaleImage(Image.createImage(this.snapshot, 0, this.snapshot.length));
				this.state = 2;
			} catch (SecurityException e) {
				this.canvas.showAlert(com.quavovia.Roshan.GraphicsUtil.getLocalizedString(338), 43, com.quavovia.Roshan.GraphicsUtil.getLocalizedString(113), com.quavovia.Roshan.MainCanvas.screenState, 1);
			} catch (MediaException e) {
				this.canvas.showAlert(e.toString(), com.quavovia.Roshan.MainCanvas.errorAlertType, com.quavovia.Roshan.GraphicsUtil.getLocalizedString(113), com.quavovia.Roshan.MainCanvas.screenState, 2);
			} finally {
				// Whatever the outcome, the camera is released and the canvas is made current and
				// repainted, so the viewfinder form is not left on screen.
				this.closePlayer();
				this.canvas.display.setCurrent(this.canvas);
				this.canvas.requestRepaint(Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Releases the camera, both when setup fails and after each snapshot; exceptions from close
	 * are ignored.
	 */
	public final void closePlayer() {
		try {
			if (this.player != null) {
				this.player.close();
			}

			this.player = null;
			this.videoControl = null;
		} catch (Exception e) {
		}

	}

	public final void paint(Graphics gfx) {
		// The frame background covers the area below the header; the clip is then reset so the
		// header gradient spans the full width.
		com.quavovia.Roshan.GraphicsUtil.drawFrameBackground(gfx, 0, this.headerHeight, 2, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.screenHeight - this.headerHeight);
		gfx.setClip(0, 0, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.screenHeight);
		// One interpolated colour per header row, between two resource colours.
		this.gradientColors = com.quavovia.Roshan.GraphicsUtil.interpolateColors(com.quavovia.Roshan.GraphicsUtil.getResourceInt(62), com.quavovia.Roshan.GraphicsUtil.getResourceInt(63), this.headerHeight);

		for(int row = 0; row < this.headerHeight; ++row) {
			gfx.setColor(this.gradientColors[row]);
			gfx.drawLine(0, row, com.quavovia.Roshan.MainCanvas.screenWidth + 1, row);
		}

		gfx.setFont(Font.getFont(64, 0, 8));
		gfx.setColor(com.quavovia.Roshan.GraphicsUtil.getResourceInt(64));
		// The title is centred horizontally (anchor 17 is TOP|HCENTER) and vertically within the
		// header.
		gfx.drawString(com.quavovia.Roshan.GraphicsUtil.getLocalizedString(275), com.quavovia.Roshan.MainCanvas.screenWidth / 2, this.headerHeight / 2 - com.quavovia.Roshan.MainCanvas.textHeight(gfx) / 2, 17);
		if (this.state == 1) {
			gfx.setColor(com.quavovia.Roshan.GraphicsUtil.getResourceInt(48));
			gfx.drawString(com.quavovia.Roshan.GraphicsUtil.getLocalizedString(232), com.quavovia.Roshan.MainCanvas.screenWidth / 2, com.quavovia.Roshan.MainCanvas.screenHeight / 2 - (gfx.getFont().getHeight() + 4) / 2, 17);
		} else if (this.state == 2) {
			// Anchor 3 (HCENTER|VCENTER) centres the preview on the screen.
			gfx.drawImage(this.scaledImage, com.quavovia.Roshan.MainCanvas.screenWidth / 2, com.quavovia.Roshan.MainCanvas.screenHeight / 2, 3);
		}

		com.quavovia.Roshan.GraphicsUtil.drawCornerMarks(gfx, 0, this.headerHeight, 2, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.screenHeight - this.headerHeight);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		// Reports this class's short name to CalraRel when the class is initialised;
		// staticClinitSuperClone repeats the same call.
		CalraRel.classLoaded("fy");
	}

		//CalraRel
	public static void staticClinitSuperClone() { CalraRel.classLoaded("fy"); };
	public static void staticSuperCleaningRoutine() { }
}
