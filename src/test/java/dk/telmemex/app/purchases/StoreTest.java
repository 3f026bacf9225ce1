/*
 * Shared setup for purchase tests: two server users, me and other, and the billing service
 * installed fresh before each test.
 */
package dk.telmemex.app.purchases;

import com.google.gson.JsonObject;

import org.junit.Before;

import dk.telmemex.app.ServerTest;

/** Two users on the server, the app store's billing stand-in installed. */
abstract class StoreTest extends ServerTest
{
    JsonObject me;
    JsonObject other;

    @Before
    public void start() throws Exception
    {
        me = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        other = server.addUser("45", "87654321", "Bo", "Male", "1988-03-02T00:00:00.000+0000");
        // Installed after the users exist and before any test launches the app.
        Store.install();
    }
}
