/*
 * Computes a 256-bit hash in the SHA-256 structure: update collects bytes into a 64-byte buffer
 * and compresses each full block into eight state words, while computeDigest pads the last block
 * with a 0x80 marker and the bit count and writes the state out big-endian. The buffer, bit count
 * and finished flag are shared between these steps, and reset must run before hashing new data.
 */
package ObtaNia;

public class Sha256Digest2 extends HashAlgorithm
{
  /**
   * One constant is added in each of the 64 rounds of processBlock.
   */
  public static final int[] ROUND_CONSTANTS = new int[] { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998 };
  private static final int WORD_COUNT = 8;
  private int[] hashState = new int[WORD_COUNT];
  private int bufferLength = 0;
  private static final int BLOCK_SIZE = 64;
  
  public Sha256Digest2()
  {
    this.hashSize = 256;
    try
    {
      reset();
    }
    catch (Exception e) {}
  }
  
  @Override
  public void reset()
    throws CryptoException
  {
    // Clears the bit count and buffer fill and loads the fixed starting state words.
    this.lengthLow = (this.lengthHigh = this.bufferLength = 0);
    this.hashState[0] = 1779033703;
    this.hashState[1] = -1150833019;
    this.hashState[2] = 1013904242;
    this.hashState[3] = -1521486534;
    this.hashState[4] = 1359893119;
    this.hashState[5] = -1694144372;
    this.hashState[6] = 528734635;
    this.hashState[7] = 1541459225;
    this.finished = false;
    this.overflowed = false;
  }
  
  private int rotateRight(int value, int distance)
  {
    return value >>> distance | value << 32 - distance;
  }
  
  @Override
  protected byte[] computeDigest()
  {
    // Padding runs only once; after that the buffer and counts are zeroed, so later calls return
    // the same state bytes.
    if (!this.finished)
    {
      padBuffer();
      for (int i = 0; i < this.buffer.length; i++) {
        this.buffer[i] = 0;
      }
      this.lengthLow = (this.lengthHigh = 0);
      this.finished = true;
    }
    this.hashValue = new byte[32];
    for (int j = 0; j < this.hashValue.length; j++) {
      // Byte j takes word j/4, high byte first; for example j = 5 uses word 1 shifted right 16.
      this.hashValue[j] = ((byte)(this.hashState[(j >>> 2)] >>> ((3 - (j & 0x3)) << 3)));
    }
    return this.hashValue;
  }
  
  @Override
  protected void update(byte[] data, int offset, int count)
  {
    if (data == null) {
      throw new IllegalArgumentException("data");
    }
    // Once the 64-bit bit count overflows, the remaining input bytes are not added.
    while ((count > 0) && (!this.overflowed))
    {
      count--;
      this.buffer[(this.bufferLength++)] = data[(offset++)];
      // The count is in bits: each byte adds 8, and a wrap of the low word carries into the high
      // word.
      this.lengthLow += 8;
      if (this.lengthLow == 0)
      {
        this.lengthHigh += 1;
        if (this.lengthHigh == 0) {
          this.overflowed = true;
        }
      }
      // A full block is compressed at once, and processBlock sets the fill back to 0.
      if (this.bufferLength == BLOCK_SIZE) {
        processBlock();
      }
    }
  }
  
  private void processBlock()
  {
    int[] schedule = new int[64];
    for (int i = 0; i < 16; i++)
    {
      // The first 16 schedule words are read big-endian from the buffer, masking away sign
      // extension of each byte.
      schedule[i] = (this.buffer[(i * 4)] << 24 & 0xFF000000);
      schedule[i] |= this.buffer[(i * 4 + 1)] << 16 & 0xFF0000;
      schedule[i] |= this.buffer[(i * 4 + 2)] << 8 & 0xFF00;
      schedule[i] |= this.buffer[(i * 4 + 3)] & 0xFF;
    }
    for (int i = 16; i < 64; i++)
    {
      // Words 16 to 63 are derived from earlier ones by rotations and shifts.
      int s0 = rotateRight(schedule[(i - 15)], 7) ^ rotateRight(schedule[(i - 15)], 18) ^ schedule[(i - 15)] >>> 3;
      int s1 = rotateRight(schedule[(i - 2)], 17) ^ rotateRight(schedule[(i - 2)], 19) ^ schedule[(i - 2)] >>> 10;
      schedule[i] = (schedule[(i - 16)] + s0 + schedule[(i - 7)] + s1);
    }
    int stateA = this.hashState[0];
    int stateB = this.hashState[1];
    int stateC = this.hashState[2];
    int stateD = this.hashState[3];
    int stateE = this.hashState[4];
    int stateF = this.hashState[5];
    int stateG = this.hashState[6];
    int stateH = this.hashState[7];
    for (int round = 0; round < 64; round++)
    {
      // Each round computes two sums from the working words, shifts the eight words down by one,
      // and folds the sums into the new first and fifth words.
      int temp2 = (rotateRight(stateA, 2) ^ rotateRight(stateA, 13) ^ rotateRight(stateA, 22)) + (stateA & stateB ^ stateA & stateC ^ stateB & stateC);
      int temp1 = stateH + (rotateRight(stateE, 6) ^ rotateRight(stateE, 11) ^ rotateRight(stateE, 25)) + (stateE & stateF ^ ~stateE & stateG) + ROUND_CONSTANTS[round] + schedule[round];
      stateH = stateG;
      stateG = stateF;
      stateF = stateE;
      stateE = stateD + temp1;
      stateD = stateC;
      stateC = stateB;
      stateB = stateA;
      stateA = temp1 + temp2;
    }
    // The block's result is added to the state, so each block builds on all earlier ones.
    this.hashState[0] += stateA;
    this.hashState[1] += stateB;
    this.hashState[2] += stateC;
    this.hashState[3] += stateD;
    this.hashState[4] += stateE;
    this.hashState[5] += stateF;
    this.hashState[6] += stateG;
    this.hashState[7] += stateH;
    this.bufferLength = 0;
  }
  
  private void padBuffer()
  {
    // The marker byte plus the 8-byte length need 9 bytes; with 55 buffered they fit exactly, but
    // with 60 the marker ends a block that is compressed first, and the length goes into a new
    // block of zeros.
    if (this.bufferLength > 55)
    {
      this.buffer[(this.bufferLength++)] = -128;
      while (this.bufferLength < BLOCK_SIZE) {
        this.buffer[(this.bufferLength++)] = 0;
      }
      processBlock();
      while (this.bufferLength < 56) {
        this.buffer[(this.bufferLength++)] = 0;
      }
    }
    else
    {
      this.buffer[(this.bufferLength++)] = -128;
      while (this.bufferLength < 56) {
        this.buffer[(this.bufferLength++)] = 0;
      }
    }
    // The bit count goes into the last 8 bytes, high word first.
    this.buffer[56] = ((byte)(this.lengthHigh >>> 24));
    this.buffer[57] = ((byte)(this.lengthHigh >>> 16));
    this.buffer[58] = ((byte)(this.lengthHigh >>> 8));
    this.buffer[59] = ((byte)this.lengthHigh);
    this.buffer[60] = ((byte)(this.lengthLow >>> 24));
    this.buffer[61] = ((byte)(this.lengthLow >>> 16));
    this.buffer[62] = ((byte)(this.lengthLow >>> 8));
    this.buffer[63] = ((byte)this.lengthLow);
    processBlock();
  }
  
  private byte[] buffer = new byte[BLOCK_SIZE];
  private int lengthHigh = 0;
  private int lengthLow = 0;
  private boolean finished = false;
  private boolean overflowed = false;
}
