/*
 * Final reference to the BufferedAudioRecorder whose loader thread flags read errors through it.
 */
package com.velvalia.hcicloudsdk.recognize;

final class OwnerHolder {
	final BufferedAudioRecorder owner;
	
	OwnerHolder(BufferedAudioRecorder owner) {
		this.owner = owner;
	}
}
