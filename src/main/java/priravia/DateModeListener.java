package priravia;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Item listener used to relay a change of the date hierarchy radio button
 */
final class DateModeListener implements ItemListener {

    private ExportFrame mainFrame;

    DateModeListener(ExportFrame parentFrame) {

	super();
	mainFrame = parentFrame;
    }

    public final void itemStateChanged(ItemEvent evt) {

	ExportFrame.dateHierarchyChanged(mainFrame, evt);
    }
}
