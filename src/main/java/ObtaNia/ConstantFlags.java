/*
 * Holds three int flag constants with the values 1, 512 and 4.
 */
package ObtaNia;

class ConstantFlags
{
    public static final int FLAG_1 = 1;
    public static final int FLAG_512 = 512;
    public static final int FLAG_4 = 4;
}
