package priravia;

import com.jgoodies.looks.Options;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Start-up class of the application.
 */
public class Main
{
	/**
	 * Application preferences object.  The "Remember Settings" option of the
	 * window uses this to store the path settings.
	 */
	protected static final Preferences preferences = Preferences.userRoot().node("/iptja");


	/**
	 * Start-up method of the application.
	 *
	 * @param	arguments   command line arguments
	 */
	public static void main(String[] arguments)
	{
		try
		{
			// Set the look-and-feel to the system dependent theme.
			UIManager.setLookAndFeel(Options.getSystemLookAndFeelClassName());
		}
		catch(InstantiationException e)
		{
			e.printStackTrace();
		}
		catch(UnsupportedLookAndFeelException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Show the main exporter window.
		SwingUtilities.invokeLater(new MainFrameLauncher());
	}
}
