/*
 * Plain holder for the current track path, which VideoPlay sets before each setVideoPath call,
 * plus an optional message text.
 */
package com.mp3.converter.mp3.converter.video;

public class VideoPlayerState {

	private String filename;
	private String messageText;

	// Getters and setters

	public String getFilename() {
		return filename;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

}
