package t3.utils.swt.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Development aid: owns a Display that tracks every native resource (colours, fonts, images, GCs)
 * it allocates, and shows the live ones counted by type and by the allocating code.
 */
public class SwtResourceMonitor {

    private final Display display;

    public SwtResourceMonitor() {
        DeviceData data = new DeviceData();
        // Tracking has to be set in the DeviceData before the Display is created. Only resources
        // allocated on this Display are recorded.
        data.tracking = true;
        display = new Display(data);
    }

    public Display getDisplay() {
        return display;
    }

    /** Opens a window listing the live resources, with the allocating frames of the given packages. */
    public void show(Shell parent, Set<String> packagePrefixes) {
        DeviceData data = display.getDeviceData();
        // TreeMaps keep the report sorted by type name and by allocation site.
        Map<String, Integer> byType = new TreeMap<>();
        Map<String, Integer> bySite = new TreeMap<>();
        // objects and errors are parallel arrays: errors[i], when present, carries the stack trace
        // captured when objects[i] was allocated. Null slots are skipped.
        for (int i = 0; data.objects != null && i < data.objects.length; i++) {
            Object resource = data.objects[i];
            if (resource == null) {
                continue;
            }
            byType.merge(resource.getClass().getSimpleName(), 1, Integer::sum);
            if (data.errors != null && i < data.errors.length && data.errors[i] != null) {
                // Only the first frame in a listed package counts. For example, two Colors made at
                // the same line give one "2 x Color at ..." entry.
                for (StackTraceElement frame : data.errors[i].getStackTrace()) {
                    if (packagePrefixes.stream().anyMatch(p -> frame.getClassName().startsWith(p))) {
                        bySite.merge(resource.getClass().getSimpleName() + " at " + frame, 1, Integer::sum);
                        break;
                    }
                }
            }
        }
        StringWriter out = new StringWriter();
        PrintWriter w = new PrintWriter(out);
        w.println("Live resources by type:");
        byType.forEach((type, count) -> w.println("  " + type + ": " + count));
        w.println();
        w.println("Allocated in " + packagePrefixes + ":");
        bySite.forEach((site, count) -> w.println("  " + count + " x " + site));
        w.flush();

        // The window is a child of the parent, and its text is a snapshot that doesn't refresh.
        Shell shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText("SWT resources");
        shell.setLayout(new FillLayout());
        Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(out.toString());
        shell.setSize(800, 600);
        shell.open();
    }

    public void stopTracking() {
        display.setTracking(false);
    }

    /**
     * Calling this again after the display is disposed does nothing.
     */
    public void dispose() {
        if (!display.isDisposed()) {
            display.dispose();
        }
    }
}
