package priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static priravia.TestLibrary.path;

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
        assertEquals("[Family, Holiday]", Collections.list(keywords.children()).toString());
    }

    @Test
    public void folderWithoutAlbumDataLoadsNothing() throws Exception {
        ExportFrame frame = TestLibrary.start();

        List<String> messages = TestLibrary.answering(JOptionPane.OK_OPTION, () -> {
            frame.inputField.setText(tmp.getRoot().getAbsolutePath());
            TestLibrary.find(frame, AbstractButton.class, "Refresh").doClick(0);
        });

        assertEquals(List.of("'AlbumData.xml' was not found."), messages);
        assertNull(frame.albumDataFile);
        assertEquals(0, ((TreeNode) frame.albumTree.getModel().getRoot()).getChildCount());
    }
}
