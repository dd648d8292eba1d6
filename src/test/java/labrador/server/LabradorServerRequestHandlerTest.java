/*
 * Starts a scheduling server with the Labrador handler before each test and stops it after.
 * handleMessage is called directly, with the running server as owner, instead of over a socket.
 */
package labrador.server;

import static org.junit.Assert.assertEquals;

import labrador.server.messaging.LabradorMessage;
import labrador.server.messaging.SynchronizeIndexNowMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pandorasbox.scheduling.server.SchedulingServer;
import pandorasbox.simpleclientserver.messaging.BasicMessage;
import pandorasbox.simpleclientserver.messaging.FailureMessage;
import pandorasbox.simpleclientserver.messaging.UnknownMessageFailureMessage;

public class LabradorServerRequestHandlerTest
{
    private final LabradorServerRequestHandler handler = new LabradorServerRequestHandler();
    private final SchedulingServer server = new SchedulingServer();

    @Before
    public void startServer()
    {
        server.setRequestHandler(handler);
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void answersAnUnknownLabradorMessageWithUnknownMessageFailure()
    {
        // A Labrador message of a type the handler cannot dispatch, used to check the handler's
        // fallback answer.
        class UnknownLabradorMessage extends BasicMessage implements LabradorMessage
        {
            private static final long serialVersionUID = 1L;

            UnknownLabradorMessage()
            {
                super("unknown");
            }
        }
        // getClass equality means a subclass of the expected message would not pass.
        assertEquals(UnknownMessageFailureMessage.class,
            handler.handleMessage(new UnknownLabradorMessage(), server).getClass());
    }

    @Test
    public void answersSynchronizeNowWithFailureWhenNoJobIsHeld()
    {
        // A freshly started server holds no synchronize job, so asking to synchronize now gives a
        // plain FailureMessage.
        assertEquals(FailureMessage.class, handler.handleMessage(new SynchronizeIndexNowMessage(), server).getClass());
    }
}
