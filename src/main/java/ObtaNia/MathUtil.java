package ObtaNia;

import java.util.Random;

/**
 *
 * Provides values and methods relating to mathematics.
 *
 */
public class MathUtil
{
  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Attempts to parse a string into a 64-bit floating point value. An exception is suppressed on
   * failure so the function will not throw but will return a false flag.
   *
   * @param input  String data to parse.
   * @param output Reference value to place parsed result in.
   *
   */
  public static boolean tryParseDouble(String input, double[] output)
  {
    // The output array's first element is changed only when parsing succeeds.
    boolean flag = false;

    try
    {
      // A null input, an unparseable string or an empty output array all give false.
      output[0] = Double.parseDouble(input);
      flag = true;
    }
    catch (Exception e) { }

    return flag;
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Attempts to parse a string into a 32-bit integer value. An exception is suppressed on
   * failure so the function will not throw but will return a false flag.
   *
   * @param input  String data to parse.
   * @param output Reference value to place parsed result in.
   *
   */
  public static boolean tryParseInt(String input, int[] output)
  {
    boolean flag = false;

    try
    {
      output[0] = Integer.parseInt(input);
      flag = true;
    }
    catch (Exception e) { }

    return flag;
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Attempts to parse a string into a 32-bit floating point value. An exception is suppressed on
   * failure so the function will not throw but will return a false flag.
   *
   * @param input  String data to parse.
   * @param output Reference value to place parsed result in.
   *
   */
  public static boolean tryParseFloat(String input, float[] output)
  {
    boolean flag = false;

    try
    {
      output[0] = Float.parseFloat(input);
      flag = true;
    }
    catch (Exception e) { }

    return flag;
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Provides a single random value between 0.0 and 1.0.
   *
   */
  public static double randomValue()
  {
    // Seeds from the clock on each call, so calls within the same millisecond return the same
    // value.
    return seededRandomValue(System.currentTimeMillis());
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Provides a single random value between 0.0 and 1.0 seeded by the user.
   *
   * @param seed Seed value.
   *
   */
  public static double seededRandomValue(long seed)
  {
    return new Random(seed).nextDouble();
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Rounds a numeric value to a configurable number of decimal places, halves away from zero.
   *
   * @param decimals Number of decimal places to round to.
   * @param value  Value to round.
   *
   */
  public static double roundTo(int decimals, double value)
  {
    // Negative decimals round to tens, hundreds and so on: roundTo(-2, 1250) is 13 * 100 = 1300.
    if (decimals == 0)
      return roundHalfUp(value);
    else if (decimals > 0)
    {
      double factor = Math.pow(10, decimals);
      value *= factor;
      // Because of binary rounding, results such as roundTo(2, 1.005) can come out as 1.0 rather
      // than 1.01.
      return roundHalfUp(value) / factor;
    }
    else
    {
      double factor = Math.pow(10, Math.abs(decimals));
      value /= factor;
      return roundHalfUp(value) * factor;
    }
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Rounds a number to the nearest integer value, halves away from zero.
   *
   * @param value Value to round.
   *
   */
  public static double roundHalfUp(double value)
  {
    // Rounding the magnitude and restoring the sign sends halves away from zero: -2.5 gives -3,
    // and 2.5 gives 3.
    int signum = (value < 0) ? -1 : 1;

    return signum * Math.floor(Math.abs(value) + 0.5);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Rounds a number up to the next integer value if required.
   *
   * @param value Value to ceiling.
   *
   */
  public static double ceiling(double value)
  {
    return Math.ceil(value);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Floors a numeric value to a configurable number of decimal places.
   *
   * @param decimals Number of decimal places to keep.
   * @param value  Value to floor.
   *
   */
  public static double floorTo(int decimals, double value)
  {
    double retVal;

    if (decimals == 0)
      retVal = Math.floor(value);
    else if (decimals > 0)
    {
      // floorTo(1, -1.25) gives -1.3, since floor always goes toward negative infinity.
      double factor = Math.pow(10, decimals);
      value *= factor;
      retVal = Math.floor(value) / factor;
    }
    else
    {
      double factor = Math.pow(10, Math.abs(decimals));
      value /= factor;
      retVal = Math.floor(value) * factor;
    }

    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Converts an angle measured in radians to a value measured in degrees.
   *
   * @param arg Radian input.
   *
   */
  public static double toDegrees(double arg)
  {
    // calculation: arg * (180/pi)
    return arg * (180/Math.PI);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Converts an angle measured in degrees to a value measured in radians.
   *
   * @param arg Degree input.
   *
   */
  public static double toRadians(double arg)
  {
    // calculation: arg * (pi/180)
    return arg * (Math.PI/180);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Throws an evaluation error indicating a float cast could not be performed.
   *
   * @param blockInstance Instance triggering the error.
   * @param value     Value that triggered the error.
   *
   */
  public static void throwFloatCastError(String blockInstance, String value) throws EvaluationException
  {
    throw ServiceException.create(blockInstance, "Unable to cast [{0}] to a float.", new Object[]{ value });
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Throws an evaluation error indicating a integer cast could not be performed.
   *
   * @param blockInstance Instance triggering the error.
   * @param value     Value that triggered the error.
   *
   */
  public static void throwIntegerCastError(String blockInstance, String value) throws EvaluationException
  {
    throw ServiceException.create(blockInstance, "Unable to cast [{0}] to an integer.", new Object[]{ value });
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Throws an evaluation error indicating a number cast could not be performed.
   *
   * @param blockInstance Instance triggering the error.
   * @param value     Value that triggered the error.
   *
   */
  public static void throwNumberCastError(String blockInstance, String value) throws EvaluationException
  {
    throw ServiceException.create(blockInstance, "Unable to cast [{0}] to number.", new Object[]{ value });
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Throws an evaluation indicating a number is required to be a positive value.
   *
   * @param blockInstance Instance triggering the error.
   * @param value     Value that triggered the error.
   *
   */
  public static void throwPositiveArgumentError(String blockInstance, String value) throws EvaluationException
  {
    throw ServiceException.create(blockInstance, "This argument requires a positive number. Provided: [{0}].", new Object[]{ value });
  }

  //-----------------------------------------------------------------------------------------------

  public static long toLong(double value)
  {
    // NaN gives 0, and values outside the long range saturate to Long.MIN_VALUE or Long.MAX_VALUE.
    return new Double(value).longValue();
  }
}
