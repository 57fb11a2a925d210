package t3.utils.executable;

import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Defines the source of a tool
 *
 */
public enum SourceType{

	/**
	 * The tool is shipped with the build
	 */
	BUNDLED("bundled"),
	/**
	 * The tool is found on the executables path
	 */
	ON_PATH("on_path"),
	/**
	 * The tool is created purely based on the config
	 */
	USER_SPECIFIED("user_specified");

	/**
	 * The properties key which uniquely identifies the type
	 */
	private final String propertiesKey;

	/**
	 * Keys are persisted in properties, so renaming one breaks lookups of stored configurations.
	 */
	SourceType(String key){
		this.propertiesKey = Objects.requireNonNull(key);
	}

	/**
	 * Determines the properties key
	 *
	 * @return Thr properties key
	 */
	public String getPropertiesKey(){
		return propertiesKey;
	}

	/**
	 * Creates the {@link SourceType} from the given properties key, if known
	 */
	public static SourceType fromPropertiesKey(String propertiesKey){
		if(!Strings.isNullOrEmpty(propertiesKey)){
			for(SourceType type: values()){
				if(type.propertiesKey.equals(propertiesKey)){
					return type;
				}
			}
		}
		// Callers must handle null for an unknown, null or empty key; no default type is chosen.
		return null;
	}
}
