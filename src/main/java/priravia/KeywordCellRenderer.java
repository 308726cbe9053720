package priravia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

/**
 * Cell renderer showing a check box next to each keyword node
 * 
 */
public final class KeywordCellRenderer extends JPanel implements TreeCellRenderer {

    private JCheckBox checkBox;
    private KeywordCellLabel label;

    public KeywordCellRenderer() {

	super();

	setLayout(null);
	add(checkBox = new JCheckBox());
	add(label = new KeywordCellLabel(this));

	checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
	label.setForeground(UIManager.getColor("Tree.textForeground"));

	label.setOpaque(false);
	setOpaque(false);
    }

    public final Component getTreeCellRendererComponent(JTree tree,
	    Object value, boolean selected, boolean expanded, boolean leaf,
	    int row, boolean hasFocus) {

	String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);

	setEnabled(tree.isEnabled());

	checkBox.setSelected(((KeywordNode) value).getSelected());

	label.setFont(tree.getFont());
	label.setText(stringValue);
	label.setSelected(selected);
	label.setFocused(hasFocus);
	label.setIconTextGap(10);
	label.setIcon(null); // reset cruft

	return this;
    }

    public final Dimension getPreferredSize() {

	Dimension d_check = checkBox.getPreferredSize();
	Dimension d_label = label.getPreferredSize();

	return new Dimension(d_check.width + 5 + d_label.width,
		d_check.height < d_label.height ? d_label.height
			: d_check.height);
    }

    public final void doLayout() {

	Dimension d_check = checkBox.getPreferredSize();
	Dimension d_label = label.getPreferredSize();

	int y_check = 0;
	int y_label = 0;

	if (d_check.height < d_label.height) {

	    y_check = (d_label.height - d_check.height) / 2;
	}

	else {

	    y_label = (d_check.height - d_label.height) / 2;
	}

	checkBox.setLocation(0, y_check);
	checkBox.setBounds(0, y_check, d_check.width, d_check.height);

	label.setLocation(5 + d_check.width, y_label);
	label.setBounds(5 + d_check.width, y_label, d_label.width,
		d_label.height);
    }

    public final void setBackground(Color color) {

	if (color instanceof ColorUIResource) {

	    color = null;
	}

	super.setBackground(color);
    }
}
