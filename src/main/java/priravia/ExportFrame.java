/*
 * Builds the main window of an exporter that reads an iPhoto library's AlbumData.xml, shows it as
 * a checkable tree, and passes the checked entries and every option to AlbumExporter.runExport.
 * The constructor lays out the panels, wires listener objects, restores the input and output paths
 * from Main.preferences or falls back to a default library location, and loads the albums
 * silently. loadAlbums parses the plist with SAX into albumData, rebuilds the album tree and the
 * keyword filter tree from it, and records albumDataFile. The static handlers take the frame as an
 * explicit argument, and export reads albumDataFile, albumData-derived trees and the lazily
 * created rating boxes as shared state.
 */
package priravia;

import com.apple.eawt.Application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Holds both the widgets and the loaded library state, so the static handlers below reach
 * everything through the frame they are given rather than through instance methods.
 */
public final class ExportFrame extends JFrame implements Serializable {

    /**
     * Used to join the default library path under the user's home folder in the constructor.
     */
    static final String fileSeparator = System.getProperty("file.separator");
    static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Set by loadAlbums to the AlbumData.xml it found, and reset to null when none is found;
     * startExportPerformed refuses to export unless this is non-null and still exists.
     */
    File albumDataFile = null;
    /**
     * Assigned only at export time from the output field, after the field has been checked for
     * blank text.
     */
    File outputFolder = null;
    /**
     * Root of the parsed plist; it is only replaced after a successful parse, so after a failed
     * load it still holds whatever an earlier load produced, or null on the first attempt.
     */
    AlbumNode albumData = null;
    /**
     * Created once in the constructor and reused by every filter dialog, so the keyword checks
     * made in one dialog persist into the next and into the export.
     */
    JTree filterTree = null;
    /**
     * Both rating boxes stay null until the filter dialog is opened for the first time;
     * startExportPerformed checks for null before reading them.
     */
    JComboBox ratingBelowBox = null;
    JComboBox ratingAboveBox = null;
    /**
     * The four IPTC flags are only read and written through the accessors below; no code in this
     * class reads them itself.
     */
    private boolean iptcCaption = false;
    private boolean iptcComment = false;
    private boolean iptcKeywords = false;
    private boolean iptcLocation = false;
    /**
     * Installed as the frame's glass pane at the end of the constructor, but not made visible
     * here.
     */
    final JComponent glassPane = new KeyConsumingComponent(this);
    private ButtonGroup exportModeGroup;
    private JButton browseInputButton;
    private JButton browseOutputButton;
    private JButton filterButton;
    private JButton iptcButton;
    private JButton refreshButton;
    private JButton startExportButton;
    JCheckBox deleteOutputCheck;
    JCheckBox exportCaptionsCheck;
    JCheckBox exportCommentsCheck;
    JCheckBox separateFilesCheck;
    JCheckBox exportRatingsCheck;
    JComboBox languageBox;
    JCheckBox rememberSettingsCheck;
    JCheckBox setFileDateCheck;
    JCheckBox setFolderIconCheck;
    JCheckBox useAlbumFilesCheck;
    JCheckBox useFilenameCheck;
    private JLabel inputLabel;
    private JLabel outputLabel;
    private JLabel languageLabel;
    private JPanel inputPanel;
    private JPanel generalPanel;
    private JPanel archivePanel;
    private JPanel exportOptionsPanel;
    private JPanel exportModePanel;
    private JScrollPane albumScrollPane;
    JTree albumTree;
    JRadioButton hierarchyRadio;
    JRadioButton dateHierarchyRadio;
    JTextField inputField;
    JTextField outputField;

    /**
     * Every component must exist before the layouts reference it, so all are created first and
     * configured afterwards; path restoring and album loading come after the trees are configured,
     * because loadAlbums writes into albumTree's model and filterTree.
     */
    public ExportFrame() {
        exportModeGroup = new ButtonGroup();

        inputPanel = new JPanel();
        inputLabel = new JLabel();
        inputField = new JTextField();
        browseInputButton = new JButton();
        outputLabel = new JLabel();
        outputField = new JTextField();
        browseOutputButton = new JButton();
        generalPanel = new JPanel();
        deleteOutputCheck = new JCheckBox();
        rememberSettingsCheck = new JCheckBox();
        useAlbumFilesCheck = new JCheckBox();
        archivePanel = new JPanel();
        albumScrollPane = new JScrollPane();
        albumTree = new JTree();
        refreshButton = new JButton();
        startExportButton = new JButton();
        exportOptionsPanel = new JPanel();
        exportCaptionsCheck = new JCheckBox();
        exportCommentsCheck = new JCheckBox();
        separateFilesCheck = new JCheckBox();
        exportRatingsCheck = new JCheckBox();
        setFolderIconCheck = new JCheckBox();
        useFilenameCheck = new JCheckBox();
        setFileDateCheck = new JCheckBox();
        exportModePanel = new JPanel();
        hierarchyRadio = new JRadioButton();
        dateHierarchyRadio = new JRadioButton();
        languageLabel = new JLabel();
        languageBox = new JComboBox<>();
        filterButton = new JButton();
        iptcButton = new JButton();

        // Closing this window ends the process, which makes it the application's main window.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("iPhoto to JAlbum Exporter");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        inputPanel.setBorder(BorderFactory.createTitledBorder("Input / output"));

        inputLabel.setText("Path to 'iPhoto Library'");

        // The input path can only change through the browse button or a drop onto the field, so
        // every change goes through a code path that can reload the albums.
        inputField.setEditable(false);

        browseInputButton.setText("Browse...");
        // Each listener receives this frame, which it can pass on to the static handlers below.
        browseInputButton.addActionListener(new BrowseInputListener(this));

        outputLabel.setText("Output folder");

        browseOutputButton.setText("Browse...");
        browseOutputButton.addActionListener(new BrowseOutputListener(this));

        GroupLayout inputLayout = new GroupLayout(inputPanel);
        inputPanel.setLayout(inputLayout);
        // Both rows share the label column and the text-field column; the text fields stretch
        // without limit from a preferred width while the labels and buttons keep their natural
        // size.
        inputLayout.setHorizontalGroup(
                inputLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(inputLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(inputLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(GroupLayout.TRAILING, outputLabel)
                                        .add(GroupLayout.TRAILING, inputLabel))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(inputLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(inputLayout.createSequentialGroup()
                                                .add(inputField, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(browseInputButton))
                                        .add(inputLayout.createSequentialGroup()
                                                .add(outputField, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(browseOutputButton)))
                                .addContainerGap()));
        inputLayout.setVerticalGroup(
                inputLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(inputLayout.createSequentialGroup()
                                .add(inputLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(inputLabel)
                                        .add(browseInputButton)
                                        .add(inputField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(inputLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(outputLabel)
                                        .add(browseOutputButton)
                                        .add(outputField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        generalPanel.setBorder(BorderFactory.createTitledBorder("General options"));

        deleteOutputCheck.setText("Delete output folder");
        deleteOutputCheck.setMargin(new Insets(0, 0, 0, 0));

        rememberSettingsCheck.setText("Remember input/output settings");
        rememberSettingsCheck.setMargin(new Insets(0, 0, 0, 0));

        // Initial check states set here are the defaults whenever no export has changed them,
        // since none of them are restored from preferences.
        useAlbumFilesCheck.setSelected(true);
        useAlbumFilesCheck.setText("Use 'albumfiles.txt' for sorting");
        useAlbumFilesCheck.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout generalLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalLayout);
        generalLayout.setHorizontalGroup(
                generalLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(generalLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(generalLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(deleteOutputCheck)
                                        .add(rememberSettingsCheck)
                                        .add(useAlbumFilesCheck))
                                .addContainerGap(29, Short.MAX_VALUE)));
        generalLayout.setVerticalGroup(
                generalLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(generalLayout.createSequentialGroup()
                                .add(deleteOutputCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(rememberSettingsCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(useAlbumFilesCheck)));

        archivePanel.setBorder(BorderFactory.createTitledBorder("iPhoto album archive"));

        // The album tree scrolls inside the archive panel; the panel's vertical group lets it grow
        // to fill the window's height above the refresh button.
        albumScrollPane.setViewportView(albumTree);

        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new RefreshListener(this));

        GroupLayout archiveLayout = new GroupLayout(archivePanel);
        archivePanel.setLayout(archiveLayout);
        archiveLayout.setHorizontalGroup(
                archiveLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, archiveLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(archiveLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(albumScrollPane, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                                        .add(refreshButton))
                                .addContainerGap()));
        archiveLayout.setVerticalGroup(
                archiveLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, archiveLayout.createSequentialGroup()
                                .add(albumScrollPane, GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(refreshButton)
                                .addContainerGap()));

        startExportButton.setText("Start export");
        startExportButton.addActionListener(new StartExportListener(this));

        exportOptionsPanel.setBorder(BorderFactory.createTitledBorder("Export options"));

        exportCaptionsCheck.setSelected(true);
        exportCaptionsCheck.setText("Export captions");
        exportCaptionsCheck.setMargin(new Insets(0, 0, 0, 0));

        exportCommentsCheck.setText("Export comments");
        exportCommentsCheck.setMargin(new Insets(0, 0, 0, 0));
        exportCommentsCheck.addItemListener(new ExportCommentsListener(this));

        separateFilesCheck.setText("Use separate files");
        // Starts disabled because export comments starts unchecked; ExportCommentsListener keeps
        // the two in step afterwards.
        separateFilesCheck.setEnabled(false);
        separateFilesCheck.setMargin(new Insets(0, 0, 0, 0));

        exportRatingsCheck.setText("Export ratings");
        exportRatingsCheck.setMargin(new Insets(0, 0, 0, 0));

        setFolderIconCheck.setSelected(true);
        setFolderIconCheck.setText("Set album folder icon");
        setFolderIconCheck.setMargin(new Insets(0, 0, 0, 0));

        useFilenameCheck.setText("Use filename");

        setFileDateCheck.setText("Set file date to photo creation date");

        GroupLayout exportOptionsLayout = new GroupLayout(exportOptionsPanel);
        exportOptionsPanel.setLayout(exportOptionsLayout);
        // The 26-pixel indents place "Use filename" under "Export captions" and "Use separate
        // files" under "Export comments", showing them as sub-options of the option above.
        exportOptionsLayout.setHorizontalGroup(
                exportOptionsLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(exportOptionsLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(exportOptionsLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(exportOptionsLayout.createSequentialGroup()
                                                .add(26, 26, 26)
                                                .add(useFilenameCheck))
                                        .add(exportCaptionsCheck)
                                        .add(exportOptionsLayout.createSequentialGroup()
                                                .add(26, 26, 26)
                                                .add(separateFilesCheck))
                                        .add(exportCommentsCheck)
                                        .add(exportRatingsCheck)
                                        .add(setFolderIconCheck)
                                        .add(setFileDateCheck))
                                .addContainerGap(16, Short.MAX_VALUE)));

        // Gives the three top-level export checkboxes one common width.
        exportOptionsLayout.linkSize(new Component[]{exportCaptionsCheck, exportCommentsCheck, exportRatingsCheck}, GroupLayout.HORIZONTAL);
        exportOptionsLayout.setVerticalGroup(
                exportOptionsLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(exportOptionsLayout.createSequentialGroup()
                                .add(exportCaptionsCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(useFilenameCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(exportCommentsCheck, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(separateFilesCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(exportRatingsCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(setFolderIconCheck)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(setFileDateCheck)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Links heights so that the checkbox with a fixed 15-pixel preferred height and the others
        // line up on the same row spacing.
        exportOptionsLayout.linkSize(new Component[]{exportCaptionsCheck, exportCommentsCheck, separateFilesCheck, exportRatingsCheck, setFolderIconCheck, useFilenameCheck}, GroupLayout.VERTICAL);
        exportModePanel.setBorder(BorderFactory.createTitledBorder("Export mode"));

        // The ButtonGroup makes the two modes mutually exclusive, so exactly one stays selected
        // after hierarchy mode is preselected.
        exportModeGroup.add(hierarchyRadio);
        hierarchyRadio.setSelected(true);
        hierarchyRadio.setText("iPhoto album hierarchy");
        hierarchyRadio.setMargin(new Insets(0, 0, 0, 0));

        exportModeGroup.add(dateHierarchyRadio);
        dateHierarchyRadio.setText("Date hierarchy (year / month)");
        dateHierarchyRadio.setMargin(new Insets(0, 0, 0, 0));
        // Only the date-mode radio has a listener; because the group deselects it when the other
        // radio is chosen, its item events fire for both switches.
        dateHierarchyRadio.addItemListener(new DateModeListener(this));

        languageLabel.setText("Language:");

        // Disabled to match the preselected hierarchy mode; dateHierarchyChanged enables it only
        // while date mode is selected.
        languageBox.setEnabled(false);

        GroupLayout exportModeLayout = new GroupLayout(exportModePanel);
        exportModePanel.setLayout(exportModeLayout);
        exportModeLayout.setHorizontalGroup(
                exportModeLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(exportModeLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(exportModeLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(exportModeLayout.createSequentialGroup()
                                                .add(26, 26, 26)
                                                .add(languageLabel)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(languageBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .add(hierarchyRadio)
                                        .add(dateHierarchyRadio))
                                .addContainerGap(51, Short.MAX_VALUE)));
        exportModeLayout.setVerticalGroup(
                exportModeLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(exportModeLayout.createSequentialGroup()
                                .add(hierarchyRadio)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(dateHierarchyRadio)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(exportModeLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(languageLabel)
                                        .add(languageBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))));

        filterButton.setText("Set filter...");
        filterButton.addActionListener(new FilterListener(this));

        iptcButton.setText("IPTC options...");
        iptcButton.addActionListener(new IptcListener(this));

        // The archive panel sits to the left of a column holding the general, export-options and
        // export-mode panels and the buttons, and that column is laid out beneath the full-width
        // input panel.
        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
                contentLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(contentLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(contentLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(inputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(GroupLayout.TRAILING, contentLayout.createSequentialGroup()
                                                .add(archivePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(18, 18, 18)
                                                .add(contentLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(exportModePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(exportOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(GroupLayout.TRAILING, generalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(iptcButton)
                                                        .add(contentLayout.createSequentialGroup()
                                                                .add(filterButton)
                                                                .addPreferredGap(LayoutStyle.RELATED, 41, Short.MAX_VALUE)
                                                                .add(startExportButton)))))
                                .addContainerGap()));

        // Gives the filter and IPTC buttons the same width so they line up in the right-hand
        // column.
        contentLayout.linkSize(new Component[]{filterButton, iptcButton}, GroupLayout.HORIZONTAL);
        contentLayout.setVerticalGroup(
                contentLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(contentLayout.createSequentialGroup()
                                .add(20, 20, 20)
                                .add(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(contentLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(contentLayout.createSequentialGroup()
                                                .add(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(exportOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(exportModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, 160, Short.MAX_VALUE)
                                                .add(iptcButton)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(contentLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(startExportButton)
                                                        .add(filterButton)))
                                        .add(archivePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap()));

        // Uses the macOS application API, so the About entry of the platform's application menu is
        // routed to AboutListener.
        Application application = Application.getApplication();

        application.setAboutHandler(new AboutListener(this));

        // The root is hidden and root handles are shown, so the two subtrees loadAlbums attaches
        // appear as top-level rows 0 and 1.
        albumTree.setRootVisible(false);
        albumTree.setShowsRootHandles(true);

        // This node stays the model's root for the lifetime of the frame; loadAlbums only removes
        // and adds its children.
        AlbumNode rootNode = new AlbumNode(10);
        ((DefaultTreeModel) albumTree.getModel()).setRoot(rootNode);

        // Built before any call to loadAlbums, because loadAlbums sets this tree's root.
        filterTree = new JTree();

        filterTree.setShowsRootHandles(false);
        filterTree.setRootVisible(false);
        // Single selection plus the click listener lets a click toggle one keyword at a time.
        filterTree.setCellRenderer(new KeywordCellRenderer());
        filterTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        filterTree.addMouseListener(new TreeNodeClickListener(this));

        // Registered before the paths are restored; PathPrefsWindowListener receives this frame.
        addWindowListener(new PathPrefsWindowListener(this));

        // Stays true unless a non-blank saved input path is found, in which case the default
        // library location is not tried.
        boolean useDefault = true;

        // A present "pathInput" key, even a blank one, marks the remember-settings box as
        // selected; only a non-blank value is used as the input path.
        if (Main.preferences.get("pathInput", null) != null) {
            if (!(Main.preferences.get("pathInput", "")).trim().equals("")) {
                inputField.setText(Main.preferences.get("pathInput", ""));
                useDefault = false;

                // Silent, so a saved path without an AlbumData.xml shows no error dialog at
                // startup.
                loadAlbums(true);
            }

            // The output path is restored independently of whether the input path was blank.
            if (!(Main.preferences.get("pathOutput", "")).trim().equals("")) {
                outputField.setText(Main.preferences.get("pathOutput", ""));
            }
            rememberSettingsCheck.setSelected(true);
        }

        // In each branch the model's root ends up as rootNode; after a found AlbumData.xml it is
        // the same node instance loadAlbums filled, so the children it attached stay in place, and
        // if the default folder is missing or has no AlbumData.xml the tree shows only the empty
        // root.
        if (useDefault) {
            // Example: with user.home of /Users/x this becomes /Users/x/Pictures/iPhoto Library
            // using the platform separator.
            String defaultPath = System.getProperty("user.home") + fileSeparator + "Pictures" + fileSeparator + "iPhoto Library";
            if (new File(defaultPath).exists()) {
                inputField.setText(defaultPath);

                // loadAlbums returns false only when no AlbumData.xml was found; a parse failure
                // still returns true.
                if (!loadAlbums(true)) {
                    ((DefaultTreeModel) albumTree.getModel()).setRoot(rootNode);
                }
            } else {
                ((DefaultTreeModel) albumTree.getModel()).setRoot(rootNode);
            }
        } else {
            ((DefaultTreeModel) albumTree.getModel()).setRoot(rootNode);
        }

        // Drop targets let a folder be dragged onto either path field; each listener gets this
        // frame.
        InputDropListener inputDrop = new InputDropListener(this);

        new DropTarget(inputField, inputDrop);

        OutputDropListener outputDrop = new OutputDropListener(this);

        new DropTarget(outputField, outputDrop);

        // Configured after the initial load; the load itself does not depend on the renderer or
        // click listener.
        albumTree.setCellRenderer(new NodeCellRenderer());
        albumTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // TreeCheckClickListener gets this frame and can use checkParentNodes and
        // uncheckParentNodes to keep ancestor checks consistent.
        albumTree.addMouseListener(new TreeCheckClickListener(this));

        // Filled with every locale the runtime offers, so exporter.locale is never null even while
        // the box is disabled in hierarchy mode.
        languageBox.setModel(new DefaultComboBoxModel<>(Locale.getAvailableLocales()));
        languageBox.setSelectedItem(Locale.getDefault());
        // Glass pane showing a wait cursor
        glassPane.addMouseListener(new EmptyMouseAdapter(this));
        // Any period in which this glass pane is shown displays the wait cursor, while the empty
        // mouse adapter consumes clicks on it.
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setGlassPane(glassPane);
        // Packing sizes the window from the preferred sizes in the layouts, and centering happens
        // afterwards so it uses the packed size.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Clears the check on every ancestor of node up to and including the first top-level one; node
     * itself is left unchanged, and node must not already be top level to have any effect.
     */
    final void uncheckParentNodes(AlbumNode node) {
        AlbumNode parent = node;

        // Relies on parentNode being non-null for every node that is not top level, or the loop
        // would fail on the cast or the call.
        while (!parent.isTopLevel()) {
            parent = (AlbumNode) parent.parentNode();
            parent.setSelected(false, false);
        }
    }

    /**
     * Walks from node's parent upward and checks each ancestor whose children are all checked; it
     * never clears a check and does not stop early, so a higher ancestor is tested even when a
     * lower one stayed unchecked.
     */
    final void checkParentNodes(AlbumNode node) {
        AlbumNode parent = node;

        while (!parent.isTopLevel()) {
            parent = (AlbumNode) parent.parentNode();

            // Example: a parent with three children where two are checked keeps its state; once
            // the third is checked, allSelected stays true and the parent is checked, which can
            // then let the grandparent pass the same test.
            boolean allSelected = true;

            int childCount = parent.getChildCount();

            // Breaks on the first unchecked child, since one is enough to rule out checking this
            // ancestor.
            for (int i = 0; i < childCount; i++) {
                if (!((AlbumNode) parent.childAt(i)).isSelected()) {
                    allSelected = false;

                    break;
                }

            }

            // The second argument is passed as false, the same value uncheckParentNodes uses.
            if (allSelected) {
                parent.setSelected(true, false);
            }
        }
    }

    /**
     * Replacing the model's root refreshes the whole keyword tree, discarding the checks made on
     * the previous keyword nodes.
     */
    private void setFilterTreeRoot(DefaultMutableTreeNode node) {
        ((DefaultTreeModel) filterTree.getModel()).setRoot(node);
    }

    /**
     * Plain accessors for the IPTC flags; all four default to false and no code in this class sets
     * them.
     */
    public final boolean isIptcCaption() {
        return iptcCaption;
    }

    public final void setIptcCaption(boolean flag) {
        iptcCaption = flag;
    }

    public final boolean isIptcComment() {
        return iptcComment;
    }

    public final void setIptcComment(boolean flag) {
        iptcComment = flag;
    }

    public final boolean isIptcKeywords() {
        return iptcKeywords;
    }

    public final void setIptcKeywords(boolean flag) {
        iptcKeywords = flag;
    }

    public final boolean isIptcLocation() {
        return iptcLocation;
    }

    public final void setIptcLocation(boolean flag) {
        iptcLocation = flag;
    }

    /**
     * Returns true as soon as an AlbumData.xml is found in the input folder, even if parsing it or
     * building the trees throws; it returns false, clears albumDataFile and, unless silent, shows
     * an error only when no such file is there.
     */
    private boolean loadAlbums(boolean silent) {
        String path = inputField.getText();

        // A blank or whitespace-only path skips the search and goes straight to the not-found
        // handling.
        if (!path.trim().equals("")) {
            File folder = new File(path);

            // A path to a plain file fails this test, so a selected file is treated like a missing
            // library.
            if ((folder.exists()) && (folder.isDirectory())) {
                File[] list = folder.listFiles();

                // listFiles can return null, for example on an I/O error, and the null check ends
                // the loop at once in that case.
                for (int i = 0; (list != null) && (i < list.length); i++) {
                    // Matches case-insensitively and only among the folder's direct entries; the
                    // first match in listing order is used and the method returns after it.
                    if ((!list[i].isDirectory()) && (list[i].getName().toLowerCase().equals("albumdata.xml"))) {
                        albumDataFile = list[i];
                        // Declared outside the try so the error message can show which of them
                        // were created before the failure.
                        PlistParser plistParser = null;
                        SAXParser parser = null;
                        // Counts the loading steps done; reported when loading fails
                        int step = 0;

                        // Any Throwable is caught, so parse errors, cast failures in the tree code
                        // and runtime errors all end in the error dialog instead of escaping.
                        try {
                            plistParser = new PlistParser();
                            step++;
                            // A new factory each call keeps these feature settings local to this
                            // parse.
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            // These three features turn off resolving external general and
                            // parameter entities and loading an external DTD, so parsing the plist
                            // does not read other files or URLs referenced from it.
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                            parser = factory.newSAXParser();
                            step++;
                            parser.parse(albumDataFile, plistParser);
                            step++;
                            // albumData is only replaced here, after the parse has completed.
                            albumData = plistParser.getRoot();
                            step++;
                            // The old children of the shared root are removed before the new
                            // subtrees are added, so reloading never duplicates them.
                            AlbumNode albumNode = AlbumTreeBuilder.buildAlbumTree(albumData);
                            ((DefaultMutableTreeNode) ((DefaultTreeModel) albumTree.getModel()).getRoot()).removeAllChildren();
                            ((DefaultMutableTreeNode) ((DefaultTreeModel) albumTree.getModel()).getRoot()).add(albumNode);
                            step++;
                            // Added after the album subtree, so the album subtree is the root's
                            // child 0 and this one is child 1.
                            AlbumNode rollNode = AlbumTreeBuilder.buildRollTree(albumData);
                            ((DefaultMutableTreeNode) ((DefaultTreeModel) albumTree.getModel()).getRoot()).add(rollNode);
                            step++;
                            ((DefaultTreeModel) albumTree.getModel()).nodeStructureChanged((AlbumNode) ((DefaultTreeModel) albumTree.getModel()).getRoot());
                            step++;
                            // Row 1 is expanded before row 0 because the hidden root makes the two
                            // subtrees rows 0 and 1; expanding row 0 first would push the second
                            // subtree down, for example to row 4 if the first had three children,
                            // and expandRow(1) would then open the first subtree's first child
                            // instead.
                            albumTree.expandRow(1);
                            step++;
                            albumTree.expandRow(0);
                            step++;
                            // The keyword filter tree is rebuilt last, so a failure in any earlier
                            // step skips it here and leaves it to the catch block.
                            setFilterTreeRoot(AlbumTreeBuilder.buildKeywordTree(albumData));
                        } catch (Throwable e) {
                            // The stack trace goes to standard error before the dialog is shown.
                            e.printStackTrace();

                            // Retries the keyword tree from whatever albumData holds, which after
                            // an early failure is the previous load's data or null.
                            try {
                                setFilterTreeRoot(AlbumTreeBuilder.buildKeywordTree(albumData));
                            } catch (Exception exc) {
                                // Adding 1000 keeps the step count readable while flagging that
                                // the retry failed too; a parse failure with a failed retry shows
                                // 1002.
                                step += 1000;
                            }

                            // The trees below can be built only from loaded data
                            boolean hasData = albumData != null && albumData.getChildCount() > 0;
                            // The dialog lists each intermediate object under its own key so the
                            // failing stage can be read off; the trees are rebuilt only when
                            // hasData holds, and childAt(0) is read only when albumData has at
                            // least one child, otherwise the placeholder is printed.
                            JOptionPane.showMessageDialog(
                                    null,
                                    "An error occured: *" + e.toString() + "\n\n" + "1=" + plistParser + "\n" + "2=" + parser + "\n" + "3=" + albumDataFile + "\n" + "4=" + albumData + "\n" + "5=" + (hasData ? AlbumTreeBuilder.buildAlbumTree(albumData) + "\n" : "%\n") + "6=" + (hasData ? AlbumTreeBuilder.buildRollTree(albumData) + "\n" : "%\n") + "8=" + (albumTree != null ? albumTree.getModel() : "%") + "\n" + "A=" + (filterTree != null ? filterTree.getModel() : "%") + "\n" + "B=" + (hasData ? albumData.childAt(0) : "%") + "\n" + "COUNTER=" + step + "\n" + e.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        // Returned whether or not the try block finished, so callers cannot tell a
                        // failed parse from a successful one.
                        return true;
                    }
                }
            }
        }

        // Reached only when no AlbumData.xml was found, so a later export attempt reports the
        // missing file.
        albumDataFile = null;

        // The constructor passes true so startup stays quiet; the browse and refresh handlers pass
        // false.
        if (!silent) {
            JOptionPane.showMessageDialog(null, "'AlbumData.xml' was not found.", "Error", JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    /**
     * Static entry point to the private loadAlbums for code holding a frame reference.
     */
    static boolean reloadAlbums(ExportFrame frame, boolean silent) {
        return frame.loadAlbums(silent);
    }

    /**
     * A null result or a plain file is ignored; anything else becomes the input path and is loaded
     * non-silently, so a folder without AlbumData.xml shows an error.
     */
    static void browseInputPerformed(ExportFrame frame, ActionEvent event) {
        File file = FileUtil.chooseFile(frame, "Select 'iPhoto Library' folder", false, false);

        if (file != null && !file.isFile()) {
            frame.inputField.setText(file.getAbsolutePath());
            frame.loadAlbums(false);
        }
    }

    /**
     * Only records the chosen path; whether it exists is checked later by startExportPerformed.
     */
    static void browseOutputPerformed(ExportFrame frame, ActionEvent event) {
        File file = FileUtil.chooseFolder(frame, "Select output folder", true);

        if (file != null && !file.isFile()) {
            frame.outputField.setText(file.getAbsolutePath());
        }
    }

    /**
     * Reloads from the current input field and shows an error when no AlbumData.xml is there.
     */
    static void refreshPerformed(ExportFrame frame, ActionEvent event) {
        frame.loadAlbums(false);
    }

    /**
     * Checks, in order, that AlbumData.xml is still present, that at least one album is checked,
     * and that the output folder is set and exists, then settles how existing output is treated,
     * fills a new AlbumExporter from the controls and runs it; each failed check or declined
     * confirmation returns before anything is written.
     */
    static void startExportPerformed(ExportFrame frame, ActionEvent event) {
        // The file is tested again because it may have been removed after it was loaded.
        if (frame.albumDataFile != null && frame.albumDataFile.exists()) {
            // The library folder is the folder that holds AlbumData.xml, and iPhoto.db is looked
            // up next to it.
            File libraryFolder = frame.albumDataFile.getParentFile();
            File commentsSource = new File(libraryFolder, "iPhoto.db");

            // An empty selection is reported before the output folder is checked, so that message
            // wins when both are missing.
            if (AlbumTreeBuilder.getSelectedPaths(frame.albumTree).length == 0) {
                JOptionPane.showMessageDialog(null, "No albums are selected for export.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Only whitespace counts as blank; a non-blank path is still checked for existence
            // below.
            if (frame.outputField.getText().trim().equals("")) {
                JOptionPane.showMessageDialog(null, "Output folder is not set yet.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Stored on the frame and also passed to runExport.
            frame.outputFolder = new File(frame.outputField.getText());

            if (!frame.outputFolder.exists()) {
                JOptionPane.showMessageDialog(null, "Output folder does not exist.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // With deletion chosen the user must confirm before deleteContents runs; declining
            // leaves the folder untouched and cancels the export.
            if (frame.deleteOutputCheck.isSelected()) {
                if (JOptionPane.showConfirmDialog(null,
                        "All files in the output folder will be deleted. Do you really want to continue?", "Warning",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }

                // The not-empty warning below is skipped in this branch because the contents were
                // just deleted.
                FileUtil.deleteContents(frame.outputFolder);
            } else if (!FileUtil.isEmptyFolder(frame.outputFolder) && JOptionPane.showConfirmDialog(null,
                    "Output folder is not empty. Files will be overwritten if they exist already!!\nUse this folder anyway?",
                    "Warning", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            // A fresh exporter per run, so no settings carry over from an earlier export except
            // through the controls.
            AlbumExporter exporter = new AlbumExporter();
            exporter.includeCaption = frame.exportCaptionsCheck.isSelected();
            exporter.captionAsFileName = frame.useFilenameCheck.isSelected();
            exporter.includeComments = frame.exportCommentsCheck.isSelected();
            exporter.commentsToTextFile = frame.separateFilesCheck.isSelected();
            exporter.includeRating = frame.exportRatingsCheck.isSelected();
            exporter.folderIcons = frame.setFolderIconCheck.isSelected();
            exporter.albumFilesEnabled = frame.useAlbumFilesCheck.isSelected();
            // Hierarchy mode sets inPlace to true and date mode sets it to false, because the two
            // radios are exclusive.
            exporter.inPlace = frame.hierarchyRadio.isSelected();
            // The language box always has a selection from the constructor, so this is read even
            // in hierarchy mode, where the box is disabled.
            exporter.locale = (Locale) frame.languageBox.getSelectedItem();

            // When iPhoto.db is absent, loadFile is not called and commentsSource keeps the
            // exporter's default.
            if (commentsSource.exists()) {
                BinaryFileScanner.loadFile(commentsSource);
                exporter.commentsSource = commentsSource;
            }

            // Set after the comments source, together with the other options, before runExport.
            exporter.useFileDates = frame.setFileDateCheck.isSelected();

            // Ids of the keywords checked in the filter tree
            Vector<Integer> excluded = new Vector<>();
            DefaultTreeModel model;

            // The null checks cover a model whose root was never set; only the root's direct
            // children are examined, so nested keyword nodes are not considered.
            if ((model = (DefaultTreeModel) frame.filterTree.getModel()) != null && model.getRoot() != null) {
                KeywordNode root = (KeywordNode) model.getRoot();

                for (int i = 0; i < root.getChildCount(); i++) {
                    KeywordNode child = (KeywordNode) root.getChildAt(i);

                    if (child.getSelected()) {
                        excluded.add(Integer.valueOf(child.getKeywordId()));
                    }
                }
            }

            // Copies the Integer list into an int array; with nothing checked excludedKeywords is
            // null rather than an empty array.
            if (excluded.size() > 0) {
                int[] ids = new int[excluded.size()];

                for (int i = 0; i < ids.length; i++) {
                    ids[i] = excluded.get(i);
                }

                exporter.excludedKeywords = ids;
            } else {
                exporter.excludedKeywords = null;
            }

            // Index 0 is the no-exclusion entry and leaves minRating at the exporter's default;
            // otherwise the index is the bound, so "< 3" at index 3 sets minRating to 3.
            if (frame.ratingBelowBox != null && frame.ratingBelowBox.getSelectedIndex() != 0) {
                exporter.minRating = frame.ratingBelowBox.getSelectedIndex();
            }

            // The "> n" entries start at index 1 with "> 0", so subtracting one gives n; "> 2" at
            // index 3 sets maxRating to 2.
            if (frame.ratingAboveBox != null && frame.ratingAboveBox.getSelectedIndex() != 0) {
                exporter.maxRating = frame.ratingAboveBox.getSelectedIndex() - 1;
            }

            // Runs with the frame, the album tree whose checks mark what to export, and the
            // validated output folder; the return that follows keeps the not-found message from
            // being shown.
            exporter.runExport(frame, frame.albumTree, frame.outputFolder);
            return;
        }

        // Reached when no AlbumData.xml was loaded or it no longer exists.
        JOptionPane.showMessageDialog(null, "'AlbumData.xml' was not found.", "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Enables "Use separate files" only while comments are exported; its checked state is kept
     * while disabled, and startExportPerformed reads it either way.
     */
    static void exportCommentsChanged(ExportFrame frame, ItemEvent event) {
        frame.separateFilesCheck.setEnabled(frame.exportCommentsCheck.isSelected());
    }

    /**
     * Enables the language box only while date mode is selected.
     */
    static void dateHierarchyChanged(ExportFrame frame, ItemEvent event) {
        frame.languageBox.setEnabled(frame.dateHierarchyRadio.isSelected());
    }

    /**
     * Builds a new modal dialog on every call but reuses the frame's filter tree and rating boxes,
     * so earlier choices are shown and kept; nothing is applied here, because startExportPerformed
     * reads the controls when the export starts.
     */
    static void filterPerformed(ExportFrame frame, ActionEvent event) {
        JLabel keywordLabel = new JLabel("Exclude images with keywords:");
        keywordLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(keywordLabel, "North");
        // The shared filterTree is moved into this new scroll pane each time the dialog is built.
        panel.add(new JScrollPane(frame.filterTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "Center");
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel ratingPanel = new JPanel();
        ratingPanel.setLayout(new BorderLayout());
        ratingPanel.add(new JLabel("<HTML><br>Exclude images according to their rating:"), "North");

        // Created on first use only, so the selected index survives between dialog openings; index
        // 0 means no exclusion.
        if (frame.ratingBelowBox == null) {
            String[] items = {"No '<' exclusion", "< 1", "< 2", "< 3", "< 4", "< 5"};
            frame.ratingBelowBox = new JComboBox<>(items);
        }

        ratingPanel.add(frame.ratingBelowBox, "Center");

        if (frame.ratingAboveBox == null) {
            String[] items = {"No '>' exclusion", "> 0", "> 1", "> 2", "> 3", "> 4"};
            frame.ratingAboveBox = new JComboBox<>(items);
        }

        ratingPanel.add(frame.ratingAboveBox, "South");
        panel.add(ratingPanel, "South");

        // Modal, so setVisible blocks until the dialog is closed and dispose then releases its
        // window resources.
        JDialog dialog = new JDialog(frame, "Filter", true);
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Opens a modal PreferencesDialog that receives the frame twice, once as owner and once as a
     * separate argument, and returns when it is closed.
     */
    static void iptcOptionsPerformed(ExportFrame frame, ActionEvent event) {
        PreferencesDialog dialog = new PreferencesDialog(frame, true, frame);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
