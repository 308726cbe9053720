package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the main exporter window.  Whenever the input browse
 * button is pressed, an action event is generated, which the action listener
 * redirects to the browseInputPerformed method.
 *
 * @see	ExportFrame#browseInputPerformed
 */
final class BrowseInputListener extends Object implements ActionListener
{
	/**
	 * Constructs the action listener
	 *
	 * @param	frame	    pointer to the ExportFrame that contains this
	 * 			    listener
	 */
	BrowseInputListener(ExportFrame frame)
	{
		super();
		this.frame = frame;
	}

	/**
	 * Invoked when a button is pressed.
	 *
	 * @param	event	    the action event that occurred
	 */
	public final void actionPerformed(ActionEvent event)
	{
		ExportFrame.browseInputPerformed(frame, event);
	}


	/**
	 * Pointer to the ExportFrame that contains this listener.
	 */
	private ExportFrame frame;
}
