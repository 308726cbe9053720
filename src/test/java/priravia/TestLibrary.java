package priravia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Makes a small iPhoto library and drives the program's window the way a
 * person would.
 */
final class TestLibrary {

    /**
     * Writes an iPhoto library: AlbumData.xml from the test resources and
     * four small JPEGs IMG_101.jpg to IMG_104.jpg.
     */
    static File make(File dir) throws Exception {
        File library = new File(dir, "iPhoto Library");
        library.mkdirs();
        // getResourceAsStream gives null when the resource is missing, so a test run without
        // AlbumData.xml fails here. Each @LIB@ in the XML becomes this folder's absolute path, so
        // the photo paths it lists point at the files written below.
        String xml = new String(TestLibrary.class.getResourceAsStream("/AlbumData.xml").readAllBytes(),
                StandardCharsets.UTF_8);
        Files.write(new File(library, "AlbumData.xml").toPath(),
                xml.replace("@LIB@", library.getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
        for (int id = 101; id <= 104; id++) {
            // Each image is a plain 8×8 RGB image with no alpha channel.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(library, "IMG_" + id + ".jpg"));
        }
        return library;
    }

    /**
     * Starts the program through Main and returns its new window.
     */
    static ExportFrame start() throws Exception {
        // Frame.getFrames also lists frames of earlier tests that are disposed but not yet
        // collected, so only a frame absent from this snapshot counts as new.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Main.main(new String[0]);
        // The empty task waits until the event tasks that Main queued before returning have run,
        // so a window Main opens through invokeLater is showing by now.
        SwingUtilities.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof ExportFrame && frame.isShowing() && !before.contains(frame)) {
                return (ExportFrame) frame;
            }
        }
        throw new AssertionError("the main window did not open");
    }

    /**
     * Starts the program and loads the library through the path field and
     * the Refresh button.
     */
    static ExportFrame open(File library) throws Exception {
        ExportFrame frame = start();
        // Loading is expected to show no message box, so any message at all counts as a failure.
        List<String> messages = answering(JOptionPane.OK_OPTION, () -> {
            frame.inputField.setText(library.getAbsolutePath());
            find(frame, AbstractButton.class, "Refresh").doClick(0);
        });
        if (!messages.isEmpty()) {
            throw new AssertionError("loading failed: " + messages);
        }
        return frame;
    }

    /**
     * Closes all windows and forgets the stored preferences.
     */
    static void reset() throws Exception {
        // Window.getWindows includes owned dialogs, so progress dialogs are disposed too.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        // Without clearing, the next start would see values that an earlier test stored.
        Main.preferences.clear();
    }

    /**
     * Tells the window's listeners that it is being closed, without ending
     * the test run as the window's close operation would.
     */
    static void close(ExportFrame frame) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (WindowListener listener : frame.getWindowListeners()) {
                // The listeners are called directly instead of posting the event, so the frame's
                // default close operation never runs. The frame stays up unless a listener hides
                // it.
                listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * Returns the first component of the given type, and with the given text
     * for buttons, below a container.
     */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            // A non-null text is only valid for button types: the cast throws for any other
            // component. The search is depth-first in component order.
            if (type.isInstance(child)
                    && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the node of a tree whose path is given by titles.
     */
    static TreePath path(JTree tree, String... titles) {
        TreeNode node = (TreeNode) tree.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (String title : titles) {
            TreeNode next = null;
            // There is no break, so when titles repeat the last matching child wins. With no
            // titles the root path is returned.
            for (int i = 0; i < node.getChildCount(); i++) {
                if (title.equals(node.getChildAt(i).toString())) {
                    next = node.getChildAt(i);
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
    }

    /**
     * Clicks once on a node of a tree, on the event thread.
     */
    static void click(JTree tree, String... titles) throws Exception {
        Runnable click = () -> {
            TreePath path = path(tree, titles);
            tree.makeVisible(path);
            Rectangle bounds = tree.getPathBounds(path);
            // Only MOUSE_CLICKED is sent, with no press or release. Offset 2,2 lands inside the
            // row's bounds.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    bounds.x + 2, bounds.y + 2, 1, false));
        };
        // invokeAndWait throws when called on the event thread, for example from an action given
        // to withDialogs.
        if (SwingUtilities.isEventDispatchThread()) {
            click.run();
        } else {
            SwingUtilities.invokeAndWait(click);
        }
    }

    /**
     * Runs an action on the event thread; each modal dialog it opens is
     * handed to the handler on the event thread, then closed.
     */
    static void withDialogs(Runnable action, Consumer<JDialog> handler) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        Set<Window> seen = new HashSet<>();
        // The action blocks inside the modal dialog's show call. That dialog's event loop keeps
        // running, so the handler queued here runs while the action waits. The seen set keeps each
        // dialog from being handled twice.
        Thread watcher = new Thread(() -> {
            while (!done.get()) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && ((JDialog) window).isModal() && window.isShowing() && seen.add(window)) {
                        SwingUtilities.invokeLater(() -> {
                            handler.accept((JDialog) window);
                            // Hiding a modal dialog ends its show call and lets the action go on.
                            window.setVisible(false);
                        });
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watcher.start();
        try {
            SwingUtilities.invokeAndWait(action);
        } finally {
            // This runs even when the action throws. Dialogs that show after this point are not
            // handled.
            done.set(true);
            watcher.join();
        }
    }

    /**
     * Runs an action on the event thread, answers each message box it shows
     * with the option and returns the messages.
     */
    static List<String> answering(int option, Runnable action) throws Exception {
        List<String> messages = new ArrayList<>();
        withDialogs(action, dialog -> {
            // Every modal dialog is expected to hold a JOptionPane. Any other dialog gives null
            // here and fails.
            JOptionPane pane = find(dialog, JOptionPane.class, null);
            messages.add(String.valueOf(pane.getMessage()));
            pane.setValue(option);
        });
        return messages;
    }

    /**
     * Presses Start export and waits until the progress dialog reports the
     * end of the export.
     */
    static ProgressDialog export(ExportFrame frame) throws Exception {
        // Any message box counts as a failure, even one that YES_OPTION answered.
        List<String> messages = answering(JOptionPane.YES_OPTION,
                () -> find(frame, AbstractButton.class, "Start export").doClick(0));
        if (!messages.isEmpty()) {
            throw new AssertionError("the export did not start: " + messages);
        }
        return finished(frame);
    }

    /**
     * Waits until the progress dialog reports the end of the export.
     */
    static ProgressDialog finished(ExportFrame frame) throws Exception {
        // The wait is at least 600 × 50 ms = 30 s. Only windows owned by the frame are searched.
        for (int i = 0; i < 600; i++) {
            for (Window window : frame.getOwnedWindows()) {
                if (window instanceof ProgressDialog && window.isShowing()
                        && ((ProgressDialog) window).getLogArea().getText().contains("*** Export")) {
                    return (ProgressDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the export did not finish");
    }

    /**
     * Reads a text file into lines.
     */
    static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
