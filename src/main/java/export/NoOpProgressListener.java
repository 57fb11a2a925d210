/*
 * The listener CsvExporter starts with. Every method does nothing, so events are dropped until
 * setListener installs another.
 */
package export;

class NoOpProgressListener implements ProgressListener {

    final CsvExporter exporter;

    NoOpProgressListener(CsvExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void update() {
    }
}
