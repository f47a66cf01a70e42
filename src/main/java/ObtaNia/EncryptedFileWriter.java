/*
 * Writes records to an existing file through a `TransformingStream` built from the given cipher
 * spec and security parameters. Nearly every method forwards directly to that stream. The
 * constructor opens the file read/write and builds the stream over its `RandomAccessFile`. It then
 * calls `initialize()` and only afterwards copies the inherited `bufferSize` and `sizeLimit` onto
 * the stream. `startRecord` first applies any truncation still pending in the inherited
 * `truncateOffset`, and only then starts the new record.
 */
package ObtaNia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptedFileWriter extends SegmentedFile implements SeekableChannel {

  TransformingStream encryptor;
  RandomAccessFile raf = null;


  public EncryptedFileWriter(String streamFilePath, CipherSpec cipherSpec, String securityParams, StreamConfig streamCfg) throws IOException  {
    super(streamCfg);
    this.securityParams = securityParams;

    File file = new File(streamFilePath);
    // A missing file is an error here: the constructor never creates the file.
    if (!file.exists()) {
      throw new IOException("File " + streamFilePath + " does not exist or has been deleted.");
    }

    fileHandle = new FileHandle(streamFilePath,"rw");
    raf = fileHandle.getRandomAccessFile();

    encryptor = new TransformingStream(raf, cipherSpec, securityParams);
    // `bufferSize` and `sizeLimit` are read only after this call, so whatever `initialize` sets is
    // what the stream receives.
    initialize();
    encryptor.setBufferSize(bufferSize);
    encryptor.setLimit(sizeLimit);
  }




  public void setFlushOnWrite(boolean value) throws IOException {
    encryptor.setFlushOnWrite(value);

  }

  public void setAutoCommit(boolean value) {
    encryptor.setAutoCommit(value);
  }


  //----------------------------------------------------------------------------
  // Stream methods
  //----------------------------------------------------------------------------

  public void close() throws IOException {
    super.close();
    encryptor.close();
  }


  public void startRecord(StreamHeader header) throws IOException  {
    // cut the file back to a pending offset before the next record
    if (truncateOffset != 0) {
      // The cut is applied to the file handle and to the `RandomAccessFile` length. The stream's
      // limit then drops to the same offset and its state is reset, so later writes start from the
      // shortened end. A `truncateOffset` of 0 means nothing is pending. Clearing it afterwards
      // makes each pending cut apply once.
      fileHandle.truncate(truncateOffset);
      raf.setLength(truncateOffset);
      encryptor.setLimit(truncateOffset);
      encryptor.reset();
      truncateOffset = 0;
    }
    encryptor.startRecord(header);
  }


  public void flushBuffer() throws IOException {
    encryptor.flushBuffer();
  }


  public void write(byte[] b, int off, int len) throws IOException {
    encryptor.write(b,off,len);
  }


  public void write(int b) throws IOException {
    encryptor.write(b);
  }


  public void setBufferSize(int sz) {
    encryptor.setBufferSize(sz);
  }

  public void commit() throws IOException, CryptoException {
    encryptor.commit();
  }

  public void sync() throws IOException  {
    encryptor.sync();
  }

  public void setLabel(String label) {
    encryptor.setLabel(label);
  }


  public void setLimit(long limit) {
    encryptor.setLimit(limit);
  }

}
