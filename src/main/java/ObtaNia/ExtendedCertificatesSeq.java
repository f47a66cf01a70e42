package ObtaNia;

//
// Represents a sequence of extended certificates
//
class ExtendedCertificatesSeq
   extends DerSequenceOf
{

	/**
	 * Initialize the {@link ExtendedCertificatesSeq} class.
	 */
   public ExtendedCertificatesSeq()
   {
      // 0x31 is the DER tag for a constructed SET.
      this.tag = 0x31;
   }
   
   //
   // Encodes the sequence to the output.
   //
   @Override
   public void encode( DerBuffer  output )
      throws DecodeException
   {
      DerBuffer temp;

      temp = new DerBuffer();
      for (int index = 0; index < this.items.size(); index++)
      {
         // Items are checked against DerElement but then cast to
         // ExtendedCertificateOrCertificate. A DerElement of another type would fail the cast
         // with ClassCastException.
         if (!(this.items.get(index) instanceof DerElement))
         {
            throw new DecodeException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
         }

         ((ExtendedCertificateOrCertificate)this.items.get(index)).encode(temp);
      }
      // Children are encoded into a temporary buffer first so the set's tag and length can wrap
      // their combined bytes.
      temp.wrap(this.tag);
      output.write(temp.toByteArray());
   }

   /**
     * Returns a new element to be processed from the sequence.
     * 
     * @return The new element.
     */
   @Override
   protected DerElement createElement()
   {
      return new ExtendedCertificateOrCertificate();
   }
}
