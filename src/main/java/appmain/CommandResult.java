/*
 * ok replies with an image, ok_and_done also stops the server, and error replies with 404.
 */
package appmain;

public enum CommandResult
{
	ok,
	ok_and_done,
	error
}
