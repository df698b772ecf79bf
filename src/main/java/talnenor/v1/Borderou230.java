/*
 * Holds and validates the header attributes of one borderou record, reading them in a fixed order
 * from a shared ValidatorImpl and copying each value's text, parsed number and status right after
 * every read, before the next read overwrites them. Declaratie230 objects below it add to
 * agg_totalPlata_A and to the two static sets during their aggregation, and aggregation here then
 * compares that running count with the declared total. initialization clears all fields and both
 * static sets, so it has to run before each new borderou for the uniqueness checks and the count
 * to start from zero.
 */
package talnenor.v1;

import dec.DECConst;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Borderou230 extends DataObjectRoot {

	//atributele
	String 	_luna;
	long 		_luna_f;						//luna din perioada de referinta
	boolean _luna_ok;
	String 	_an;
	long 		_an_f;							//anul din perioada de referinta
	boolean _an_ok;
	
	String 	_den;								//denumirea plătitorului
	boolean _den_ok;
	
	String 	_cui;								//codul unic de înregistrare al plătitorului
	long 		_cui_f;
	boolean _cui_ok;
	boolean _cif_reprezentant_ok;
	
	String 	_nr_borderou;				//număr borderou
	long 		_nr_borderou_f;
	boolean _nr_borderou_ok;
	
	String 	_data_borderou;			//data borderou
	Date		_data_borderou_f;
	
	String 	_totalPlata_A;			//total plată
	long 		_totalPlata_A_f;
	boolean _totalPlata_A_ok;
	
	/**
	 * Running count built by Declaratie230.aggregation, which adds 1 per declaration; aggregation
	 * compares it with _totalPlata_A_f.
	 */
	long		agg_totalPlata_A;							//suma calculata din declaratiile borderoului

	String 	_den_i;								//denumirea împuternicitului/intermediarului
	boolean _den_i_ok;
	
	String 	_cif_i;								//codul de identificare fiscală al împuternicitului/intermediarului
	long 		_cif_i_f;
	boolean _cif_i_ok;
	
	String 	_adresa_i;						//adresa împuternicitului/imtermediarului
	boolean _adresa_i_ok;
	
	String 	_telefon_i;						//telefonul împuternicitului/imtermediarului
	boolean _telefon_i_ok;
	
	String 	_fax_i;								//faxul împuternicitului/imtermediarului
	boolean _fax_i_ok;
	
	String 	_email_i;							//e-mail-ul împuternicitului/imtermediarului
	boolean _email_i_ok;
	
	/*****************Cache pentru validarile pe borderou***************************/
	public static Set<String> _nrPozUnic 		= new HashSet<String>();	//nr poz unic pe borderou
	/**
	 * Both sets are static, so every Borderou230 instance shares them; only initialization empties
	 * them, and Declaratie230.aggregation fills them.
	 */
	public static Set<String> _cnpUnic 			= new HashSet<String>();	//cnp contribuabil unic pe borderou
	
	/**
	 * Sizes the inherited per-tag list to one slot, so ID_INT_BORDEROU230, which is 0, is the only
	 * codTag that startValidation and endValidation can index.
	 */
	public static final int	TAG_COUNT 			= 1;
	public static final int ID_INT_BORDEROU230 	= 0;
	
	public Borderou230(ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent, TAG_COUNT);
	}
	
	public void checkTag(int codTag)
	{
		// startValidation must come first so the validator begins from the attribute list stored
		// for codTag.
		startValidation(codTag);
	
		// codul, denumirea ;cif
		_luna    = _validator.nextAttributeInInterval(12L, 12L, "luna", 0, 1, 1);
    _luna_f  = _validator._integerValue;
    _luna_ok = _validator._attributeOK;
    
    _an    = _validator.nextAttributeInInterval(2020L, 2025L, "an", 0, 1, 1);
    _an_f  = _validator._integerValue;
    _an_ok = _validator._attributeOK;
    
    // When the flag is 1 the method stops after luna and an, so the later fields keep their
    // previous values and endValidation is not reached.
    if (_validator._extractValuesFlag == 1) return;
    
    _den    = _validator.nextAttribute("den", 75, 4, 1);
    _den_ok = _validator._attributeOK;
    
    _cui    = _validator.nextAttributeAsCif("cui", 1);
    _cui_f  = _validator._integerValue;
    _cui_ok = _validator._attributeOK;
    
    _nr_borderou   	= _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "nr_borderou", 0, 1, 1);
    _nr_borderou_f  = _validator._integerValue;
    _nr_borderou_ok = _validator._attributeOK;

    // The parsed date is read from the validator's _dateValue rather than _integerValue.
    _data_borderou    = _validator.nextAttribute("data_borderou", 0, 3, 1);
    _data_borderou_f  = _validator._dateValue;
    
    _totalPlata_A   	= _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
    _totalPlata_A_f  = _validator._integerValue;
    _totalPlata_A_ok = _validator._attributeOK;
    
    _den_i    = _validator.nextAttribute("den_i", 60, 4, 0);
    _den_i_ok = _validator._attributeOK;
        
    _cif_i 		= _validator.nextAttributeAsCif("cif_i", 0);
    _cif_i_f  = _validator._integerValue;
    _cif_i_ok = _validator._attributeOK;
    
    _adresa_i 		= _validator.nextAttribute("adresa_i", 200, 4, 0);
    _adresa_i_ok = _validator._attributeOK;
    
    _telefon_i 		= _validator.nextAttribute("telefon_i", 15, 4, 0);
    _telefon_i_ok = _validator._attributeOK;
    
    _fax_i 		= _validator.nextAttribute("fax_i", 15, 4, 0);
    _fax_i_ok = _validator._attributeOK;
    
    _email_i 		= _validator.nextAttribute("email_i", 250, 4, 0);
    _email_i_ok = _validator._attributeOK;
    
    endValidation(codTag);
	} // end checkTag
	
	public void aggregation(int codTag)
  {
		
	  // Example: three declarations raise agg_totalPlata_A to 3; a declared totalPlata_A of "3"
	  // passes, while "4" adds error R31 with the parameters "4" and "3".
	  if (_totalPlata_A_f != agg_totalPlata_A)
      _validator.addError(1, "R31", 
                          "suma de control – mod de calcul eronat",
                          _validator.fillParams(
                              "Suma de control totalPlata_A(@0@)" +
                              "= Suma de control totalPlata_A calculata cf. regulii(@1@)",
                              new Object[] {_totalPlata_A, Long.toString(agg_totalPlata_A)}));
	     
  }
		
	public void initialization()
	{
		_luna				= null;
		_luna_f			= 0;
		_luna_ok		= false;
		_an					= null;
		_an_f				= 0;
		_an_ok			= false;
		_den				= null;
		_den_ok			= false;
		_cui				= null;
		_cui_f			= 0;
		_cui_ok			= false;
		_nr_borderou	= null;
		_nr_borderou_f= 0;
		_nr_borderou_ok= false;
		_data_borderou= null;
		_data_borderou_f= null;
		_totalPlata_A= null;
		_totalPlata_A_f= 0;
		_totalPlata_A_ok= false;
		
		agg_totalPlata_A = 0;
		
		// Clearing the static sets here resets the per-borderou duplicate checks that
		// Declaratie230.aggregation runs.
		_nrPozUnic.clear();
		_cnpUnic.clear();
		
		_den_i				= null;
		_den_i_ok			= false;
		_cif_i				= null;
		_cif_i_f			= 0;
		_cif_i_ok			= false;
		_adresa_i			= null;
		_adresa_i_ok	= false;
		_telefon_i		= null;
		_telefon_i_ok	= false;
		_fax_i				= null;
		_fax_i_ok			= false;
		_email_i			= null;
		_email_i_ok		= false;
	}
}
