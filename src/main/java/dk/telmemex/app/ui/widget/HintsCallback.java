/*
 * Notified when the hints change, for example after a click on a hints page.
 */
package dk.telmemex.app.ui.widget;

public interface HintsCallback {
	void onHintsChanged();
}
