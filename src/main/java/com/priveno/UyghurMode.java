/*
 * Lists four input modes, each carrying a fixed integer code from 1 to 4.
 */
package com.priveno;

public enum UyghurMode {
	CHINESE(1),
	UYGHUR(2),
	ENGLISH(3),
	NUMBER(4),
	;
	
	UyghurMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	private int code;
}
