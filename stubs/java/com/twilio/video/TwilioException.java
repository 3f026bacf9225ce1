// Stand-in for Twilio Video's error type (not served): why a room could not connect or was left.
package com.twilio.video;

public class TwilioException extends Exception {

    /**
     * Unlike the real exception, no error code.
     */
    public TwilioException(String message) {
        super(message);
    }
}
