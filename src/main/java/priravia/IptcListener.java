package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener used to relay the call to the IPTC options button
 */
final class IptcListener implements ActionListener {

    private ExportFrame mainFrame;

    IptcListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void actionPerformed(ActionEvent evt) {

	ExportFrame.iptcOptionsPerformed(mainFrame, evt);
    }
}
