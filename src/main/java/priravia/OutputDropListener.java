package priravia;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

/**
 * Drag and Drop listener for the output path text field.  Allows dropping a
 * folder from the file browser (such as Windows Explorer or Finder) into
 * the output path field.
 */
final class OutputDropListener implements DropTargetListener
{
	/**
	 * Constructs the drop listener.
	 *
	 * @param	frame	    pointer to the ExportFrame that contains this
	 * 			    listener
	 */
	OutputDropListener(ExportFrame frame)
	{
		this.frame = frame;
	}

	/**
	 * Invoked when the mouse enters the droppable region.
	 *
	 * @param	event	    the drop target event that occurred
	 */
	public final void dragEnter(DropTargetDragEvent event)
	{
	}

	/**
	 * Invoked when the mouse exits the droppable region without dropping.
	 *
	 * @param	event	    the drop target event that occurred
	 */
	public final void dragExit(DropTargetEvent event)
	{
	}

	/**
	 * Invoked while the mouse moves in the droppable region.
	 *
	 * @param	event	    the drop target event that occurred
	 */
	public final void dragOver(DropTargetDragEvent event)
	{
	}
	
	/**
	 * Invoked when the drop action changes (e.g., when the the user presses
	 * the Ctrl key).
	 *
	 * @param	event	    the drop target event that occurred
	 */
	public final void dropActionChanged(DropTargetDragEvent event)
	{
	}

	/**
	 * Invoked when the user releases the mouse in the droppable region.
	 *
	 * @param	event	    the drop target event that occurred
	 */
	public final void drop(DropTargetDropEvent event)
	{
		// This records whether acceptDrop was called. An accepted drop must end with
		// dropComplete(false) instead of rejectDrop.
		boolean accepted = false;
		try
		{
			// Get the data that was dropped.
			Transferable data = event.getTransferable();
			DataFlavor[] flavors = data.getTransferDataFlavors();
			// Scan the list of data flavors for a list of files.  Extract
			// the filename of the first file in the list and put it into the
			// output path text field.
			for(int i = 0; i < flavors.length; i++)
			{
				if(flavors[i].isFlavorJavaFileListType())
				{
					// The drop must be accepted before getTransferData is called.
					event.acceptDrop(event.getDropAction());
					accepted = true;
					List<?> files = (List<?>) data.getTransferData(flavors[i]);
					// Only the first dropped file is used, and an empty list makes the drop fail.
					// Unlike the input field, this does not reload anything.
					frame.outputField.setText(files.get(0).toString());
					event.dropComplete(true);
					return;
				}
			}
		}
		catch(Throwable t)
		{
			// Any failure, including an unexpected data type, ends the drop as rejected or failed.
			t.printStackTrace();
		}
		// No file list was dropped, or the drop failed.
		if(accepted)
			event.dropComplete(false);
		else
			event.rejectDrop();
	}

	
	private ExportFrame frame;
}
