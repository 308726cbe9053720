package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener to relay the call to the start export button
 */
final class StartExportListener implements ActionListener {

    private ExportFrame mainFrame;

    StartExportListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void actionPerformed(ActionEvent evt) {

	ExportFrame.startExportPerformed(mainFrame, evt);
    }
}
