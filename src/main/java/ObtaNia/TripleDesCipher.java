/*
 * Triple DES block cipher on top of BlockCipherBase. The constructor expands three 32-entry subkey
 * schedules from the key at byte offsets 0, 8 and 16. processBlock runs the three-stage transform
 * over the base class's current block.
 */
package ObtaNia;

class TripleDesCipher extends BlockCipherBase {
  private int[] subkeyA = new int[32];
  private int[] subkeyB = new int[32];
  private int[] subkeyC = new int[32];

  TripleDesCipher(byte[] key, byte[] iv, int mode, int padding) {
    super(iv, 8, 8, mode, padding);

    CipherRounds.expandKey(key, 0, subkeyA);
    CipherRounds.expandKey(key, 8, subkeyB);

    // a 16-byte key reuses the first key for the third stage
    if (key.length == 24) {
      subkeyC = new int[32];
      CipherRounds.expandKey(key, 16, subkeyC);
    } else {
      // Any key length other than 24 shares the first schedule's array for the third stage.
      subkeyC = subkeyA;
    }

    initialized = true;
    keyLoaded = true;
  }

  @Override
  protected void processBlock() throws Exception {
    // Modes 3 and 4 decrypt; every other mode encrypts.
    if (mode == 4 || mode == 3) {
      BlockTransform.decrypt(block, subkeyA, subkeyB, subkeyC);
    } else {
      BlockTransform.encrypt(block, subkeyA, subkeyB, subkeyC);
    }
  }
}
