/*
 * Contract for one wizard page: it supplies a title, and load and save copy values between the
 * page and a Serializable model.
 */
package t3.eldanex.gui.wizard;

import java.io.Serializable;

public interface PageController {
	String getTitle();

	void load(Serializable model);

	void save(Serializable model);
}
