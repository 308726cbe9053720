/*
 * Loads AlbumData.xml through the Refresh button and checks the album, event and keyword trees
 * built from it. It also checks the messages shown for a missing or empty file, and the nesting of
 * albums whose parents come later in the list. Every test runs with all windows closed and
 * preferences cleared, before and after.
 */
package priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static priravia.TestLibrary.path;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void reset() throws Exception {
        TestLibrary.reset();
    }

    @Test
    public void refreshShowsAlbumsEventsAndKeywords() throws Exception {
        ExportFrame frame = TestLibrary.open(TestLibrary.make(tmp.getRoot()));

        assertNotNull(path(frame.albumTree, "iPhoto Albums", "Trips", "Beach"));
        assertNotNull(path(frame.albumTree, "iPhoto Albums", "Garden"));
        assertNotNull(path(frame.albumTree, "iPhoto Events", "Summer 2011"));
        // The master album holds the whole library and is not listed
        assertNull(path(frame.albumTree, "iPhoto Albums", "Library"));
        TreeNode keywords = (TreeNode) frame.filterTree.getModel().getRoot();
        // Keywords appear in the library's own order, not sorted.
        assertEquals("[Family, Holiday, Flowers]", Collections.list(keywords.children()).toString());
    }

    @Test
    public void folderWithoutAlbumDataLoadsNothing() throws Exception {
        ExportFrame frame = TestLibrary.start();
        Runnable refresh = () -> {
            frame.inputField.setText(tmp.getRoot().getAbsolutePath());
            TestLibrary.find(frame, AbstractButton.class, "Refresh").doClick(0);
        };

        // The folder has no AlbumData.xml, so Refresh reports that and leaves both the loaded data
        // and the tree empty.
        List<String> messages = TestLibrary.answering(JOptionPane.OK_OPTION, refresh);

        assertEquals(List.of("'AlbumData.xml' was not found."), messages);
        assertNull(frame.albumDataFile);
        assertEquals(0, ((TreeNode) frame.albumTree.getModel().getRoot()).getChildCount());

        // A property list that holds nothing
        Files.writeString(new File(tmp.getRoot(), "AlbumData.xml").toPath(), "<plist version=\"1.0\"></plist>");
        messages = TestLibrary.answering(JOptionPane.OK_OPTION, refresh);
        assertEquals(1, messages.size());
        // startsWith compares plain text, so the asterisk before the exception's class name is
        // part of the expected message.
        assertTrue(messages.get(0), messages.get(0).startsWith("An error occured: *java.lang.ArrayIndexOutOfBoundsException"));
    }

    @Test
    public void nestedAlbumsListedBeforeTheirParentsAreKept() throws Exception {
        // Beach comes before its parent Europe, and Europe before Trips, so parents can only be
        // linked once the whole list has been read.
        Files.writeString(new File(tmp.getRoot(), "AlbumData.xml").toPath(),
                "<plist version=\"1.0\"><dict><key>List of Albums</key><array>" + album(3, "Beach", 2, "<array/>")
                        + album(2, "Europe", 1, "<array> </array>") + album(1, "Trips", -1, "<array>\n\t</array>")
                        + "</array></dict></plist>");

        ExportFrame frame = TestLibrary.open(tmp.getRoot());

        assertNotNull(path(frame.albumTree, "iPhoto Albums", "Trips", "Europe", "Beach"));
        // An empty array holds no values
        AlbumNode albums = frame.albumData.childAt(0).childAt(0);
        assertEquals(3, albums.getChildCount());
        for (int i = 0; i < albums.getChildCount(); i++) {
            // Each album's first child node holds its KeyList, whether the array is self-closed,
            // holds a space or holds a line break and a tab.
            assertEquals("KeyList", albums.childAt(i).childAt(0).getTitle());
            assertEquals(0, albums.childAt(i).childAt(0).getChildCount());
        }
    }

    /**
     * Builds one album dict; a parent of -1 marks a top-level album, as Trips shows.
     */
    private static String album(int id, String name, int parent, String keyList) {
        return "<dict><key>AlbumId</key><integer>" + id + "</integer><key>AlbumName</key><string>" + name
                + "</string><key>Parent</key><integer>" + parent + "</integer><key>KeyList</key>" + keyList + "</dict>";
    }
}
