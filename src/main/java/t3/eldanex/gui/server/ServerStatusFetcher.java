/*
 * Runs MongoDB's serverStatus command on the admin database of the tab's client; call() does the
 * same, so the fetch can be submitted as a Callable. The first success per tab sends one telemetry
 * event and sets the tab's flag so that it is not sent again. Interruptions are rethrown, while
 * any other failure is passed to the tab's error handler, logged, and returns null.
 */
package t3.eldanex.gui.server;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoDatabase;

import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.telemetry.TelemetryLogger;

class ServerStatusFetcher implements Callable
{
	final ServerStatusChartsTab connection;

	ServerStatusFetcher(ServerStatusChartsTab model)
	{
		connection = model;
	}
	
	public Document fetchServerStatus()
	{
		MongoDatabase admin = connection.getClient().getDatabase("admin");
		Document serverStatus = null;
		
		try
		{
			serverStatus = admin.runCommand(new Document("serverStatus", 1));
			if (!connection.serverStatusLogged)
			{
				// log this connection as a successful serverStatus connection
				TelemetryLogger.INSTANCE.logServerStatusChartsSuccessful();
				
				this.connection.serverStatusLogged = true;
			}
		}
		catch(MongoInterruptedException te)
		{
			// Rethrown so that a cancelled fetch stops, instead of being caught below and reported
			// as a server error.
			throw te;
		}
		catch(Exception e)
		{
			connection.handleError(e);
			Logger.warn(e, "Failed to execute db.runCommand({serverStatus: 1})");
		}
		
		return serverStatus;
	}
	
	@Override
	public Object call() throws Exception
	{
		return fetchServerStatus();
	}
}
