package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the "Cancel" button in the progress dialog window.
 * The action listener sets the cancelled flag.
 */
final class CancelButtonListener implements ActionListener
{
	/**
	 * Constructs the listener.
	 *
	 * @param	dialog	    pointer to the ProgressDialog that contains this
	 * 			    listener
	 */
	CancelButtonListener(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Invoked when the user clicks the button.
	 *
	 * @param	event	    the action event that occurred
	 */
	public final void actionPerformed(ActionEvent event)
	{
		// Set the cancelled flag of the dialog and of the exporter.
		dialog.cancelled = true;
		// Both objects keep their own cancelled field, and a click sets both of them.
		dialog.exporter.cancelled = true;
	}

	
	private ProgressDialog dialog;
}
