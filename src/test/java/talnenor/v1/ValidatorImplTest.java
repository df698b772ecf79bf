package talnenor.v1;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ValidatorImplTest
{
  private String _out;

  private int run(String... args)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int status = ValidatorImpl.run(args, new PrintStream(out, true));
    _out = out.toString();
    return status;
  }

  private long count(String code)
  {
    return Arrays.stream(_out.split("\n")).filter(line -> line.startsWith(code + ":")).count();
  }

  @Test
  public void fisierValid()
  {
    assertEquals(_out, 0, run("src/test/resources/valid.xml"));
    assertEquals("Numar erori: 0\n", _out);
  }

  @Test
  public void perioada()
  {
    assertEquals(0, run("-perioada", "src/test/resources/valid.xml"));
    assertEquals("luna 12, an 2024\nNumar erori: 0\n", _out);
  }

  @Test
  public void reguli()
  {
    assertEquals(1, run("src/test/resources/reguli.xml"));
    for (String code : new String[] {"R31", "Rnr_poz", "Rcif_c", "R_aparitii", "Rentitate", "R_procent", "R20",
                                     "Robligatoriu", "Rinterval", "Rcif", "Rdata", "Ratribut", "Rtag"})
      assertEquals(_out, 1, count(code));
    assertEquals(_out, "Numar erori: 13", _out.substring(_out.lastIndexOf("Numar")).trim());

    assertEquals(1, run("src/test/resources/trunchiat.xml"));
    assertEquals(_out, 1, count("Rxml"));
    assertEquals(_out, "Numar erori: 1", _out.substring(_out.lastIndexOf("Numar")).trim());
  }
}
