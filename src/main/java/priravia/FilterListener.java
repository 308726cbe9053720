package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener used to relay the call to the filter button
 */
final class FilterListener implements ActionListener {

    private ExportFrame mainFrame;

    FilterListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void actionPerformed(ActionEvent evt) {

	ExportFrame.filterPerformed(mainFrame, evt);
    }
}
