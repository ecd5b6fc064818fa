package de.dorsalin.android.tracking;

/**
 * The rule a target (see TrackingPageView.addTarget) is counted by; only its key is transmitted.
 */
public class TargetRule {

	/**
	 * Set once; a null key is stored as given.
	 */
	public final String transmitKey;

	public TargetRule(String transmitKey) {
		this.transmitKey = transmitKey;
	}
}
