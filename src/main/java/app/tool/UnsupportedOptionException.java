package app.tool;

import java.nio.file.Path;

import app.utils.ServiceType;

/**
 * An option that the tool at the given path does not list in its help, so it cannot be passed.
 */
public class UnsupportedOptionException extends RuntimeException {

    public UnsupportedOptionException(ServiceType option, Path executable) {
        super("Option " + option.getName() + " is not supported by " + executable);
    }
}
