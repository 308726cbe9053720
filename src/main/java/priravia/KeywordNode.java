package priravia;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A selectable tree node holding a keyword name and its numeric id
 * 
 */
public final class KeywordNode extends DefaultMutableTreeNode {

    private boolean selected;
    private int keywordId;
    private String name;

    public KeywordNode(String name, int keywordId) {

	super();
	this.name = name;
	this.keywordId = keywordId;
	this.selected = false;
    }

    public final boolean getSelected() {

	return this.selected;
    }

    public final void setSelected(boolean selected) {

	this.selected = selected;
    }

    public final String toString() {

	return name;
    }

    public final int getKeywordId() {
	
	return keywordId;
    }
}
