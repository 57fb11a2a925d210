package t3.utils.docexport;

import app.tool.ExportSettings;
import t3.utils.connman.provider.Authenticator2;

/**
 * Makes the services an export run needs: the authenticator of its connections, the mapper of
 * its columns and the export settings.
 */
public interface RuntimeFactory {

    Authenticator2 createAuthenticator();

    ExportColumnMapper createExportMapper();

    ExportSettings createExportSettings();
}
