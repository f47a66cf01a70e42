package ObtaNia;

import java.util.Random;

/**
 * Gets some random text.
 * 
 */
public class RandomTextFunction
   extends FormatterSupport
   implements FunctionDescriptor
{
   private static final Random  random = new Random();

   /**
     * Describe the operations allowed on this formatter.
     * 
     * @return The description of the formatter.
     */
   public String describe()
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append( "<rsb:info title='[ rss:attr | randomtext([integer_count])]' desc='Returns random text for the specified amount of characters.'>" );
      buffer.append( "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" );
      buffer.append( "<input name='count' desc='The optional number of characters to return. The default is 8.' default='8'/>" );
      buffer.append( "<output desc='The random text.'/>" );
      buffer.append( "</rsb:info>" );

      return buffer.toString();
   }

   /**
     * Computes the function value.
     * 
     * @param attributeValue The attribute value.
     * @param params    The parameters for the function.
     * @return The value of the evaluation.
     * @exception EvaluationException Function failed during processing.
     */
   @Override
   public String evaluate(String            attributeValue,
                                  String[]           params )
      throws EvaluationException
   {
      int      count = 8;

      // get the count or use the default
      if (params.length == 1)
      {
         try
         {
            count = StringUtils.toInt(params[0], 8);
         }
         catch (Exception e)
         {
         }
      }

      // form the random text
      String   text = "";

      // alternate digits, upper and lower case letters to fill out the length
      for (int idx = 0; idx < count; idx++)
      {
         // Even positions are digits, positions that are multiples of 3 but odd are upper case,
         // and the rest are lower case. For count 6 the pattern is d l d U d l.
         if ((idx % 2) == 0)
         {
            text += (char)('0' + random.nextInt(10));
         }
         else if ((idx % 3) == 0)
         {
            text += (char)('A' + random.nextInt(26));
         }
         else
         {
            text += (char)('a' + random.nextInt(26));
         }
      }

      return text;
   }

}
