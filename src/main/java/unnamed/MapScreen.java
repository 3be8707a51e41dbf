/*
 * Screen that loads a map image for an address from an HTTP map service and lets the user step the
 * zoom level between 1 and 17. Each load runs in run on a new loader thread. run fetches mapUrl
 * with the zoom level appended, keeps the image shown before, and rebuilds the screen only while
 * this screen is current. Zoom changes come from the UP and DOWN keys or from the two commands.
 * Cancelling a load undoes the zoom step, or goes back if it was the first load.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * Shows a map image of an address with zoom in and zoom out commands.
 *
 */
public class MapScreen extends BaseScreen implements Runnable {

	private Thread loaderThread;

	private InputStream imageStream;

	private String mapUrl;

	private Image mapImage;

	/**
	 * Image that was shown before the current load; run sets it, and buildMenu or a cancelled load
	 * falls back to it.
	 */
	private Image previousImage;

	private String title;

	private String address;

	private MapPrompt mapPrompt;

	private MapImageItem mapImageItem;

	private int zoomLevel = 10;

	private double scaleFactor = 1.3;

	/**
	 * Set by cancelLoad so that the interrupted load, when it finishes, puts previousImage back in
	 * place of any newer image.
	 */
	private boolean revertOnError = false;

	/**
	 * zoomedIn and zoomedOut record the direction of the last zoom step, so cancelLoad can undo
	 * exactly that step.
	 */
	private boolean zoomedIn = false;

	private boolean zoomedOut = false;

	/**
	 * True until the first zoom change; while it holds, a cancel or a failure dialog leaves the
	 * screen instead of reverting.
	 */
	private boolean initialLoad = false;

	public MapScreen(String address, String addressLatitude, String addressLongitude, String addressAccuracy) {

		super();

		initialLoad = true;

		this.address = address;

		int accuracy = 0;
		if (!addressAccuracy.equals("")) {
			// The accuracy is rounded up to a multiple of ten: "23.4" gives ceil(2.34) = 3, so 30.
			accuracy = ((int) Math.ceil(Double.parseDouble(addressAccuracy) / 10)) * 10;
		}

		this.title = UiUtils.wrap(titleFont, screenWidth, AppController.getString((short) 0));


		String promptTitle = AppController.getString((short) 266, this.address);

		if (accuracy > 0) {
			promptTitle = AppController.getString((short) 267, new String[] {
				this.address, 
				String.valueOf(accuracy)
			});
		}

		mapPrompt = new MapPrompt(0, 20, 6, 0, 2, 2, this, promptTitle, this.bodyFont);

		// Form map URL:
		ConnectionOwner connection = AppController.getConnectionOwner();
		// The map gets the height left over after the title, the prompt height scaled by 1.3, and
		// the softkeys.
		int mapHeight = (int) (screenHeight - this.titleHeight - (mapPrompt.getHeight() * scaleFactor) - softkeyHeight);

		StringBuffer url = new StringBuffer(200);

		// Create URL:
		url.append("http://");
		url.append("services");
		url.append(".");
		url.append(connection.getDomain());
		url.append("/map/");

		// Add arguments:
		url.append("?lt=");
		url.append(addressLatitude);
		url.append("&lg=");
		url.append(addressLongitude);
		url.append("&a=");
		url.append(addressAccuracy);

		url.append("&w=");
		url.append(screenWidth);
		url.append("&h=");
		url.append(mapHeight);
		// The URL ends with "&z=" so that run can append the current zoom level for each load.
		url.append("&z=");

		this.mapUrl = url.toString();

		zoomLevel = 10;

		loaderThread = new Thread(this);
		loaderThread.start();
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {
		// UP and DOWN game actions zoom, except when they come from keys 2 and 8.
		if (gameAction == UP && keyCode != KEY_NUM2) {
			changeZoom(true);
			return true;
		} else if (gameAction == DOWN && keyCode != KEY_NUM8) {
			changeZoom(false);
			return true;
		}
		return false;
	}

	public void buildCommands() {

		if (mapImage != null) {
			int index = 0;

			Command[] items = new Command[3];

			// Zoom levels 1 to 17 map to 0 to 100 percent; level 10 gives 9 * 100 / 16 = 56%.
			int zoomPercentage = (int) ((zoomLevel - 1.0f) * 100 / 16.0f);

			items[index++] = new Command(-1, "[" + zoomPercentage + "%]", null, false, false);


			items[index++] = new Command(1, AppController.getString((short) 69), null, zoomLevel < 17, false);
			items[index++] = new Command(2, AppController.getString((short) 70), null, zoomLevel > 1, false);

			setCommands(items);
		}

		setLeftLabel(AppController.getString((short) 6));
	}

	public void run() {

		try {
			// Saved before the fetch, so a cancelled or failed load can return to the image shown
			// now.
			this.previousImage = mapImage;

			this.host.showProgress();

			imageStream = Connector.openInputStream(this.mapUrl + zoomLevel);
			if (imageStream != null) {
				try {
					this.mapImage = Image.createImage(imageStream);
				} finally {
					imageStream.close();
				}
			}

		} catch (IOException ioe) {
			// A failure leaves mapImage unchanged, so buildMenu shows either the old image or the
			// failure dialog.
			imageStream = null;
			this.host.hideProgress();
			if (this.revertOnError) {
				this.mapImage = previousImage;
				this.revertOnError = false;
			}
			refreshScreen();
			return;
		} catch (Throwable e) {
			try {
				BoshStream.logError(e, "LocationScreen.run()");

			} finally {
				imageStream = null;
				this.host.hideProgress();
				if (this.revertOnError) {
					this.mapImage = previousImage;
					this.revertOnError = false;
				}
			}
			refreshScreen();
			return;
		}

		imageStream = null;

		this.host.hideProgress();
		if (this.revertOnError) {
			this.mapImage = previousImage;
			this.revertOnError = false;
		}
		refreshScreen();
	}

	private void changeZoom(boolean zoomIn) {
		// Process zoom in / out
		initialLoad = false;
		zoomedIn = false;
		zoomedOut = false;
		if (zoomIn && zoomLevel < 17) {
			zoomLevel++;
			zoomedIn = true;
		} else if (!zoomIn && zoomLevel > 1) {
			zoomLevel--;
			zoomedOut = true;
		}

		if (zoomedIn || zoomedOut) {
			loaderThread = new Thread(this);
			loaderThread.start();
		}
	}

	public boolean canDragAt(int x, int y) {

		return false;
	}

	public boolean canSelectAt(int x, int y) {

		return false;
	}

	public boolean canFlingAt(int x, int y) {

		return false;
	}

	public void cancelLoad() {

		try {
			loaderThread.interrupt();
			this.revertOnError = true;
			this.host.hideProgress();
			// After a zoom, undo the step this load was for; on the first load there is nothing to
			// revert to, so leave the screen.
			if (!initialLoad) {
				if (zoomedIn) {
					zoomLevel--;
				}
				if (zoomedOut) {
					zoomLevel++;
				}
			} else {
				this.host.goBack();
			}
			refreshScreen();
		} catch (Exception e) {

		}
	}

	/**
	 * The first show builds the screen only when no load runs: the loader builds it once its image
	 * has come, or not.
	 */
	protected void showNotify() {
		if (loaderThread.isAlive()) {
			setTitle(title);
		} else {
			super.showNotify();
		}
	}

	/**
	 * Rebuilds only while this screen is shown, so a load that ends after a cancelled first load
	 * went back opens no dialog over the screen before.
	 */
	public void refreshScreen() {
		if (AppController.getCurrentScreen() == this) {
			refresh();
		}
	}

	public void buildMenu() {
		setTitle(title);

		if (mapImage != null) {

			addItem(mapPrompt);

			mapImageItem = new MapImageItem(screenWidth / 2, 17, 6, 4, 2, 0, this, mapImage);

			addItem(mapImageItem);

			buildCommands();
		} else {
			// With no image now and none before, dialog 70 shows the failure text for the address;
			// otherwise the earlier image is kept for the next build.
			if (previousImage == null) {
				this.host.showDialog(70, null, AppController.getString((short) 221, address), this);
			} else {
				mapImage = previousImage;
			}
		}
	}

	public void onCommand(Command command) {
		switch (command.type) {
			case 1:
				changeZoom(true);
				break;
			case 2:
				changeZoom(false);
				break;
		}
	}

	public void handleEvent(int eventValue) {
		host.clearMessages();
		switch (eventValue) {
			case 70: {
				if (!initialLoad) {
					refreshScreen();
				} else {
					host.goBack();
				}
			}
			break;
			// The progress of a load (AppController.showProgress) was cancelled.
			case 71:
				cancelLoad();
				break;
		}
	}

	public void onBack() {
		this.host.goBack();
	}

	public void onUpdate(KeyEvent g) {
	}

	public void onResume() {

	}

	public void onPause() {
	}
}
