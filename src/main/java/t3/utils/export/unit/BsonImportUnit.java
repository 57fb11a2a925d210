package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.ServiceType;

/**
 * Imports a BSON mongodump archive or folder with mongorestore, using the unit's arguments.
 */
public class BsonImportUnit extends TransferUnit {

    static final String TYPE = "BSONImportUnit";

    private RestoreArguments arguments = new RestoreArguments();

    public RestoreArguments getArguments() {
        return arguments;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * @return The archive file, else the dump folder, that mongorestore reads
     */
    @Override
    public String getSourcePath() {
        String archive = arguments.getValue(RestoreArguments.ARCHIVE);
        // The archive wins when both are set; null when neither is.
        return archive != null ? archive : arguments.getValue(RestoreArguments.DIR);
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("Arguments: ").append(arguments);
        DestinationConfiguration target = getTarget();
        if (target != null) {
            if (target.getDatabase() != null) {
                sb.append("\nTarget database: ").append(target.getDatabase());
            }
            if (target.getCollection() != null) {
                sb.append("\nTarget collection: ").append(target.getCollection());
            }
        }
        return sb.toString();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Each argument is stored in order as a [flag, value] pair, the form readMap reads back.
        List<List<String>> args = new ArrayList<>();
        for (ServiceType argument : arguments.getArguments()) {
            List<String> pair = new ArrayList<>();
            pair.add(argument.getFlag());
            pair.add(argument.getValue());
            args.add(pair);
        }
        map.put("arguments", args);
        return map;
    }

    @Override
    protected void readMap(Map map) {
        super.readMap(map);
        // A new argument list, so reading a map replaces the arguments instead of adding to them.
        arguments = new RestoreArguments();
        List<List<String>> args = (List<List<String>>) map.get("arguments");
        if (args != null) {
            for (List<String> pair : args) {
                // A pair holding only the flag reads back with a null value; a map without
                // "arguments" leaves the list empty.
                arguments.add(new ServiceType(pair.get(0), pair.size() > 1 ? pair.get(1) : null));
            }
        }
    }
}
