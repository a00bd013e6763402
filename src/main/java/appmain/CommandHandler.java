/*
 * Receives the path of each local HTTP request and decides how the server replies.
 */
package appmain;

public interface CommandHandler
{
	CommandResult handle(String command);
}
