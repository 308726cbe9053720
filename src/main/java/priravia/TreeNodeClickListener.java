package priravia;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Mouse listener for the filter tree.  A click on a node will toggle the
 * "selected" property of that node.
 *
 * @see KeywordNode
 */
final class TreeNodeClickListener extends MouseAdapter
{
	/**
	 * Constructs the listener.
	 *
	 * @param	frame	    pointer to the ExportFrame that contains this listener
	 */
	TreeNodeClickListener(ExportFrame frame)
	{
		super();
		this.frame = frame;
	}

	/**
	 * Invoked on a mouse click in the filter tree.
	 *
	 * @param	event	    the mouse event that occurred
	 */
	public final void mouseClicked(MouseEvent event)
	{
		if(event.getClickCount() == 1)
		{
			// Single mouse click, find the tree path of the mouse click.
			int x, y, row;
			x = event.getX();
			y = event.getY();
			row = frame.filterTree.getRowForLocation(x, y);
			TreePath path = frame.filterTree.getPathForRow(row);
			if(path != null)
			{
				// The mouse click occured on a node, toggle the selection.
				KeywordNode node = (KeywordNode) path.getLastPathComponent();
				boolean isSelected = node.getSelected();
				boolean newState;
				if(isSelected)
					newState = false;
				else
					newState = true;
				node.setSelected(newState);
				// Inform the tree model that the node changed.  This should cause
				// a rerender.
				DefaultTreeModel model;
				model = (DefaultTreeModel) frame.filterTree.getModel();
				model.nodeChanged(node);
			}
		}
	}


	/**
	 * Pointer to the ExportFrame that contains the listener.
	 */
	private ExportFrame frame;
}
