package priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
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

    private static boolean checked(ExportFrame frame, String... titles) {
        return ((AlbumNode) TestLibrary.path(frame.albumTree, titles).getLastPathComponent()).isSelected();
    }

    @Test
    public void clickTogglesNodeWithChildrenAndUpdatesParents() throws Exception {
        ExportFrame frame = TestLibrary.open(TestLibrary.make(tmp.getRoot()));

        TestLibrary.click(frame.albumTree, "iPhoto Albums", "Trips");
        assertTrue(checked(frame, "iPhoto Albums", "Trips", "Beach"));
        assertFalse(checked(frame, "iPhoto Albums"));

        TestLibrary.click(frame.albumTree, "iPhoto Albums", "Garden");
        assertTrue("all children checked", checked(frame, "iPhoto Albums"));

        TestLibrary.click(frame.albumTree, "iPhoto Albums", "Trips", "Beach");
        assertFalse(checked(frame, "iPhoto Albums", "Trips", "Beach"));
        assertFalse(checked(frame, "iPhoto Albums", "Trips"));
        assertFalse(checked(frame, "iPhoto Albums"));
        assertTrue(checked(frame, "iPhoto Albums", "Garden"));
    }

    @Test
    public void separateFilesAndLanguageFollowTheirOptions() throws Exception {
        ExportFrame frame = TestLibrary.start();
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
        TestLibrary.close(frame);

        ExportFrame next = TestLibrary.start();
        assertEquals(library.getAbsolutePath(), next.inputField.getText());
        assertEquals(tmp.getRoot().getAbsolutePath(), next.outputField.getText());
        assertTrue(next.rememberSettingsCheck.isSelected());
        assertNotNull(TestLibrary.path(next.albumTree, "iPhoto Albums", "Garden"));

        next.rememberSettingsCheck.setSelected(false);
        TestLibrary.close(next);
        assertNull(Main.preferences.get("pathInput", null));
        assertNull(Main.preferences.get("pathOutput", null));
    }

    @Test
    public void startExportReportsWhatIsMissing() throws Exception {
        ExportFrame frame = TestLibrary.open(TestLibrary.make(tmp.getRoot()));
        Runnable start = () -> TestLibrary.find(frame, AbstractButton.class, "Start export").doClick(0);

        assertEquals(List.of("No albums are selected for export."), TestLibrary.answering(JOptionPane.OK_OPTION, start));

        TestLibrary.click(frame.albumTree, "iPhoto Albums", "Garden");
        assertEquals(List.of("Output folder is not set yet."), TestLibrary.answering(JOptionPane.OK_OPTION, start));

        frame.outputField.setText(new File(tmp.getRoot(), "missing").getAbsolutePath());
        assertEquals(List.of("Output folder does not exist."), TestLibrary.answering(JOptionPane.OK_OPTION, start));
        assertEquals(0, frame.getOwnedWindows().length);
    }
}
