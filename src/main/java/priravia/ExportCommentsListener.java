package priravia;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Item listener used to relay a change of the export comments check box
 */
final class ExportCommentsListener implements ItemListener {

    private ExportFrame mainFrame;

    ExportCommentsListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void itemStateChanged(ItemEvent evt) {

	ExportFrame.exportCommentsChanged(mainFrame, evt);
    }
}
