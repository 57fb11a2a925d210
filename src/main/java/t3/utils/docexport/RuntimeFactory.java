package t3.utils.docexport;

import app.tool.ToolDefinitionResolver;
import t3.utils.connman.provider.ConnectionAuthenticator;

/**
 * Makes the services an export run needs: the authenticator of its connections, the mapper of
 * its columns and the tool definition resolver.
 */
public interface RuntimeFactory {

    ConnectionAuthenticator createAuthenticator();

    ExportColumnMapper createExportMapper();

    ToolDefinitionResolver createToolDefinitionResolver();
}
