package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptedFileWriterTest
{
	@TempDir
	Path dir;

	final SymmetricCipherSpec spec = new SymmetricCipherSpec();

	/** The records in the file: segments decrypted, headers as "H:label/name", data as "D:text". */
	List<String> read(File file) throws IOException
	{
		byte[] key = TransformingStream.deriveKey(spec, "s3cret");
		List<String> records = new ArrayList<>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		// A trailing partial segment would make readFully throw EOFException.
		while (in.available() > 0)
		{
			byte[] segment = new byte[in.readInt()];
			in.readFully(segment);
			byte[] plain = spec.createDecryptor(key, Arrays.copyOf(segment, 8)).transformFinalBlock(segment, 8, segment.length - 8);
			DataInputStream record = new DataInputStream(new ByteArrayInputStream(plain));
			records.add(record.readByte() == 'H' ? "H:" + record.readUTF() + "/" + record.readUTF()
				: "D:" + new String(plain, 1, plain.length - 1));
		}
		return records;
	}

	EncryptedFileWriter open(File file) throws IOException
	{
		return new EncryptedFileWriter(file.getPath(), spec, "s3cret", new StreamConfig());
	}

	@Test
	void recordsReadBackDecryptedAsWritten() throws IOException
	{
		File file = Files.createFile(dir.resolve("records.dat")).toFile();
		EncryptedFileWriter writer = open(file);
		writer.setLabel("log");
		writer.startRecord(new StreamHeader("first"));
		writer.write("hello ".getBytes(), 0, 6);
		writer.write("world".getBytes(), 0, 5);
		writer.startRecord(new StreamHeader("second"));
		writer.write('!');
		writer.commit();
		writer.close();

		// Both writes before the next startRecord arrive as one data record.
		assertEquals(List.of("H:log/first", "D:hello world", "H:log/second", "D:!"), read(file));
		// ISO-8859-1 maps each byte to one char, so the search is byte-exact over the raw file.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("hello"));
	}

	@Test
	void reopeningCutsATornSegmentAndAppends() throws IOException
	{
		File file = Files.createFile(dir.resolve("torn.dat")).toFile();
		EncryptedFileWriter writer = open(file);
		writer.startRecord(new StreamHeader("a"));
		writer.write("one".getBytes(), 0, 3);
		writer.commit();
		writer.close();
		try (FileOutputStream out = new FileOutputStream(file, true))
		{
			// This appends a length prefix of 0x00000100 = 256 followed by only two bytes, a
			// segment that can never be complete; reopening must cut it before appending.
			out.write(new byte[] { 0, 0, 1, 0, 7, 7 });
		}

		writer = open(file);
		writer.startRecord(new StreamHeader("b"));
		writer.write("two".getBytes(), 0, 3);
		writer.commit();
		writer.close();
		// With no label set, headers carry an empty label.
		assertEquals(List.of("H:/a", "D:one", "H:/b", "D:two"), read(file));

		// The writer does not create a missing file, which is why the tests create theirs first.
		assertThrows(IOException.class, () -> open(dir.resolve("missing.dat").toFile()));
	}
}
