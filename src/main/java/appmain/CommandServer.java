package appmain;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class CommandServer
{
	String serverName = "None";
	boolean decodeUrls;
	/**
	 * Read by ServerLoop; when true, the loop stops after its first accepted connection.
	 */
	boolean done;
	CommandHandler handler;
	private Thread serverThread;
	ServerSocket serverSocket;
	ContextLogger log;
	int port;
	byte[] responseImage;
	/**
	 * Set before the socket is closed, so the loop can tell a deliberate shutdown from a socket
	 * error.
	 */
	boolean stopping;
	
	public static String getServerUrl(String eventName, String appName)
	{
		NamedProperties settings = getSettings(eventName);
		
		int port = (Integer) settings.get("port", 0 );
		
		if(port == 0)
			return null;
		
		return buildUrl(port, appName);
	}
	
	public CommandServer(CommandHandler ch)
	{
		// Port 0 lets the OS choose any free port.
		this("app", new int[]{0}, ch);
	}
	
	public CommandServer(int[] ports, CommandHandler ch)
	{
		this("app", ports, ch);
	}
	
	public CommandServer(String serverName, int[] ports, CommandHandler ch)
	{		
		this.handler=ch;		
		this.serverName = serverName;
		this.log = new ContextLogger( "COMMAND-SERVER" );
				
		IOException exception = null;
		for(int port: ports)
		{
			try
			{
				serverSocket = new ServerSocket( port, 0, InetAddress.getByName( "127.0.0.1" ) );
			}
			catch ( IOException e )
			{
				exception = e;
				log.withContext( "Trying next port since we failed to start server on: " + port );
				continue;
			}
			break;
		}
		
		// The last bind failure becomes the cause; an empty ports array leaves the cause null.
		if ( serverSocket == null )
		{
			throw new RuntimeException( "Failed to start server.", exception );
		}
		
		// This is the actual port, which differs from the requested one when 0 was passed.
		this.port = serverSocket.getLocalPort();
		log.addContext( "port", this.port );
		
		log.withContext( "Starting local command server." );
		
		Dimension imageSize = new Dimension(2,2);
	    ByteArrayOutputStream b;
		try
		{
			b = new ByteArrayOutputStream();
			
			// Turns off ImageIO's disk cache, so encoding stays entirely in the in-memory buffer.
			ImageIO.setUseCache(false);
			
	    	ImageWriter writer = ImageIO.getImageWritersBySuffix("jpeg").next();
	        
	        ImageOutputStream out = ImageIO.createImageOutputStream(b);
	        writer.setOutput(out);
	        // A new TYPE_INT_RGB image holds all-zero pixels, so this encodes a 2x2 black JPEG.
	        writer.write(new BufferedImage(imageSize.width, imageSize.height, BufferedImage.TYPE_INT_RGB));
	        writer.dispose();
	        out.close();
	        
			responseImage = b.toByteArray();
	    }
		catch (Exception e) 
		{
			log.error("Failed to create response img.",e);
			throw new RuntimeException("Failed to create image to reply with.",e);
		}
		
	    serverThread = new Thread(new ServerLoop(this, serverName));
		serverThread.start();
	}
	
	public int getPort()
	{
		return port;
	}
	
	public void publishPort(String eventName)
	{
		NamedProperties settings = getSettings(eventName);
		settings.put("port", getPort()).save(true);
	}

	public void stopServer()
	{
		// A repeated call returns here, because the first call nulls the field.
		if(serverSocket==null)
			return;
		
		log.withContext( "Stopping local command server." );
		try
		{
			stopping=true;
			serverSocket.close();
			handler=null;
			serverSocket=null;
		}
		catch ( IOException e )
		{
			log.error(e);
		}

		Threads.waitForThread(serverThread, "CommandServer Thread");
	}
	
	private static String buildUrl(int port, String appName)
	{
		return "http://127.0.0.1:" + port + "/" + appName;
	}

	private static NamedProperties getSettings(String eventName)
	{
		// For example, the event name "sync" reads and writes the properties named "sync-cs".
		return NamedProperties.forName(eventName + "-cs");
	}

}
