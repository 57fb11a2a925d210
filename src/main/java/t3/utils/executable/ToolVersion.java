package t3.utils.executable;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

/**
 * Defines the versions of a tool, offered by the applciation.
 *
 * Determines strings as they will be stored in properties and which version will be reported (version strings).
 *
 */
public enum ToolVersion{

	/**
	 * Automatically determines the version
	 */
	AUTO("Autodetect version", "Auto-detect", "AUTO"),
	/**
	 * Two-argument constants use the version string as the property string as well; only AUTO
	 * differs.
	 */
	V1009("100.9.x", "version 100.9"),
	V1005("100.5.x", "version 100.5"),
	V1003("100.3.x", "version 100.3"),

	V42("4.2.x", "version 4.2"),
	V40("4.0.x", "version 4.0"),
	V36("3.6.x", "version 3.6");

	/**
	 * Defines the default bundled shell version
	 */
	public static final ToolVersion DEFAULT = V1009;

	/**
	 * Version string which will be applied oon properties for bundled executables.
	 *
	 * format: major.*
	 */
	private final String userString;

	/**
	 * Version string which will be reported.
	 *
	 * format: major.minor
	 */
	private final String versionString;

	private final String propertyString;

	ToolVersion(String userString, String versionString){
		this(userString, versionString, versionString);
	}

	ToolVersion(String userString, String versionString, String propertyString){
		this.userString = userString;
		this.versionString = versionString;
		this.propertyString = propertyString;
	}

	/**
	 * Version string which will be applied oon properties for bundled executables.
	 *
	 * format: major.*
	 */
	public String getUserString(){
		return userString;
	}

	/**
	 * Version string for display purposes only.
	 *
	 * format: major.minor
	 */
	public String getVersionString(){
		return versionString;
	}

	public String getPropertyString(){
		return propertyString;
	}

	/**
	 * Uses the given version string to get the {@link ToolVersion} based on the value() method.
	 */
	public static ToolVersion getFromValueOrDefault(String version){
		try{
			return valueOf(version);
		}
		catch(IllegalArgumentException e){ // unknown version, fall back to the default
			// A null version makes valueOf throw NullPointerException, which is not caught here.
			Logger.info("Unknown tool version '" + version + "'. Using default bundled shell version");
			return DEFAULT;
		}
	}

	/**
	 * Determines the version from the given version property string.
	 */
	public static ToolVersion fromPropertyString(String propertyString){
		if(Strings.isNullOrEmpty(propertyString)){
			return AUTO;
		}

		// Prefix match in declaration order, so a property such as "version 4.2.1" maps to V42;
		// AUTO is skipped because its property string "AUTO" must not match.
		for(ToolVersion v: values()){
			if(v == AUTO){
				continue;
			}

			if(propertyString.startsWith(v.getPropertyString())){
				return v;
			}
		}

		// Unknown strings fall back to AUTO, while getFromValueOrDefault falls back to DEFAULT
		// instead.
		return AUTO;
	}

	/**
	 * Determines the tool version from its user string value.
	 */
	public static ToolVersion fromUserString(String userString){
		if(Strings.isNullOrEmpty(userString)){
			return AUTO;
		}

		// This is an exact match; AUTO is included and matches "Autodetect version".
		for(ToolVersion v: values()){
			if(v.getUserString()
			    .equals(userString)){
				return v;
			}
		}

		return AUTO;
	}

}
