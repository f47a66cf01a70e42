package ObtaNia;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class SocketUtils
{
	public static void copyBytes(byte[] source, int sourcePos, byte[] target, int targetPos, int length)
	{
		System.arraycopy(source, sourcePos, target, targetPos, length);
	}

	public static Thread currentThread()
	{
		return Thread.currentThread();
	}

	public static void notifyAllOn(Object syncMutex)
	{
		syncMutex.notifyAll();
	}

	/**
	 * Interruption is swallowed and the interrupt flag is not restored. The caller must own the
	 * monitor.
	 */
	public static void waitOn(Object syncMutex, int millis)
	{
		try
		{
			syncMutex.wait(millis);
		}
		catch (InterruptedException e)
		{
			// NO-OP
		}
	}

	public static String getLocalHostName() throws ErrorCodeException
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			throw new ErrorCodeException(e);
		}
	}

	public static boolean isIpv6(InetAddress address)
	{
		return address instanceof Inet6Address;
	}

	/**
	 * Returns the first address of the requested family. Lookup failure, or no address of that
	 * family, throws the unchecked ErrorCodeException.
	 */
	public static InetAddress resolveAddress(String hostname, boolean ipv6)
	{
		InetAddress addresses[] = null;

		try
		{
			addresses = InetAddress.getAllByName(hostname);
		}
		catch (Exception ex)
		{
			throw new ErrorCodeException(ex);
		}

		for (int i = 0; i < addresses.length; i++)
		{
			if (ipv6)
			{
				if (isIpv6(addresses[i]))
					return addresses[i];
			}
			else
			{
				if (!isIpv6(addresses[i]))
					return addresses[i];
			}
		}

		throw new ErrorCodeException(0,
				"Could not detect an IPv" + (ipv6 ? "6" : "4") + " address for hostname \"" + hostname + "\".");
	}

	public static String resolveHostAddress(String hostname, boolean ipv6) throws ErrorCodeException
	{
		return resolveAddress(hostname, ipv6).getHostAddress();
	}

	public static Object mapGet(Map map, Object key)
	{
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object value)
	{
		map.put(key, value);
	}

	public static Cursor keyIterator(Map map)
	{
		// Iterate over a copy so a Hashtable can change while its keys are walked.
		if (map instanceof Hashtable)
		{
			map = (Map) ((Hashtable) map).clone();
		}
		return iteratorOf(map.keySet());
	}

	public static Cursor iteratorOf(Collection collection)
	{
		return new IteratorWrapper(collection.iterator());
	}

	public static int mapSize(Map map)
	{
		return map.size();
	}

	/**
	 * A null socket yields port 0 or an empty address instead of throwing.
	 */
	public static int getLocalPort(ServerSocket socket)
	{
		if (socket == null)
		{
			return 0;
		}
		return socket.getLocalPort();
	}

	public static String getLocalAddress(ServerSocket socket)
	{
		if (socket == null)
		{
			return "";
		}
		return socket.getInetAddress().getHostAddress();
	}

	public static String getRemoteAddress(Socket socket)
	{
		if (socket == null)
		{
			return "";
		}
		return socket.getInetAddress().getHostAddress();
	}

	public static int getRemotePort(Socket socket)
	{
		if (socket == null)
		{
			return 0;
		}
		return socket.getPort();
	}

	/**
	 * Falls back to the platform default encoding when the name is unsupported.
	 */
	public static BufferedReader newReader(InputStream stream, String encoding)
	{
		InputStreamReader reader = null;
		try
		{
			reader = new InputStreamReader(stream, encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			reader = new InputStreamReader(stream);
		}

		return new BufferedReader(reader);
	}

}
