/*
 * Provides one shared HostnameVerifier that forwards every check to HttpsURLConnection's default
 * verifier.
 */
package dk.telmemex.app.network.rest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Single shared instance. Each check is delegated to the platform default HostnameVerifier, so it
 * accepts exactly the hosts the default accepts.
 */
final class DefaultHostnameVerifier
        implements HostnameVerifier
{
    //region State

    private static final DefaultHostnameVerifier instance = new DefaultHostnameVerifier();

    //endregion

    private DefaultHostnameVerifier()
    {
    }

    /**
     * Always returns the same instance, created when the class loads.
     */
    public static HostnameVerifier getInstance()
    {
        return instance;
    }

    //region HostnameVerifier implementation

    @Override
    public boolean verify(String hostname, SSLSession sslSession)
    {
        // The default verifier is looked up on every call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier also changes what this instance accepts.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    //endregion
}
