package priravia;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.BindingGroup;

public final class PreferencesDialog extends JDialog {

    private JButton browseButton;
    private JCheckBox captionCheckBox;
    private JCheckBox commentCheckBox;
    private JCheckBox keywordsCheckBox;
    private JCheckBox locationCheckBox;
    private JLabel pathLabel;
    private JLabel tagsLabel;
    JTextField pathField;
    private BindingGroup bindingGroup;
    private ExportFrame mainFrame;

    public PreferencesDialog(java.awt.Frame parent, boolean isModal, ExportFrame mainFrame) {

	super(parent, true);
	this.mainFrame = mainFrame;

	this.bindingGroup = new BindingGroup();
	this.pathLabel = new javax.swing.JLabel();
	this.pathField = new javax.swing.JTextField();
	this.browseButton = new javax.swing.JButton();
	this.tagsLabel = new javax.swing.JLabel();
	this.captionCheckBox = new javax.swing.JCheckBox();
	this.commentCheckBox = new javax.swing.JCheckBox();
	this.keywordsCheckBox = new javax.swing.JCheckBox();
	this.locationCheckBox = new javax.swing.JCheckBox();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("IPTC Options");

	this.pathLabel.setText("Path to ExifTool");

	this.pathField.setEditable(false);

	this.browseButton.setText("Browse...");
	this.browseButton.addActionListener(new BrowseButtonListener(this));

	this.tagsLabel.setText("Tags to include:");

	this.captionCheckBox.setText("Headline (iPhoto: Caption)");
	org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mainFrame.iptcCaption}"), captionCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
	this.bindingGroup.addBinding(binding);

	this.commentCheckBox.setText("Caption-Abstract (iPhoto: Comment)");
	binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mainFrame.iptcComment}"), commentCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
	this.bindingGroup.addBinding(binding);

	this.keywordsCheckBox.setText("Keywords");
	binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mainFrame.iptcKeywords}"), keywordsCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
	this.bindingGroup.addBinding(binding);

	this.locationCheckBox.setText("Location data");
	binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mainFrame.iptcLocation}"), locationCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
	this.bindingGroup.addBinding(binding);

	org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.pathLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(this.pathField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(this.browseButton)).add(this.tagsLabel).add(layout.createSequentialGroup().add(21, 21, 21).add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.commentCheckBox).add(this.captionCheckBox).add(this.keywordsCheckBox).add(this.locationCheckBox)))).addContainerGap()));
	layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(this.pathLabel).add(this.pathField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(this.browseButton)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(this.tagsLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(this.captionCheckBox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(this.commentCheckBox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(this.keywordsCheckBox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(this.locationCheckBox).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

	this.bindingGroup.bind();

	pack();

    if (Main.preferences.get("pathExifTool", null) != null) {
        
        this.pathField.setText(Main.preferences.get("pathExifTool", null));
    }
    }

    public final ExportFrame getMainFrame() {
	return this.mainFrame;
    }

    void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
	
        File selectedFile;
        
        if ((selectedFile = FileUtil.chooseFile(null, "Select ExifTool", false, false)) != null) {

            if (selectedFile.isDirectory() && (new File(selectedFile, "exiftool")).exists()) {
                
                selectedFile = new File(selectedFile, "exiftool");
            }
            
            this.pathField.setText(selectedFile.getAbsolutePath());
            Main.preferences.put("pathExifTool", this.pathField.getText());
        }
    }
}
