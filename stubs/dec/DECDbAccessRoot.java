// Inlocuitor (stand-in) pentru clasa DECDbAccessRoot a cadrului "dec", pe care nu il serveste niciun registru.
package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DECDbAccessRoot
{
  protected Connection _connection;

  public String connectDB(Connection connection)
  {
    _connection = connection;
    return null;
  }

  /**
   * Citeste mesajul (parametrul 1) si tipul erorii (parametrul 2) intoarse de functie.
   */
  protected String establishResults(CallableStatement cstmt, String type) throws SQLException
  {
    return establishResults(cstmt.getString(1), cstmt.getInt(2), type);
  }

  /**
   * @return mesajul erorii, sau null daca apelul a reusit
   */
  protected String establishResults(String message, int typeErr, String type)
  {
    if (typeErr <= 1)
      return null;

    LogTrace.log("eroare " + type + ": " + message, 2);
    return message;
  }
}
