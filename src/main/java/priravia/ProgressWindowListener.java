package priravia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener for the album progress window.  Currently only the window
 * close event is processed.  Instead of closing the window, the user should
 * use the OK or Cancel button.
 */
final class ProgressWindowListener extends WindowAdapter
{
	/**
	 * Constructs the window listener.
	 *
	 * @param	dialog	    Pointer to the ProgressDialog that contains this
	 * 			    listener
	 * @param	exporter    the currently running AlbumExporter
	 */
	ProgressWindowListener(ProgressDialog dialog, AlbumExporter exporter)
	{
		super();
		// Only the exporter is needed. Closing the window sets the same cancelled flag that the
		// Cancel button sets.
		this.exporter = exporter;
	}

	/**
	 * Invoked when the user tries to close the progress window.  This event
	 * sets the cancelled flag of the exporter, but does nothing else.
	 *
	 * @param	event	    the window event that occurred
	 */
	public final void windowClosing(WindowEvent event)
	{
		// Set the "cancelled" flag.
		exporter.cancelled = true;
	}


	/**
	 * Pointer to the AlbumExporter responsible for exporting the albums.
	 */
	private AlbumExporter exporter;
}
