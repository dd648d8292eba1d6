/*
 * Command line tool for managing a Labrador server. execute parses the arguments against the
 * option group that the constructor builds, applies any port and hostname options first, then
 * performSequentialOperations runs each remaining option. Starting a server happens in-process
 * through the server prototype; every other action sends one message through the server controller
 * client and logs the reply, and failures are logged instead of thrown so later options still run.
 * The port is shared state: setPort copies it into the controller and prototype so both talk about
 * the same server.
 */
package labrador.server.commandline;

import java.io.IOException;
import java.text.ParseException;

import labrador.server.messaging.SynchronizeIndexAddTriggerMessage;
import labrador.server.messaging.SynchronizeIndexNowMessage;
import labrador.server.messaging.SynchronizeIndexRemoveTriggerMessage;
import labrador.server.messaging.SynchronizeIndexUpdateTriggerMessage;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Group;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.OptionException;
import org.apache.commons.cli2.builder.ArgumentBuilder;
import org.apache.commons.cli2.builder.DefaultOptionBuilder;
import org.apache.commons.cli2.builder.GroupBuilder;
import org.apache.commons.cli2.commandline.Parser;
import org.apache.commons.cli2.util.HelpFormatter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;

import pandorasbox.scheduling.server.JobListing;
import pandorasbox.scheduling.server.TriggerListing;
import pandorasbox.scheduling.server.messaging.RequestScheduleListingMessage;
import pandorasbox.scheduling.server.messaging.ScheduleListingResponseMessage;
import pandorasbox.simpleclientserver.client.Client;
import pandorasbox.simpleclientserver.messaging.Message;
import pandorasbox.simpleclientserver.messaging.RequestStatusMessage;
import pandorasbox.simpleclientserver.messaging.StopServerMessage;
import pandorasbox.simpleclientserver.server.Server;

/**
 * Labrador server management application: a command line tool that starts a Labrador server
 * locally or sends it control messages through a client.
 * 
 */
public class ServerApplicationImpl implements ServerApplication
{
    private static Log log = LogFactory.getLog(ServerApplicationImpl.class);

    /**
     * Each Option field is created once in buildOptions and compared against parsed input by
     * identity and by its id character.
     */
    private Option add_synchronization_trigger;
    private Parser command_parser;
    private Option display_server_schedule;
    private Option display_server_status;
    private Option help;
    /**
     * Shared by parse and printUsage, so the parser and the help text always describe the same
     * options.
     */
    private Group options_group;
    /**
     * Mirrored into the controller and the prototype whenever setPort runs.
     */
    private int port;
    /**
     * Only forwarded to the server controller; the prototype never receives it.
     */
    private String hostname;
    private Option remove_synchronization_trigger;
    /**
     * Client used for every remote action; it must be set before any of them run.
     */
    private Client server_controller;
    /**
     * Server instance that startServer runs in this process.
     */
    private Server server_prototype;
    private Option start_server;
    private Option stop_server;
    private Option synchronize_index;
    /**
     * Not set by any constructor; it stays null until setSynchronizeIndexJobDetail is called and
     * is sent as-is with add and update trigger messages.
     */
    private JobDetail synchronize_index_job_detail;
    private Option update_synchronization_trigger;
    private Option use_port;
    private Option use_hostname;

    public ServerApplicationImpl()
    {
        // Defaults to port 10263 with no controller or prototype; both must be supplied through
        // the setters before an action that uses them.
        this(10263, null, null);
    }

    public ServerApplicationImpl(final int port, final Client server_controller, final Server prototype_server)
    {
        // The controller is stored before setPort so the port reaches it; the prototype is stored
        // after, but startServer copies the port into it before starting.
        setServerController(server_controller);
        setPort(port);
        setServerPrototype(prototype_server);
        setCommandParser(new Parser());
        // Must run before parse or printUsage, which both read the options group it creates.
        buildOptions();
    }

    /**
     * @see labrador.server.commandline.ServerApplication#addSynchronizationTrigger(java.lang.String, java.lang.String)
     */
    @Override
    public void addSynchronizationTrigger(final String name, final String expression)
    {
        try
        {
            // The message constructor declares ParseException, so if it rejects the name or
            // expression nothing is sent and the error is only logged.
            Message response = getServerController().sendSingleMessage(
                new SynchronizeIndexAddTriggerMessage(name, expression, getSynchronizeIndexJobDetail()));
            log.info("Response received: " + response);
        }
        catch(ParseException pe)
        {
            log.error("Could not update trigger: " + pe);
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    protected void buildOptions()
    {
        DefaultOptionBuilder optionBuilder = new DefaultOptionBuilder();
        ArgumentBuilder argumentBuilder = new ArgumentBuilder();
        GroupBuilder groupBuilder = new GroupBuilder();

        // The id character given to each option is what performSequentialOperations switches on,
        // so ids must stay unique and match its cases.
        Option help_option =
            optionBuilder.withId('h').withShortName("h").withLongName("help").withRequired(false).withDescription(
                "Displays this help text.").create();

        setHelp(help_option);

        Option display_server_status_option =
            optionBuilder.withId('d').withShortName("d").withLongName("status").withRequired(false).withDescription(
                "Displays the status of a server with the known port.").create();

        setDisplayServerStatus(display_server_status_option);

        Option display_server_schedule_option =
            optionBuilder.withId('l').withShortName("l").withLongName("listing").withRequired(false).withDescription(
                "Displays the schedule of a server with the known port.").create();

        setDisplayServerSchedule(display_server_schedule_option);

        Option start_server_option =
            optionBuilder.withId('s').withShortName("s").withLongName("start").withRequired(false).withDescription(
                "Starts a server on the known port.").create();

        setStartServer(start_server_option);

        Option stop_server_option =
            optionBuilder.withId('k').withShortName("k").withLongName("stop").withRequired(false).withDescription(
                "Stops a server on the known port.").create();

        setStopServer(stop_server_option);

        Option synchronize_index_option =
            optionBuilder.withId('i').withShortName("i").withLongName("synindex").withRequired(false).withDescription(
                "Tells the server to synchronize its index immediately.").create();

        setSynchronizeIndex(synchronize_index_option);

        // Takes exactly two values, the trigger name then the cron expression, which
        // performSequentialOperations reads by index 0 and 1.
        Option update_synchronization_trigger_option =
            optionBuilder.withId('u').withShortName("u").withLongName("upsyinx").withArgument(
                argumentBuilder.withName("exp").withMinimum(2).withMaximum(2).withDescription(
                    "The name of this synchronization trigger. Followed by a cron expression designating when to trigger index synchronizatoin.").create()).withRequired(
                false).withDescription(
                "Tells the server to update the named index synchronization trigger with the new cron expression.(Trigger name followed by cron expresseion).").create();

        setUpdateSynchronizationTrigger(update_synchronization_trigger_option);

        Option add_synchronization_trigger_option =
            optionBuilder.withId('a').withShortName("a").withLongName("adsyinx").withArgument(
                argumentBuilder.withName("exp").withMinimum(2).withMaximum(2).withDescription(
                    "The name for this synchronization trigger. Followed by a cron expression designating when to trigger index synchronizatoin.").create()).withRequired(
                false).withDescription(
                "Tells the server to add the named index synchronization trigger at the interval of the cron expression. (Trigger name followed by cron expression).").create();

        setAddSynchronizationTrigger(add_synchronization_trigger_option);

        Option remove_synchronization_trigger_option =
            optionBuilder.withId('r').withShortName("r").withLongName("rmsyinx").withArgument(
                argumentBuilder.withName("trigname").withMinimum(1).withMaximum(1).withDescription(
                    "The name of synchronization trigger to remove.").create()).withRequired(false).withDescription(
                "Tells the server to update the named index synchronization trigger with the new cron expression.").create();

        setRemoveSynchronizationTrigger(remove_synchronization_trigger_option);

        // Takes exactly one value; execute parses it with Integer.parseInt and setPort then
        // enforces the 0 to 65535 range.
        Option use_port_option =
            optionBuilder.withId('p').withShortName("p").withLongName("port").withArgument(
                argumentBuilder.withName("port").withMinimum(1).withMaximum(1).withDescription(
                    "A number between 0 and 65535 representing the port to use when connecting to the server or creating the server.").create()).withRequired(
                false).withDescription("Sets the port.").create();

        setUsePort(use_port_option);

        // Takes exactly one value, which execute passes to setHostname and so on to the server
        // controller.
        Option use_hostname_option =
            optionBuilder.withId('n').withShortName("n").withLongName("hostname").withArgument(
                argumentBuilder.withName("hostname").withMinimum(1).withMaximum(1).withDescription(
                    "The hostname to use when connecting to or creating the server.").create()).withRequired(false).withDescription(
                "Sets the hostname.").create();

        setUseHostname(use_hostname_option);

        // Only options added to this group are accepted by the parser; an option left out here
        // makes its flag a parse error.
        Group options_group_local =
            groupBuilder.withName("Options").withOption(getHelp()).withOption(getDisplayServerStatus()).withOption(
                getDisplayServerSchedule()).withOption(getStartServer()).withOption(getStopServer()).withOption(
                getSynchronizeIndex()).withOption(getUpdateSynchronizationTrigger()).withOption(
                getAddSynchronizationTrigger()).withOption(getRemoveSynchronizationTrigger()).withOption(getUsePort()).withOption(
                getUseHostname()).create();
        setOptionsGroup(options_group_local);
    }

    protected String createServerListingString(final ScheduleListingResponseMessage schedule)
    {
        // Builds one line per job and one tab-indented line per trigger; for example a job
        // "synchronize index" in "DEFAULT" with trigger "nightly" in "DEFAULT" gives "Job:
        // synchronize index :: DEFAULT" then a tab, "w\Trigger: nightly :: DEFAULT (" plus the
        // fire time and ")". An empty listing yields only the header line.
        StringBuilder result = new StringBuilder("Server Schedule:\n");
        for(JobListing joblisting : schedule.getScheduleListing().getJobListing())
        {
            result.append("Job: ");
            result.append(joblisting.getName());
            result.append(" :: ");
            result.append(joblisting.getGroup());
            result.append("\n");
            for(TriggerListing triggerlisting : joblisting.getTriggerListing())
            {
                result.append("\tw\\Trigger: ");
                result.append(triggerlisting.getName());
                result.append(" :: ");
                result.append(triggerlisting.getGroup());
                result.append(" (");
                result.append(triggerlisting.getFireTime());
                result.append(")\n");
            }
        }
        return result.toString();
    }

    /**
     * @see labrador.server.commandline.ServerApplication#displayServerSchedule()
     */
    @Override
    public void displayServerSchedule()
    {
        try
        {
            // Asks the server for its schedule through the controller.
            Message response = getServerController().sendSingleMessage(new RequestScheduleListingMessage());
            log.info("Response received: " + response);
            // Only a schedule listing is printed; any other reply, such as a failure, is only
            // logged.
            if(response instanceof ScheduleListingResponseMessage)
            {
                ScheduleListingResponseMessage schedule = (ScheduleListingResponseMessage) response;
                System.out.println(createServerListingString(schedule));
            }
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    /**
     * @see labrador.server.commandline.ServerApplication#displayServerStatus()
     */
    @Override
    public void displayServerStatus()
    {
        try
        {
            // The status reply is only logged, never printed to standard output.
            Message response = getServerController().sendSingleMessage(new RequestStatusMessage());
            log.info("Response received: " + response);
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    /**
     * @see labrador.commandline.CommandLineApplication#execute(String[])
     */
    @Override
    public void execute(final String[] args)
    {
        // parse exits the process on bad input, so commands is non-null from here on.
        CommandLine commands = parse(args);
        // With no arguments or with help present, usage is printed and the process exits with
        // status 0 before any other option runs.
        if(args.length == 0 || commands.hasOption(getHelp()))
        {
            printUsage();
            System.exit(0);
        }
        // Port and hostname are applied before any operation wherever they appear on the command
        // line, so "-s -p 9000" starts the server on port 9000.
        if(commands.hasOption(getUsePort()))
        {
            // A non-numeric value throws NumberFormatException and an out-of-range one throws
            // IllegalArgumentException from setPort; neither is caught here, so both leave execute
            // before any operation runs.
            int port_number = Integer.parseInt((String) commands.getValue(getUsePort()));
            System.out.println("using port: " + port_number);
            setPort(port_number);
        }
        if(commands.hasOption(getUseHostname()))
        {
            String hostname_string = (String) commands.getValue(getUseHostname());
            System.out.println("using hostname: " + hostname_string);
            setHostname(hostname_string);
        }
        // Runs the remaining options only after the port and hostname are in place.
        performSequentialOperations(commands);
    }

    /**
     * @return the add_synchronization_trigger
     */
    protected Option getAddSynchronizationTrigger()
    {
        return add_synchronization_trigger;
    }

    /**
     * @return the command_parser
     */
    public Parser getCommandParser()
    {
        return command_parser;
    }

    /**
     * @return the display_server_schedule
     */
    protected Option getDisplayServerSchedule()
    {
        return display_server_schedule;
    }

    /**
     * @return the display_server_status
     */
    protected Option getDisplayServerStatus()
    {
        return display_server_status;
    }

    /**
     * @return the help
     */
    protected Option getHelp()
    {
        return help;
    }

    /**
     * @return the options_group
     */
    public Group getOptionsGroup()
    {
        return options_group;
    }

    /**
     * @see labrador.server.commandline.ServerApplication#getPort()
     */
    @Override
    public int getPort()
    {
        return port;
    }

    /**
     * @return the remove_synchronization_trigger
     */
    protected Option getRemoveSynchronizationTrigger()
    {
        return remove_synchronization_trigger;
    }

    /**
     * @return the server_prototype
     */
    @Override
    public Server getServerPrototype()
    {
        return server_prototype;
    }

    /**
     * @see labrador.server.commandline.ServerApplication#getServerController()
     */
    @Override
    public Client getServerController()
    {
        return server_controller;
    }

    /**
     * @return the start_server
     */
    protected Option getStartServer()
    {
        return start_server;
    }

    /**
     * @return the stop_server
     */
    protected Option getStopServer()
    {
        return stop_server;
    }

    /**
     * @return the synchronize_index
     */
    protected Option getSynchronizeIndex()
    {
        return synchronize_index;
    }

    /**
     * @see labrador.server.commandline.ServerApplication#getSynchronizeIndexJobDetail()
     */
    @Override
    public JobDetail getSynchronizeIndexJobDetail()
    {
        return synchronize_index_job_detail;
    }

    /**
     * @return the update_synchronization_trigger
     */
    protected Option getUpdateSynchronizationTrigger()
    {
        return update_synchronization_trigger;
    }

    /**
     * @return the use_port
     */
    protected Option getUsePort()
    {
        return use_port;
    }

    protected CommandLine parse(final String[] args)
    {
        CommandLine commands = null;
        // The group is set on every call, so a group replaced through setOptionsGroup takes effect
        // on the next parse.
        getCommandParser().setGroup(getOptionsGroup());
        try
        {
            commands = getCommandParser().parse(args);
        }
        catch(OptionException oe)
        {
            // Any option error, such as an unknown flag or a trigger option without two values,
            // prints usage and exits with status 1, so the null result is never returned to
            // execute.
            log.fatal("Could not parse commands! Reason: " + oe);
            printUsage();
            System.exit(1);
        }
        return commands;
    }

    /**
     * Runs the given commands in order; the port and hostname options are skipped since they are applied beforehand.
     */
    @SuppressWarnings("unchecked")
    protected void performSequentialOperations(final CommandLine commands)
    {
        // Visits the options in the order the parser returns them, performing each one before
        // moving to the next.
        for(Option op : (Iterable<Option>) commands.getOptions())
        {
            // The id is compared as a character because buildOptions assigned each option a
            // single-letter id.
            switch((char) op.getId())
            {
                case 'p':
                case 'n':
                    // Port and hostname were already applied in execute, so they are skipped
                    // without being printed.
                    continue;
                default:
                    // Echoes each option before its action runs, giving a trace of what was
                    // performed.
                    System.out.println(op);
                    switch((char) op.getId())
                    {
                        case 'd':
                            displayServerStatus();
                            break;
                        case 'i':
                            synchronizeIndexNow();
                            break;
                        case 'k':
                            stopServer();
                            break;
                        case 's':
                            startServer();
                            break;
                        case 'l':
                            displayServerSchedule();
                            break;
                        case 'r':
                            // The remove option carries exactly one value, the trigger name, so
                            // getValue returns it directly.
                            removeSynchronizationTrigger((String) commands.getValue(op));
                            break;
                        case 'a':
                            // The add option is limited to two values, so index 0 is the trigger
                            // name and index 1 the cron expression.
                            addSynchronizationTrigger((String) commands.getValues(op).get(0),
                                (String) commands.getValues(op).get(1));
                            break;
                        case 'u':
                            updateSynchronizationTrigger((String) commands.getValues(op).get(0),
                                (String) commands.getValues(op).get(1));
                            break;
                        // Reached only by an option in the group whose id has no case here; help
                        // never reaches this loop because execute exits first.
                        default:
                            System.err.println("Unknown Command: " + op);
                    }
            }
        }
    }

    /**
     * @see labrador.commandline.CommandLineApplication#printUsage()
     */
    @Override
    public void printUsage()
    {
        // Renders every option in the group under the shell command name; both callers exit the
        // process right after it.
        HelpFormatter usageCreater = new HelpFormatter();
        usageCreater.setShellCommand("LabradorServerApplication");
        usageCreater.setGroup(getOptionsGroup());
        usageCreater.print();
        System.out.println("\n\tExiting...");
    }

    /**
     * @see labrador.server.commandline.ServerApplication#removeSynchronizationTrigger(java.lang.String)
     */
    @Override
    public void removeSynchronizationTrigger(final String name)
    {
        try
        {
            Message response = getServerController().sendSingleMessage(new SynchronizeIndexRemoveTriggerMessage(name));
            log.info("Response received: " + response);
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    /**
     * @param add_synchronization_trigger the add_synchronization_trigger to set
     */
    protected void setAddSynchronizationTrigger(final Option add_synchronization_trigger)
    {
        this.add_synchronization_trigger = add_synchronization_trigger;
    }

    /**
     * @param parser the command_parser to set
     */
    public void setCommandParser(final Parser parser)
    {
        command_parser = parser;
    }

    /**
     * @param display_server_schedule the display_server_schedule to set
     */
    protected void setDisplayServerSchedule(final Option display_server_schedule)
    {
        this.display_server_schedule = display_server_schedule;
    }

    /**
     * @param display_server_status the display_server_status to set
     */
    protected void setDisplayServerStatus(final Option display_server_status)
    {
        this.display_server_status = display_server_status;
    }

    /**
     * @param help the help to set
     */
    protected void setHelp(final Option help)
    {
        this.help = help;
    }

    /**
     * @param options_group the options_group to set
     */
    public void setOptionsGroup(final Group options_group)
    {
        this.options_group = options_group;
    }

    /**
     * @see labrador.server.commandline.ServerApplication#setPort(int)
     */
    @Override
    public void setPort(final int port)
    {
        // The range check runs before any assignment, so an invalid port such as 70000 throws and
        // leaves the current port, controller and prototype unchanged.
        if(port < 0 || port > 65535)
        {
            throw new IllegalArgumentException(String.format("Invalid port number: %d", port));
        }
        this.port = port;
        // The server controller contacts the server on this port, as setHostname hands it the
        // hostname.
        if(getServerController() != null)
        {
            // Keeps the client pointed at the same port this application reports.
            getServerController().setPort(getPort());
        }
        if(getServerPrototype() != null)
        {
            // Keeps the prototype on the same port; startServer sets it again in case the
            // prototype was assigned after the port.
            getServerPrototype().setPort(getPort());
        }
    }

    /**
     * @param remove_synchronization_trigger the remove_synchronization_trigger to set
     */
    protected void setRemoveSynchronizationTrigger(final Option remove_synchronization_trigger)
    {
        this.remove_synchronization_trigger = remove_synchronization_trigger;
    }

    /**
     * @see labrador.server.commandline.ServerApplication#setServerController(pandorasbox.simpleclientserver.client.Client)
     */
    @Override
    public void setServerController(final Client server_controller)
    {
        this.server_controller = server_controller;
    }

    /**
     * @param prototype_server the server_prototype to set
     */
    @Override
    public void setServerPrototype(final Server prototype_server)
    {
        server_prototype = prototype_server;
    }

    /**
     * @param start_server the start_server to set
     */
    protected void setStartServer(final Option start_server)
    {
        this.start_server = start_server;
    }

    /**
     * @param stop_server the stop_server to set
     */
    protected void setStopServer(final Option stop_server)
    {
        this.stop_server = stop_server;
    }

    /**
     * @param synchronize_index the synchronize_index to set
     */
    protected void setSynchronizeIndex(final Option synchronize_index)
    {
        this.synchronize_index = synchronize_index;
    }

    /**
     * @see labrador.server.commandline.ServerApplication#setSynchronizeIndexJobDetail(org.quartz.JobDetail)
     */
    @Override
    public void setSynchronizeIndexJobDetail(final JobDetail synchronize_index_job_detail)
    {
        this.synchronize_index_job_detail = synchronize_index_job_detail;
    }

    /**
     * @param update_synchronization_trigger the update_synchronization_trigger to set
     */
    protected void setUpdateSynchronizationTrigger(final Option update_synchronization_trigger)
    {
        this.update_synchronization_trigger = update_synchronization_trigger;
    }

    /**
     * @param use_port the use_port to set
     */
    protected void setUsePort(final Option use_port)
    {
        this.use_port = use_port;
    }

    /**
     * Starts the server using the prototype object. The prototype's port is set at that time to the current setting of
     * the server.
     */
    @Override
    public void startServer()
    {
        // A prototype that is already running is not restarted; the condition is logged and no
        // exception is thrown.
        if(!getServerPrototype().isRunning())
        {
            // Copies the current port into the prototype at start time, since the prototype may
            // have been supplied after the last setPort call.
            getServerPrototype().setPort(getPort());
            getServerPrototype().start();
        }
        else
        {
            log.error("Could not start server because it is already running.");
        }
    }

    /**
     * @see labrador.server.commandline.ServerApplication#stopServer()
     */
    @Override
    public void stopServer()
    {
        try
        {
            // The stop request goes to whichever server the controller's host and port point at;
            // the local prototype is not touched.
            Message response = getServerController().sendSingleMessage(new StopServerMessage());
            log.info(response);
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    /**
     * @see labrador.server.commandline.ServerApplication#synchronizeIndexNow()
     */
    @Override
    public void synchronizeIndexNow()
    {
        try
        {
            // The server answers as soon as the synchronization job is triggered, so the logged
            // reply does not mean the index is already synchronized.
            Message response = getServerController().sendSingleMessage(new SynchronizeIndexNowMessage());
            log.info("Response received: " + response);
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    /**
     * @see labrador.server.commandline.ServerApplication#updateSynchronizationTrigger(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public void updateSynchronizationTrigger(final String name, final String expression)
    {
        try
        {
            // Same flow as adding a trigger: a ParseException from the message constructor means
            // nothing is sent.
            Message response = getServerController().sendSingleMessage(
                new SynchronizeIndexUpdateTriggerMessage(name, expression, getSynchronizeIndexJobDetail()));
            log.info("Response received: " + response);
        }
        catch(ParseException pe)
        {
            log.error("Could not update trigger: " + pe);
        }
        catch(IOException ioe)
        {
            log.error("Could not synchronizeIndex: " + ioe);
        }
    }

    protected void setUseHostname(final Option use_hostname)
    {
        this.use_hostname = use_hostname;
    }

    protected Option getUseHostname()
    {
        return use_hostname;
    }

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
		// Unlike setPort, this forwards to the controller without a null check, so a controller
		// must be set before a hostname is.
		getServerController().setServerHostname(getHostname());
	}

}
