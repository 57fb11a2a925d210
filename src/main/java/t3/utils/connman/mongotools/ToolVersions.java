/*
 * Plain pair of versions, one for mongorestore and one for mongodump; either field is null when
 * its lookup failed.
 */
package t3.utils.connman.mongotools;

import t3.utils.connman.version.ServerVersion;

class ToolVersions {
    ServerVersion restoreTool;
    ServerVersion dumpTool;

    ToolVersions(ServerVersion restoreToolVersion, ServerVersion dumpToolVersion) {
        this.restoreTool = restoreToolVersion;
        this.dumpTool = dumpToolVersion;
    }
}
