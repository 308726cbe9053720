package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the "OK" button in the progress dialog window.
 * The action listener closes the parent window.
 */
final class OkButtonListener implements ActionListener
{
	/**
	 * Constructs the listener.
	 *
	 * @param	dialog	    pointer to the ProgressDialog that contains this
	 * 			    listener
	 */
	OkButtonListener(ProgressDialog dialog)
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
		// Close the progress window.
		dialog.setVisible(false);
		// The window is hidden before it is disposed.
		dialog.dispose();
		// Hide the glass pane of the settings and release the settings
		// reference.
		dialog.exporter.settings.glassPane.setVisible(false);
		// This must come after the line above, because the glass pane is reached through settings.
		dialog.exporter.settings = null;
	}

	
	private ProgressDialog dialog;
}
