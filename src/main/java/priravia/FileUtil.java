package priravia;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

/**
 * File choosers and the file operations of the album export.  Counts the
 * operations that failed, so the progress dialog can report them when the
 * export has finished.
 */
final class FileUtil {

    /**
     * Number of errors since the progress dialog was opened.
     */
    static int errorCount = 0;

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

    /**
     * Writes one line to a text file.
     *
     * @param file   the text file
     * @param line   the line to write
     * @param append true to append to the file, false to replace it
     */
    static void appendLine(File file, String line, boolean append) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            out.write(line + ExportFrame.lineSeparator);
        } catch (IOException e) {
            errorCount++;
            e.printStackTrace();
        }
    }

    /**
     * Copies a photo and logs the copy.
     *
     * @param from the photo
     * @param to   the copy
     * @param log  the log area of the progress dialog
     * @param time modification time to give the copy, or -1 to keep the
     *             time of the copy
     */
    static void copyFile(File from, File to, JTextArea log, long time) {
        log.append("Copying '" + from.getPath() + "' to '" + to.getPath() + "'\n");
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (time != -1) {
                to.setLastModified(time);
            }
        } catch (IOException e) {
            errorCount++;
            log.append("  Error: " + e + "\n");
        }
    }

    /**
     * Returns the folder icon entry of a folder: the path of its key photo,
     * relative to the folder.
     *
     * @param keyPhoto the exported key photo
     * @param folder   the album folder
     * @return the relative path, or null if the key photo is not a file
     *         inside the folder
     */
    static String writeFolderIcon(File keyPhoto, File folder) {
        Path photo = keyPhoto.getAbsoluteFile().toPath();
        Path dir = folder.getAbsoluteFile().toPath();
        if (!keyPhoto.isFile() || !photo.startsWith(dir)) {
            return null;
        }
        return dir.relativize(photo).toString().replace(File.separatorChar, '/');
    }
}
