package installer.util.appserver;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * get first free port between a range
 * 
 * If a port is free in the range, print it in stdout; exit code is 0. Otherwise, exit code is -1.
 */

public class GetFirstFreePort
{
	private static int _MinPort;
	private static int _MaxPort;

	public static void main( String[] args )
	{
		// "excluded" narrows both ends by one: "8000 8010 excluded" scans 8001 to 8009.
		if ( args.length != 2 && args.length != 3
				|| args.length == 3 && !args[2].equals( "excluded" )
				)
		{
			System.err.println( "Usage: java " + GetFirstFreePort.class.getName() + " MinPort MaxPort [excluded]" );
			System.err.println( "  This gets the first free port between MinPort and MaxPort (included by default, excluded if specified), and writes it to Stdout." );
			System.err.println( "  Returns 0 if a free port is found; -1 otherwise." );
			// On POSIX shells exit status -1 reads as 255.
			System.exit( -1 );
		}

		try
		{
			_MinPort = Integer.parseInt( args[0] );
			_MaxPort = Integer.parseInt( args[1] );
		}
		catch ( NumberFormatException e )
		{
			e.printStackTrace();
			System.exit( -1 );
		}
		if ( args.length == 3 )
		{
			_MinPort = _MinPort + 1;
			_MaxPort = _MaxPort - 1;
		}

		// Bounds are checked after the narrowing.
		if ( _MinPort < 0 )
		{
			System.err.println( "Error: MinPort < min_possible_port (" + _MinPort + " < " + 0 + ")" );
			System.exit( -1 );
		}
		if ( _MaxPort > 65535 )
		{
			System.err.println( "Error: MaxPort > max_possible_port (" + _MaxPort + " > " + 65535 + ")" );
			System.exit( -1 );
		}
		if ( _MinPort > _MaxPort )
		{
			System.err.println( "Error: MinPort > MaxPort (" + _MinPort + " > " + _MaxPort + ")" );
			System.exit( -1 );
		}

		final int firstFreePort = getFirstFreePort();
		if ( firstFreePort < 0 )
		{
			System.err.println( "No free port found between " + _MinPort + " and " + _MaxPort + "." );
			System.exit( -1 );
		}

		// Printed with no trailing newline.
		System.out.print( firstFreePort );
		System.exit( 0 );
	}

	private static int getFirstFreePort()
	{
		for ( int current = _MinPort; current <= _MaxPort; current++ )
		{
			ServerSocket socket = null;
			try
			{
				// If we create a serverSocket without exception, the port is free
				// We can exit and return port number
				socket = new ServerSocket( current );
				socket.close();
				return current;
			}
			catch ( IOException e )
			{
				// If the port is used, we catch exception and continue loop
			}
		}

		return -1;
	}

}
