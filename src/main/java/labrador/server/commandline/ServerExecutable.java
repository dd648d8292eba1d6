package labrador.server.commandline;

import labrador.commandline.CommandLineApplication;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Entry point: loads the Spring context from the classpath and runs the bean named
 * "serverCommandLineApplication" with the raw arguments.
 */
public class ServerExecutable {
	public static void main(String[] args) {
		// The context file is looked up on the classpath, so the program starts only where
		// applicationContext.xml is on it.
		ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		CommandLineApplication app = (CommandLineApplication)context.getBean("serverCommandLineApplication");
		
		app.execute(args);
	}
}
