/*
 * Holds the exporter, the per-top-level groups, the output folder and the tree root for one
 * export; compute builds an ExportJob, whose constructor runs the whole export, and finished calls
 * the progress dialog's finishExport.
 */
package priravia;

import java.io.File;
import java.util.Vector;

/**
 * Export task.
 */
final class ExportTask extends BackgroundTask {
    final Vector groups;

    final File outputDir;

    final AlbumNode root;

    final AlbumExporter exporter;

    ExportTask(AlbumExporter exporter, Vector groups, File outputDir, AlbumNode root) {
        super();
        this.exporter = exporter;
        this.groups = groups;
        this.outputDir = outputDir;
        this.root = root;
    }

    @Override
    public final Object compute() {
        return new ExportJob(this);
    }

    @Override
    public final void finished() {
        exporter.progressDialog.finishExport();
    }
}
