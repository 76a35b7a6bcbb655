package com.lordevan.hyperlapse.event;

/**
 * Posted on the EventBus while a video is encoded: type 1 = started, 3 = progress (0-100), any other
 * type = ended.
 */
public class EncodingEvent {
	public int type;
	/**
	 * Only meaningful when type is 3.
	 */
	public int progress;

	public EncodingEvent(int type, int progress) {
		this.type = type;
		this.progress = progress;
	}
}
