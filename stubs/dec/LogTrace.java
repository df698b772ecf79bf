// Inlocuitor (stand-in) pentru clasa LogTrace a cadrului "dec", pe care nu il serveste niciun registru.
package dec;

public class LogTrace
{
  public static void log(String message, int level)
  {
    System.err.println(message);
  }
}
