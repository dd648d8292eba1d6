package labrador.server.commandline;

import java.io.IOException;

import labrador.commandline.CommandLineApplication;

import org.quartz.JobDetail;

import pandorasbox.simpleclientserver.client.Client;
import pandorasbox.simpleclientserver.server.Server;

/**
 * The interface for the server management application.
 * 
 */
public interface ServerApplication extends CommandLineApplication
{
    /**
     * Port used both for starting the server and for contacting it.
     */
    int getPort();

    void setPort(int port);

    String getHostname();

    void setHostname(String hostname);

    Client getServerController();

    void setServerController(Client serverController);

    /**
     * Job detail sent along with new or updated synchronization triggers so the server knows which
     * job they fire.
     */
    void setSynchronizeIndexJobDetail(JobDetail synchronizeIndexJobDetail);

    JobDetail getSynchronizeIndexJobDetail();

    Server getServerPrototype();

    void setServerPrototype(Server serverPrototype);

    /**
     * Starts the server using the prototype object. The prototype's port is set at that time to the current setting of
     * the server.
     */
    void startServer();

    /**
     * Asks the server for its status through the server controller and logs the response.
     */
    void displayServerStatus();

    void displayServerSchedule();

    void stopServer();

    /**
     * Asks a running server to trigger index synchronization immediately.
     */
    void synchronizeIndexNow() throws IOException;

    /**
     * The expression is a cron expression; the name identifies the trigger to replace.
     */
    void updateSynchronizationTrigger(String name, String expression);

    void addSynchronizationTrigger(String name, String expression);

    void removeSynchronizationTrigger(String name);

}
