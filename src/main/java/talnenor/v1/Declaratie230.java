/*
 * Holds one contributor declaration within a borderou, reading its attributes in a fixed order
 * from the shared validator and copying each value's text, parsed number and status after every
 * read. Entity sections below it add to aparitii and suma_c during their aggregation; aggregation
 * here then counts the declaration in the parent Borderou230, checks that nr_poz and the CNP are
 * not repeated within the borderou using the parent's static sets, and rejects more than one
 * entity section. initialization resets the per-declaration totals.
 */
package talnenor.v1;

import java.util.HashSet;
import java.util.Set;

public class Declaratie230 extends DataObjectRoot {

	//atributele
	String 	_luna;
	long 		_luna_f;						//luna din perioada de referinta
	boolean _luna_ok;
	String 	_an;
	long 		_an_f;							//anul din perioada de referinta
	boolean _an_ok;
	
	String 	_nume_c;						//numele contribuabilului
	boolean _nume_c_ok;
	
	String 	_initiala_c;				//initiala tatalui contribuabilului
	boolean _initiala_c_ok;
	
	String 	_prenume_c;					//prenumele contribuabilului
	boolean _prenume_c_ok;
	
	String 	_adresa_c;		    	//domiciliul contribuabilului
	boolean _adresa_c_ok;
	
	String 	_telefon_c;					//telefonul contribuabilului
	boolean _telefon_c_ok;
	
	String 	_cif_c;							//cnp-ul contribuabilului
	long 		_cif_c_f;
	boolean _cif_c_ok;
	
	String 	_fax_c;							//faxul contribuabilului
	boolean _fax_c_ok;
	
	String 	_email_c;						//e-mail-ul contribuabilului
	boolean _email_c_ok;
	
	String 	_nr_poz;						//pozitia in borderou
	long 		_nr_poz_f;
	boolean _nr_poz_ok;
	
	//totaluri
	long aparitii;							//numarul de aparitii al seciunii entit_bursa (max 1)
	/**
	 * aparitii is raised by each Bursa_entit.aggregation, and suma_c sums their suma_entitate
	 * values for updateDeclaratie230.
	 */
	long suma_c;										//totaluri pe sectiune
	
  /****************Cache pentru validarile pe sectiune*******************************/
	public static Set<String> _sectiuneUnica 	= new HashSet<String>();
	
	/**
	 * One slot in the inherited per-tag list, so codTag must be ID_INT_DECLARATIE230, which is 0.
	 */
	public static final int	TAG_COUNT 			 = 1;
	public static final int ID_INT_DECLARATIE230 = 0;
	
	public Declaratie230(ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent, TAG_COUNT);
	}
	
	public void checkTag(int codTag)
	{
	
		startValidation(codTag);
		    
    _cif_c    = _validator.nextAttributeAsCif("cif_c", 1);
    _cif_c_f  = _validator._integerValue;
    _cif_c_ok = _validator._attributeOK;
    
    // Accepted values run from 0 to 1000; the text form is what aggregation checks for repeats.
    _nr_poz   	= _validator.nextAttributeInInterval(0L, 1000L, "nr_poz", 0, 1, 1);
    _nr_poz_f  	= _validator._integerValue;
    _nr_poz_ok 	= _validator._attributeOK;
    
    _nume_c    = _validator.nextAttribute("nume_c", 75, 4, 0);
    _nume_c_ok = _validator._attributeOK;
    
    _initiala_c    = _validator.nextAttribute("initiala_c", 2, 4, 0);
    _initiala_c_ok = _validator._attributeOK;
    
    _prenume_c = _validator.nextAttribute("prenume_c", 75, 4, 0);
    _prenume_c_ok = _validator._attributeOK;
    
    _adresa_c    = _validator.nextAttribute("adresa_c", 200, 4, 0);
    _adresa_c_ok = _validator._attributeOK;
    
    _telefon_c    = _validator.nextAttribute("telefon_c", 15, 4, 0);
    _telefon_c_ok = _validator._attributeOK; 
    
    _fax_c    = _validator.nextAttribute("fax_c", 15, 4, 0);
    _fax_c_ok = _validator._attributeOK;
    
    _email_c    = _validator.nextAttribute("email_c", 250, 4, 0);
    _email_c_ok = _validator._attributeOK;
  
    endValidation(codTag);
    
	} // end checkTag
	
	/**
	 * Adds 1 to the parent's agg_totalPlata_A per declaration, so the borderou total is compared
	 * with the number of declarations. For nr_poz and the CNP the else belongs to the inner
	 * contains test: a null value is neither reported nor recorded, the first occurrence is stored
	 * in the static set and each later repeat adds Rnr_poz or Rcif_c, so positions "5", "5" give
	 * one error. The aparitii check only sees counts from entity sections aggregated before this
	 * runs.
	 */
	public void aggregation(int codTag)
  {
    //parintele borderoului
    Borderou230 _B230 = (Borderou230) _parent;
    
    //totaluri
    _B230.agg_totalPlata_A += 1;
    
    //pozitia din borderou numai unica
    if (_nr_poz != null)
      if (Borderou230._nrPozUnic.contains(_nr_poz))
        _validator.addError(1, "Rnr_poz", 
                            "", 
                            _validator.fillParams(
                                "nr_poz trebuie sa fie unic pe borderou",
                                new Object[] {}));
      else
        Borderou230._nrPozUnic.add(_nr_poz);
    
    //cnp contribuabil unic pe borderou
    if (_cif_c != null)
      if (Borderou230._cnpUnic.contains(_cif_c))
        _validator.addError(1, "Rcif_c", 
                            "", 
                            _validator.fillParams(
                                "cnp contribuabil trebuie sa fie unic pe borderou",
                                new Object[] {}));
      else
        Borderou230._cnpUnic.add(_cif_c);
    
    //asigurarea de aparitie maxim o aparitie a sectiunii bursa-entitate
    if (aparitii > 1)
      _validator.addError(1, "R_aparitii", 
                          "", 
                          _validator.fillParams(
                              "sectiunea bursa-entitate trebuie sa aiba maxim o aparitie",
                              new Object[] {}));
  }
	
	public void initialization()
	{
		_luna						    = null;
		_luna_f					    = 0;
		_luna_ok					  = false;
		_an							    = null;
		_an_f						    = 0;
		_an_ok						  = false;
		_nume_c					    = null;
		_nume_c_ok			    = false;
		_initiala_c				  = null;
		_initiala_c_ok		  = false;
		_prenume_c				  = null;
		_prenume_c_ok	      = false;
		_adresa_c					  = null;
		_adresa_c_ok			  = false;
		_telefon_c					= null;
		_telefon_c_ok				= false;
		_cif_c							= null;
		_cif_c_f						= 0;
		_cif_c_ok						= false;
		
		// Reset here, together with suma_c below, so the entity count and amount of one
		// declaration do not carry into the next.
		aparitii            = 0;
		
		_fax_c					    = null;
		_fax_c_ok			      = false;
		_email_c					  = null;
		_email_c_ok					= false;
		
		
		_sectiuneUnica.clear();
		
		suma_c = 0;
	}
	
}
