package t3.utils.executable;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines a single tool.
 */
public abstract class ToolDefinition{
	
	/**
	 * The name of the tool.
	 */
	protected final String name;

	/**
	 * The type, defining from where the tool is derived
	 */
	protected final SourceType source;

	/**
	 * The version of the tool. Defaults to {@link ToolVersion#AUTO} if none is given.
	 */
	private final ToolVersion version;

	/**
	 * Creates a new ToolDefinition instance.
	 *
	 * @param name    The name of the tool
	 * @param source  The source type
	 * @param version  The tool version
	 */
	protected ToolDefinition(String name, SourceType source, ToolVersion version){
		// Name is mandatory; source is not checked, yet equals, hashCode, buildKey and
		// getDescriptor dereference it.
		this.name = Objects.requireNonNull(name);

		//if no version is specified, use autodetection
		this.version = version != null ? version : ToolVersion.AUTO;

		this.source = source;
	}

	/**
	 * Returns the name of the tool.
	 *
	 * @return The name of the tool
	 */
	public String getName(){
		return name;
	}

	/**
	 * Defines whether the tool can be used. Should be overriden whenever special rules apply for determining
	 * if the tool is available.
	 *
	 * default returns false (not available)
	 * @return True if the tool can be used, false otherwise
	 */
	public boolean isAvailable(){
		return false;
	}


	/**
	 * Returns version of the tool.
	 *
	 * @return the version string
	 */
	public String getVersionString(){
		return version.getVersionString();
	}

	/**
	 * Returns version of the tool.
	 *
	 * @return the version string
	 */
	public ToolVersion getVersion(){
		return version;
	}

	/**
	 * Returns the type of the tool
	 *
	 * @return The type of the tool
	 * @see t3.utils.executable.SourceType
	 */
	public SourceType getSource(){
		return source;
	}

	/**
	 * Returns the configured path of the tool.
	 *
	 * @return The path of the tool
	 */
	public abstract String getPath();

	/**
	 * Resolves the concrete path to the tool and returns it.
	 *
	 * @return The resolved path to the tool
	 * @throws ToolException if the tool is not available or cannot be resolved
	 */
	public abstract String resolvePath() throws ToolException;

	/**
	 * Builds a key unique to a tool configuration. The given type determines the scope of the tool and is used over the version
	 * for the key.
	 *
	 * @param name The name of the tool, e.g. mongodump
	 * @param source     The type of the tool
	 * @return A unique key identifying a tool configuration
	 */
	@Deprecated
	public static String buildKey(String name, SourceType source){
		return name + ":" + source.getPropertiesKey();
	}

	/**
	 * Determines the currently defined identity key used by this instance. Returns
	 * the same as {@link #buildKey(String, t3.utils.executable.SourceType)}
	 *
	 * @return The identity key used by this instance
	 */
	@Deprecated
	public final String getKey(){
		return buildKey(name, source);
	}

	@Override
	public String toString(){
		return name;
	}

	@Override
	public boolean equals(Object o){
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		ToolDefinition that = (ToolDefinition)o;

		// Equality covers name, source and version; subclasses add their own fields, and hashCode
		// must stay consistent with these three.
		if(!name.equals(that.name)) return false;
		if(source != that.source) return false;
		return version == that.version;
	}

	@Override
	public int hashCode(){
		int result = name.hashCode();
		result = 31 * result + source.hashCode();
		result = 31 * result + version.hashCode();
		return result;
	}

	/**
	 * For example, name "mongodump", BUNDLED, V42 and path "/x" give "mongodump:bundled:version
	 * 4.2|/x"; a null path becomes empty.
	 */
	public String getDescriptor(){
		String path = StringUtils.trimToEmpty(getPath());
		return String.format("%s:%s:%s|%s", name, source.getPropertiesKey(), Strings.nullToEmpty(version.getPropertyString()), path);
	}

	public abstract String getDisplayName();

}
