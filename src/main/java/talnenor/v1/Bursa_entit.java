/*
 * Validates one entity section nested under a Declaratie230, which itself sits under a
 * Borderou230, reading its attributes from the shared validator and keeping the text, parsed value
 * and status of each. checkTag reaches the grandparent borderou to compare fiscal codes, and
 * aggregation pushes this section's amount and an occurrence count into the parent declaration,
 * whose own aggregation then rejects more than one section.
 */
package talnenor.v1;

import dec.DECConst;

public class Bursa_entit extends DataObjectRoot
{
	//atributele
	String 	_bifa_entitate;							//flag entitate (sau asociatia sportiva)
	long 		_bifa_entitate_f;
	boolean _bifa_entitate_ok;
	
	String 	_suma_entitate;							//suma entitate
	long 		_suma_entitate_f;
	boolean _suma_entitate_ok;
	
	String 	_den_entitate;							//denumirea entitatii (sau asociatiei sportive)
	boolean _den_entitate_ok;
	
	String 	_cif_entitate;							//codul fiscal al entitatii (sau asociatiei sportive)
	long 		_cif_entitate_f;
	boolean _cif_entitate_ok;
	
	String 	_cont_entitate;							//contul entitatii (sau asociatiei sportive)
	boolean _cont_entitate_ok;
	
	String	_cota;
	double 	_cota_f;
	
	String  _valabilitate_distribuire;	//valabilitatea distribuirii
	long 		_valabilitate_distribuire_f;
	boolean _valabilitate_distribuire_ok;
	
	String  _acord;											//acord
	long 		_acord_f;
	boolean _acord_ok;
	
	public static final int TAG_COUNT 						= 1;
	public static final int ID_INT_BURSA_ENTIT 	  = 0;
  
	public Bursa_entit(ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent, TAG_COUNT);
	}

	public void checkTag(int codTag)
	{
		startValidation(codTag);
		
		//parintele declaratiei
		Borderou230 _B230 	= (Borderou230)	  _parent._parent;
		
		_bifa_entitate   	= _validator.nextAttributeInInterval(1L, 1L, "bifa_entitate", 0, 1, 1);
    _bifa_entitate_f  = _validator._integerValue;
    _bifa_entitate_ok = _validator._attributeOK;
    
    _valabilitate_distribuire   	= _validator.nextAttributeInInterval(1L, 2L, "valabilitate_distribuire", 0, 1, 0);
    _valabilitate_distribuire_f 	= _validator._integerValue;
    _valabilitate_distribuire_ok 	= _validator._attributeOK;
    
    _suma_entitate   = _validator.nextAttributeInInterval(0L, DECConst.LONG_15, "suma_entitate", 0, 1, 0);
    _suma_entitate_f  = _validator._integerValue;
    _suma_entitate_ok = _validator._attributeOK;
    
    _den_entitate    = _validator.nextAttribute("den_entitate", 60, 4, 0);
    _den_entitate_ok = _validator._attributeOK;
    
    _cif_entitate    = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_10, "cif_entitate", 0, 1, 0);
    _cif_entitate_f  = _validator._integerValue;
    _cif_entitate_ok = _validator._attributeOK;
      
    // _B230 is the object two levels up, so its cast holds only when this section sits below a
    // Declaratie230 below a Borderou230. The comparison is on the raw strings and is skipped when
    // either code is missing; for example cui "123" with cif_entitate "456" adds error Rentitate.
    if ((_B230._cui != null) && (_cif_entitate != null) && (!_B230._cui.equals(_cif_entitate)))
      _validator.addError(1, "Rentitate", "", 
                          _validator.fillParams(
                              "cui entitate (@0@)trebuie sa fie egal cu cui declarant(@1@) ",
                              new Object[] {Long.toString(_cif_entitate_f), _B230._cui}));
    
    _cota			 = _validator.nextAttributeDblPattern(0.0, null, 6, 2, "procent", 0);
	  _cota_f    = _validator._realValue;
	  
	  // The percentage is scaled by 100 before comparison, so 3.5 gives 350 and passes, while a
	  // value whose scaled and rounded result exceeds 350 is rejected.
	  if (_validator.round(_cota_f*100.00) > 350)
      _validator.addError(1, "R_procent", 
                          "", 
                          "procentul nu poate depasi valoarea 3.5");
	  
	  _cont_entitate       = _validator.nextAttribute("cont_entitate", 24, 4, 1);
	  _cont_entitate_ok    = _validator._attributeOK;
	  
	  // A negative result from validareIban marks the account as invalid and adds error R20.
	  if (_validator.validareIban(_cont_entitate) < 0)
      _validator.addError(1, "R20", "", "cont_entitate: cont IBAN incorect");
	  
	  _acord 		= _validator.nextAttributeInInterval(0L, 1L, "acord", 0, 1, 0);
    _acord_f  = _validator._integerValue;
    _acord_ok = _validator._attributeOK;
    
    endValidation(codTag);
	}
	
	public void aggregation(int codTag)
  {
    //parintele declaratiei
    Declaratie230 _D230 = (Declaratie230) _parent;

    // The parent counts its entity sections here; Declaratie230.aggregation reports R_aparitii
    // once the count is above 1, so this has to run before the parent's aggregation.
    _D230.aparitii++;
    
    // Example: a section with suma_entitate 250 adds 250 to suma_c, which updateDeclaratie230
    // later sends as "250".
    _D230.suma_c += _suma_entitate_f;
  }
	    
	public void initialization()
	{
		_bifa_entitate		= null;
		_bifa_entitate_f	= 0;
		_bifa_entitate_ok	= false;
		
		_suma_entitate		= null;
		_suma_entitate_f	= 0;
		_suma_entitate_ok	= false;
		
		_den_entitate			= null;
		_den_entitate_ok	= false;
		
		_cif_entitate			= null;
		_cif_entitate_f		= 0;
		_cif_entitate_ok	= false;
		
		_cont_entitate			= null;
		_cont_entitate_ok		= false;
		
		_valabilitate_distribuire= null;
		_valabilitate_distribuire_f= 0;
	  _valabilitate_distribuire_ok= false;
		
		_cota 						= null;
		_cota_f 					= 0;
		
		_acord						= null;
		_acord_f					= 0;
		_acord_ok					= false;
	}
}
