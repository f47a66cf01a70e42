package ObtaNia;

/**************************   ShortKeyCipher  *******************************/
/* Block cipher over 8-byte blocks, driven by 52 16-bit subkeys expanded
   from the key. */

class ShortKeyCipher extends BlockCipherBase
{
   /**
    * The subkeys are filled once, from the key, in the constructor.
    */
   private short[] subkeys = new short[52];   // subkeys generated from key

   /**********************************************************************/

   ShortKeyCipher(byte[] keyin, byte[] inVect, int mode, int padding)
   {
      // Blocks are 8 bytes in and 8 bytes out. Feedback and encrypt modes are switched on after
      // the base class has been set up.
      super(inVect, 8, 8, mode, padding);
                                     // initialize subkeys from keyin
      IdeaKeyUtil.expandEncryptKey(keyin, subkeys);
      feedbackMode = true;
      encryptMode = true;
   }

   /**********************************************************************/

   @Override
   protected void processBlock()
           throws Exception {
      // Each block transforms the feedback buffer in place using the expanded subkeys.
      IdeaKeyUtil.processBlock(block, subkeys);
   }

}
