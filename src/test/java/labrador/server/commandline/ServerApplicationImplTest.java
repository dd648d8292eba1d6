/*
 * Checks that setPort rejects 65536 with IllegalArgumentException and keeps the default 10263, and
 * that it accepts 65535, the last TCP port.
 */
package labrador.server.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ServerApplicationImplTest
{
    @Test
    public void setPortKeepsToTheRangeOfPorts()
    {
        ServerApplicationImpl application = new ServerApplicationImpl();
        try
        {
            application.setPort(65536);
            fail("65536 is past the last port");
        }
        catch(IllegalArgumentException expected)
        {
            assertEquals(10263, application.getPort());
        }
        application.setPort(65535);
        assertEquals(65535, application.getPort());
    }
}
