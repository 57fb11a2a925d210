/*
 * Checked exception raised when a tool can't be resolved, carrying the tool's source type and a
 * location string.
 */
package t3.utils.executable;

import com.google.common.base.Strings;

public class ToolException extends Exception{

	private final SourceType source;

	private final String location;

	public ToolException(SourceType source, String message){
		this(source, null, message);
	}

	public ToolException(SourceType source, String location, String message){
		super(message);

		this.source = source;

		// Normalizes location so getLocation never returns null: null becomes empty and whitespace
		// is trimmed. The two-argument constructor therefore yields an empty location.
		location = Strings.nullToEmpty(location).trim();
		this.location = location;
	}

	public ToolException(SourceType source, String location, String message, Throwable cause){
		super(message, cause);

		this.source = source;

		location = Strings.nullToEmpty(location).trim();
		this.location = location;
	}

	public SourceType getSource(){
		return source;
	}

	public String getLocation(){
		return location;
	}

}
