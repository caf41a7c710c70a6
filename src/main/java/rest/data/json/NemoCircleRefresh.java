/*
 * Plain data holder carrying two long ids, nemoid and circleid, each exposed through a getter and
 * a setter.
 */
package rest.data.json;

public class NemoCircleRefresh {
	private long nemoid;
	private long circleid;
	
	public long getNemoid() {
		return nemoid;
	}
	public void setNemoid(long nemoid) {
		this.nemoid = nemoid;
	}
	public long getCircleid() {
		return circleid;
	}
	public void setCircleid(long circleid) {
		this.circleid = circleid;
	}
}
