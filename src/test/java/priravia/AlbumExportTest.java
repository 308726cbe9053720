/*
 * Runs whole exports of the small test library through the main window and checks the files
 * written to a temporary output folder. Each test starts with a fresh window that has the library
 * loaded, the output field set and both the album and the event branch selected. It then toggles
 * options with doClick on the event thread and calls TestLibrary.export, which answers every
 * message box with Yes and blocks until the progress log reports the end. The expected names,
 * comments, ratings and dates come from the AlbumData.xml test resource and the four generated
 * JPEGs.
 */
package priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static priravia.TestLibrary.lines;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlbumExportTest {

    /**
     * Gives each test its own folder for the library and the output, which JUnit deletes after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Window opened for the test; separateFilesHoldTheComments replaces it with a second window on
     * the changed library.
     */
    private ExportFrame frame;
    private File out;

    @Before
    public void openLibrary() throws Exception {
        // Closes windows and clears preferences left by an earlier test class, so remembered paths
        // or options cannot reach this window.
        TestLibrary.reset();
        frame = TestLibrary.open(TestLibrary.make(tmp.getRoot()));
        out = tmp.newFolder("out");
        frame.outputField.setText(out.getAbsolutePath());
        // Clicking a node with children toggles all of them, so these two clicks select every
        // album and every event for export.
        TestLibrary.click(frame.albumTree, "iPhoto Albums");
        TestLibrary.click(frame.albumTree, "iPhoto Events");
    }

    @After
    public void reset() throws Exception {
        TestLibrary.reset();
    }

    @Test
    public void albumHierarchyWritesFoldersCommentsAndIcons() throws Exception {
        // doClick toggles each check box from its default, so these three options end up on;
        // running on the event thread lets the frame's listeners react as they would to a real
        // click.
        SwingUtilities.invokeAndWait(() -> {
            frame.exportCommentsCheck.doClick(0);
            frame.exportRatingsCheck.doClick(0);
            frame.setFileDateCheck.doClick(0);
        });

        ProgressDialog dialog = TestLibrary.export(frame);

        assertTrue(dialog.getLogArea().getText().contains("*** Export successfully completed."));
        // The root albumfiles.txt lists the top-level folders in tree order: the two albums first,
        // then the event.
        assertEquals(List.of("Trips", "Garden", "Summer 2011"), lines(new File(out, "albumfiles.txt")));
        assertEquals(List.of("Beach 2010"), lines(new File(out, "Trips/albumfiles.txt")));
        File beach = new File(out, "Trips/Beach 2010");
        assertEquals(List.of("IMG_101.jpg", "IMG_102.jpg"), lines(new File(beach, "albumfiles.txt")));
        // Photo 105 is not in the library, and keyword 103 of photo 102 is no photo
        assertEquals(List.of("IMG_103.jpg", "IMG_104.jpg"), lines(new File(out, "Garden/albumfiles.txt")));
        List<String> comments = lines(new File(beach, "comments.properties"));
        // Each comments line holds the caption, then the comment in brackets, then one star per
        // rating point, so IMG_101 is rated 3 and IMG_102, shown with its caption only, is rated
        // 5.
        assertTrue(comments.toString(), comments.contains("IMG_101.jpg=Sunset (At the beach) [***]"));
        assertTrue(comments.toString(), comments.contains("IMG_102.jpg=Sunset! [*****]"));
        // The album's "dirname=" comment names its folder; its title goes to meta.properties
        List<String> meta = lines(new File(beach, "meta.properties"));
        assertTrue(meta.toString(), meta.contains("title=Beach"));
        // Best rated photo, and for a folder album the best photo of its albums
        assertTrue(meta.toString(), meta.contains("folderIcon=IMG_102.jpg"));
        // The parent album's icon path is relative to its own folder, so it runs through the child
        // folder that holds the photo.
        assertEquals(List.of("folderIcon=Beach 2010/IMG_102.jpg"), lines(new File(out, "Trips/meta.properties")));
        // An event's key photo wins over the rating
        assertEquals(List.of("folderIcon=IMG_103.jpg"), lines(new File(out, "Summer 2011/meta.properties")));
        // GregorianCalendar counts months from zero, so 6 is July: the copy gets the photo's date,
        // 4 July 2011 at 09:05 local time, as its modification time.
        assertEquals(new GregorianCalendar(2011, 6, 4, 9, 5, 0).getTimeInMillis(),
                new File(out, "Garden/IMG_103.jpg").lastModified());
    }

    @Test
    public void dateHierarchyUsesMonthNamesOfChosenLanguage() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The language box holds Locale values, so the month names below are the German ones.
            frame.dateHierarchyRadio.doClick(0);
            frame.languageBox.setSelectedItem(Locale.GERMANY);
        });

        TestLibrary.export(frame);

        // Photos go to year and month folders, and each name gains the date and time taken as
        // yyyyMMdd-HHmmss, here 15 March 2010 at 10:20:30.
        assertTrue(new File(out, "2010/März/20100315-102030-IMG_101.jpg").isFile());
        assertTrue(new File(out, "2010/März/20100320-120000-IMG_102.jpg").isFile());
        assertTrue(new File(out, "2011/Juli/20110705-183000-IMG_104.jpg").isFile());
        List<String> months = lines(new File(out, "2011/albumfiles.txt"));
        // A year's albumfiles.txt names all twelve months, not only those that hold photos,
        // starting with Januar.
        assertEquals(12, months.size());
        assertEquals("Januar", months.get(0));
        // In date hierarchy mode no album folders are written.
        assertFalse(new File(out, "Trips").exists());
    }

    @Test
    public void captionsAsFileNamesDropCharactersAndNumberClashes() throws Exception {
        // With this option the captions name the files: IMG_101 becomes Sunset.jpg, while Sunset!
        // loses its exclamation mark, clashes with that name and is numbered Sunset 2.jpg.
        SwingUtilities.invokeAndWait(() -> frame.useFilenameCheck.doClick(0));

        TestLibrary.export(frame);

        File beach = new File(out, "Trips/Beach 2010");
        assertEquals(List.of("Sunset.jpg", "Sunset 2.jpg"), lines(new File(beach, "albumfiles.txt")));
        assertTrue(new File(beach, "Sunset 2.jpg").isFile());
    }

    @Test
    public void separateFilesHoldTheComments() throws Exception {
        // A photo whose file name has no dot
        File library = frame.albumDataFile.getParentFile();
        // The photo and its entry in AlbumData.xml are renamed together, so the reloaded library
        // still finds it.
        assertTrue(new File(library, "IMG_103.jpg").renameTo(new File(library, "IMG_103")));
        Files.writeString(frame.albumDataFile.toPath(),
                Files.readString(frame.albumDataFile.toPath()).replace("IMG_103.jpg", "IMG_103"));
        // A fresh window loads the changed AlbumData.xml; only the album branch is selected here,
        // Garden among it.
        frame = TestLibrary.open(library);
        frame.outputField.setText(out.getAbsolutePath());
        TestLibrary.click(frame.albumTree, "iPhoto Albums");
        SwingUtilities.invokeAndWait(() -> {
            frame.exportCommentsCheck.doClick(0);
            frame.separateFilesCheck.doClick(0);
        });

        TestLibrary.export(frame);

        File beach = new File(out, "Trips/Beach 2010");
        // The comment moves to a text file named after the photo with a .txt extension, while
        // comments.properties keeps only the caption.
        assertEquals(List.of("At the beach"), lines(new File(beach, "IMG_101.txt")));
        assertTrue(lines(new File(beach, "comments.properties")).contains("IMG_101.jpg=Sunset"));
        // A name without a dot gets .txt added to the whole name.
        assertEquals(List.of("Red ones"), lines(new File(out, "Garden/IMG_103.txt")));
    }

    @Test
    public void withoutAlbumFilesNamesAreNumbered() throws Exception {
        // Turning album files off numbers folders and photos instead, with a five-digit position
        // and an underscore.
        SwingUtilities.invokeAndWait(() -> frame.useAlbumFilesCheck.doClick(0));

        TestLibrary.export(frame);

        File beach = new File(out, "00000_Trips/00000_Beach 2010");
        assertTrue(new File(beach, "00000_IMG_101.jpg").isFile());
        assertTrue(new File(beach, "00001_IMG_102.jpg").isFile());
        // Numbers count within each parent: Garden is the second album and IMG_104 the second
        // photo in it, while the event under the root starts again at 00000.
        assertTrue(new File(out, "00001_Garden/00001_IMG_104.jpg").isFile());
        assertTrue(new File(out, "00000_Summer 2011/00000_IMG_103.jpg").isFile());
        // Meta files are still written, but no albumfiles.txt is written at any level.
        assertTrue(lines(new File(beach, "meta.properties")).contains("title=Beach"));
        assertFalse(new File(out, "albumfiles.txt").exists());
        assertFalse(new File(beach, "albumfiles.txt").exists());
    }

    @Test
    public void deleteOutputFolderEmptiesItFirst() throws Exception {
        File old = new File(out, "old/photo.jpg");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // deleteOutputCheck makes Start export ask first, and the answer Yes lets the export go
        // on.
        SwingUtilities.invokeAndWait(() -> frame.deleteOutputCheck.doClick(0));

        List<String> messages = TestLibrary.answering(JOptionPane.YES_OPTION,
                () -> TestLibrary.find(frame, AbstractButton.class, "Start export").doClick(0));
        // The export is started by hand here, so only its end is awaited.
        TestLibrary.finished(frame);

        assertEquals(List.of("All files in the output folder will be deleted. Do you really want to continue?"), messages);
        assertFalse(new File(out, "old").exists());
        assertTrue(new File(out, "Garden/IMG_103.jpg").isFile());
    }

    @Test
    public void filterLeavesOutKeywordAndRatingsBelowAndAbove() throws Exception {
        // Set filter opens a modal dialog; the handler sets it up on the event thread, then hides
        // it.
        TestLibrary.withDialogs(() -> TestLibrary.find(frame, AbstractButton.class, "Set filter...").doClick(0), dialog -> {
            try {
                TestLibrary.click(frame.filterTree, "Holiday");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Photos rated below 1 or above 4 are left out, which drops IMG_102 with 5 stars and
            // IMG_104 with 0.
            frame.ratingBelowBox.setSelectedItem("< 1");
            frame.ratingAboveBox.setSelectedItem("> 4");
        });

        TestLibrary.export(frame);

        assertFalse("keyword Holiday", new File(out, "Trips/Beach 2010/IMG_101.jpg").exists());
        assertFalse("rated 5", new File(out, "Trips/Beach 2010/IMG_102.jpg").exists());
        assertTrue(new File(out, "Garden/IMG_103.jpg").isFile());
        assertFalse("rated 0", new File(out, "Garden/IMG_104.jpg").exists());
    }

    @Test
    public void iptcOptionsWriteTagsThroughExifTool() throws Exception {
        // The stored ExifTool path must show up in the options dialog, as the next assertion
        // checks.
        Main.preferences.put("pathExifTool", "/usr/bin/exiftool");
        TestLibrary.withDialogs(() -> TestLibrary.find(frame, AbstractButton.class, "IPTC options...").doClick(0), dialog -> {
            assertEquals("/usr/bin/exiftool", ((PreferencesDialog) dialog).pathField.getText());
            TestLibrary.find(dialog, AbstractButton.class, "Headline (iPhoto: Caption)").doClick(0);
            TestLibrary.find(dialog, AbstractButton.class, "Keywords").doClick(0);
            TestLibrary.find(dialog, AbstractButton.class, "Location data").doClick(0);
        });

        TestLibrary.export(frame);

        // Headline carries the caption, the keywords come as one comma-separated value and the
        // location is written in decimal degrees.
        assertEquals(List.of("Headline=Sunset", "Keywords=Holiday", "GPSLatitude=43.5", "GPSLongitude=7.25"),
                tags(new File(out, "Trips/Beach 2010/IMG_101.jpg")));
        // Taken in the southern and western hemisphere
        assertEquals(List.of("Headline=Sunset!", "Keywords=Family, Flowers", "GPSLatitude=-33.75", "GPSLongitude=-70.5"),
                tags(new File(out, "Trips/Beach 2010/IMG_102.jpg")));
    }

    /**
     * Reads the IPTC tags and the GPS location of a photo with ExifTool.
     */
    private static List<String> tags(File photo) throws Exception {
        // -s prints short tag names and -n plain numbers, so coordinates come signed, negative
        // south and west; Caption-Abstract is read as well, so a photo carrying that tag would
        // fail the comparison.
        Process exiftool = new ProcessBuilder("exiftool", "-s", "-n", "-Headline", "-Caption-Abstract", "-Keywords",
                "-GPSLatitude", "-GPSLongitude", photo.getPath()).start();
        // Reading all output waits for ExifTool to end; each line of the form Name, spaces, colon,
        // value becomes Name=value.
        String tags = new String(exiftool.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll(" +: ", "=");
        // Trimming drops the last line break, so the split gives exactly one entry per tag.
        return List.of(tags.trim().split("\\R"));
    }

    @Test
    public void commentOnlyInIPhotoDbReachesComments() throws Exception {
        // iPhoto.db: the photo's id as a 64-bit number, then three strings each
        // after a 16-bit length; the third is the comment
        byte[] comment = "Spring flowers\0".getBytes(StandardCharsets.ISO_8859_1);
        // The buffer starts as all zeros, and the absolute puts below leave its position unchanged
        // and fill only the offsets they name. The comment's length counts its closing zero byte,
        // 15 bytes in all.
        ByteBuffer db = ByteBuffer.allocate(200);
        db.putInt(16, 104).putShort(16 + 58, (short) 3).putShort(16 + 73, (short) 2)
                .putShort(16 + 87, (short) comment.length).put(16 + 89, comment);
        // The file lies next to AlbumData.xml in the library folder before the export reads
        // comments.
        Files.write(new File(frame.albumDataFile.getParentFile(), "iPhoto.db").toPath(), db.array());
        SwingUtilities.invokeAndWait(() -> frame.exportCommentsCheck.doClick(0));

        TestLibrary.export(frame);

        List<String> comments = lines(new File(out, "Garden/comments.properties"));
        // IMG_104 gets its comment only from iPhoto.db, while IMG_103 keeps the one from
        // AlbumData.xml.
        assertTrue(comments.toString(), comments.contains("IMG_104.jpg=Tulips (Spring flowers)"));
        assertTrue(comments.toString(), comments.contains("IMG_103.jpg=Roses (Red ones)"));
    }

    @Test
    public void cancelStopsTheExportAndOkHidesTheGlassPane() throws Exception {
        // The first photo is a pipe: its copy waits until the test writes it
        File first = new File(frame.albumDataFile.getParentFile(), "IMG_101.jpg");
        first.delete();
        // mkfifo puts a named pipe where the photo was, so copying it blocks until data is
        // written; this needs a system that has mkfifo.
        new ProcessBuilder("mkfifo", first.getPath()).start().waitFor();
        List<String> messages = TestLibrary.answering(JOptionPane.YES_OPTION,
                () -> TestLibrary.find(frame, AbstractButton.class, "Start export").doClick(0));
        // No confirmation is asked, since the output folder is not to be deleted.
        assertEquals(List.of(), messages);
        // The glass pane covers the main window while the export runs.
        assertTrue(frame.glassPane.isVisible());
        ProgressDialog dialog = (ProgressDialog) frame.getOwnedWindows()[0];

        // Cancel is pressed while the copy of the first photo is still blocked.
        SwingUtilities.invokeAndWait(() -> TestLibrary.find(dialog, AbstractButton.class, "Cancel").doClick(0));
        // Writing one byte lets the blocked copy finish, so the export can notice the cancel; as a
        // daemon thread, the writer cannot keep the test run alive if it blocks.
        Thread writer = new Thread(() -> {
            try {
                Files.write(first.toPath(), new byte[] {1});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        writer.setDaemon(true);
        writer.start();
        TestLibrary.finished(frame);

        // The export stopped at the first photo, before Garden was reached.
        assertTrue(dialog.getLogArea().getText().contains("*** Export aborted."));
        assertFalse(new File(out, "Garden/IMG_103.jpg").exists());
        // OK closes the dialog and gives the main window back.
        SwingUtilities.invokeAndWait(() -> TestLibrary.find(dialog, AbstractButton.class, "OK").doClick(0));
        assertFalse(dialog.isShowing());
        assertFalse(frame.glassPane.isVisible());
    }
}
