/*
 * Program entry point: loads the Spring context from applicationContext.xml on the classpath,
 * fetches the "managementCommandLineApplication" bean, and hands it the raw arguments.
 */
package labrador.management.commandline;

import labrador.commandline.CommandLineApplication;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ManagementExecutable {
	public static void main(String[] args) {
		ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		CommandLineApplication app = (CommandLineApplication)context.getBean("managementCommandLineApplication");
		
		app.execute(args);
	}
}
