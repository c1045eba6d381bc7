package com.pelvario.android.sdk;

/**
 * One stored request of the queue: its row id, url, type ("GET" or "POST"), request body (JSON or
 * "") and the name of its PelvarioQueueMethods.
 */
public class QueuedObject {

	/**
	 * Copied from the Id column, which SQLite assigns on insert. A new object holds 0 until it is
	 * set.
	 */
	private int id;
	private String url;
	private String type;
	private String request;
	/**
	 * Holds a PelvarioQueueMethods name, which must match a constant exactly for valueOf to read
	 * it back.
	 */
	private String method;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
