/*
 * Exports selected album subtrees of a JTree of AlbumNode objects to disk. It copies each matching
 * photo and writes albumfiles.txt, meta.properties, comments.properties, optional per-photo text
 * files and IPTC tags. runExport gathers the selected trees for each top-level node and starts an
 * ExportTask, whose ExportJob calls the other methods in order: clearFileRefs, assignFileRefs,
 * createFolders or month-name setup, writeItems, then writeFolderIcons. Each node carries its
 * target File in its folder property, and createFolders and writeFolderIcons skip nodes whose
 * folder is null. The option fields are read during the export, and cancelled is polled between
 * steps so a run can stop part way.
 */
package priravia;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import se.datadosen.util.IO;

/**
 * Exports album trees to folders on disk.
 */
public final class AlbumExporter {
    /**
     * Created anew by each runExport; writeItems and ExportJob write progress and log text through
     * it, so neither may run before runExport has set it.
     */
    ProgressDialog progressDialog;

    /**
     * Reset to false by runExport and polled at the start of writeItems and writeFolderIcons,
     * inside the per-photo loop and in ExportJob's loops; a true value stops further work but
     * leaves already written files in place.
     */
    boolean cancelled = false;

    /**
     * Source of albumData, outputFolder and the IPTC switches read by writeItems and folderFor;
     * assigned by runExport.
     */
    ExportFrame settings = null;

    /**
     * When true, folders and photos keep readable names and their order is recorded as lines in
     * albumfiles.txt; when false, names get a five-digit index prefix instead, so plain name order
     * matches album order.
     */
    boolean albumFilesEnabled = false;

    boolean includeCaption = false;

    /**
     * Only used when inPlace and albumFilesEnabled are both set: the photo's caption becomes its
     * file name, and the caption is then left out of comments.properties.
     */
    boolean captionAsFileName = false;

    boolean includeComments = false;

    /**
     * When true, comments are appended to a .txt file beside each photo instead of going into
     * comments.properties.
     */
    boolean commentsToTextFile = false;

    boolean includeRating = false;

    boolean folderIcons = false;

    /**
     * True exports into a folder tree that mirrors the albums; false sorts photos into year and
     * month folders under the output folder and gives them date-stamped names.
     */
    boolean inPlace = true;
    
    /**
     * Only the in-place album-files copy passes the photo's date to copyFile; every other copy
     * passes -1.
     */
    boolean useFileDates = false;

    /**
     * Passed with maxRating to AlbumTreeBuilder.collectMatchingPhotos to filter photos by rating.
     */
    int minRating = 0;

    int maxRating = 10;

    Locale locale = null;

    /**
     * Twelve folder names indexed by month minus one; ExportJob fills them for non-in-place
     * exports before writeItems reads them.
     */
    String[] monthNames = null;

    /**
     * Only checked for null: when set, an empty photo comment falls back to
     * BinaryFileScanner.extractString on the photo title.
     */
    File commentsSource = null;
    
    /**
     * Passed to collectMatchingPhotos to leave out photos that carry these keyword ids.
     */
    int[] excludedKeywords = null;

    /*
     * Variables used when writing folder icons
     */
    private int bestKeyRating = 0;

    /**
     * Scratch state for findBestKeyPhoto, reset by writeFolderIcons before each search;
     * bestKeyRating holds the rating that belongs to bestKeyPath.
     */
    private String bestKeyPath = null;

    /**
     * Starts the album export in a background thread.
     * 
     * @param s
     * @param tree
     * @param outputFolder
     */
    final void runExport(ExportFrame s, JTree tree, File outputFolder) {
        // Kept so writeItems and folderFor can read options and the output folder while the export
        // task runs.
        settings = s;
        // Collect the album trees under each top-level node
        AlbumNode root = (AlbumNode) ((DefaultTreeModel) tree.getModel()).getRoot();
        // One entry per top-level child, in child order, holding the topmost selected nodes below
        // it; ExportJob pairs groups.get(j) with root.childAt(j), so both lists must stay aligned.
        Vector groups = new Vector(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            groups.add(AlbumTreeBuilder.getTopmostSelectedNodes(AlbumTreeBuilder.collectPathsFromRoot(root.childAt(i))));
        }
        // Show glass pane
        s.glassPane.setVisible(true);
        // Show progress bar
        cancelled = false;
        // The dialog receives this exporter and is shown before the task starts; the album bar
        // stays indeterminate until ExportJob has counted the nodes.
        progressDialog = new ProgressDialog(s, false, this);
        progressDialog.setLocationRelativeTo(s);
        progressDialog.setVisible(true);
        progressDialog.getAlbumProgressBar().setIndeterminate(true);
        // Run the export in its own thread
        ExportTask t = new ExportTask(this, groups, outputFolder, root);
        // The export starts only if the task's holder supplies a thread; otherwise no export runs.
        Thread r = t.holder.getThread();
        if (r != null) {
	        r.start();
        }
    }

    /**
     * Creates folders.
     * 
     * @param n
     */
    void createFolders(AlbumNode n) {
        // A null folder, left by clearFileRefs when the node was not assigned in this run, skips
        // the node and its whole subtree.
        if (n.getFolder() == null) {
            return;
        }
        // A top-level node maps to the output folder itself, so only folders below it are created.
        if (!n.isTopLevel()) {
            File parent = n.parentNode().getFolder();
            // Each child appends its readable name to its parent folder's albumfiles.txt in tree
            // order, which is why deleteAlbumFiles must run first; a dirname override also records
            // the album title in meta.properties.
            if (albumFilesEnabled) {
                n.getFolder().mkdirs();
                if (n.hasDirName()) {
                    // Use named folder names
                    FileUtil.appendLine(new File(parent, "albumfiles.txt"), n.getDirName(), true);
                    FileUtil.appendLine(new File(n.getFolder(), "meta.properties"), "title=" + n.getTitle(), true);
                } else {
                    FileUtil.appendLine(new File(parent, "albumfiles.txt"), n.getTitle(), true);
                }
            } else {
                // If no albumfiles, build folder names with numbers first
                AlbumNode parentNode = n.parentNode();
                // The index counts only earlier siblings that are being exported, so skipped
                // siblings leave no gaps: for children A (exported), B (null folder) and C, C gets
                // index 1 and prefix "00001_".
                int index = 0;
                for (int i = 0; i < parentNode.getChildCount(); i++) {
                    if (parentNode.childAt(i) == n) {
                        break;
                    } else if (parentNode.childAt(i).getFolder() != null) {
                        index++;
                    }
                }
                StringBuilder sb = new StringBuilder();
                // Pads the index to five digits so that name order matches tree order: 7 becomes
                // "00007_", 42 becomes "00042_" and 12345 becomes "12345_".
                if (index < 10) {
                    sb.append("0000" + index + "_");
                } else if (index < 100) {
                    sb.append("000" + index + "_");
                } else if (index < 1000) {
                    sb.append("00" + index + "_");
                } else if (index < 10000) {
                    sb.append("0" + index + "_");
                } else {
                    sb.append(index + "_");
                }
                sb.append(n.getFolder().getName());
                // Replaces the folder computed by folderFor with the prefixed name in the same
                // parent; the parent is already final because the recursion works top-down.
                n.setFolder(new File(parent, sb.toString()));
                n.getFolder().mkdirs();
                if (n.hasDirName()) {
                    FileUtil.appendLine(new File(n.getFolder(), "meta.properties"), "title=" + n.getTitle(), true);
                }
            }
        }
        // Recurses only after this node's folder is final, so each child builds on its parent's
        // prefixed path.
        if (n.getChildCount() > 0) {
            for (int i = 0; i < n.getChildCount(); i++) {
                createFolders(n.childAt(i));
            }
        }
    }

    /**
     * Finds the best available key photo from a series of photos
     * in a folder.
     * 
     * @param anode node to search
     */
    private final void findBestKeyPhoto(AlbumNode anode) {
        // Depth-first over the children. A child with a rating other than -1 and a key photo path
        // is a candidate and is not searched further; any other child is searched recursively. The
        // first candidate is taken outright, with negative ratings counted as 0; later ones win
        // only with a strictly higher rating, so ties keep the earlier photo. The ratings and
        // paths come from writeItems, which must already have run on these nodes.
        for (int i = 0; i < anode.getChildCount(); i++) {
            if (anode.childAt(i).getRating() != -1 && anode.childAt(i).getKeyPhotoPath() != null) {
                if (bestKeyPath == null) {
                    bestKeyPath = anode.childAt(i).getKeyPhotoPath();
                    bestKeyRating = anode.childAt(i).getRating();
                    if (bestKeyRating < 0) {
                        bestKeyRating = 0;
                    }
                } else {
                    int rating = 0;
                    if ((rating = anode.childAt(i).getRating()) > bestKeyRating) {
                        bestKeyPath = anode.childAt(i).getKeyPhotoPath();
                        bestKeyRating = rating;
                    }
                }
            } else {
                findBestKeyPhoto(anode.childAt(i));
            }
        }
    }

    /**
     * Writes folder icons.
     * 
     * @param n node
     */
    final void writeFolderIcons(AlbumNode n) {
        if (cancelled) {
	        return;
	    }
        if (n.isTopLevel()) {
            return;
        }
        if (n.getFolder() == null) {
            return;
        }
        // Icons are written only for in-place exports, but the recursion below runs in either
        // case.
        if (folderIcons && inPlace) {
            String iconPath = null;
            // A folder for which writeItems found a photo (rating 0 or more) uses that photo; a
            // folder left at rating -1 borrows the best key photo from its descendants.
            if (n.getKeyPhotoPath() != null && n.getRating() >= 0) {
                // If node has a keyphoto assigned and rating, always use that
                iconPath = n.getKeyPhotoPath();
            } else {
                // Otherwise, find best photo
                bestKeyPath = null;
                bestKeyRating = 0;
                findBestKeyPhoto(n);
                iconPath = bestKeyPath;
            }
            if (iconPath != null) {
                // The path returned by FileUtil.writeFolderIcon is stored under folderIcon in the
                // folder's meta.properties, next to any title entry that createFolders wrote.
                String imgPath = FileUtil.writeFolderIcon(new File(iconPath), n.getFolder());
                if (imgPath != null) {
                    // Read folder properties file
                    Map comments = null;
                    File commentsFile = new File(n.getFolder(), "meta.properties");
                    // A read failure leaves comments null, which skips the write, so an unreadable
                    // file is not overwritten.
                    try {
                        comments = (commentsFile.exists()) ? IO.readMapFile(commentsFile) : new HashMap();
                    } catch (Exception e) {
                        comments = null;
                    }
                    // Add the folder icon entry and write the file
                    if (comments != null && imgPath != null) {
                        comments.put("folderIcon", imgPath);
                        try {
                            IO.writeMapFile(comments, commentsFile);
                        } catch (Exception e) {
                            // Write failures are counted in FileUtil.errorCount, and the export
                            // carries on.
                            FileUtil.errorCount++;
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (n.getChildCount() > 0) {
            for (int i = 0; i < n.getChildCount(); i++) {
                writeFolderIcons(n.childAt(i));
            }
        }
    }

    /**
     * Writes items.
     * 
     * @param tree node
     */
    final void writeItems(AlbumNode tree) {
        if (cancelled) {
	        return;
	    }
        // The photos for this node, as chosen by collectMatchingPhotos with the keyword and rating
        // filters.
        Vector photos = AlbumTreeBuilder.collectMatchingPhotos(settings.albumData, tree, excludedKeywords, minRating, maxRating);
        progressDialog.getCurrentProgressBar().setMinimum(0);
        // The bar runs from 0 to the last photo index, and setValue(i) moves it once per photo.
        progressDialog.getCurrentProgressBar().setMaximum(photos.size() - 1);
        // Reset so that a folder with no photos ends with rating -1 and no key photo, which makes
        // findBestKeyPhoto search its children instead.
        tree.setRating(-1);
        tree.setKeyPhotoPath(null);
        // Best rated photo of this folder
        int bestRating = -1;
        String keyPhoto = null;
        for (int i = 0; i < photos.size(); i++) {
            if (cancelled) {
	            return;
	        }
            // Set progress
            progressDialog.getCurrentProgressBar().setValue(i);
            boolean includedCaption = false;
            boolean includedComment = false;
            // Create folder
            File toFolder;
            AlbumNode node = (AlbumNode) photos.get(i);
            // In place, every photo of this node goes to the node's folder; otherwise it goes to
            // outputFolder/year/month name, so a March photo lands under monthNames[2].
            if (inPlace) {
                toFolder = tree.getFolder();
            } else {
                toFolder = new File(settings.outputFolder, "" + node.getYear());
                toFolder = new File(toFolder, "" + monthNames[node.getMonth() - 1]);
                toFolder.mkdirs();
                // The year folder's albumfiles.txt lists all twelve month names, written once when
                // the file is first created, whichever months actually hold photos.
                if (albumFilesEnabled) {
                    File folders = new File(toFolder.getParentFile(), "albumfiles.txt");
                    if (!folders.exists()) {
                        for (int j = 0; j < 12; j++) {
                            FileUtil.appendLine(folders, monthNames[j], true);
                        }
                    }
                }
            }
            File commentsFile = new File(toFolder, "comments.properties");
            Map comments = null;
            // comments.properties is reread and rewritten for every photo, which keeps the entries
            // of earlier photos in the same folder; a read failure leaves comments null, and no
            // entry is written for this photo.
            try {
                comments = (commentsFile.exists()) ? IO.readMapFile(commentsFile) : new HashMap();
            } catch (Exception e) {
                comments = null;
            }
            File fileFile = new File(toFolder, "albumfiles.txt");
            String tPath = node.getString("ImagePath");
            String filename;
            File file = new File(tPath);
            // Copy file
            if (inPlace) {
                // Every copied file's name is appended to the folder's albumfiles.txt in photo
                // order.
                if (albumFilesEnabled) {
                    // Extract correct name
                    String newName = file.getName();
                    // Builds the name from the caption: "IMG_1.jpg" with caption "Sunset, Rome!"
                    // becomes "Sunset Rome.jpg", while a blank caption keeps "IMG_1". Only
                    // letters, digits and spaces are kept.
                    if (captionAsFileName) {
                        String ext = "";
                        int dot = newName.lastIndexOf('.');
                        if (dot != -1) {
	                        ext = newName.substring(dot);
	                    } else {
	                        ext = "";
	                    }
                        String base = newName;
                        if (dot != -1) {
	                        base = newName.substring(0, dot);
	                    }
                        String txt = node.getString("Caption");
                        if (txt != null && !txt.trim().equals("")) {
	                        base = txt;
	                    }
                        // Remove characters that cannot be used in filename
                        StringBuffer buf = new StringBuffer();
                        for (int j = 0; j < base.length(); j++) {
                            if (base.charAt(j) == ' ' || Character.isLetterOrDigit(base.charAt(j))) {
	                            buf.append(base.charAt(j));
	                        }
                        }
                        base = buf.toString();
                        // Check if file exits
                        File f = new File(toFolder, base + ext);
                        // If the name is taken, numbers from 2 upward are tried ("Sunset Rome
                        // 2.jpg", "Sunset Rome 3.jpg") until a free name is found.
                        if (f.exists()) {
                            int cnt = 2;
                            while ((f = new File(toFolder, base + " " + cnt + ext)).exists()) {
                                cnt++;
                            }
                            base += " " + cnt;
                        }
                        // Update filename
                        newName = base + ext;
                    }
                    // Copy file
                    FileUtil.copyFile(file, new File(toFolder, newName), progressDialog.getLogArea(), 
                            useFileDates ? node.getTimeMillis() : -1);
                    // Add to albumfiles.txt
                    FileUtil.appendLine(fileFile, newName, true);
                    filename = newName;
                } else {
                    // Uses the same five-digit scheme as createFolders, keyed by the photo's
                    // position in this folder: the 13th photo (i = 12) gets "00012_".
                    String prefix = "";
                    if (i < 10) {
                        prefix = "0000" + i + "_";
                    } else if (i < 100) {
                        prefix = "000" + i + "_";
                    } else if (i < 1000) {
                        prefix = "00" + i + "_";
                    } else if (i < 10000) {
                        prefix = "0" + i + "_";
                    } else {
                        prefix = i + "_";
                    }
                    String newName = prefix + file.getName();
                    // Copy file
                    FileUtil.copyFile(file, new File(toFolder, newName), progressDialog.getLogArea(), -1);
                    filename = newName;
                }
            } else {
                // A date-stamped name: the year, then month and day through twoDigits, "-", hour,
                // minute and second through twoDigits, "-", then the original file name.
                StringBuffer buf = new StringBuffer();
                buf.append(node.getYear() + "");
                buf.append(AlbumTreeBuilder.twoDigits(node.getMonth()));
                buf.append(AlbumTreeBuilder.twoDigits(node.getDay()));
                buf.append("-");
                buf.append(AlbumTreeBuilder.twoDigits(node.getHour()));
                buf.append(AlbumTreeBuilder.twoDigits(node.getMinute()));
                buf.append(AlbumTreeBuilder.twoDigits(node.getSecond()));
                buf.append("-");
                buf.append(file.getName());
                // Copy file
                filename = buf.toString();
                FileUtil.copyFile(file, new File(toFolder, filename), progressDialog.getLogArea(), -1);
            }
            // From here the photo node's folder points at the copied file itself; the key-photo
            // tracking below reads its absolute path.
            node.setFolder(new File(toFolder, filename));
            // If using named folders, set all parents folder names
            if (albumFilesEnabled) {
                // Walks from this folder node up to, but not including, the top level, pairing
                // each node with the matching parent of toFolder; only nodes that already have a
                // folder are overwritten.
                AlbumNode on = tree;
                File of = toFolder;
                while (!on.isTopLevel()) {
                    if (on.getFolder() != null)
	{
	                    on.setFolder(of);
	                }
                    on = on.parentNode();
                    of = of.getParentFile();
                }
            }
            // Write comments file
            StringBuffer buf = new StringBuffer();
            // Add caption if used
            if (includeCaption && !captionAsFileName) {
                String txt = node.getString("Caption");
                if (txt != null && !txt.trim().equals("")) {
                    buf.append(txt);
                    includedCaption = true;
                }
            }
            // Add comment if used
            if (includeComments) {
                String txt = node.getString("Comment");
                // If enabled, extract from binary
                if ((txt == null || txt.trim().equals("")) && commentsSource != null) {
                    txt = BinaryFileScanner.extractString(node.getTitle());
                }
                if (txt != null && !txt.trim().equals("")) {
                    if (!commentsToTextFile) {
                        if (includedCaption) {
	                        buf.append(" (" + txt + ")");
	                    } else {
	                        buf.append(txt);
	                    }
                        includedComment = true;
                    } else {
                        // Get filename without extension
                        int dot = filename.lastIndexOf('.');
                        String newName = (dot != -1) ? filename.substring(0, dot) : filename;
                        File commentFile = new File(toFolder, newName + ".txt");
                        FileUtil.appendLine(commentFile, txt, true);
                    }
                }
            }
            // Track best rated photo and write rating
            int rating = node.getInt("Rating");
            // Strictly greater, so among equal ratings the earliest photo keeps the key photo.
            if (rating > bestRating) {
                bestRating = rating;
                keyPhoto = node.getFolder().getAbsolutePath();
            }
            String keyKey = tree.getString("KeyPhotoKey");
            // A photo whose title equals the folder's KeyPhotoKey becomes the key photo with
            // bestRating forced to 10, so later photos replace it only with a rating above 10.
            if (keyKey != null && keyKey.equals(node.getTitle())) {
                bestRating = 10;
                keyPhoto = node.getFolder().getAbsolutePath();
            }
            if (includeRating && rating >= 0) {
                if (includedCaption || includedComment) {
	                buf.append(" [");
	            }
                // Only ratings from 1 to 5 produce stars.
                if (rating == 1) {
	                buf.append("*");
	            }
                if (rating == 2) {
	                buf.append("**");
	            }
                if (rating == 3) {
	                buf.append("***");
	            }
                if (rating == 4) {
	                buf.append("****");
	            }
                if (rating == 5) {
	                buf.append("*****");
	            }
                if (includedCaption || includedComment) {
	                buf.append("]");
	            }
            }
            // Append entry to comments array
            if (comments != null) {
	            // The entry is keyed by the exported file name, so it matches the file in the same
	            // folder.
	            comments.put(filename, buf.toString());
	        }
            // Write comments file
            try {
                if (comments != null) {
	                IO.writeMapFile(comments, commentsFile);
	            }
            } catch (Exception e) {
                FileUtil.errorCount++;
                e.printStackTrace();
            }
            // Write IPTC tags
            if (settings.isIptcCaption() || settings.isIptcComment() || 
            		settings.isIptcKeywords() || settings.isIptcLocation()) {
                // A tag is added only when its source value exists, and the external tool runs
                // only if the map ends up non-empty.
                HashMap tags = new HashMap(3);
                if (settings.isIptcCaption()) {
                    String n = node.getString("Caption");
                    if (n != null) {
	                    tags.put("Headline", n);
	                }
                }
                if (settings.isIptcComment()) {
                    String n = node.getString("Comment");
                    if (n != null) {
	                    tags.put("Caption-Abstract", n);
	                }
                }
                if (settings.isIptcKeywords()) {
                    StringBuffer sb = new StringBuffer();
                    // Keyword ids are the titles of the children under the photo's "Keywords"
                    // child; titles that fail to parse, or whose lookup throws, are skipped, and
                    // the names are joined with ", ".
                    for (int j = 0; j < node.getChildCount(); j++) {
                        if ("Keywords".equals(node.childAt(j).getTitle())) {
                            AlbumNode n = node.childAt(j);
                            for (int k = 0; k < n.getChildCount(); k++) {
                                String kID = n.childAt(k).getTitle();
                                try {
                                    int id = Integer.parseInt(kID);
                                    if (sb.length() > 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(AlbumTreeBuilder.getKeywordNameById(id));
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                    }
                    if (sb.length() > 0) {
                        tags.put("Keywords", sb.toString());
                    }
                }
                if (settings.isIptcLocation()) {
                    double lat = node.getDouble("latitude");
                    double lon = node.getDouble("longitude");
                    // getDouble returns -1 for a missing value, so -1 on either axis means no
                    // location; a latitude of -33.9 gives ref "S" and GPSLatitude "-33.9", with
                    // the sign kept.
                    if (lat != -1 && lon != -1) {
                        tags.put("GPSLatitudeRef", (lat < 0) ? "S" : "N");
                        tags.put("GPSLatitude", lat + "");
                        tags.put("GPSLongitudeRef", (lon < 0) ? "W" : "E");
                        tags.put("GPSLongitude", lon + "");
                    }
                }
                if (tags.size() > 0) {
                    File taggedFile = new File(toFolder, filename);
                    progressDialog.getLogArea().append("Setting IPTC tag(s) for file: " + taggedFile.getAbsolutePath() + "\n");
                    // The tool's response is logged as returned.
                    String response = ExifToolWriter.writeTags(taggedFile, tags);
                    progressDialog.getLogArea().append("  Result: " + response + "\n");
                }
            }
        }
        // Update folder rating and keyphoto
        tree.setRating(bestRating);
        tree.setKeyPhotoPath(keyPhoto);
        // Process children
        if (tree.getChildCount() > 0) {
            for (int i = 0; i < tree.getChildCount(); i++) {
                writeItems(tree.childAt(i));
            }
        }
        // One step per node visited, which matches countItems, since that counted every node in
        // the selected trees.
        progressDialog.getAlbumProgressBar().setValue(
                progressDialog.getAlbumProgressBar().getValue() + 1);
    }

    /**
     * Counts items.
     * 
     * @param n node
     * @param counted
     */
    final void countItems(AlbumNode n, int[] counted) {
        // Increase counter
        counted[0]++;
        // Count children
        if (n.getChildCount() > 0) {
            // counted is a one-element array that serves as a counter shared by the recursion: a
            // node with two leaf children adds 3.
            for (int i = 0; i < n.getChildCount(); i++) {
                countItems(n.childAt(i), counted);
            }
        }
    }

    /**
     * Clears node file references.
     * 
     * @param n node
     */
    final void clearFileRefs(AlbumNode n) {
        // Clears the whole top-level subtree, so nodes outside this run's selection keep a null
        // folder and are skipped by createFolders and writeFolderIcons.
        n.setFolder(null);
        if (n.getChildCount() > 0) {
            for (int i = 0; i < n.getChildCount(); i++) {
                clearFileRefs(n.childAt(i));
            }
        }
    }

    /**
     * Assigns file references.
     * 
     * @param n node
     */
    final void assignFileRefs(AlbumNode n) {
        // Every node in the subtree, photos included, gets the path derived from its ancestors'
        // titles; writeItems later replaces a photo node's folder with the copied file.
        n.setFolder(folderFor(n));
        if (n.getChildCount() > 0) {
            for (int i = 0; i < n.getChildCount(); i++) {
                assignFileRefs(n.childAt(i));
            }
        }
    }

    /**
     * Returns file for node.
     * 
     * @param n node
     */
    final File folderFor(AlbumNode n) {
        // Titles are collected from the node upward and then joined top-down onto
        // settings.outputFolder: node C under B under a top-level node gives outputFolder/B/C, and
        // the top-level title is never part of the path.
        Vector parents = new Vector();
        AlbumNode current = n;
        if (inPlace) {
            while (!current.isTopLevel()) {
                String title = current.getTitle();
                String comments = current.getString("Comments");
                // Each call resets dirName, so a removed dirname entry no longer applies. The name
                // is the text after "dirname=" in Comments, with ExportFrame.fileSeparator
                // replaced by "-" and matches of the lineSeparator pattern replaced by spaces,
                // then trimmed; an empty result keeps the title.
                current.setDirName(null);
                if (comments != null && comments.indexOf("dirname=") != -1) {
                    // Use partial comment, extract dir name
                    String txt = comments.substring(comments.indexOf("dirname=") + "dirname=".length());
                    txt = txt.replace(ExportFrame.fileSeparator, "-");
                    txt = txt.replaceAll(ExportFrame.lineSeparator, " ");
                    txt = txt.trim();
                    // Make it if text exists
                    if (txt.length() > 0) {
                        title = txt;
                        current.setDirName(txt);
                    }
                }
                parents.add(title);
                current = current.parentNode();
            }
        } else {
            // When not in place, dirname entries are ignored and titles are used as they are.
            while (!current.isTopLevel()) {
                parents.add(current.getTitle());
                current = current.parentNode();
            }
        }
        File inFolder = settings.outputFolder;
        for (int i = parents.size() - 1; i >= 0; i--) {
            inFolder = new File(inFolder, (String) parents.get(i));
        }
        return inFolder;
    }

    /**
     * Recursively deletes every file named albumfiles.txt under f and leaves other files alone; it
     * must run before the export because createFolders and writeItems only ever append to these
     * files.
     */
    void deleteAlbumFiles(File f) {
        if (f.isFile()) {
            if (f.getName().equals("albumfiles.txt")) {
                f.delete();
            }
        }
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            for (int i = 0; i < fs.length; i++) {
                deleteAlbumFiles(fs[i]);
            }
        }
    }
}
