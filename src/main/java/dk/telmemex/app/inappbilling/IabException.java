/*
 * A checked exception that carries a BillingResult. Every constructor passes through the
 * (BillingResult, Exception) one, so the message always comes from the result and the result is
 * always kept for getResult.
 */
package dk.telmemex.app.inappbilling;

public class IabException extends Exception {
    final BillingResult result;

    public IabException(BillingResult r) {
        // A null cause means there is no chained exception.
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the BillingResult that caused this exception. */
    public BillingResult getResult() { return result; }
}
