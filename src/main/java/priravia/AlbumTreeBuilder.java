package priravia;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public final class AlbumTreeBuilder {

    private static final HashMap keywordNames = new HashMap();
    private static AlbumNode foundNode = null;

    public static final String getKeywordNameById(int id) {

	return (String) keywordNames.get(id);
    }

    /**
     * Build a pseudo tree view from all keywords
     */
    static final KeywordNode buildKeywordTree(AlbumNode node) {

	KeywordNode retval = new KeywordNode("root", -1);
	AlbumNode list;

	if ((list = findNodeByName(node.childAt(0), "List of Keywords")) != null) {

	    for (int counter = 1; counter < 500; counter++) {

		String name;

		if ((name = list.getString("" + counter)) != null) {

		    retval.add(new KeywordNode(name, counter));
		    keywordNames.put(counter, name);
		}
	    }
	}

	return retval;
    }

    /**
     * Read all events
     */
    static final AlbumNode buildRollTree(AlbumNode node) {

	AlbumNode roll = new AlbumNode(0);
	roll.setTitle("iPhoto Events");
	AlbumNode list;

	if ((list = findNodeByName(node.childAt(0), "List of Rolls")) == null) {

	    return roll;
	}

	Vector toProcess = new Vector();
	AlbumNode child;

	// build the top level albums, we may have to defer children
	for (int loop = 0; loop < list.getChildCount(); loop++) {

	    if (list.childAt(loop).getString("RollName") == null) {

		continue;
	    }
	    
	    // Normalize the children

	    AlbumNode grandchild;

	    (grandchild = list.childAt(loop)).markChanged(true);
	    grandchild.setProperty("AlbumId", "integer", ""
		    + grandchild.getInt("RollID"));
	    grandchild.setProperty("AlbumName", "string", ""
		    + grandchild.getString("RollName"));
	    grandchild.setProperty("DateAsTimerInterval", "real", ""
		    + grandchild.getInt("RollDateAsTimerInterval"));

	    (child = list.childAt(loop).copy()).setTitle(sanitizeFileName(list
		    .childAt(loop).getString("RollName")));

	    if (!child.getBoolean("Master")) {

		int parentID = child.getInt("Parent");

		if (parentID == -1) {

		    roll.add(child);
		}

		else {

		    AlbumNode parentNode = findNodeByAlbumId(roll, parentID);

		    if (parentNode != null) {

			parentNode.add(child);
		    }

		    else {

			toProcess.add(child);
		    }
		}
	    }
	}

	// process the orphaned children
	for (int loop = 0; loop < toProcess.size(); loop++) {

	    AlbumNode current = (AlbumNode) toProcess.get(loop);
	    AlbumNode parentNode = findNodeByAlbumId(roll, current
		    .getInt("Parent"));

	    if (parentNode != null) {

		parentNode.add(current);
		// its own deferred children may follow now: start over
		toProcess.remove(loop);
		loop = -1;
	    }
	}

	return roll;
    }

    /**
     * Build a pseudo tree view from all albums
     */
    static final AlbumNode buildAlbumTree(AlbumNode node) {

	AlbumNode album = new AlbumNode(0);
	album.setTitle("iPhoto Albums");
	AlbumNode list;

	if ((list = findNodeByName(node.childAt(0), "List of Albums")) == null) {

	    return album;
	}

	Vector toProcess = new Vector();
	AlbumNode child;

	// build the top level albums, we may have to defer children
	for (int loop = 0; loop < list.getChildCount(); loop++) {

	    if (list.childAt(loop).getString("AlbumName") == null) {

		continue;
	    }

	    (child = list.childAt(loop).copy()).setTitle(sanitizeFileName(list
		    .childAt(loop).getString("AlbumName")));

	    if (!child.getBoolean("Master")) {

		int parentID = child.getInt("Parent");

		if (parentID == -1) {

		    album.add(child);
		}

		else {

		    AlbumNode parentNode = findNodeByAlbumId(album, parentID);

		    if (parentNode != null) {

			parentNode.add(child);
		    }

		    else {

			toProcess.add(child);
		    }
		}
	    }
	}

	// process the orphaned children
	for (int loop = 0; loop < toProcess.size(); loop++) {

	    AlbumNode current = (AlbumNode) toProcess.get(loop);
	    AlbumNode parentNode = findNodeByAlbumId(album, current
		    .getInt("Parent"));

	    if (parentNode != null) {

		parentNode.add(current);
		// its own deferred children may follow now: start over
		toProcess.remove(loop);
		loop = -1;
	    }
	}

	return album;
    }

    private static final String sanitizeFileName(String fileName) {

	return fileName.replace('/', '-').replace('\\', '-').replace(':', ' ');
    }

    /**
     * Selects only the top nodes, if any of its ancestors is also selected, we
     * do not select the current one.
     */
    static final Vector getTopmostSelectedNodes(TreePath[] srcPaths) {

	Vector retval = new Vector();

	// strip all children that are selected below
	for (int loop = 0; loop < srcPaths.length; loop++) {

	    AlbumNode node = (AlbumNode) srcPaths[loop].getLastPathComponent();
	    AlbumNode origNode = node;

	    boolean addThis = true;

	    while (!node.isTopLevel()) {

		node = node.parentNode();

		for (int counter = 0; counter < srcPaths.length; counter++) {

		    if (node == srcPaths[counter]
			    .getLastPathComponent()) {

			addThis = false;
			break;
		    }
		}
	    }

	    if (addThis) {

		retval.add(origNode);
	    }
	}

	if (retval.size() == 1
		&& ((AlbumNode) retval.get(0)).isTopLevel()) {

	    AlbumNode child = (AlbumNode) retval.get(0);
	    retval.removeAllElements();

	    for (int counter = 0; counter < child.getChildCount(); counter++) {

		retval.add(child.childAt(counter));
	    }
	}

	return retval;
    }

    private static final AlbumNode findNodeByAlbumId(AlbumNode node, int id) {

	foundNode = null;
	searchByAlbumId(node, id);
	return foundNode;
    }

    private static final void searchByAlbumId(AlbumNode node, int id) {

	// we are done
	if (foundNode != null) {

	    return;
	}

	else if (node.getInt("AlbumId") == id) {

	    foundNode = node;
	    return;
	}

	if (node.getChildCount() > 0) {

	    for (int counter = 0; counter < node.getChildCount(); counter++) {

		searchByAlbumId(node.childAt(counter), id);
	    }
	}
    }

    private static final AlbumNode findNodeByName(AlbumNode node, String name) {

	foundNode = null;
	searchByName(node, name);
	return foundNode;
    }

    private static final void searchByName(AlbumNode node, String name) {

	// we are done
	if (foundNode != null) {

	    return;
	}

	// values in an array (level 2) are no names
	else if (node.getAlbumLevel() != 2 && node.getTitle().equals(name)) {

	    foundNode = node;
	    return;
	}

	if (node.getChildCount() > 0) {

	    for (int counter = 0; counter < node.getChildCount(); counter++) {

		searchByName(node.childAt(counter), name);
	    }
	}
    }

    /**
     * Collect the images of an album whose rating lies within the given range
     * and that carry none of the excluded keywords
     */
    final static Vector collectMatchingPhotos(AlbumNode root, AlbumNode album,
	    int[] excludedkeywords, int minRating, int maxRating) {

	AlbumNode images = null;
	AlbumNode albumImages;
	String placeHolder;

	Vector retval = new Vector();

	if (album.getString("Album Type") != null
		&& !album.getString("Album Type").equals("Folder")
		|| album.isChanged()) {

	    int albumId;

	    if ((albumId = album.getInt("AlbumId")) != -1
		    && (albumImages = findNodeByAlbumId(root, albumId)) != null
		    && albumImages.getChildCount() != 0) {

		albumImages = albumImages.childAt(0);

		for (int counter = 0; counter < albumImages.getChildCount(); counter++) {

		    if (albumImages.childAt(counter).getTitle() == null
			    || albumImages.childAt(counter).getTitle().trim()
				    .equals("")) {

			continue;
		    }

		    else {

			placeHolder = albumImages.childAt(counter).getTitle();
			images = root;
			AlbumNode masterList;

			if ((masterList = findNodeByName(images,
				"Master Image List")) == null) {

			    images = null;
			}

			else if ((images = findNodeByName(masterList,
				placeHolder)) == null) {

			    images = null;
			}

			AlbumNode image = images;

			// check if we have the keyword and rating set
			// correctly
			boolean checkOK = true;
			int rating;

			// check the rating, of images in the master image list only
			if (image != null && (rating = image.getInt("Rating")) >= minRating
				&& rating <= maxRating) {

			    // check for the keywords
			    for (int counter2 = 0; excludedkeywords != null
				    && counter2 < image.getChildCount(); counter2++) {

				// check for any keywords references within
				if ("Keywords".equals(image.childAt(counter2)
					.getTitle())) {

				    AlbumNode keywords = image
					    .childAt(counter2);

				    for (int counter3 = 0; counter3 < keywords
					    .getChildCount(); counter3++) {

					String keywordTitle = keywords.childAt(
						counter3).getTitle();

					try {

					    int keywordId = Integer
						    .parseInt(keywordTitle);

					    // test if the keyword we are
					    // currently iterating is excluded
					    for (int innerCounter = 0; innerCounter < excludedkeywords.length; innerCounter++) {

						if (keywordId == excludedkeywords[innerCounter]) {

						    checkOK = false;
						    break;
						}
					    }
					}

					catch (Exception notAKeyword) {

					    // if the keyword was not an
					    // integer, it is not a keyword
					    // anyway
					}
				    }
				}
			    }

			    if (checkOK) {

				retval.add(image);
			    }
			}
		    }
		}
	    }
	}

	return retval;
    }

    static final TreePath[] getSelectedPaths(JTree tree) {

	AlbumNode node = (AlbumNode) tree.getModel().getRoot();

	return collectPathsFromRoot(node);
    }

    static final TreePath[] collectPathsFromRoot(AlbumNode node) {

	Vector vector = new Vector();
	TreePath[] retval;

	if (node != null) {

	    collectSelectedPaths(node, vector);
	}

	retval = new TreePath[vector.size()];

	for (int loop = 0; loop < retval.length; loop++) {

	    retval[loop] = (TreePath) vector.get(loop);
	}

	return retval;
    }

    private static final void collectSelectedPaths(AlbumNode node, Vector paths) {

	if (node.isSelected()) {

	    paths.add(new TreePath(node.getPath()));
	}

	if (node.getChildCount() > 0) {

	    for (int counter = 0; counter < node.getChildCount(); counter++) {

		collectSelectedPaths(node.childAt(counter), paths);
	    }
	}
    }

    final static String twoDigits(int date) {

	return date < 10 ? "0" + date : "" + date;
    }
}
