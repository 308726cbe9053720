package priravia;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;

final class KeyConsumingComponent extends JComponent {

    KeyConsumingComponent(ExportFrame mainFrame) {
    }

    public final void processKeyEvent(KeyEvent e) {

        e.consume();
    }
}
