/*
 * Exercises ValidatorImpl.run end to end on fixture files, capturing its printed output to check
 * the exit status, the error lines by code and the final count. The loading tests need a
 * PostgreSQL database at URL; they rebuild the b230_loader schema from its SQL script and then
 * query the loaded tables.
 */
package talnenor.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

public class ValidatorImplTest
{
  /**
   * Can be overridden with -Db230.url; the default points at a local database.
   */
  private static final String URL =
      System.getProperty("b230.url", "jdbc:postgresql://127.0.0.1:5432/test?user=postgres");

  private String _out;

  private int run(String... args)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush is on so every printed line reaches the buffer before it is read.
    int status = ValidatorImpl.run(args, new PrintStream(out, true));
    _out = out.toString();
    return status;
  }

  private long count(String code)
  {
    // Matching the code plus ":" keeps "Rcif" from also counting "Rcif_c" lines.
    return Arrays.stream(_out.split("\n")).filter(line -> line.startsWith(code + ":")).count();
  }

  @Test
  public void fisierValid()
  {
    assertEquals(_out, 0, run("src/test/resources/valid.xml"));
    // Exact output: a valid file prints only the count line.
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
                                     "Robligatoriu", "Rinterval", "Rdata", "Ratribut", "Rtag"})
      assertEquals(_out, 1, count(code));
    // Twelve codes once plus Rcif twice give the 14 errors expected below.
    assertEquals(_out, 2, count("Rcif"));
    assertEquals(_out, "Numar erori: 14", _out.substring(_out.lastIndexOf("Numar")).trim());

    // A truncated file yields only the single Rxml parse error.
    assertEquals(1, run("src/test/resources/trunchiat.xml"));
    assertEquals(_out, 1, count("Rxml"));
    assertEquals(_out, "Numar erori: 1", _out.substring(_out.lastIndexOf("Numar")).trim());
  }

  //instaleaza din nou schema b230_loader
  private Statement schema() throws Exception
  {
    Statement stmt = DriverManager.getConnection(URL).createStatement();
    // Dropped first so each loading test starts from empty tables.
    stmt.execute("DROP SCHEMA IF EXISTS b230_loader CASCADE");
    stmt.execute(new String(Files.readAllBytes(Paths.get("src/main/sql/b230_loader.sql"))));
    return stmt;
  }

  private String rows(Statement stmt, String sql) throws Exception
  {
    StringBuilder text = new StringBuilder();
    ResultSet rs = stmt.executeQuery(sql);
    while (rs.next())
      text.append(rs.getString(1)).append(' ');
    return text.toString().trim();
  }

  @Test
  public void incarcare() throws Exception
  {
    Statement stmt = schema();
    assertEquals(_out, 0, run("src/test/resources/valid.xml", URL));
    assertEquals("0", rows(stmt, "SELECT stare FROM b230_loader.borderou230"));
    assertEquals("120 80 45", rows(stmt, "SELECT suma FROM b230_loader.declaratie230 ORDER BY id"));
    assertEquals("1/3.5/1 2/2/0 3/1.25/1",
                 rows(stmt, "SELECT id_declaratie || '/' || procent || '/' || acord FROM b230_loader.entit ORDER BY id"));
  }

  @Test
  public void incarcareErori() throws Exception
  {
    Statement stmt = schema();
    run("src/test/resources/valid.xml", URL);
    // Loading the same file a second time gives three Rbd errors, including the duplicate CNP, and
    // the second borderou row is stored with state 3.
    assertEquals(1, run("src/test/resources/valid.xml", URL));
    assertEquals(_out, 3, count("Rbd"));
    assertTrue(_out, _out.contains("Rbd: CNP 2901120400224 apare deja"));
    assertEquals("0 3", rows(stmt, "SELECT stare FROM b230_loader.borderou230 ORDER BY id"));

    // Rule errors and the load's count mismatch are reported together in one run.
    assertEquals(1, run("src/test/resources/reguli.xml", URL));
    assertTrue(_out, _out.contains("R31: ")
                     && _out.contains("Rbd: numarul declaratiilor incarcate (3) difera de totalPlata_A (5)"));
  }
}
