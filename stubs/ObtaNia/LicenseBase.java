package ObtaNia;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Stand-in for the licence primitives under LicenseKeyManager (no licence server, no key). The key
 * material (the seeds) is hidden in this build, so no key can be decoded or verified: every
 * verification here refuses, and no key is made.
 */
public class LicenseBase
{
	private static final int STATUS_INVALID_KEY = 7;
	private static final int STATUS_EXPIRED = 9;

	private static final int CLASS_VALID = 1;
	private static final int CLASS_NOACTIVATION = 2;
	private static final int CLASS_SINGLECONTROL = 4;
	private static final int CLASS_EXPIRING = 8;
	private static final int CLASS_EMBEDDABLE = 16;

	/** This machine's node id: a digest of its host name, system and architecture. */
	public static String LIC_GETNODEID()
	{
		String host;
		try
		{
			host = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			host = InetAddress.getLoopbackAddress().getHostName();
		}
		String facts = host + "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch");
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(getBytes(facts));
			return HexFormat.of().withUpperCase().formatHex(digest, 0, 4);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new CryptoException(e);
		}
	}

	/** Mixes the two generator bytes into a seed, up to its terminating zero. */
	static void scrambleSeed(byte[] seed, byte first, byte second)
	{
		for (int i = 0; i < seed.length && seed[i] != 0; i++)
			seed[i] ^= (i % 2 == 0) ? first : second;
	}

	/** Decoding needs the hidden seeds: the key is cleared instead, which marks it invalid. */
	static void decodeKey(byte[] key, int offset)
	{
		Arrays.fill(key, offset, key.length, (byte)0);
	}

	/** The install check: a key is valid only if it decodes, and none does (see decodeKey). */
	public static boolean LIC_KEY_VALID(String key)
	{
		byte[] bytes = getBytes(key + '\u0000');
		decodeKey(bytes, 0);
		return bytes[0] != 0;
	}

	/** Verifying a runtime key needs the hidden seeds: every one is refused. */
	static int LIC_VERIFY_RTKEY(byte[] runtimeKey, byte[] seed, int optLevel)
	{
		return STATUS_INVALID_KEY;
	}

	/** Verifying a key's signature needs the hidden seeds: every one is refused. */
	static int LIC_VERSIG(byte[] key, byte[] nodeId, byte[] signature, byte[] seed)
	{
		return STATUS_INVALID_KEY;
	}

	/** No runtime key is made here: the result is the empty key. */
	static void LIC_MAKE_RTKEY(byte[] runtimeKey, byte[] key, byte[] seed)
	{
		Arrays.fill(runtimeKey, (byte)0);
	}

	/** The expiry date is in the encoded part of the key, which cannot be read: no days are left. */
	static int LIC_DAYS_TO_EXPIRATION(byte[] key)
	{
		return 0;
	}

	/** With no days left (see LIC_DAYS_TO_EXPIRATION), every key counts as expired. */
	static int LIC_CHECK_EXPIRATION(byte[] key)
	{
		return STATUS_EXPIRED;
	}

	static boolean LIC_CLASS_VALID(byte keyClass)
	{
		return (keyClass & CLASS_VALID) != 0;
	}

	static boolean LIC_CLASS_NOACTIVATION(byte keyClass)
	{
		return (keyClass & CLASS_NOACTIVATION) != 0;
	}

	static boolean LIC_CLASS_SINGLECONTROL(byte keyClass)
	{
		return (keyClass & CLASS_SINGLECONTROL) != 0;
	}

	static boolean LIC_CLASS_EXPIRING(byte keyClass)
	{
		return (keyClass & CLASS_EXPIRING) != 0;
	}

	static boolean LIC_CLASS_EMBEDDABLE(byte keyClass)
	{
		return (keyClass & CLASS_EMBEDDABLE) != 0;
	}

	static byte[] getBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The text of at most length bytes from offset, up to a terminating zero. */
	static String getString(byte[] bytes, int offset, int length)
	{
		int end = offset;
		while (end < bytes.length && end < offset + length && bytes[end] != 0)
			end++;
		return new String(bytes, offset, end - offset, StandardCharsets.ISO_8859_1);
	}
}
