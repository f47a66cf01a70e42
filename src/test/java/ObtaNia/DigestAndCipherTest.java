package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class DigestAndCipherTest
{
	static byte[] hex(String s)
	{
		return HexFormat.of().parseHex(s);
	}

	/**
	 * Seeded by length, so every bytes(n) call returns the same bytes; tests rely on this when
	 * they call it twice for the same data.
	 */
	static byte[] bytes(int n)
	{
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/**
	 * toByteArray adds a leading zero sign byte when the top bit is set, and that byte is dropped
	 * to get the unsigned magnitude.
	 */
	static byte[] unsigned(BigInteger n)
	{
		byte[] b = n.toByteArray();
		return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	/** Byte strings as DataReader reads them. */
	static byte[] blob(byte[]... strings) throws Exception
	{
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(blob);
		for (byte[] b : strings)
		{
			// Each string is a four-byte big-endian length followed by its bytes.
			out.writeInt(b.length);
			out.write(b);
		}
		return blob.toByteArray();
	}

	static byte[] run(CodecEngine engine, byte[] data)
	{
		return engine.transformFinalBlock(data, 0, data.length);
	}

	@Test
	void digestsAgreeWithTheJdk() throws Exception
	{
		// Lengths around the padding boundaries of 64- and 128-byte blocks.
		for (int n : new int[] { 0, 55, 56, 64, 111, 112, 1000 })
		{
			// 55 + 1 + 8 = 64 is the longest input padded within one 64-byte block, so 56 spills
			// into a second; 111 + 1 + 16 = 128 is the same edge for 128-byte blocks.
			byte[] in = bytes(n);
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(in), new Sha1Digest().digest(in));
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(in), new Sha1Digest(in).getDigest());
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(in), new Sha256Digest().digest(in));
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(in), new Sha256Digest2().digest(in));
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(in), AbstractDigest.createDigest("SHA-256").digest(in));
			assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(in), new Digest224().digest(in));
			assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(in), new Sha384Digest().digest(in));
			assertArrayEquals(MessageDigest.getInstance("MD5").digest(in), AbstractDigest.createDigest("MD5").digest(in));
		}
		assertEquals(48, new Sha384Digest().getDigestLength());
		// Names must match exactly; "sha1" is refused.
		assertThrows(DigestException.class, () -> AbstractDigest.createDigest("sha1"));
	}

	@Test
	void clonesCarryTheRunningState() throws Exception
	{
		byte[] in = bytes(300);
		Digest224 d224 = new Digest224();
		Sha384Digest d384 = new Sha384Digest();
		// Each clone finishes the 300 bytes from where the original stopped, 100 then 200 for
		// SHA-224 and 200 then 100 for SHA-384, so it must carry the buffered partial block.
		d224.update(in, 0, 100);
		d384.update(in, 0, 200);
		Digest224 c224 = (Digest224) d224.clone();
		Sha384Digest c384 = (Sha384Digest) d384.clone();
		c224.updateAndDigest(in, 100, 200);
		c384.updateAndDigest(in, 200, 100);
		assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(in), c224.getDigest());
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(in), c384.getDigest());
	}

	@Test
	void hmacMd5AgreesWithMac() throws Exception
	{
		// A key longer than the 64-byte block is hashed first.
		for (byte[] key : new byte[][] { bytes(16), bytes(100) })
		{
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key, "HmacMD5"));
			assertArrayEquals(mac.doFinal(bytes(77)), new Md5Hmac(key).computeHmac(bytes(77)));
		}
	}

	@Test
	void ciphersMeetPublishedVectors()
	{
		byte[] desKey = hex("133457799bbcdff1");
		// Mode 1 encrypts and 3 decrypts for this class; with a last argument of 0 one block in
		// gives exactly one block out, so no padding is added.
		assertArrayEquals(hex("85fdbe62ba2fbffe"), run(new SymmetricCipher(desKey, null, 1, 0), hex("0123456789abcdef")));
		assertArrayEquals(hex("0123456789abcdef"), run(new SymmetricCipher(desKey, null, 3, 0), hex("85fdbe62ba2fbffe")));

		// NIST SP 800-67, with its own spelling.
		byte[] tripleKey = hex("0123456789abcdef23456789abcdef01456789abcdef0123");
		byte[] plain = "The qufck brown fox jump".getBytes();
		byte[] sealed = hex("a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900");
		assertArrayEquals(sealed, run(new TripleDesCipher(tripleKey, null, 1, 0), plain));
		// This class decrypts with mode 4.
		assertArrayEquals(plain, run(new TripleDesCipher(tripleKey, null, 4, 0), sealed));

		byte[] ideaKey = hex("00010002000300040005000600070008");
		assertArrayEquals(hex("11fbed2b01986de5"), run(new IdeaCipher(ideaKey, null, 1, 0), hex("0000000100020003")));
		assertArrayEquals(hex("0000000100020003"), run(new IdeaCipher(ideaKey, null, 3, 0), hex("11fbed2b01986de5")));

		// SymmetricCipherSpec's engine is XTEA.
		assertArrayEquals(hex("497df3d072612cb5"),
			run(new BlockEncryptor(hex("000102030405060708090a0b0c0d0e0f"), null, 1, 0, 64, 0), hex("4142434445464748")));
	}

	@Test
	void twoKeyTripleDesReusesTheFirstKey()
	{
		byte[] key = bytes(24);
		// Copying the first eight key bytes over the last eight makes the third key equal the
		// first, which must match the 16-byte form; 40 bytes is five whole blocks.
		System.arraycopy(key, 0, key, 16, 8);
		byte[] data = bytes(40);
		assertArrayEquals(run(new TripleDesCipher(key, null, 1, 0), data),
			run(new TripleDesCipher(Arrays.copyOf(key, 16), null, 1, 0), data));
	}

	@Test
	void cbcWithPaddingAgreesWithTheJdk() throws Exception
	{
		byte[] key = bytes(8);
		// Seed 9 gives bytes different from the key's seed 8; only the first eight are used.
		byte[] iv = bytes(9);
		// Lengths 0 and 8 add a whole pad block, so 0 gives 8 bytes, 7 gives 8, 8 gives 16 and 21
		// gives 24.
		for (int n : new int[] { 0, 7, 8, 21 })
		{
			Cipher jdk = Cipher.getInstance("DES/CBC/PKCS5Padding");
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(Arrays.copyOf(iv, 8)));
			byte[] sealed = run(new BlockCipherCbc(key, Arrays.copyOf(iv, 8), 1, 1), bytes(n));
			assertArrayEquals(jdk.doFinal(bytes(n)), sealed);
			assertArrayEquals(bytes(n), run(new BlockCipherCbc(key, Arrays.copyOf(iv, 8), 3, 1), sealed));
		}
	}

	@Test
	void unshownAlgorithmsRoundTrip()
	{
		byte[] data = bytes(29);
		SymmetricCipherSpec spec = new SymmetricCipherSpec();
		spec.generateKey();
		spec.generateIv();
		byte[] sealed = run(spec.createEncryptor(spec.getKey(), spec.getIv()), data);
		// Only the first 29 bytes are compared because padded output can be longer.
		assertFalse(Arrays.equals(Arrays.copyOf(sealed, 29), data));
		assertArrayEquals(data, run(spec.createDecryptor(spec.getKey(), spec.getIv()), sealed));

		byte[] key = bytes(16);
		byte[] iv = bytes(8);
		sealed = run(new CipherBlockAdapter(key, iv, 1, 1), data);
		assertArrayEquals(data, run(new CipherBlockAdapter(key, iv, 3, 1), sealed));

		// Output feedback: no padding, and the last block may be short.
		sealed = run(new ShortKeyCipher(key, iv, 1, 1), data);
		assertEquals(29, sealed.length);
		assertArrayEquals(data, run(new ShortKeyCipher(key, iv, 3, 1), sealed));
	}

	@Test
	void rsaPkcs1WorksWithTheJdk() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();
		byte[] n = unsigned(key.getModulus());
		byte[] e = unsigned(key.getPublicExponent());
		byte[] d = unsigned(key.getPrivateExponent());
		byte[] message = "a secret".getBytes();

		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		jdk.init(Cipher.DECRYPT_MODE, key);
		// Block type 2 under the public exponent is opened by the JDK with the private key.
		assertArrayEquals(message, jdk.doFinal(RsaPkcs1Cipher.encrypt(message, n, e, false)));
		jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		assertArrayEquals(message, RsaPkcs1Cipher.decrypt(jdk.doFinal(message), n, d));
		// Block type 1 under the private exponent opens with the public one.
		assertArrayEquals(message, RsaPkcs1Cipher.decrypt(RsaPkcs1Cipher.encrypt(message, n, d, true), n, e));
		// A 1024-bit modulus is 128 bytes, and PKCS#1 v1.5 padding takes at least 11, so 117 is
		// the most it can seal; 120 is refused with code 220.
		CryptoException tooLong = assertThrows(CryptoException.class, () -> RsaPkcs1Cipher.encrypt(new byte[120], n, e, false));
		assertEquals(220, tooLong.getCode());
	}

	@Test
	void keyDataBuildsKeysTheJdkAccepts() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();
		RsaKeyParameters parameters = new RsaKeyParameters();
		parameters.modulus = unsigned(key.getModulus());
		parameters.exponent = unsigned(key.getPublicExponent());
		parameters.privateExponent = unsigned(key.getPrivateExponent());
		parameters.primeP = unsigned(key.getPrimeP());
		parameters.primeQ = unsigned(key.getPrimeQ());
		// The CRT exponents and coefficient are derived.
		RsaPrivateKey rsa = new RsaPrivateKey(parameters, null);
		// Equality with the generated key requires every derived CRT value to match exactly.
		assertEquals(key, rsa.privateKeyObject);
		assertEquals(pair.getPublic(), rsa.publicKeyObject);
		assertEquals(1024, rsa.getKeySize());

		byte[] modulus = blob(parameters.modulus);
		// The private reader holds the public exponent, private exponent, p and q in that order;
		// the modulus comes from a separate reader.
		assertEquals(key, new PrivateKeyDecoder(new DataReader(blob(parameters.exponent, parameters.privateExponent, parameters.primeP, parameters.primeQ)),
			new DataReader(modulus), null).privateKeyObject);
		CodecException wrong = assertThrows(CodecException.class,
			() -> new PrivateKeyDecoder(new DataReader(new byte[3]), new DataReader(modulus), null));
		assertEquals(280, wrong.getCode());

		KeyPairGenerator dsaGenerator = KeyPairGenerator.getInstance("DSA");
		dsaGenerator.initialize(2048);
		KeyPair dsaPair = dsaGenerator.generateKeyPair();
		DSAPrivateKey dsaKey = (DSAPrivateKey) dsaPair.getPrivate();
		DsaKeyFactoryAdapter dsa = new DsaKeyFactoryAdapter();
		dsa.prime = dsaKey.getParams().getP();
		dsa.subprime = dsaKey.getParams().getQ();
		dsa.generator = dsaKey.getParams().getG();
		// The public value is derived from the private one.
		dsa.privateKey = dsaKey.getX();
		dsa.initKeys(null);
		assertEquals(dsaPair.getPublic(), dsa.publicKeyObject);
		assertEquals(dsaKey, dsa.privateKeyObject);
	}
}
