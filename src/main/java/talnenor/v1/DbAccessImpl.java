/*
 * Writes validated borderou, declaration and entity objects to the database through stored
 * procedures, each called via a CallableStatement that connectDB prepares once on the inherited
 * connection. Every call registers parameter 1 as a VARCHAR message and parameter 2 as an INTEGER
 * code, then binds the object's string fields from position 3 onward by index. Failures are caught
 * and turned into the exception text with code 4 for establishResults, except in endDeclaratie,
 * which logs and returns the text itself. connectDB has to succeed before any other method, since
 * they all use the statements it creates.
 */
package talnenor.v1;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

/**
 * DbAccessImpl este clasa actuala pentru accesul la baza de date.
 * Contine referintele la apelurile procedurilor de scriere in DB.
 * 
 **/

public class DbAccessImpl extends DECDbAccessRoot
{
  /**
   * Prepared once in connectDB and reused for each record; any statement not reached before a
   * failure in connectDB stays null.
   */
  private CallableStatement cstmtEndDeclaratie;
  private CallableStatement cstmtDeclaratie230;
  private CallableStatement cstmtBorderou230;
  private CallableStatement cstmtBursa_entit;
  private CallableStatement cstmtUpdateDeclaratie230;
  private CallableStatement cstmtValidariFinale;
  private CallableStatement cstmtTestCnp;
  
  /********************************************************************************
   * Functie pentru realizarea conxiunii cu baza de date
   ********************************************************************************/
  @Override
  public String connectDB(Connection connection)
  {
    String ret = null;
    
    try
    {
      // The base connectDB sets up _connection, which every prepareCall below depends on, so it
      // must run first.
      ret = super.connectDB(connection);
      
      cstmtEndDeclaratie = _connection.prepareCall(
            "{? = call b230_loader.end_declaratie(?, ?)}");

      // Fifteen placeholders: the return value, the error code and the thirteen borderou fields
      // bound in insertBorderou230.
      cstmtBorderou230 = _connection.prepareCall(
              "{? = call b230_loader.insert_borderou230_2020( " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?,?)}");      

      cstmtDeclaratie230 = _connection.prepareCall(
          "{? = call b230_loader.insert_declaratie230_2020(" +
          "?, ?, ?, ?, ?, ?, ?, ?, ?,?)}");

      // Ten placeholders, matching positions 1 to 10 bound in insertBursa_entit.
      cstmtBursa_entit = _connection.prepareCall(
          "{? = call b230_loader.insert_entit_2020( " +
          "?,?, ?, ?, ?, ?, ?,?,?)}");  
     
      cstmtValidariFinale = _connection.prepareCall(
              "{? = call b230_loader.validari_finale(?)}");
      
      cstmtUpdateDeclaratie230 = _connection.prepareCall(
              "{? = call b230_loader.updateDeclaratie230(?,?,?)}");
      
      cstmtTestCnp = _connection.prepareCall(
              "{? = call b230_loader.test_cnp(?, ?)}");
            
      return ret;
    }
    catch(Throwable ex)
    {
      // Any failure while connecting or preparing returns the exception text instead of the base
      // result.
      return ex.toString();
    }
  } // end connectDB

  /***************************************************************************************
   * Functia pentru adaugarea marcajului de sfarsit, ce indica oprirea
   * procesarii declaratiei curente in caz de eroare
   * @param err - codul erorii
   * @return - intoarce eroarea procedurala, daca exista
   ***************************************************************************************/
  public String endDeclaratie(int err)
  {
    String str = null;
    int typeErr = 0;

    try 
    {
      cstmtEndDeclaratie.registerOutParameter(1, Types.VARCHAR);
      cstmtEndDeclaratie.registerOutParameter(2, Types.INTEGER);
      cstmtEndDeclaratie.setInt(3, err);

      cstmtEndDeclaratie.execute();
      
      // The inner catch covers reading the outputs; both catches set code 4, so the message below
      // gets logged.
      try {
        str = cstmtEndDeclaratie.getString(1);
        typeErr = cstmtEndDeclaratie.getInt(2);
      } catch(Throwable ex) {
        typeErr = 4;
        str = ex.toString();
      }
    } catch(Throwable ex) {
        typeErr = 4;
        str = ex.toString();
    }
    
    // Codes 0 and 1 are not logged; for example a procedure returning code 1 passes silently,
    // while code 4 from an exception is logged at level 2.
    if (typeErr > 1)
      LogTrace.log("eroare endDeclaratie: " + str, 2);
    
    // Returns the procedure's message, or the exception text when the call or the read failed.
    return str; 
  } // end endDeclaratie
  
  /**
   * Runs a procedure with no input, binding only the two output parameters.
   */
  public String validariFinale()
  {
    String type = "validariFinale";
    
    try 
    {
      cstmtValidariFinale.registerOutParameter(1, Types.VARCHAR);
      cstmtValidariFinale.registerOutParameter(2, Types.INTEGER);
      
      cstmtValidariFinale.execute();
      
      return establishResults(cstmtValidariFinale, type);
    } 
    catch(Throwable ex) 
    {
      return establishResults(ex.toString(), 4, type);
    }
  }

  public String test_cnp(Declaratie230 obj)
  {
    String type = "test cnp";
    
    try 
    {
      cstmtTestCnp.registerOutParameter(1, Types.VARCHAR);
      cstmtTestCnp.registerOutParameter(2, Types.INTEGER);
      
      // Only the contributor's CNP string is sent.
      cstmtTestCnp.setString(3, obj._cif_c);
      
      cstmtTestCnp.execute();
      
      return establishResults(cstmtTestCnp, type);
    } 
    catch(Throwable ex) 
    {
      return establishResults(ex.toString(), 4, type);
    }
  }
  
  public String insertBorderou230(Borderou230 obj)
  {
    String type = "borderou230";
    
    try 
    {
      // Positions 3 to 15 follow the order of the borderou placeholders; dates and numbers are
      // sent as their original text, not the parsed values.
      cstmtBorderou230.registerOutParameter(1, Types.VARCHAR);
      cstmtBorderou230.registerOutParameter(2, Types.INTEGER);
      cstmtBorderou230.setString(3, obj._luna);
      cstmtBorderou230.setString(4, obj._an);
      cstmtBorderou230.setString(5, obj._den);
      cstmtBorderou230.setString(6, obj._cui);
      cstmtBorderou230.setString(7, obj._nr_borderou);
      cstmtBorderou230.setString(8, obj._data_borderou);
      cstmtBorderou230.setString(9, obj._totalPlata_A);
      cstmtBorderou230.setString(10, obj._den_i);
      cstmtBorderou230.setString(11, obj._cif_i);
      cstmtBorderou230.setString(12, obj._adresa_i);
      cstmtBorderou230.setString(13, obj._telefon_i);
      cstmtBorderou230.setString(14, obj._fax_i);
      cstmtBorderou230.setString(15, obj._email_i);
      
      cstmtBorderou230.execute();
      
      return establishResults(cstmtBorderou230, type);
    } 
    catch(Throwable ex) 
    {
      return establishResults(ex.toString(), 4, type);
    }
  }
  
  public String insertDeclaratie230(Declaratie230 obj)
  {
    String type = "declaratie230";
    
    try 
    {
      cstmtDeclaratie230.registerOutParameter(1, Types.VARCHAR);
      cstmtDeclaratie230.registerOutParameter(2, Types.INTEGER);
      cstmtDeclaratie230.setString(3, obj._nume_c);
      cstmtDeclaratie230.setString(4, obj._initiala_c);
      cstmtDeclaratie230.setString(5, obj._prenume_c);
      cstmtDeclaratie230.setString(6, obj._adresa_c);
      cstmtDeclaratie230.setString(7, obj._telefon_c);
      cstmtDeclaratie230.setString(8, obj._cif_c);
      cstmtDeclaratie230.setString(9, obj._fax_c);
      cstmtDeclaratie230.setString(10, obj._email_c);
      cstmtDeclaratie230.setString(11, obj._nr_poz);
      
      cstmtDeclaratie230.execute();
      
      return establishResults(cstmtDeclaratie230, type);
    } 
    catch(Throwable ex) 
    {
      return establishResults(ex.toString(), 4, type);
    }
  }
  
  public String updateDeclaratie230(Declaratie230 obj)
  {
    String type = "declaratie230_update";
    
    try 
    {
      cstmtUpdateDeclaratie230.registerOutParameter(1, Types.VARCHAR);
      cstmtUpdateDeclaratie230.registerOutParameter(2, Types.INTEGER);
      cstmtUpdateDeclaratie230.setString(3, obj._cif_c);
      // The aggregated entity amount is sent as text, for example suma_c 1250 becomes "1250".
      cstmtUpdateDeclaratie230.setString(4, Long.toString(obj.suma_c));
      
      cstmtUpdateDeclaratie230.execute();
      
      return establishResults(cstmtUpdateDeclaratie230, type);
    } 
    catch(Throwable ex) 
    {
      return establishResults(ex.toString(), 4, type);
    }
  }

  public String insertBursa_entit(Bursa_entit obj)
  {
    String type = "entit";
    
    try 
    {
      cstmtBursa_entit.registerOutParameter(1, Types.VARCHAR);
      cstmtBursa_entit.registerOutParameter(2, Types.INTEGER);
      cstmtBursa_entit.setString(3, obj._bifa_entitate);
      
      // Parameters are bound by index, so setting 9 before 4 to 8 does not change the call; _cota
      // goes to position 9 and _acord to 10.
      cstmtBursa_entit.setString(9, obj._cota);
      
      cstmtBursa_entit.setString(4, obj._suma_entitate);
      cstmtBursa_entit.setString(5, obj._den_entitate);
      cstmtBursa_entit.setString(6, obj._cif_entitate);
      cstmtBursa_entit.setString(7, obj._cont_entitate);
      cstmtBursa_entit.setString(8, obj._valabilitate_distribuire);
      cstmtBursa_entit.setString(10, obj._acord);
      
      cstmtBursa_entit.execute();
      
      return establishResults(cstmtBursa_entit, type);
    } 
    catch(Throwable ex) 
    {
      return establishResults(ex.toString(), 4, type);
    }
  }

}
