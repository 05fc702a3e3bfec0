package app.help;

/**
 * The export screen's controller: the object given to MultifileExportWorkspace.setController, which
 * takes over the queue once the export starts.
 */
public interface ExportController {
}
