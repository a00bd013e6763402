/*
 * Runs the command server thread. It deletes the port file once, then accepts connections one at a
 * time and reads one chunk of up to 4048 bytes from each. It takes the path after "GET /", strips
 * "unique-<digits>/" segments, and hands the result to the server's handler. An error result gets
 * a 404 and any other result gets the cached JPEG; ok_and_done also schedules a stop on the AWT
 * event queue. The loop ends when the socket closes, when accept fails, or after one pass if the
 * server's done flag is set.
 */
package appmain;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.file.Files;

class ServerLoop implements Runnable
{
	String threadName;
	boolean portFileDeleted;
	final CommandServer server;
	ServerLoop(CommandServer server, String threadName)
	{
		this.server=server;
		this.threadName = threadName;
	}
	public void run()
	{		
		server.log.withContext( "Thread starting for local command server." );
		boolean ranOnce = false;
		
		// The loop always runs at least once, so one connection is accepted even if done is
		// already true.
		while(ranOnce == false || server.done == false){
			ranOnce=true;
			
			Socket sock = null;
			try
			{
				if ( !portFileDeleted )
				{
					portFileDeleted = true;
					Files.deleteIfExists( Config.getPortFile().toPath() );
				}

				sock = server.serverSocket.accept();
			}
			catch ( SocketException e )
			{
				if ( server.stopping )
				{
					server.log.withContext( "Shutting down server." );
					server.log.withContext( "Thread ending for local command server." );
					
					return;
				}
				
				server.log.error( e );
				
				server.log.withContext( "Thread ending for local command server." );
				
				return;
			}
			catch ( IOException e )
			{				
				server.log.error( e );
				
				server.log.withContext( "Thread ending for local command server." );
				
				return;
			}
			
			try
			{
				// A one-second read timeout; the resulting SocketTimeoutException is quietly
				// dropped below.
				sock.setSoTimeout( 1000 );
				InputStream in = sock.getInputStream();				
				OutputStream out = sock.getOutputStream();
				
				byte[] buf=new byte[4048];
				// Only one read is taken, so the request is parsed from whatever arrives in that
				// first chunk.
				int len = in.read(buf);
				
				if(len<=0)
				{
					server.log.withContext( "Ignoring empty request." );
					// The finally block still closes the socket on this continue.
					continue;
				}
				
				String head=new String(buf, 0, len);
				
				int getIndex=head.indexOf("GET /");
				if(getIndex == -1){
					server.log.withContext( "Failed to find GET request in: " + head );
					continue;
				}
				
				// For example, "GET /unique-17/open HTTP/1.1" yields "unique-17/open" and then the
				// command "open". With no space after the path, substring throws, and the general
				// catch logs it.
				String url=head.substring(getIndex+5, head.indexOf(" ", getIndex+5));
				if(server.decodeUrls)
					url=URLDecoder.decode(url,"UTF-8");
				
				CommandResult result=CommandResult.error;
				String command = url.replaceAll( "unique-\\d+/", "" );
				
				// Favicon requests skip the handler; the result stays error, so they get a 404.
				if ( !( command.contains( "favicon.ico" ) ) )
				{
					result=server.handler.handle( command );
				}
				
				if(result==CommandResult.error){
					out.write( "HTTP/1.1 404 Not Found\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".getBytes() );
				}else {
					
					try 
					{
						out.write( ("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: image/jpeg\r\nContent-Length: "+server.responseImage.length+"\r\n\r\n").getBytes() );
						out.write(server.responseImage,0,server.responseImage.length);
					}
					catch(Throwable t) 
					{
						// Write failures are logged and reported only outside developer mode.
						if(!SomLauncher.isDeveloperMode())
						{
							server.log.error( "Failed while writing response to command: " + command, t );
							Analytics.reportError( "CommandServerWrite",
												   "commandServerName", this.server.serverName,
												   "command", command,
												   "exceptionMessage", t.getMessage() );
						}
					}
				}
				
				if(result == CommandResult.ok_and_done)
				{
					server.log.withContext( "Got ok_and_done from request handler so stopping this server." );
					// The stop runs later on the event queue thread. Meanwhile this loop returns
					// to accept, where the closed socket shows up as a SocketException with
					// stopping set.
					EventQueue.invokeLater( new ServerStopTask( this ) );
				}
				
			}
			catch(Exception e)
			{
				if ( e instanceof RedirectException )
				{
					server.log.logFormat( "LocalServer.RedirectException=>%s", ((RedirectException)e).location );
				}else if(e instanceof SocketTimeoutException){
					//Ignore
				}else
					server.log.error( e );
			}
			finally
			{
				try
				{
					sock.close();
				}
				catch ( IOException e )
				{
					server.log.error( e );
				}
			}
		}	
		
		// Reached only when done was set and one connection has been handled.
		server.log.withContext( "Ran once and told to only do one so closing server. (port: "+server.port+")" );
		
		server.stopServer();

		server.log.withContext( "Thread ending for local command server." );
	}


}
