package dk.telmemex.app;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;

import dk.telmemex.server.ReplacementServer;

/** A test against the replacement server on this machine, with the app driven as a user drives it. */
public abstract class ServerTest
{
    protected ReplacementServer server;
    protected AppRunner app = new AppRunner();

    @Before
    public void startReplacementServer() throws Exception
    {
        server = new ReplacementServer().start(ReplacementServer.PORT);
    }

    @After
    public void stopReplacementServer() throws Exception
    {
        server.stop();
    }

    protected static String id(JsonObject user)
    {
        return user.get("id").getAsString();
    }
}
