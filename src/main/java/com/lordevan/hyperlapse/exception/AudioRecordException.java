/*
 * Checked exception whose message is kept in its own field and returned by getLocalizedMessage.
 * getMessage stays null because no message is passed to Exception.
 */
package com.lordevan.hyperlapse.exception;

public class AudioRecordException extends Exception {

	private String msg;
	private static final long serialVersionUID = 1L;

	public AudioRecordException(String msg) {
		this.msg = msg;
	}

    @Override
    public String getLocalizedMessage() {
        return msg;
    }

}
