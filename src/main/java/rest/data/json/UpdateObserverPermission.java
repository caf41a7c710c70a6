/*
 * Plain data holder pairing a long nemoId with an observer-permission flag; the flag's getter
 * keeps the is prefix, giving isHasObserverPermission.
 */
package rest.data.json;

public class UpdateObserverPermission {
	private long nemoId;
	private boolean hasObserverPermission;

	public long getNemoId() {
		return nemoId;
	}

	public void setNemoId(long nemoId) {
		this.nemoId = nemoId;
	}

	public boolean isHasObserverPermission() {
		return hasObserverPermission;
	}

	public void setHasObserverPermission(boolean hasObserverPermission) {
		this.hasObserverPermission = hasObserverPermission;
	}
}
