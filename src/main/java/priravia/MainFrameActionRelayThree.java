package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener to relay the call to the file name synchronization button
 */
final class MainFrameActionRelayThree implements ActionListener {

    private ExportFrame mainFrame;

    MainFrameActionRelayThree(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void actionPerformed(ActionEvent evt) {

	mainFrame.fileNameFixButtonActionPerformed(evt);
    }
}
