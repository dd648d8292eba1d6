/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pandorasbox.simpleclientserver.messaging.Message;

/**
 * Listens on its port; each connection carries one serialized request, answered with what the
 * request handler returns. It runs, on a thread of its own, until {@link #stop()}.
 */
public class Server
{
    private static final Log log = LogFactory.getLog(Server.class);

    private int port;
    private HandleRequestCallback request_handler;
    private ServerSocket server_socket;
    private volatile boolean running;

    /**
     * Returns once the server listens; when the port can't be had, it logs why and does not run.
     */
    public void start()
    {
        try
        {
            server_socket = new ServerSocket(port);
        }
        catch(IOException ioe)
        {
            log.error("Could not listen on port " + port + ": " + ioe);
            return;
        }
        running = true;
        log.info("Server listening on port " + port);
        new Thread(new Runnable()
        {
            public void run()
            {
                serve();
            }
        }, "server on port " + port).start();
    }

    private void serve()
    {
        while(running)
        {
            try
            {
                Socket socket = server_socket.accept();
                try
                {
                    Message request = (Message) new ObjectInputStream(socket.getInputStream()).readObject();
                    Message reply = request_handler.handleMessage(request, this);
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeObject(reply);
                    out.flush();
                }
                finally
                {
                    socket.close();
                }
            }
            catch(IOException ioe)
            {
                if(running)
                {
                    log.error("Could not answer a request: " + ioe);
                }
            }
            catch(ClassNotFoundException cnfe)
            {
                log.error("Could not read a request: " + cnfe);
            }
        }
        log.info("Server on port " + port + " stopped");
    }

    public void stop()
    {
        running = false;
        try
        {
            server_socket.close();
        }
        catch(IOException ioe)
        {
            log.error("Could not close port " + port + ": " + ioe);
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(final int port)
    {
        this.port = port;
    }

    public void setRequestHandler(final HandleRequestCallback requestHandler)
    {
        request_handler = requestHandler;
    }
}
