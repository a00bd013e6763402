/*
 * Runnable posted to the AWT event queue that stops the server belonging to the given loop.
 */
package appmain;

class ServerStopTask implements Runnable
{
	final ServerLoop loop;

	ServerStopTask( ServerLoop loop )
	{
		this.loop = loop;
	}

	@Override public void run()
	{		
		loop.server.stopServer();
	}
}
