package priravia;

final class MainFrameLauncher implements Runnable {

    public final void run() {

        ExportFrame myFrame;

        (myFrame = new ExportFrame()).pack();
        myFrame.setVisible(true);
    }
}
