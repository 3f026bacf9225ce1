/*
 * Sends phone-verification requests through PhoneVerificationService and reports the outcome to
 * registered listeners. requestCode asks the server to send a code, and validateCode checks a code
 * the user entered. Each method enqueues an asynchronous call whose ServiceCallback turns success
 * or error into a dispatchEvent to every listener. The latest call of each kind is kept in a field
 * so the matching cancel method can stop it. Starting a new request replaces the stored call, so
 * cancel only reaches the most recent one.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

import retrofit2.Call;

public class PhoneVerificationHandler extends ListenerRegistry<PhoneVerificationHandler.Listener>
{
    private final PhoneVerificationService phoneVerificationService;
    /**
     * Most recent code-request call, or null before the first request and after cancelRequestCode
     * clears it.
     */
    private Call<Void> requestCodeCall = null;
    /**
     * Same role as requestCodeCall, for the most recent code-validation call.
     */
    private Call<PhoneVerificationService.PhoneValidationResponse> validateCodeCall = null;

    public PhoneVerificationHandler(PhoneVerificationService phoneVerificationService)
    {
        super("PhoneVerificationServiceCallHandler");
        this.phoneVerificationService = phoneVerificationService;
    }

    /**
     * The success method of each pair echoes the country code and number that were sent, so a
     * listener can match a result to the input that produced it.
     */
    public interface Listener
    {
        void onCodeRequested(String phoneCountryCode, String phoneNumber);

        void onCodeRequestFailed(ServiceCallback.ServiceErrorType errorType,
                                 int errorCode,
                                 Throwable throwable);

        void onCodeValidated(String phoneCountryCode,
                             String phoneNumber,
                             String phoneNumberValidationToken);

        void onCodeValidationFailed(ServiceCallback.ServiceErrorType errorType,
                                    int errorCode,
                                    Throwable throwable);
    }

    /**
     * Empty implementations, so a listener can extend this and override only the events it needs.
     */
    public static class NoOpListener implements Listener
    {
        @Override
        public void onCodeRequested(String phoneCountryCode, String phoneNumber)
        {
        }

        @Override
        public void onCodeRequestFailed(ServiceCallback.ServiceErrorType errorType,
                                        int errorCode,
                                        Throwable throwable)
        {
        }

        @Override
        public void onCodeValidated(String phoneCountryCode,
                                    String phoneNumber,
                                    String phoneNumberValidationToken)
        {
        }

        @Override
        public void onCodeValidationFailed(ServiceCallback.ServiceErrorType errorType,
                                           int errorCode,
                                           Throwable throwable)
        {
        }
    }

    /**
     * Example: requestCode("45", "12345678", false) sends a RequestCodeRequest, and on success
     * listeners get onCodeRequested("45", "12345678"). intoButtonTest goes into the request
     * unchanged. The call is returned so the caller can also cancel it directly.
     */
    public Call<Void> requestCode(String phoneCountryCode,
                                  String phoneNumber,
                                  boolean intoButtonTest)
    {
        PhoneVerificationService.RequestCodeRequest request =
                new PhoneVerificationService.RequestCodeRequest(
                        phoneCountryCode, phoneNumber, intoButtonTest);

        requestCodeCall = phoneVerificationService.requestCode(request);
        requestCodeCall.enqueue(new ServiceCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
                // The lambda uses the method's own arguments, because the Void response carries no
                // data.
                dispatchEvent(listener -> listener.onCodeRequested(
                        phoneCountryCode, phoneNumber));
            }

            @Override
            public void onError(ServiceErrorType errorType, int httpStatusCode, Throwable t)
            {
                // Error category, HTTP status and throwable are forwarded unchanged.
                dispatchEvent(listener -> listener.onCodeRequestFailed(
                        errorType, httpStatusCode, t));
            }
        });

        return requestCodeCall;
    }

    public void cancelRequestCode()
    {
        // The null check makes repeated calls harmless, and clearing the field means a second
        // cancel does nothing.
        if (requestCodeCall != null)
        {
            requestCodeCall.cancel();
            requestCodeCall = null;
        }
    }

    /**
     * Works like requestCode, but on success listeners also get the phoneNumberValidationToken
     * read from the response body.
     */
    public Call<PhoneVerificationService.PhoneValidationResponse> validateCode(
            String phoneCountryCode,
            String phoneNumber,
            String code)
    {
        PhoneVerificationService.ValidateCodeRequest request =
                new PhoneVerificationService.ValidateCodeRequest(
                        phoneCountryCode, phoneNumber, code);

        validateCodeCall = phoneVerificationService.validateCode(request);
        validateCodeCall.enqueue(new ServiceCallback<PhoneVerificationService.PhoneValidationResponse>()
        {
            @Override
            public void onSuccess(PhoneVerificationService.PhoneValidationResponse data)
            {
                // data is the parsed response body, and the token for listeners comes from it
                // here.
                dispatchEvent(listener -> listener.onCodeValidated(
                        phoneCountryCode, phoneNumber, data.phoneNumberValidationToken));
            }

            @Override
            public void onError(ServiceErrorType errorType, int httpStatusCode, Throwable t)
            {
                dispatchEvent(listener -> listener.onCodeValidationFailed(
                        errorType, httpStatusCode, t));
            }
        });

        return validateCodeCall;
    }

    public void cancelValidateCode()
    {
        if (validateCodeCall != null)
        {
            validateCodeCall.cancel();
            validateCodeCall = null;
        }
    }
}
