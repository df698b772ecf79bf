// Inlocuitor (stand-in) pentru clasa DECConst a cadrului "dec", pe care nu il serveste niciun registru.
package dec;

public class DECConst
{
  public static final long LONG_0  = 0L;
  public static final long LONG_10 = 9999999999L;        //cel mai mare numar de 10 cifre
  public static final long LONG_15 = 999999999999999L;   //cel mai mare numar de 15 cifre
}
