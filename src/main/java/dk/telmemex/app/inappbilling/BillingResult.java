/*
 * Holds one response code and a message already joined with that code's description. Success means
 * the code equals BILLING_RESPONSE_RESULT_OK, so every other store code and every negative helper
 * code counts as a failure.
 */
package dk.telmemex.app.inappbilling;

/**
 * Outcome of a billing operation: the store's response code (or one of IabHelper's own negative
 * codes) and a message for logs.
 */
public class BillingResult {
    private final int response;
    private final String message;

    /**
     * The message is completed with a description of the response code, e.g. "Setup successful.
     * (response: 0:OK)".
     */
    public BillingResult(int response, String message) {
        this.response = response;
        // A null, empty or blank message yields only the description, e.g. 0:OK.
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + getMessage();
    }
}
