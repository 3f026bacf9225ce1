package dk.telmemex.app.network.rest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Single shared instance. Each check is delegated to the platform default HostnameVerifier, so it
 * accepts exactly the hosts the default accepts.
 */
final class TrustAllHostnameVerifier
        implements HostnameVerifier
{
    //region State

    private static final TrustAllHostnameVerifier instance = new TrustAllHostnameVerifier();

    //endregion

    private TrustAllHostnameVerifier()
    {
    }

    public static HostnameVerifier getInstance()
    {
        return instance;
    }

    //region HostnameVerifier implementation

    @Override
    public boolean verify(String s, SSLSession sslSession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }

    //endregion
}
