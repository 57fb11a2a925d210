package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.ServiceType;

/**
 * The command-line options of one mongodump run, in the order they were added.
 */
public class DumpOptions {

    private final List<ServiceType> options = new ArrayList<>();

    public void add(ServiceType option) {
        options.add(option);
    }

    public List<ServiceType> getOptions() {
        // Callers get a read-only view; add keeps the order and any duplicates.
        return Collections.unmodifiableList(options);
    }
}
