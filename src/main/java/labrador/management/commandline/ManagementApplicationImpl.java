/*
 * Turns command-line arguments into calls on an Engine, using Commons CLI2 to parse them. The
 * constructor builds every option and the group that holds them. execute() first makes sure an
 * engine exists, creating it from the builder or exiting. It then parses the arguments, handles
 * help, and applies the -r and -v settings. Finally it walks the parsed options and dispatches
 * each one to the engine. The show_score flag set during execute() is read later by
 * printResultSet(). The String-taking interface methods resolve paths through getBestFile(), while
 * the option dispatch passes each path to the engine as new File(value).
 */
package labrador.management.commandline;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import labrador.engine.Engine;
import labrador.engine.EngineBuilder;
import labrador.engine.Result;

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

public class ManagementApplicationImpl implements ManagementApplication {
	/**
	 * Used only by parse(), to record a fatal parse failure before the process exits.
	 */
	private static Log log = LogFactory.getLog(ManagementApplicationImpl.class);
	
	private Option blacklist_file_option;
	private Parser command_parser;
	private Option delete_index_option;
	/**
	 * Null after the no-arg constructor until verifyEngine() fills it. The public delegating
	 * methods call it directly, so they need an engine from the constructor or from an earlier
	 * execute().
	 */
	private Engine engine;
	/**
	 * Consulted only by verifyEngine(), and only when no engine was supplied.
	 */
	private EngineBuilder engine_builder;
	private Option help_option;
	private Option max_aggregate_results_option;
	private Option monitor_file_option;
	private Option optimize_option;
	private Group options_group;
	private Option search_keywords_option;
	/**
	 * False after construction. It becomes true when -v is present in execute(), and
	 * printResultSet() reads it to decide whether to append each score.
	 */
	private boolean show_score;
	private Option show_score_option;
	private Option synchronize_index_option;
	private Option unblacklist_file_option;
	private Option unmonitor_file_option;

	/**
	 * Leaves the engine null, so an EngineBuilder must be set before execute(); otherwise
	 * execute() prints an error and exits with status 1.
	 */
	public ManagementApplicationImpl() {
		this(null);
	}
	
	/**
	 * The parser is created before buildOptions(), but the option group is only attached to it
	 * later, inside parse().
	 */
	public ManagementApplicationImpl(Engine engine) {
		this.setEngine(engine);
		this.setCommandParser(new Parser());
		this.buildOptions();
		this.setShowScore(false);
	}

	public void blacklistFile(String filename) {
		// The name is resolved through getBestFile(), so the engine receives a canonical or
		// absolute path rather than the raw string.
		this.getEngine().blacklistFile(this.getBestFile(filename));
	}

	public void blacklistsFile(String filename) {
		this.getEngine().blacklistsFile(this.getBestFile(filename));
	}

	/**
	 * Option ids are the characters switched on in performSequentialOperations(); changing an id
	 * here without changing the matching case sends that option to the "Unknown Command" branch.
	 */
	protected void buildOptions() {
		// One builder of each kind is reused for every option below, and each chain ends in
		// create().
		DefaultOptionBuilder optionBuilder = new DefaultOptionBuilder();
		ArgumentBuilder argumentBuilder = new ArgumentBuilder();
		GroupBuilder groupBuilder = new GroupBuilder();
		
		this.setHelpOption(optionBuilder.withId('h').withShortName("h").withLongName("help").withRequired(false)
				.withDescription("Displays this help text.").create());
		
		this.setOptimizeOption(optionBuilder.withId('o').withShortName("o").withLongName("optimize").withRequired(false)
				.withDescription("Tells the labrador engine to optimize itself").create());
		
		this.setSynchronizeIndexOption(optionBuilder.withId('i').withShortName("i").withLongName("synchronize")
				.withRequired(false).withDescription("Tells the labrador engine to index right now.").create());
		
		this.setShowScoreOption(optionBuilder.withId('v').withShortName("v").withLongName("showscore")
				.withRequired(false)
				.withDescription("If present searches will also output the scores files received.").create());
		
		this.setDeleteIndexOption(optionBuilder.withId('d').withShortName("d").withLongName("delete")
				.withRequired(false).withDescription("Tells the labrador engine to delete its index.").create());
		
		// The path options (-m, -u, -b and -w) set a minimum of one argument but no maximum, so
		// one flag can carry several paths; performSequentialOperations() reads them with
		// getValues() and loops over them.
		this.setMonitorFileOption(optionBuilder.withId('m').withShortName("m").withLongName("monitor").withArgument(
				argumentBuilder.withName("filepath").withMinimum(1).withDescription("the filepath to monitor")
						.create()).withRequired(false).withDescription(
				"Monitor the specfied file and any subdirectories (if applicable) for searching.").create());
		
		this.setUnmonitorFileOption(optionBuilder.withId('u').withShortName("u").withLongName("unmonitor").withArgument(
				argumentBuilder.withName("filepath").withMinimum(1).withDescription("the filepath to unmoinitor")
						.create()).withRequired(false).withDescription(
				"Stop monitoring the specfied file and any subdirectories (if applicable) for searching.").create());

		this.setBlacklistFileOption(optionBuilder.withId('b').withShortName("b").withLongName("blacklist").withArgument(
				argumentBuilder.withName("filepath").withMinimum(1).withDescription("the filepath to blacklist")
						.create()).withRequired(false).withDescription(
				"Blacklists the specfied file and any subdirectories (if applicable) for searching. Blacklisted files will be ignored by labrador.").create());
		
		this.setUnblacklistFileOption(optionBuilder.withId('w').withShortName("w").withLongName("unblacklist").withArgument(
				argumentBuilder.withName("filepath").withMinimum(1).withDescription("the filepath to unblacklist")
						.create()).withRequired(false).withDescription(
				"Stop blacklisting the specfied file and any subdirectories (if applicable) for searching. Blacklisted files will be ignored by labrador.").create());
		
		// The value arrives as a String and execute() converts it with Integer.parseInt. A
		// non-numeric value such as "-r ten" therefore throws NumberFormatException there, not
		// OptionException in parse().
		this.setMaxAggregateResultsOption(optionBuilder.withId('r').withShortName("r").withLongName("maxAggregateResults")
				.withArgument(
				argumentBuilder.withName("max aggregate results").withMinimum(1).withMaximum(1).withDescription(
						"The maximum number of results that the engine is allowed to return.").create())
				.withRequired(false)
				.withDescription("Sets the maximum number of results that the engine is allowed to return.").create());
		
		// The query takes exactly one argument, so a query of several words has to reach args as a
		// single element, for example by quoting it in the shell.
		this.setSearchKeywordsOption(optionBuilder.withId('s').withShortName("s").withLongName("search").withArgument(
				argumentBuilder.withName("query").withMinimum(1).withMaximum(1).withDescription(
						"the text to use to generate the query").create()).withRequired(false).withDescription(
				"Search for the specified keywords.").create());
		
		// Both the parser (through parse()) and printUsage() use this group, so an option left out
		// of it is neither recognized nor listed in the help text.
		this.setOptionsGroup(groupBuilder.withName("Options").withOption(this.help_option).withOption(
				this.optimize_option).withOption(this.getShowScoreOption()).withOption(this.getMaxAggregateResultsOption())
				.withOption(this.synchronize_index_option).withOption(this.delete_index_option).withOption(
						this.monitor_file_option).withOption(this.unmonitor_file_option).withOption(
						this.blacklist_file_option).withOption(this.unblacklist_file_option).withOption(
						search_keywords_option).create());
	}

	public void cleanIndex() {
		this.getEngine().cleanIndex();
	}

	public void deleteIndex() {
		this.getEngine().deleteIndex();
	}

	public void execute(String[] args) {
		// Runs before parsing so that an engine is in place before any setting or operation
		// touches it; it may end the process with status 1.
		this.verifyEngine();
		// parse() exits on bad input, so commands is non-null from here on.
		CommandLine commands = this.parse(args);
		
		// Empty args or -h print usage and exit with status 0, so nothing else on the line runs.
		// For example, "-h -o" does not optimize.
		if (args.length == 0 || commands.hasOption(this.getHelpOption())) {
			this.printUsage();
			
			System.exit(0);
		}
		
		// Settings are applied before any operation runs, wherever they appear in the arguments.
		// For example, "-s foo -r 5" still caps that search at 5 results, because the value goes
		// straight to the engine's search provider.
		if (commands.hasOption(this.getMaxAggregateResultsOption())) {
			this.setMaxAggregateResults(Integer.parseInt((String)commands.getValue(this.getMaxAggregateResultsOption())));
		}
		
		if(commands.hasOption(this.getShowScoreOption())) {
			this.setShowScore(true);
		}
		
		this.performSequentialOperations(commands);
	}

	/**
	 * getCanonicalFile() resolves "." and ".." and can throw IOException, in which case only the
	 * absolute form is returned. For example, "docs/../a.txt" with working directory /data becomes
	 * /data/a.txt when canonical, or /data/docs/../a.txt from the fallback.
	 */
	protected File getBestFile(String filename) {
		File basic = new File(filename);
		
		try {
			return basic.getCanonicalFile();
		}
		catch (IOException ioe) {
			return basic.getAbsoluteFile();
		}
	}
	
	protected Option getBlacklistFileOption() {
		return this.blacklist_file_option;
	}

	public Parser getCommandParser() {
		return this.command_parser;
	}
	
	protected Option getDeleteIndexOption() {
		return this.delete_index_option;
	}
	
	protected Engine getEngine() {
		return this.engine;
	}

	public EngineBuilder getEngineBuilder() {
		return this.engine_builder;
	}
	
	protected Option getHelpOption() {
		return this.help_option;
	}
	
	/**
	 * Reads the limit from the engine's search provider and keeps no copy here, so it needs a
	 * non-null engine.
	 */
	public int getMaxAggregateResults() {
		return this.getEngine().getSearchProvider().getMaxAggregateResults();
	}
	
	protected Option getMaxAggregateResultsOption() {
		return this.max_aggregate_results_option;
	}

	protected Option getMonitorFileOption() {
		return this.monitor_file_option;
	}
	
	protected Option getOptimizeOption() {
		return this.optimize_option;
	}
	
	protected Group getOptionsGroup() {
		return this.options_group;
	}
	
	protected Option getSearchKeywordsOption() {
		return this.search_keywords_option;
	}
	
	protected boolean getShowScore() {
		return this.show_score;
	}
	
	protected Option getShowScoreOption() {
		return this.show_score_option;
	}

	protected Option getSynchronizeIndexOption() {
		return this.synchronize_index_option;
	}
	
	protected Option getUnblacklistFileOption() {
		return this.unblacklist_file_option;
	}
	
	protected Option getUnmonitorFileOption() {
		return this.unmonitor_file_option;
	}
	
	public void monitorFile(String filename) {
		this.getEngine().monitorFile(this.getBestFile(filename));
	}

	public void monitorsFile(String filename) {
		this.getEngine().monitorsFile(this.getBestFile(filename));
	}

	public void optimizeIndex() {
		this.getEngine().optimizeIndex();
	}

	protected CommandLine parse(String[] args) {
		CommandLine commands = null;
		
		// The group is attached on every call, so a group replaced through setOptionsGroup() is
		// used by the next parse.
		this.getCommandParser().setGroup(this.getOptionsGroup());
		
		try {
			commands = this.getCommandParser().parse(args);
		}
		catch (OptionException oe) {
			// On failure it logs the reason, prints it and the usage to the console, then exits
			// with status 1; the null return below is never reached in that case.
			log.fatal("Could not parse commands! Reason: " + oe);
			System.err.println("Could not parse commands! Reason: " + oe);
			this.printUsage();
			System.exit(1);
		}
		
		return commands;
	}
	
	protected void performSequentialOperations(CommandLine commands) {
		// Options are handled one at a time, in the order commands.getOptions() yields them, and
		// each operation finishes before the next begins.
		Iterator iterator = commands.getOptions().iterator();
	
		while(iterator.hasNext()) {
			Option op = (Option)iterator.next();
			
			// settings options (max results, show score) were already applied in execute()
			if ((char)op.getId() != 'r' && (char)op.getId() != 'v') {
				System.out.println(op);
			}
			
			switch((char)op.getId()) {
				case 'b':
					// Every path given to -b is blacklisted in turn, with a confirmation line
					// after each one.
					List<Object> filesToBlacklist = commands.getValues(op);
	
					for(Object obj : filesToBlacklist) {
						this.getEngine().blacklistFile(new File((String)obj));
						System.out.println("Finished blacklisting: " + obj);
					}
					
					break;
				case 'd':
					this.getEngine().deleteIndex();
					break;
				case 'i':
					this.getEngine().synchronizeIndex();
					break;
				case 'm':
					// The paths are wrapped as new File(obj) without getBestFile(), so a relative
					// path reaches the engine unresolved.
					List<Object> filesToMonitor = commands.getValues(op);
					
					for(Object obj : filesToMonitor) {
						this.getEngine().monitorFile(new File((String)obj));
						System.out.println("Finished monitoring: " + obj);
					}
					
					break;
				case 'o':
					this.getEngine().optimizeIndex();
					break;
				// These no-op cases stop -r and -v from falling into the default branch, which
				// would report them as unknown commands even though execute() already applied
				// them.
				case 'r': break;
				case 's':
					// The query is a single value, so getValue() is used. A null result list
					// prints nothing.
					List<Result> resultSet = this.getEngine().search((String)commands.getValue(op));
					
					if (resultSet != null) {
						this.printResultSet(resultSet);
					}
					
					break;
				case 'u':
					// Each path given to -u is unmonitored in turn, with a confirmation line after
					// each one.
					List<Object> filesToUnmonitor = commands.getValues(op);
					
					for(Object obj : filesToUnmonitor) {
						this.getEngine().unmonitorFile(new File((String)obj));
						System.out.println("Finished unmonitoring: " + obj);
					}
					
					break;
				case 'v': break;
				case 'w':
					// Each path given to -w is unblacklisted in turn, with a confirmation line
					// after each one.
					List<Object> filesToUnblacklist = commands.getValues(op);
					
					for(Object obj : filesToUnblacklist) {
						this.getEngine().unblacklistFile(new File((String)obj));
						System.out.println("Finished unblacklisting: " + obj);
					}
					
					break;
				// Every id in the group has a case except 'h', and execute() exits before dispatch
				// when -h is present. Only an id added without a matching case reaches this
				// branch.
				default:
					System.err.println("Unknown Command: " + op);
			}
		}
	}

	protected void printResultSet(List<Result> resultSet) {
		for(Result result : resultSet) {
			System.out.print("file://" + result.getFilePath());
			
			if (this.getShowScore()) {
				System.out.println("  [" + result.getScore() + "]");
			}
			else {
				System.out.println();
			}
		}
	}
	
	/**
	 * The help text is generated from the options group. Both callers, execute() for help and
	 * parse() on error, exit right after it, which is why it ends with "Exiting...".
	 */
	public void printUsage() {
		HelpFormatter usageCreater = new HelpFormatter();
		
		usageCreater.setShellCommand("LabradorManagementApplication");
		usageCreater.setGroup(this.getOptionsGroup());
		usageCreater.print();
		System.out.println("\n\tExiting...");
	}
	
	public void search(String searchString) {
		this.getEngine().search(searchString);
	}
	
	protected void setBlacklistFileOption(Option blacklistFileOption) {
		this.blacklist_file_option = blacklistFileOption;
	}
	
	public void setCommandParser(Parser parser) {
		this.command_parser = parser;
	}

	protected void setDeleteIndexOption(Option deleteIndexOption) {
		this.delete_index_option = deleteIndexOption;
	}

	/**
	 * A null engine here is replaced by verifyEngine() on the next execute(), provided a builder
	 * is set.
	 */
	protected void setEngine(Engine engine) {
		this.engine = engine;
	}

	public void setEngineBuilder(EngineBuilder engineBuilder) {
		this.engine_builder = engineBuilder;
	}
	
	protected void setHelpOption(Option helpOption) {
		this.help_option = helpOption;
	}
	
	/**
	 * The new limit is written to the engine's search provider, so it affects every later search
	 * made through that engine.
	 */
	public void setMaxAggregateResults(int maxAggregateResults) {
		this.getEngine().getSearchProvider().setMaxAggregateResults(maxAggregateResults);
	}
	
	protected void setMaxAggregateResultsOption(Option maxAggregateResultsOption) {
		this.max_aggregate_results_option = maxAggregateResultsOption;
	}
	
	protected void setMonitorFileOption(Option monitorFileOption) {
		this.monitor_file_option = monitorFileOption;
	}
	
	protected void setOptimizeOption(Option optimizeOption) {
		this.optimize_option = optimizeOption;
	}
	
	public void setOptionsGroup(Group optionsGroup) {
		this.options_group = optionsGroup;
	}
	
	protected void setSearchKeywordsOption(Option searchKeywordsOption) {
		this.search_keywords_option = searchKeywordsOption;
	}
	
	protected void setShowScore(boolean showScore) {
		this.show_score = showScore;
	}
	
	protected void setShowScoreOption(Option showScoreOption) {
		this.show_score_option = showScoreOption;
	}
	
	protected void setSynchronizeIndexOption(Option synchronizeIndexOption) {
		this.synchronize_index_option = synchronizeIndexOption;
	}
	
	protected void setUnblacklistFileOption(Option unblacklistFileOption) {
		this.unblacklist_file_option = unblacklistFileOption;
	}
	
	protected void setUnmonitorFileOption(Option unmonitorFileOption) {
		this.unmonitor_file_option = unmonitorFileOption;
	}
	
	public void synchronizeIndex() {
		this.getEngine().synchronizeIndex();
	}
	
	public void unblacklistFile(String filename) {
		this.getEngine().unblacklistFile(this.getBestFile(filename));
	}

	public void unmonitorFile(String filename) {
		this.getEngine().unmonitorFile(this.getBestFile(filename));
	}
	
	/**
	 * An engine passed to the constructor always takes precedence. The builder is used only when
	 * the engine is null, and the engine it creates is stored, so later calls reuse it rather than
	 * building another.
	 */
	protected void verifyEngine() {
		if (this.getEngine() == null) {
			if (this.getEngineBuilder() == null) {
				System.err.println("No execution engine found.");
				
				System.exit(1);
			}
			else {
				this.setEngine(this.getEngineBuilder().createEngine());
			}
		}
	}
}
