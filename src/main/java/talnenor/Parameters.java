package talnenor;

/**
 * Parametrii de pornire ai validatorului, cititi din linia de comanda.
 */
public class Parameters
{
  public String  _fisierXml;          //fisierul XML al borderoului
  public boolean _extragePerioada;    //doar luna si anul borderoului, fara alte validari
  /**
   * Null when no second argument is given; then nothing is loaded into a database.
   */
  public String  _url;                //conexiunea JDBC pentru incarcare (optional)
  public String  _user;
  public String  _parola;
}
