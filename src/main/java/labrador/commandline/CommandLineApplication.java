package labrador.commandline;

import labrador.Application;

import org.apache.commons.cli2.commandline.Parser;

/**
 * An Application driven by command-line arguments; the Parser set here is what getCommandParser
 * returns and can be swapped before execute runs.
 */
public interface CommandLineApplication extends Application {
	/**
	 * Executes the application with the given arguments.
	 */
	public void execute(String[] args);
	/**
	 * Returns the CommandParser in use by the specific CommandLineApplication.
	 * @return The CommandParser currently in use.
	 */
	public Parser getCommandParser();
	/**
	 * Sets the CommandParser in use by the CommandLineApplication.
	 * @param commandParser The Parser to be used.
	 */
	public void setCommandParser(Parser commandParser);
	/**
	 * Prints the proper usage for this CommandLineApplication to stdout.
	 */
	public void printUsage();
}
