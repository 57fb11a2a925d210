/*
 * Immutable pair of a EULA header and body text, as built by EulaManager.
 */
package t3.utils.gui.eula;

public class EulaDocument {

	private final String header;
	private final String text;

	public EulaDocument(String header, String text) {
		this.header = header;
		this.text = text;
	}

	public String getHeader() {
		return header;
	}

	public String getText() {
		return text;
	}
}
