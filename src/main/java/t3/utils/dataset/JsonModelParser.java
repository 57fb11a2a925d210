package t3.utils.dataset;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

import t3.veltavio.connection.MetadataSource;

/**
 * This class parses a JSON model file and produces a collection of models.
 * 
 *
 */
public class JsonModelParser
{
	/**
	 * Parses a model defined in the given content.
	 * 
	 * @param content
	 *            The JSON content of the model
	 * @param metadataSource
	 *            The source environment to connect to and query for datasets
	 * @return The result of the import
	 * @throws ModelException
	 *             If the content couldn't be parsed successfully
	 */
	public static List<ParseResult> parse(final String content, final MetadataSource metadataSource)
			throws ModelException
	{
		final JsonObject root;
		try
		{
			final JsonParser parser = new JsonParser();
			// Any failure here, including a root that is not an object, is reported with one fixed
			// message, and the cause is not kept.
			root = parser.parse(content).getAsJsonObject();
		}
		catch (Exception e)
		{
			throw new ModelException(Collections.singletonList("Couldn't parse the given JSON content"));
		}
		if (!root.isJsonObject())
			throw new ModelException(Collections.singletonList("The JSON content doesn't contain a valid model Object"));

		final JsonContext context = new JsonContext(root, metadataSource);
		final List<ParseResult> parseResults = context.parseCollections();
		// Errors take precedence over results. An error-free parse with no collections gets its
		// own message.
		if (context.getErrors().isEmpty())
		{
			if (parseResults.isEmpty())
				throw new ModelException(Collections.singletonList("The file doesn't contain any MongoDB collection"));
			return parseResults;
		}
		throw new ModelException(context.getErrors());
	}
}
