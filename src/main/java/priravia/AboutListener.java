package priravia;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;

import javax.swing.JOptionPane;

/**
 * About handler of the application menu; shows an About message for the
 * main window
 */
final class AboutListener implements AboutHandler {

    private ExportFrame mainFrame;

    AboutListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void handleAbout(AppEvent.AboutEvent evt) {

	JOptionPane.showMessageDialog(mainFrame, mainFrame.getTitle(), "About", JOptionPane.INFORMATION_MESSAGE);
    }
}
