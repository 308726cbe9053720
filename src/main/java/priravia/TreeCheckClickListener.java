package priravia;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Mouse listener for the album tree.  A click on a node will toggle the
 * "selected" property of that node.
 *
 * @see AlbumNode
 */
final class TreeCheckClickListener extends MouseAdapter
{
	/**
	 * Constructs the listener.
	 *
	 * @param	frame	    pointer to the ExportFrame that contains this
	 * 			    listener
	 */
	TreeCheckClickListener(ExportFrame frame)
	{
		super();
		this.frame = frame;
	}

	/**
	 * Invoked when the user clicks the mouse in the album tree.
	 *
	 * @param	event	    the mouse click event that occurred
	 */
	public final void mouseClicked(MouseEvent event)
	{
		// Only the first click of a series acts, so a double click toggles a node once, not twice.
		if(event.getClickCount() == 1)
		{
			// Single mouse click; find the position of the mouse click.
			int x, y, row;
			x = event.getX();
			y = event.getY();
			// getRowForLocation gives -1 outside any row, and the path for -1 is null, so clicks
			// on empty space do nothing.
			row = frame.albumTree.getRowForLocation(x, y);
			TreePath path = frame.albumTree.getPathForRow(row);
			if(path != null)
			{
				// Mouse click was on a node.  Toggle the selection of that node.
				AlbumNode node = (AlbumNode) path.getLastPathComponent();
				boolean isSelected = node.isSelected();
				boolean newState;
				if(isSelected)
					newState = false;
				else
					newState = true;
				node.setSelected(newState, true);
				// Update the related nodes according to the new state.
				if(newState == false)
					frame.uncheckParentNodes(node);
				else
					frame.checkParentNodes(node);
				// Inform the tree model that the node changed.
				DefaultTreeModel model;
				model = (DefaultTreeModel) frame.albumTree.getModel();
				// nodeChanged only refreshes this node. Parents and children changed above need
				// the repaint below.
				model.nodeChanged(node);
				// Its children and parents may have changed too; repaint them all.
				frame.albumTree.repaint();
			}
		}
	}


	/**
	 * Reference to the ExportFrame that contains this listener.
	 */
	private ExportFrame frame;
}
