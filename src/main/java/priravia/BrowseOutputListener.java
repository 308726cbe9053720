package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener used to relay the call to the output folder browse button
 */
final class BrowseOutputListener implements ActionListener {

    private ExportFrame mainFrame;

    BrowseOutputListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void actionPerformed(ActionEvent evt) {

	ExportFrame.browseOutputPerformed(mainFrame, evt);
    }
}
