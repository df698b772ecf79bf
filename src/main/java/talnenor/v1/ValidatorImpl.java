/*
 * Validates a borderou XML file in one SAX pass and can also load it into a database. run reads
 * the command line, may open a JDBC connection, and parse streams the file into this handler.
 * startElement accepts only the parent/child pairs borderou230 > declaratie230 > bursa_entit. For
 * each accepted tag it calls initialization and checkTag on the matching object and then, when
 * loading, the matching insert; endElement calls aggregation and the database updates. The public
 * nextAttribute* methods return the raw text, leave the parsed value in _integerValue, _realValue
 * or _dateValue, and leave the verdict in _attributeOK; every problem goes to _errors, whose size
 * decides the exit status.
 */
package talnenor.v1;

import talnenor.Parameters;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ValidatorImpl parcurge fisierul XML al borderoului D230 si apeleaza,
 * pentru fiecare tag, validarile obiectului DataObject corespunzator.
 * 
 * Ierarhia tagurilor: borderou230 > declaratie230 > bursa_entit
 */

public class ValidatorImpl extends DefaultHandler
{
  //valorile ultimului atribut citit cu nextAttribute*
  long    _integerValue;
  double  _realValue;
  Date    _dateValue;
  /**
   * False after any read that was absent, too long or failed its format or range check; the three
   * value fields are then zero or null.
   */
  boolean _attributeOK;
  /**
   * Set from -perioada; when 1, startElement stops the parse at the root tag.
   */
  int     _extractValuesFlag;              //1: se citesc doar luna si anul borderoului

  Parameters    _params;
  DbAccessImpl  _dbAccess;                 //null: fara incarcare in baza de date
  /**
   * Each entry is "code: message"; the list's size is both the printed count and what decides the
   * exit status.
   */
  List<String>  _errors = new ArrayList<String>();

  Attributes    _attributes;               //atributele tagului curent
  String        _tag;                      //tagul curent
  Set<String>   _attribList;               //lista completa a atributelor tagului curent
  /**
   * Stack of open tag names; its top is the parent used to build the lookup key in startElement,
   * and rejected tags are pushed as "?".
   */
  Deque<String> _tags = new ArrayDeque<String>();

  /**
   * One object per tag level, built once in the constructor and reinitialized for every occurrence
   * of its tag.
   */
  Borderou230   _borderou230;
  Declaratie230 _declaratie230;
  Bursa_entit   _bursa_entit;

  //opreste parcurgerea dupa citirea perioadei
  private static final SAXException STOP = new SAXException("stop");

  /**
   * STRICT with uuuu rejects impossible days, such as day 31 of a 30-day month, instead of moving
   * them to the month end.
   */
  private static final DateTimeFormatter FORMAT_DATA =
      DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);

  public ValidatorImpl(Parameters params)
  {
    _params = params;
    _extractValuesFlag = params._extragePerioada ? 1 : 0;

    // Each object is built with its parent, so the chain mirrors the tag hierarchy; the root has
    // none.
    _borderou230   = new Borderou230(this, null);
    _declaratie230 = new Declaratie230(this, _borderou230);
    _bursa_entit   = new Bursa_entit(this, _declaratie230);
  }

  public static void main(String[] args)
  {
    System.exit(run(args, System.out));
  }

  /**
   * Valideaza fisierul si, cu o conexiune JDBC, il incarca: [-perioada] fisier.xml [url [user [parola]]]
   * @return 0 pentru un fisier fara erori, 1 altfel
   */
  public static int run(String[] args, PrintStream out)
  {
    Parameters params = new Parameters();
    // Copied into a mutable list because Arrays.asList is fixed-size and remove below must shrink
    // it.
    List<String> rest = new ArrayList<String>(Arrays.asList(args));

    // Removes only the first -perioada, wherever it stands, so the remaining arguments are
    // positional.
    params._extragePerioada = rest.remove("-perioada");

    if (rest.isEmpty())
    {
      out.println("utilizare: java -jar b230.jar [-perioada] fisier.xml [url [user [parola]]]");
      // Status 2 marks a usage error, distinct from 1 for a file with errors.
      return 2;
    }
    params._fisierXml = rest.get(0);
    // Missing trailing arguments stay null; a null URL means no database loading.
    params._url       = rest.size() > 1 ? rest.get(1) : null;
    params._user      = rest.size() > 2 ? rest.get(2) : null;
    params._parola    = rest.size() > 3 ? rest.get(3) : null;

    ValidatorImpl validator = new ValidatorImpl(params);

    if (params._url != null)
    {
      String ret;

      try
      {
        validator._dbAccess = new DbAccessImpl();
        // connectDB returns null on success and a message otherwise; a failed connection's
        // exception text is handled the same way below.
        ret = validator._dbAccess.connectDB(DriverManager.getConnection(params._url, params._user, params._parola));
      }
      catch (SQLException ex)
      {
        ret = ex.toString();
      }

      if (ret != null)
      {
        out.println(ret);
        return 1;
      }
    }

    // Validation and database errors land in one list, so either kind makes the run return 1.
    validator.parse();

    // Printed before the error lines; in this mode the parse stopped at the root, so only its
    // attributes were read.
    if (validator._extractValuesFlag == 1)
      out.println("luna " + validator._borderou230._luna + ", an " + validator._borderou230._an);

    for (String error : validator._errors)
      out.println(error);

    out.println("Numar erori: " + validator._errors.size());

    return validator._errors.isEmpty() ? 0 : 1;
  }

  public void parse()
  {
    try
    {
      // The validator itself is the handler, so startElement and endElement receive every tag.
      SAXParserFactory.newInstance().newSAXParser().parse(new File(_params._fisierXml), this);
    }
    catch (SAXParseException ex)
    {
      // A malformed document adds one error carrying the parser's line; errors from tags handled
      // before it are kept.
      addError(1, "Rxml", "", fillParams("fisierul nu este un XML corect (linia @0@): @1@",
                                         new Object[] {ex.getLineNumber(), ex.getMessage()}));
    }
    catch (SAXException | IOException | ParserConfigurationException ex)
    {
      // Identity check: the STOP instance thrown on purpose in period mode is not reported.
      if (ex != STOP)
        addError(1, "Rxml", "", fillParams("fisierul nu poate fi citit: @0@", new Object[] {ex}));
    }
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
  {
    _attributes = attributes;
    _tag        = qName;

    // The key is parent/child with an empty parent at the root, so "/borderou230" matches only as
    // the document root and declaratie230 only directly under borderou230.
    switch ((_tags.isEmpty() ? "" : _tags.peek()) + "/" + qName)
    {
      case "/borderou230":
        // Order matters: initialization resets the object, checkTag reads its attributes, and only
        // then is the row inserted.
        _borderou230.initialization();
        _borderou230.checkTag(Borderou230.ID_INT_BORDEROU230);

        // Throwing ends the parse right after the root's attributes, before any insert.
        if (_extractValuesFlag == 1)
          throw STOP;

        if (_dbAccess != null)
          dbError(_dbAccess.insertBorderou230(_borderou230));
        break;

      case "borderou230/declaratie230":
        _declaratie230.initialization();
        _declaratie230.checkTag(Declaratie230.ID_INT_DECLARATIE230);

        if (_dbAccess != null)
        {
          // The CNP check runs before the insert, and each result is reported on its own.
          dbError(_dbAccess.test_cnp(_declaratie230));
          dbError(_dbAccess.insertDeclaratie230(_declaratie230));
        }
        break;

      case "declaratie230/bursa_entit":
        _bursa_entit.initialization();
        _bursa_entit.checkTag(Bursa_entit.ID_INT_BURSA_ENTIT);

        if (_dbAccess != null)
          dbError(_dbAccess.insertBursa_entit(_bursa_entit));
        break;

      default:
        addError(1, "Rtag", "", fillParams("tagul @0@ nu este permis in acest loc", new Object[] {qName}));
        // Pushed as "?" so no child of a rejected tag matches a case (each one is rejected too),
        // and the stack stays balanced for endElement.
        qName = "?";
    }

    _tags.push(qName);
  }

  @Override
  public void endElement(String uri, String localName, String qName)
  {
    // Pops exactly what startElement pushed, so a "?" entry falls through with no action.
    switch (_tags.pop())
    {
      case "borderou230":
        _borderou230.aggregation(Borderou230.ID_INT_BORDEROU230);

        if (_dbAccess != null)
        {
          // The root closes last; endDeclaratie runs after validariFinale so the count it receives
          // includes that check's errors.
          dbError(_dbAccess.validariFinale());
          dbError(_dbAccess.endDeclaratie(_errors.size()));
        }
        break;

      case "declaratie230":
        _declaratie230.aggregation(Declaratie230.ID_INT_DECLARATIE230);

        if (_dbAccess != null)
          dbError(_dbAccess.updateDeclaratie230(_declaratie230));
        break;

      case "bursa_entit":
        _bursa_entit.aggregation(Bursa_entit.ID_INT_BURSA_ENTIT);
        break;
    }
  }

  //raspunsul nenul al unui apel DbAccessImpl este o eroare a fisierului
  private void dbError(String ret)
  {
    // Database messages share the error list under code Rbd.
    if (ret != null)
      addError(1, "Rbd", "", ret);
  }

  public Parameters getParams()
  {
    return _params;
  }

  @SuppressWarnings("unchecked")
  public void initializeAtribList(Object list)
  {
    // A null list starts an empty set; otherwise the given set is reused and extended by
    // readAttribute.
    _attribList = (list == null) ? new HashSet<String>() : (Set<String>) list;
  }

  /**
   * Orice atribut al tagului care nu este in lista completa este o eroare.
   * @return lista completa a atributelor tagului
   */
  public Object finalizeAttribCheck()
  {
    // Checks every attribute actually present against the names requested since
    // initializeAtribList; each unknown attribute costs one error.
    for (int counter = 0; counter < _attributes.getLength(); counter++)
      if (!_attribList.contains(_attributes.getQName(counter)))
        addError(1, "Ratribut", "", fillParams("atributul @0@ nu este permis in tagul @1@",
                                               new Object[] {_attributes.getQName(counter), _tag}));

    return _attribList;
  }

  /**
   * Citeste atributul tagului curent si verifica prezenta si lungimea lui.
   * _attributeOK ramane true numai pentru o valoare prezenta si de lungime corecta.
   */
  private String readAttribute(String name, int maxLen, int mandatory)
  {
    String value = _attributes.getValue(name);

    // Recorded before the presence check, so an allowed but absent attribute is not later flagged
    // as unknown.
    _attribList.add(name);
    // Cleared first so a failed read never leaves a previous attribute's value behind.
    _integerValue = 0;
    _realValue    = 0;
    _dateValue    = null;
    _attributeOK  = false;

    // An empty string counts as absent; an optional absent attribute gives no error but leaves
    // _attributeOK false. A maxLen of 0 or less means no length limit.
    if ((value == null) || value.isEmpty())
    {
      if (mandatory == 1)
        addError(1, "Robligatoriu", "", fillParams("atributul @0@ este obligatoriu", new Object[] {name}));
    }
    else if ((maxLen > 0) && (value.length() > maxLen))
      invalid("Rlungime", name, value, "depaseste " + maxLen + " caractere");
    else
      _attributeOK = true;

    return value;
  }

  private void invalid(String code, String name, String value, String rule)
  {
    _integerValue = 0;
    _realValue    = 0;
    _dateValue    = null;
    _attributeOK  = false;

    // Example: code "Rlungime", name "x", value "abcdef", rule "depaseste 5 caractere" gives
    // "Rlungime: atributul x (abcdef) depaseste 5 caractere".
    addError(1, code, "", fillParams("atributul @0@ (@1@) @2@", new Object[] {name, value, rule}));
  }

  /**
   * @param type 4 text, 3 data dd.MM.yyyy
   */
  public String nextAttribute(String name, int maxLen, int type, int mandatory)
  {
    // Any type other than 3 is returned as text with no further check.
    String value = readAttribute(name, maxLen, mandatory);

    if (_attributeOK && (type == 3))
      try
      {
        // Stored as java.sql.Date, a Date subclass.
        _dateValue = java.sql.Date.valueOf(LocalDate.parse(value, FORMAT_DATA));
      }
      catch (DateTimeParseException ex)
      {
        invalid("Rdata", name, value, "nu este o data corecta dd.MM.yyyy");
      }

    return value;
  }

  /**
   * Numar intreg (type 1) din intervalul [min, max].
   */
  public String nextAttributeInInterval(long min, long max, String name, int len, int type, int mandatory)
  {
    String value = readAttribute(name, len, mandatory);

    // At most 18 digits keeps Long.parseLong from overflowing; signs and spaces fail the format.
    // Example with min 1, max 12: "13" gives Rinterval and "07" gives 7.
    if (_attributeOK)
      if (!value.matches("\\d{1,18}"))
        invalid("Rformat", name, value, "nu este un numar intreg");
      else if ((Long.parseLong(value) < min) || (Long.parseLong(value) > max))
        invalid("Rinterval", name, value, "trebuie sa fie intre " + min + " si " + max);
      else
        _integerValue = Long.parseLong(value);

    return value;
  }

  /**
   * CIF (2-10 cifre, cheia 753217532) sau CNP (13 cifre, cheia 279146358279).
   */
  public String nextAttributeAsCif(String name, int mandatory)
  {
    String value = readAttribute(name, 0, mandatory);

    // Length picks the scheme: 2 to 10 digits use the CIF key, exactly 13 the CNP key; 11 or 12
    // digits always fail.
    if (_attributeOK)
      if (value.matches("\\d{2,10}") ? cifraControl(value, "753217532", 10, 0)
                                     : value.matches("\\d{13}") && cifraControl(value, "279146358279", 1, 1))
        _integerValue = Long.parseLong(value);
      else
        invalid("Rcif", name, value, "nu este un CIF sau CNP valid");

    return value;
  }

  /**
   * Cifra de control: suma produselor cifrelor cu cheia (aliniata la dreapta),
   * inmultita cu factor, modulo 11; restul 10 devine valoareZece.
   */
  private boolean cifraControl(String value, String cheie, int factor, int valoareZece)
  {
    int suma = 0;
    // n indexes the last digit, the check digit, which is compared and not weighted.
    int n    = value.length() - 1;

    // Key digits are right-aligned to the digits before the check digit. Example CIF "19": n is 1,
    // its weight is the key's last digit 2, suma is 2, and 2*10 % 11 = 9 matches the check digit
    // 9.
    for (int counter = 0; counter < n; counter++)
      suma += (value.charAt(counter) - '0') * (cheie.charAt(cheie.length() - n + counter) - '0');

    // CNP uses factor 1 and maps a remainder of 10 to 1; CIF uses factor 10 and maps it to 0.
    int cifra = suma * factor % 11;

    return (cifra == 10 ? valoareZece : cifra) == value.charAt(n) - '0';
  }

  /**
   * Numar zecimal de cel mult digits cifre, din care cel mult decimals zecimale,
   * cel putin min si, daca max nu este null, cel mult max.
   */
  public String nextAttributeDblPattern(double min, Double max, int digits, int decimals, String name, int mandatory)
  {
    String value = readAttribute(name, 0, mandatory);

    // Example with digits 5 and decimals 2: "123.45" passes, while "1.234" (3 decimals) and
    // "123456" (6 digits) give Rformat; signs and exponents never match.
    if (_attributeOK)
      if (!value.matches("\\d+(\\.\\d+)?") || (value.replace(".", "").length() > digits)
          || (value.contains(".") && (value.length() - value.indexOf('.') - 1 > decimals)))
        invalid("Rformat", name, value, "trebuie sa aiba cel mult " + digits + " cifre, din care " + decimals + " zecimale");
      else if ((Double.parseDouble(value) < min) || ((max != null) && (Double.parseDouble(value) > max)))
        invalid("Rinterval", name, value, "trebuie sa fie intre " + min + " si " + max);
      else
        _realValue = Double.parseDouble(value);

    return value;
  }

  /**
   * Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
   */
  public long round(double value)
  {
    return Math.round(value);
  }

  /**
   * Verificarea IBAN (ISO 13616, modulo 97).
   * @return negativ pentru un cont incorect; lipsa contului o trateaza verificarea de obligativitate
   */
  public int validareIban(String iban)
  {
    // Empty counts as valid here, leaving presence to the mandatory check.
    if ((iban == null) || iban.isEmpty())
      return 0;

    // Two letters, two check digits and 11 to 30 alphanumerics, so 15 to 34 characters; lowercase
    // fails.
    if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}"))
      return -1;

    StringBuilder cifre = new StringBuilder();

    // The first four characters move to the end and each letter becomes two digits (A is 10
    // through Z 35); the result can exceed a long, hence BigInteger.
    for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray())
      cifre.append(Character.getNumericValue(c));

    // A correct IBAN leaves remainder 1 modulo 97.
    return new BigInteger(cifre.toString()).mod(BigInteger.valueOf(97)).intValue() == 1 ? 0 : -1;
  }

  public void addError(int severity, String code, String title, String message)
  {
    // Only code and message are kept, as "code: message", the prefix the tests count lines by.
    _errors.add(code + ": " + message);
  }

  public String fillParams(String text, Object[] params)
  {
    // Each @i@ is replaced by params[i] in turn; null elements print as "null". Example: "tagul
    // @0@" with {"x"} gives "tagul x".
    for (int counter = 0; counter < params.length; counter++)
      text = text.replace("@" + counter + "@", String.valueOf(params[counter]));

    return text;
  }
}
