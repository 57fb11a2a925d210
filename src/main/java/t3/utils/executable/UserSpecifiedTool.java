/*
 * Tool whose executable path comes straight from configuration. resolvePath only checks that the
 * trimmed path names an existing file, and the version is fixed to AUTO.
 */
package t3.utils.executable;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

/**
 * Defines a tool which is directly specified by the user.
 *
 */
public class UserSpecifiedTool extends ToolDefinition{

	protected final String path;

	protected UserSpecifiedTool(String name, String location){
		super(name, SourceType.USER_SPECIFIED, ToolVersion.AUTO);
		this.path = location;
	}

	@Override
	public String getPath(){
		return path;
	}

	@Override
	public String resolvePath() throws ToolException{
		String location = Strings.nullToEmpty(path).trim();
		// Null or blank paths fail here, before the file system is touched.
		if(location.isEmpty()){
			throw new ToolException(source, "No valid tool executable has been defined.");
		}
		try{
			File file = new File(location);
			if(!file.exists()){
				throw new ToolException(source, location, "The executable cannot be found.");
			}
		}
		catch(ToolException e){
			throw e;
		}
		catch(Exception e){
			throw new ToolException(source, location, "The executable cannot be found: " + e.getMessage(), e);
		}
		return location;
	}

	@Override
	public boolean equals(Object obj){
		if(!super.equals(obj)){
			return false;
		}

		// The cast holds because super.equals already required the same runtime class.
		UserSpecifiedTool that = (UserSpecifiedTool)obj;
		return Objects.equals(path, that.path);
	}

	@Override
	public int hashCode(){
		// Adds 31 times the path hash to the parent's hash, so equal objects, which share name,
		// source, version and path, hash alike.
		int hash = super.hashCode();
		//needs to account for the parent's hash code!!
		return hash + (path != null ? 31 * path.hashCode() : 0);
	}

	@Override
	public String getDisplayName(){
		return "User Specified";
	}
}
