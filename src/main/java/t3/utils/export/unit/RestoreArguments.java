package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.utils.ServiceType;

/**
 * The mongorestore arguments of a BSON import: options such as "--db" with their values, and the
 * source, given as "--archive" (an archive file) or "--dir" (a dump folder).
 */
public class RestoreArguments {

    public static final String ARCHIVE = "--archive";
    public static final String DIR = "--dir";

    private final List<ServiceType> arguments = new ArrayList<>();

    public void add(ServiceType argument) {
        arguments.add(argument);
    }

    public List<ServiceType> getArguments() {
        return arguments;
    }

    /**
     * @return The value of the first argument with this flag, {@code null} if there is none
     */
    public String getValue(String flag) {
        return arguments.stream().filter(a -> flag.equals(a.getFlag())).map(ServiceType::getValue).findFirst().orElse(null);
    }

    /**
     * Valid once a source is given: a non-empty archive file or dump folder.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(getValue(ARCHIVE)) || StringUtils.isNotBlank(getValue(DIR));
    }

    @Override
    public String toString() {
        return StringUtils.join(arguments, " ");
    }
}
