package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The phone's files for a FileShareScreen, through JSR-75 FileConnection: the roots, the folders
 * and files of a folder, a chosen file. Paths run from the roots ("c/Images/photo.png"), a
 * folder's ending with "/". A listing is a Vector of file entries (AppController), sorted by
 * name, whose fileId is the name shown (a root's or folder's with its "/") and whose folder is the
 * path they lie in (a root's is the root itself). Listings go to the screen's onFilesLoaded
 * (action 3 for the roots), a chosen file to onFileChosen, a failure to onError.
 */
public class FileBrowser {
	private static final String URL = "file:///";

	private final FileShareScreen screen;

	/**
	 * Gets the chosen file's URL as its localPath, which the upload reads.
	 */
	private AppController controller = AppController.getDisplayController();

	/** The folder listed last, "" for the roots. */
	private String folder = "";

	/** What show() shows next: a folder, a file, "" for the roots. */
	private String target = "";

	/** Cleared while the screen does not want the listing (a transfer was cancelled). */
	private boolean visible = true;

	public FileBrowser(FileShareScreen screen) {
		this.screen = screen;
	}

	public void attach(AppController controller) {
		this.controller = controller;
	}

	/**
	 * Forgets where the browser was: it starts again at the roots.
	 */
	public void clear() {
		folder = "";
		target = "";
	}

	/**
	 * Takes the path to show next, from the roots, or ".." for the parent of the folder.
	 */
	public void enter(String path) {
		if (path.equals("..")) {
			String inner = folder.substring(0, folder.length() - 1);
			target = inner.substring(0, inner.lastIndexOf('/') + 1);
		} else {
			target = path;
		}
	}

	/**
	 * Shows the roots.
	 */
	public void goUp() {
		target = "";
		show();
	}

	/**
	 * Whether the folder is a root (or the roots are shown), which has no parent folder.
	 */
	public boolean isAtRoot() {
		return folder.indexOf('/') == folder.length() - 1;
	}

	/**
	 * Lists the folder again.
	 */
	public void refresh() {
		if (visible) {
			target = folder;
			show();
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Shows what was entered: a listing, or the chosen file with its size. The wait dialog the
	 * screen opened closes first.
	 */
	public void show() {
		visible = true;
		controller.hideProgress();
		try {
			if (target.length() == 0) {
				folder = "";
				screen.onFilesLoaded(3, roots());
			} else if (target.endsWith("/")) {
				Vector files = list(target);
				folder = target;
				screen.onFilesLoaded(0, files);
			} else {
				FileConnection file = (FileConnection) Connector.open(URL + target, Connector.READ);
				long size = file.fileSize();
				file.close();
				AppController entry = new AppController(target.substring(target.lastIndexOf('/') + 1), folder, size);
				entry.localPath = URL + target;
				controller.localPath = entry.localPath;
				screen.onFileChosen(0, entry);
			}
		} catch (IOException e) {
			screen.onError(e);
		} catch (SecurityException e) {
			screen.onError(e);
		}
	}

	private Vector roots() {
		Vector entries = new Vector();
		for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
			String root = (String) e.nextElement();
			insert(entries, new AppController(root, root, 0));
		}
		return entries;
	}

	private Vector list(String path) throws IOException {
		Vector entries = new Vector();
		FileConnection dir = (FileConnection) Connector.open(URL + path, Connector.READ);
		try {
			for (Enumeration e = dir.list(); e.hasMoreElements();) {
				insert(entries, new AppController((String) e.nextElement(), path, 0));
			}
		} finally {
			dir.close();
		}
		return entries;
	}

	/**
	 * Adds the entry in name order.
	 */
	private static void insert(Vector entries, AppController entry) {
		int i = 0;
		while (i < entries.size() && ((AppController) entries.elementAt(i)).fileId.compareTo(entry.fileId) < 0) {
			i++;
		}
		entries.insertElementAt(entry, i);
	}
}
