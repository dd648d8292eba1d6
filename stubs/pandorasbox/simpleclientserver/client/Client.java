/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import pandorasbox.simpleclientserver.messaging.Message;

/**
 * Sends one message a connection to a {@link pandorasbox.simpleclientserver.server.Server} and
 * reads its reply.
 */
public class Client
{
    private String server_hostname;
    private int port;

    /**
     * @throws IOException when the server can't be reached, as when no server listens there.
     */
    public Message sendSingleMessage(final Message message) throws IOException
    {
        Socket socket = new Socket(server_hostname, port);
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(message);
            out.flush();
            return (Message) new ObjectInputStream(socket.getInputStream()).readObject();
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new IOException("Unreadable reply", cnfe);
        }
        finally
        {
            socket.close();
        }
    }

    public void setServerHostname(final String serverHostname)
    {
        server_hostname = serverHostname;
    }

    public void setPort(final int port)
    {
        this.port = port;
    }
}
