package priravia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseButtonListener implements ActionListener {

    private PreferencesDialog dialog;

    BrowseButtonListener(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {

        this.dialog.browseButtonActionPerformed(e);
    }
}
