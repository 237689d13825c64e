// Stand-in for the speech SDK's session handle: the engine stand-ins give it an id on start.
package com.velvalia.hcicloudsdk.common;

public class Session {
	private int sessionId = -1;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
}
