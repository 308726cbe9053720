package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener used to relay the call to the refresh button
 */
final class RefreshListener implements ActionListener {

    private ExportFrame mainFrame;

    RefreshListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void actionPerformed(ActionEvent evt) {

	ExportFrame.refreshPerformed(mainFrame, evt);
    }
}
