/*
 * Runs a complete export inside its constructor, using the ExportTask's groups, output folder,
 * tree root and exporter. First it drops leaf album nodes with no matching photos, counts the
 * remaining nodes to size the album progress bar and deletes old albumfiles.txt files. Then, for
 * each top-level node, it resets and assigns target folders, creates folders or month names,
 * writes the photos and finally the folder icons, checking the exporter's cancelled flag between
 * steps.
 */
package priravia;

import java.text.DateFormatSymbols;
import java.util.Vector;

/**
 * Export job.
 */
final class ExportJob {
    private ExportTask task;

    ExportJob(ExportTask task) {
        this.task = task;
        // Parse all photos and remove album nodes that has no photos
        for (int j = 0; j < task.groups.size() && !task.exporter.cancelled; j++) {
            Vector trees = (Vector) task.groups.get(j);
            // Removals are gathered and applied after the loop so indexes don't shift while
            // iterating; only leaf nodes are removed, so an album with subalbums stays even
            // without matching photos.
            Vector toRemove = new Vector();
            for (int i = 0; i < trees.size() && !task.exporter.cancelled; i++) {
                // Get all photos matching criteria
                task.exporter.progressDialog.getLogArea().append("Parsing item '" + trees.get(i) + "' \n");
                task.exporter.progressDialog.getLogArea().setCaretPosition(
                        task.exporter.progressDialog.getLogArea().getDocument().getLength());
                Vector items = AlbumTreeBuilder.collectMatchingPhotos(task.exporter.settings.albumData,
                        (AlbumNode) trees.get(i), task.exporter.excludedKeywords, task.exporter.minRating, task.exporter.maxRating);
                if (((AlbumNode) trees.get(i)).isLeaf()) {
                    // Mark album node for removal if no photos with rating were found
                    if (items.size() == 0) {
                        toRemove.add(trees.get(i));
                    }
                    // Cancelled?
                    if (task.exporter.cancelled) {
                        break;
                    }
                }
            }
            // Remove nodes
            for (int i = 0; i < toRemove.size(); i++) {
                trees.remove(toRemove.get(i));
            }
        }
        task.exporter.progressDialog.getLogArea().append("\n");
        task.exporter.progressDialog.getLogArea().setCaretPosition(task.exporter.progressDialog.getLogArea().getDocument().getLength());
        // Count items
        int[] counted = new int[1];
        // Counts every node in the pruned trees, the same nodes that writeItems steps the album
        // bar through.
        counted[0] = 0;
        for (int i = 0; i < task.groups.size(); i++) {
            Vector trees = (Vector) task.groups.get(i);
            for (int j = 0; j < trees.size(); j++) {
                task.exporter.countItems((AlbumNode) trees.get(j), counted);
            }
        }
        // Set up progress bar
        task.exporter.progressDialog.getAlbumProgressBar().setIndeterminate(false);
        task.exporter.progressDialog.getAlbumProgressBar().setMinimum(0);
        task.exporter.progressDialog.getAlbumProgressBar().setMaximum(counted[0]);
        task.exporter.progressDialog.getAlbumProgressBar().setValue(0);
        // Delete albumfiles
        task.exporter.deleteAlbumFiles(task.outputDir);
        // Export albums
        for (int j = 0; j < task.root.getChildCount(); j++) {
            // Cancelled?
            if (task.exporter.cancelled) {
	            break;
	        }
            Vector trees = (Vector) task.groups.get(j);
            AlbumNode root = task.root.childAt(j);
            // Clear entries
            task.exporter.clearFileRefs(root);
            // Assign new entries
            for (int i = 0; i < trees.size(); i++) {
                task.exporter.assignFileRefs((AlbumNode) trees.get(i));
            }
            // Set correct folder for all top albums
            for (int i = 0; i < trees.size(); i++) {
                AlbumNode node = (AlbumNode) trees.get(i);
                // Gives every ancestor between a selected tree and its top-level node a folder, so
                // createFolders descends through them and finds each selected tree's parent
                // folder.
                while (!node.isTopLevel()) {
                    node = node.parentNode();
                    node.setFolder(task.exporter.folderFor(node));
                }
            }
            root.setFolder(task.outputDir);
            // Create folders if in-place
            if (task.exporter.inPlace) {
                task.exporter.createFolders(root);
            } else {
                // Create base directory
                task.outputDir.mkdirs();
                // Generate folder names once
                task.exporter.monthNames = new String[12];
                DateFormatSymbols dfs = new DateFormatSymbols(task.exporter.locale);
                String[] months = dfs.getMonths();
                for (int i = 0; i < 12; i++) {
                    task.exporter.monthNames[i] = (task.exporter.albumFilesEnabled) ? months[i] : AlbumTreeBuilder
                            .twoDigits(i + 1)
                            + "_" + months[i];
                }
            }
            // Write items to directories
            for (int i = 0; i < trees.size() && !task.exporter.cancelled; i++) {
	        	task.exporter.writeItems((AlbumNode) trees.get(i));
	        }
            // Write folder icons if in-place
            if (task.exporter.inPlace && task.exporter.folderIcons) {
                for (int i = 0; i < root.getChildCount() && !task.exporter.cancelled; i++) {
	        		task.exporter.writeFolderIcons(root.childAt(i));
	        	}
            }
        }
    }
}
