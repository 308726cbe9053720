/*
 * Checks the main window's own behaviour without running an export: how clicks on the album tree
 * check nodes and repaint rows, which controls follow which options, what Remember settings keeps
 * between starts, and which messages Start export shows when something is missing. Every test
 * disposes all windows and clears preferences both before and after it runs, so paths stored by
 * one test cannot reach the next.
 */
package priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void reset() throws Exception {
        TestLibrary.reset();
    }

    /**
     * Reads the check state stored in the AlbumNode at the titled path, not what the tree draws.
     */
    private static boolean checked(ExportFrame frame, String... titles) {
        return ((AlbumNode) TestLibrary.path(frame.albumTree, titles).getLastPathComponent()).isSelected();
    }

    /**
     * Clicks a node of the album tree and checks that the click marked the
     * rows given as further paths for repainting.
     */
    private static void clickRepainting(ExportFrame frame, String[] clicked, String[]... changed) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            RepaintManager manager = RepaintManager.currentManager(frame.albumTree);
            // Clearing the tree's dirty region first means that anything dirty after the click was
            // marked by it; all of this stays in one event-thread task, so no paint runs in
            // between.
            manager.markCompletelyClean(frame.albumTree);
            try {
                TestLibrary.click(frame.albumTree, clicked);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
            Rectangle dirty = manager.getDirtyRegion(frame.albumTree);
            for (String[] row : changed) {
                assertTrue(String.join("/", row) + " repainted",
                        dirty.contains(frame.albumTree.getPathBounds(TestLibrary.path(frame.albumTree, row))));
            }
        });
    }

    @Test
    public void clickTogglesNodeWithChildrenAndUpdatesParents() throws Exception {
        ExportFrame frame = TestLibrary.open(TestLibrary.make(tmp.getRoot()));
        String[] albums = {"iPhoto Albums"}, trips = {"iPhoto Albums", "Trips"};
        String[] beach = {"iPhoto Albums", "Trips", "Beach"}, garden = {"iPhoto Albums", "Garden"};
        // Beach must be shown for its row to have bounds to compare with the dirty region.
        SwingUtilities.invokeAndWait(() -> frame.albumTree.makeVisible(TestLibrary.path(frame.albumTree, beach)));

        // Clicking Trips also checks its child Beach and repaints Beach's row, but iPhoto Albums
        // stays unchecked while Garden is unchecked.
        clickRepainting(frame, trips, beach);
        assertTrue(checked(frame, beach));
        assertFalse(checked(frame, albums));

        // With Garden checked as well, all children of iPhoto Albums are checked, so the parent
        // shows as checked and its row repaints.
        clickRepainting(frame, garden, albums);
        assertTrue("all children checked", checked(frame, albums));

        // Unchecking the leaf Beach unchecks each ancestor up to the branch and repaints them,
        // while the sibling Garden keeps its check.
        clickRepainting(frame, beach, trips, albums);
        assertFalse(checked(frame, beach));
        assertFalse(checked(frame, trips));
        assertFalse(checked(frame, albums));
        assertTrue(checked(frame, garden));
    }

    @Test
    public void separateFilesAndLanguageFollowTheirOptions() throws Exception {
        ExportFrame frame = TestLibrary.start();
        // A fresh window has comments off and the album hierarchy chosen, so both controls start
        // disabled.
        assertFalse(frame.separateFilesCheck.isEnabled());
        assertFalse(frame.languageBox.isEnabled());

        SwingUtilities.invokeAndWait(() -> {
            frame.exportCommentsCheck.doClick(0);
            frame.dateHierarchyRadio.doClick(0);
        });
        assertTrue(frame.separateFilesCheck.isEnabled());
        assertTrue(frame.languageBox.isEnabled());

        SwingUtilities.invokeAndWait(() -> {
            frame.exportCommentsCheck.doClick(0);
            // Choosing the album hierarchy again disables the language box, just as turning
            // comments off disables the separate files box.
            frame.hierarchyRadio.doClick(0);
        });
        assertFalse(frame.separateFilesCheck.isEnabled());
        assertFalse(frame.languageBox.isEnabled());
    }

    @Test
    public void rememberSettingsKeepsPathsForTheNextStart() throws Exception {
        File library = TestLibrary.make(tmp.getRoot());
        ExportFrame frame = TestLibrary.open(library);
        frame.outputField.setText(tmp.getRoot().getAbsolutePath());
        frame.rememberSettingsCheck.setSelected(true);
        // Closing fires windowClosing, which stores the paths because Remember settings is
        // checked.
        TestLibrary.close(frame);

        ExportFrame next = TestLibrary.start();
        assertEquals(library.getAbsolutePath(), next.inputField.getText());
        assertEquals(tmp.getRoot().getAbsolutePath(), next.outputField.getText());
        assertTrue(next.rememberSettingsCheck.isSelected());
        // The second window loads the library from the stored input path without a Refresh click.
        assertNotNull(TestLibrary.path(next.albumTree, "iPhoto Albums", "Garden"));

        next.rememberSettingsCheck.setSelected(false);
        TestLibrary.close(next);
        // Closing with the option off removes both stored paths.
        assertNull(Main.preferences.get("pathInput", null));
        assertNull(Main.preferences.get("pathOutput", null));
    }

    @Test
    public void startExportReportsWhatIsMissing() throws Exception {
        ExportFrame frame = TestLibrary.open(TestLibrary.make(tmp.getRoot()));
        Runnable start = () -> TestLibrary.find(frame, AbstractButton.class, "Start export").doClick(0);

        // The checks run in this order: selected albums first, then whether the output path is
        // set, then whether it exists.
        assertEquals(List.of("No albums are selected for export."), TestLibrary.answering(JOptionPane.OK_OPTION, start));

        TestLibrary.click(frame.albumTree, "iPhoto Albums", "Garden");
        assertEquals(List.of("Output folder is not set yet."), TestLibrary.answering(JOptionPane.OK_OPTION, start));

        frame.outputField.setText(new File(tmp.getRoot(), "missing").getAbsolutePath());
        assertEquals(List.of("Output folder does not exist."), TestLibrary.answering(JOptionPane.OK_OPTION, start));
        // None of the failed starts opened a progress dialog.
        assertEquals(0, frame.getOwnedWindows().length);
    }
}
