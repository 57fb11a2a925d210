package t3.utils.docexport;

import app.tool.ToolDefinitionResolver;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.provider.ConnectionAuthenticator;
import t3.utils.connman.provider.OidcAuthenticator;
import t3.utils.store.AppSettings;

/**
 * Default runtime factory with standard implementations.
 */
public class DefaultRuntimeFactory implements RuntimeFactory {
    
    @Override
    public ConnectionAuthenticator createAuthenticator() {
        // A new authenticator is created on each call, bound to the shared ConnectionManager2
        // instance. The tool definition resolver comes from the application settings.
        return new OidcAuthenticator(
            ConnectionManager2.getInstance());
    }
    
    @Override
    public ExportColumnMapper createExportMapper() {
        return new ExportContainerResolver();
    }
    
    @Override
    public ToolDefinitionResolver createToolDefinitionResolver() {
        return AppSettings.getToolDefinitionResolver();
    }
}
