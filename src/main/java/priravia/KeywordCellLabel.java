package priravia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Text part of the keyword cell renderer, painting the selection background
 * and the focus border
 * 
 */
public final class KeywordCellLabel extends JLabel {

    private boolean selected;
    private boolean focused;

    public KeywordCellLabel(KeywordCellRenderer renderer) {

	super();
    }

    public final void setBackground(Color color) {

	if (color instanceof ColorUIResource) {

	    color = null;
	}

	super.setBackground(color);
    }

    public final void paint(Graphics g) {

	String str;

	if ((str = getText()) != null) {

	    if (0 < str.length()) {

		if (selected) {

		    g.setColor(UIManager.getColor("Tree.selectionBackground"));
		}

		else {

		    g.setColor(UIManager.getColor("Tree.textBackground"));
		}

		Dimension d = getPreferredSize();
		int imageOffset = 0;
		Icon currentI = getIcon();

		if (currentI != null) {

		    imageOffset = currentI.getIconWidth()
			    + Math.max(0, getIconTextGap() - 1);
		}

		g.fillRect(imageOffset, 0, d.width - 1 - imageOffset, d.height);

		if (focused) {

		    g
			    .setColor(UIManager
				    .getColor("Tree.selectionBorderColor"));
		    g.drawRect(imageOffset, 0, d.width - 1 - imageOffset,
			    d.height - 1);
		}
	    }
	}

	super.paint(g);
    }

    public final Dimension getPreferredSize() {

	Dimension retval = super.getPreferredSize();

	if (retval != null) {

	    retval = new Dimension(retval.width + 3, retval.height);
	}

	return retval;
    }

    public final void setSelected(boolean selected) {

	this.selected = selected;
    }

    public final void setFocused(boolean focused) {

	this.focused = focused;
    }
}
