package priravia;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File choosers and output folder operations.
 */
final class FileUtil {

    /**
     * Lets the user choose a file or a folder.
     *
     * @param parent      parent of the chooser dialog
     * @param title       dialog title
     * @param save        true for a save dialog, false for an open dialog
     * @param foldersOnly true if only folders can be chosen
     * @return the chosen file, or null if the dialog was cancelled
     */
    static File chooseFile(Component parent, String title, boolean save, boolean foldersOnly) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(foldersOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
        int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * Lets the user choose a folder.
     */
    static File chooseFolder(Component parent, String title, boolean save) {
        return chooseFile(parent, title, save, true);
    }

    /**
     * Deletes all files and folders inside a folder.
     */
    static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteContents(files[i]);
            files[i].delete();
        }
    }

    /**
     * Returns true if the folder holds no files.
     */
    static boolean isEmptyFolder(File folder) {
        String[] names = folder.list();
        return names == null || names.length == 0;
    }
}
