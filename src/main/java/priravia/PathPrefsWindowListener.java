package priravia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener for the main exporter window.  Currently only the window
 * close event is processed, to store the current path settings as a user
 * preference.
 */
final class PathPrefsWindowListener extends WindowAdapter
{
	/**
	 * Constructs the window listener.
	 *
	 * @param	frame	    pointer to the ExportFrame that contains this
	 * 			    listener
	 */
	PathPrefsWindowListener(ExportFrame frame)
	{
		super();
		this.frame = frame;
	}

	/**
	 * Invoked when the window is being closed.  Stores the current path setting
	 * in the user preferences, if requested.
	 *
	 * @param	event	    the window event that occurred
	 */
	public final void windowClosing(WindowEvent event)
	{
		// Should the path setting be remembered?
		if(frame.rememberSettingsCheck.isSelected())
		{
			// Yes, store the input and output path in the user preferences.
			Main.preferences.put("pathInput", frame.inputField.getText());
			Main.preferences.put("pathOutput", frame.outputField.getText());
		}
		else
		{
			// No, remove the saved path preferences.
			Main.preferences.remove("pathInput");
			Main.preferences.remove("pathOutput");
		}
	}

	
	private ExportFrame frame;
}
