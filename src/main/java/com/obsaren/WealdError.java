package com.obsaren;

/**
 * <p>A common ancestor to all ObsaRen errors.
 * <p>
 * Each error carries an optional context and suggestion alongside its message and cause.
 */
public abstract class WealdError extends RuntimeException
{
    private final String context;
    private final String suggestion;

    public WealdError(final String message,
                      final String context,
                      final String suggestion,
                      final Throwable cause)
    {
        super(message, cause);
        this.context = context;
        this.suggestion = suggestion;
    }

    /**
     * Return the string representation of the error.
     * @return the localized message of the error, or the class name if there is no message
     */
    public String toString()
    {
        // Returns the message alone, without the class name that Throwable's default form
        // prefixes; the class name is used only when there is no message.
        String s = getClass().getName();
        String message = getLocalizedMessage();
        return (message != null) ? message : s;
    }
}
