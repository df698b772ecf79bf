package talnenor.v1;

import talnenor.Parameters;

/**
 * Aceasta este clasa superioara tuturor claselor DataObject.
 * 
 * Ierarhizarea claselor DataObject se face dupa ierarhizarea
 * tagurilor din documentul XML
 */

 public abstract class DataObjectRoot
{
	ValidatorImpl _validator;
	Parameters    _params;
	DataObjectRoot _parent;
	Object[]      _attribFullList;
	
  /**
   * Constructor pentru clasa superioara. 
   * Specificul metodei difera in functie de tagul
   * vizat din documentul XML. 
   */
  public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int tagCount)
  {
    _validator = validator;
    _parent    = parent;
    
    // setParams reads from _validator, so it must follow the assignment above.
    setParams();

    //numarul maxim de tipuri de tag din acest context
    if (tagCount == 0)
      tagCount = 1;
    
    // One saved attribute list per tag id. startValidation and endValidation index it directly, so
    // a tag id must be below tagCount.
    _attribFullList = new Object[tagCount];

    for (int counter = 0; counter < tagCount; counter++)
      _attribFullList[counter] = null;
  } // end DataObject
  
  public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent)
  {
	this(validator, parent, 1); 
  }
  
  protected void startValidation(int idTag)
  {
    _validator.initializeAtribList(_attribFullList[idTag]);
  }

  protected void endValidation(int idTag)
  {
    Object fullList;
    
    fullList = _validator.finalizeAttribCheck();
    
    // A null result keeps the list saved by an earlier pass.
    if (fullList != null)
      _attribFullList[idTag] = fullList;
  }
    
	public void setParent(DataObjectRoot parent)
	{
		_parent = parent;
	}

	public void setParams()
  {
    _params = _validator.getParams();
  }
}
