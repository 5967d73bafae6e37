/*
 * Evaluates formulas held as arrays of CVariableBase tokens, where each token carries a type code
 * in shType and a number in dbValue. Values are resolved against data the caller supplies first
 * through the setters: screen column inputs and outputs, footer columns, header extras, quantity,
 * rate and gross, exchange rate, and the parallel server tables. evalFormula copies the tokens,
 * then repeatedly picks the highest-ranked token using Priority. It reduces that token with its
 * neighbours into a CON constant and shrinks the working array through excludeBuffer or trunc
 * until a single operand remains. Operand values come from GetVarValue, which sends local codes to
 * GetValue and looks up all other codes in the server tables. init must run before the column
 * setters, and Close resets the state between uses.
 */
package com.zennoza.ui;

import com.zennoza.ui.holder.CVariableBase;

import java.text.DecimalFormat;

/**
 * All evaluation inputs live in instance fields, so an instance serves one evaluation context at a
 * time and its setters must run before evalFormula.
 */
public class CLFormula
{
	/**
	 * FOOTERCOLUMNSFORARRAY sizes HeaderColumnsPtr in init and sets the width of each
	 * screen-column code band in IsItLocalVar, and MAXSCREENCOLUMNS sizes Columns.
	 */
	static final short FOOTERCOLUMNSFORARRAY  =20,
		  			   MAXSCREENFOOTERCOLUMNS = 10,
                       MAXSCREENCOLUMNS       = 20,
                       MAXPREDECODEDVARS      =100;

    /**
     * Operator token codes; Priority compares them with the full shType, while evalFormula
     * switches on shType modulo 256.
     */
    static final short CND=218,PER=200,PLS=199,MIN=198,DIV=201,MUL=202,
                       LBR=205,RBR=204,LES=206,AMP=219,STARTOFDOUBLEVARIABLES=236,
                       GTH=212,EQL=213,NEQ=214,INTO=216,BDG=210,BDH=211,
                       OBL=209,ROF=217,CUT=207,UCUT=215,XLS=220;
    /**
     * CON and LNG tokens carry their number in dbValue, and a low byte equal to STARTOFHEADERVAR
     * selects a HeaderExtraValues lookup.
     */
    static final short TIL=4,TOT=5,LNG=6,CON=1,DTADD= 210,DTDF=208,
                       STARTOFHEADERVAR= 142,FIRSTVARIABLE=10,GROSS_VARIABLE=57;
    /**
     * Month lengths indexed 1 to 12, with slot 0 unset; February is stored as 29 and nodaysGreg
     * decides when it is 28.
     */
    int			   []days_ar;

    /**
     * Rewritten on every reduction pass of evalFormula to the current working array and the index
     * of the token it is about to reduce.
     */
    CVariableBase   []g_formula;
    int                g_formulaIndex;
    CLScreenColumns []Columns;
    double			[]Amount;
    double             StockValue,Gross,Quantity,OriginalAmount,Rate,ExchgRate,UnitConv,MaxVars;
	
    /**
     * The three server arrays are parallel: entry i has code serverVariables[i], parameter
     * serverParams[i] and value serverValues[i], so both lookups need serverParams and
     * serverValues at least as long as serverVariables.
     */
    char           []serverVariables;
    int           []serverParams;
    double           []serverValues;
    double           []userValues;
    double []HeaderColumnsPtr;
    double []HeaderExtraValues;
    double RDGrandTotals;


    public CLFormula()
    {
      // Only the month table is built here; Columns and HeaderColumnsPtr stay null until init
      // runs.
      days_ar = new int[13];
      days_ar[1] = 31;
      days_ar[2] = 29;
      days_ar[3] = 31;
      days_ar[4] = 30;
      days_ar[5] = 31;
      days_ar[6] = 30;
      days_ar[7] = 31;
      days_ar[8] = 31;
      days_ar[9] = 30;
      days_ar[10] = 31;
      days_ar[11] = 30;
      days_ar[12] = 31;
      g_formula = null;
      g_formulaIndex = -1;
      serverVariables = null;
      serverParams = null;
      serverValues = null;
      userValues = null;
    }


  public void Create()
  {
    init();
  }

  public void init()
  {
      // Slots stay null until SetScreenColumnValues creates them, and GetValue treats a null slot
      // as 0.
      Columns = new CLScreenColumns[MAXSCREENCOLUMNS];
      Amount = new double[2];
      HeaderColumnsPtr = new double[FOOTERCOLUMNSFORARRAY];
      HeaderExtraValues = null;
  }

    void      Open ()
    {

      // Opening only resets state; values still have to be supplied through the setters.
      Close();
    }

    short GetMaxScreenColumns()
    {
      return(MAXSCREENCOLUMNS);
    }

    short GetMaxFooterColumns()
    {
      return(MAXSCREENFOOTERCOLUMNS);
    }


    /**
     * Scalars are zeroed, and the Columns and HeaderColumnsPtr arrays are cleared in place so
     * later setters can reuse them. References to caller-supplied arrays and to Amount are
     * dropped.
     */
    void InitialiseVariables ()
    {
      
    StockValue      = 0.0;
    Gross           = 0.0;
    OriginalAmount  = 0.0;
    Rate            = 0.0;
    Quantity        = 0.0;
    ExchgRate       = 0.0;
    UnitConv        = 0.0;
    int i=0;
    if(Columns!=null)
    	for (;i< Columns.length; i++) 
    		if (Columns[i] != null) 
    			Columns[i].clear();
        
    if(HeaderColumnsPtr!=null)
    	for (i=0;i< HeaderColumnsPtr.length; i++) HeaderColumnsPtr[i]=0;

    HeaderExtraValues=null;
    
    Amount = null;
    serverVariables=null;
    serverParams=null;
    serverValues=null;
    g_formula = null;
    userValues = null;
    g_formulaIndex=(-1);
    MaxVars         = 0.0;
  }

  

  double Fabs(double value)
  {
    if(value < 0)
    return (-value);
    return(value);
  }

  
 /**
  * Returns 0 for a null token, for a low byte of 0, and when no table entry matches.
  */
 double GetVarValue(CVariableBase var)
  {

    double result=0.0;
    int i;

    if(var!=null)
    {
		if(IsItLocalVar(var))
		{
			result = GetValue(var);
		}
		else
		{
			int varCode;

			varCode = var.shType&0xff;

			if(varCode>0)
			{
				// For a header token, dbValue is the index into HeaderExtraValues.
				if(varCode==STARTOFHEADERVAR)
				{
					int value;

					value=(int)var.dbValue;
					if(HeaderExtraValues!=null)
						result = HeaderExtraValues[value];
				}
				else
				{
					// A low byte of STARTOFDOUBLEVARIABLES means the real code sits in the high
					// byte; for example, shType (60<<8)|236 is looked up as code 60.
					if(varCode==STARTOFDOUBLEVARIABLES)
						varCode=((var.shType) >> 8)&0xff;
					if(serverVariables!=null)
					{
						for(i=0;i<serverVariables.length;i++)
						{
							// An entry matches on the bare code, on the full shType, or when the
							// entry is itself a double-variable entry whose high byte equals the
							// code. Only entries with parameter 0 count, and the first match wins.
							if(((serverVariables[i] == varCode)||(var.shType == (short)(serverVariables[i])) || ((serverVariables[i] & 0xff) == STARTOFDOUBLEVARIABLES && (serverVariables[i]>>8&0xff) == varCode) )&&	serverParams[i] == 0)
							{
								result = serverValues[i];
								return result;
							}
						}
					}
				}
			}
		}
    }
    return result;
  }

 double GetValue(CVariableBase var)
 {
	 int varCode;
	 double retVal=0.0;
	 
	 // Low byte bands: 10 to 29 read Columns[code-10].Input, 30 to 49 read
	 // Columns[code-30].Output, and 166 to 185 read HeaderColumnsPtr[code-166]. For example, code
	 // 32 reads Columns[2].Output.
	 varCode = var.shType%256;
	 
	 if(varCode == STARTOFHEADERVAR)
	 {
		 int value = (var.shType>>8)&0xff;
	 }
	 else
	 {
		 if (varCode >= 10 && varCode <30)
		     {
		       if (Columns[varCode-10] != null) retVal = Columns[varCode-10].Input;
		     }
		 else if(varCode >= 30 && varCode<50)
		     {
		       if (Columns[varCode-10-20] != null) retVal = Columns[varCode-10-20].Output;
		     }
		 else if(varCode>=166 && varCode<186)
		     {
		       if (HeaderColumnsPtr != null) retVal = HeaderColumnsPtr[varCode-166];
		     }
		 else
		 {
			 switch(varCode)
			 {
			 case CON:
			 case LNG:
			     retVal = var.dbValue;
			     break;
			 case 52:
			     retVal = Quantity;
			 break;
			 case 53:
			     retVal = Rate;
				 break;
			 case 54:
				 retVal = OriginalAmount;
				 break;
			 case GROSS_VARIABLE:
				 retVal = Gross;
				 break;
			 case 58:
				 retVal = StockValue;
				 break;
			 // A negative rate is stored as its reciprocal, so -4 yields 0.25, and a zero rate
			 // yields 1.0.
			 case 74: // Exchange Rate
				 if (ExchgRate != 0.0)
					 retVal = ExchgRate < 0.0 ? -1.0/ExchgRate : ExchgRate ;
					 else retVal=1.0;
				 break;
			 // Both 76 and 77 yield UnitConv here, but IsItLocalVar lists only 77, so through
			 // GetVarValue a code of 76 is looked up in the server tables.
			 case 76: //unit conversion factor
				 retVal = UnitConv;
				 break;
			 case 77: //unit conversion factor
				 retVal = UnitConv;
				 break;
			 }
		 }
	 }
	 return(retVal);
 } 
       
 /**
  * Higher results are reduced first: brackets 20, codes 70 to 73 get 10, multiplicative and
  * comparison operators 8, the default 9, PLS, MIN and DTDF 7, and ROF 5. Codes outside the listed
  * parameterised sets get 0, which marks them as operands. Because evalFormula takes only a
  * strictly greater rank, the leftmost of equal-rank operators is reduced first, so a MIN b PLS c
  * computes a-b before adding c.
  */
 int Priority(CVariableBase var )
{

  int  result= 9, varCode=0;

   
   if(var!=null)
   varCode=var.shType;

   switch(varCode)
     {
       case LBR:   return(20);
       case RBR:   return(20);
       case UCUT:
       case CND :
       case MUL :
       case DIV :
       case PER :
               result= 8 ;
               break;
       case LES :
       case GTH :
       case EQL :
       case NEQ :
       case INTO:
       case CUT:
       case XLS:        result=8 ;
                        break ;
       case ROF:        result=5 ;
                        break;
       case PLS:
       case MIN:
       case DTDF:      result=7 ;
                       break ;
       case OBL:
       case BDG:
       case BDH:       break;
       default:
                       if ((varCode>=70) && (varCode<=73))
                       {
                         result=10; break ;
                       }
                       // Anything that is not a parameterised variable has no priority
                       if (!((varCode<=94) && (varCode>=91) || (varCode==79) ||
                          (varCode==81) || (varCode==63) || (varCode==69) || (varCode==65) || (varCode==67) ||
                           (varCode >=97) && (varCode<=106) || (varCode==110) || (varCode==113) || (varCode>=117) && (varCode<=137) || (varCode==141)))
                       {
                         result=0;
                         break ;
                       }
     }
   return(result);

}

 /**
  * The parameter is the value of the next token, except for codes 70 to 73 and for a token at the
  * end, which use 0. For example, the tokens [99, CON 3] return the server value whose code is 99
  * and whose parameter is 3. Code 141 indexes userValues by the parameter, and header tokens index
  * HeaderExtraValues.
  */
 double GetVarValueWithParamCashe(CVariableBase []formula,int index)
{

  double result = 0.0;

  short varCode;
  int varParam, i;
    
  varCode = (short)(formula[index].shType%256);
  if (varCode > 0)
  {  	
      if (varCode == 70 || varCode == 71 || varCode == 72 || varCode == 73)
          varParam = 0 ;
      else 
      {		  
		if(formula.length<=(index+1))
            varParam=0;
		else
        	varParam = (int)GetVarValue(formula[index+1]);
      }

      if (varCode == STARTOFHEADERVAR)
      {
          result = HeaderExtraValues[varParam];
          return(result);
      }


      if (varCode == 141)
	  {
          if (userValues != null) result = userValues[varParam];
	  }
      else
      if (serverVariables != null)
      {
        for (i = 0 ; i < serverVariables.length; i++)
        {

         if ((serverVariables[i] == varCode) && serverParams[i] == varParam)
         {
        	 result = serverValues[i];
        	 return(result);

         }

        }
      }
   }
    return(result);

 }

 /**
  * Each pass finds the operator to apply and replaces it and its operands with one CON token, so
  * the array shrinks until a lone operand is returned.
  */
 double evalFormula(CVariableBase[] formula)
{

  double result=0.0;
  CVariableBase []workSpace;
  int index=0,highPriorityFunction,leftIndex=0,prevIndex=0,lastCloseBracketIndex,openBracketFound;
  int i,stackPtr,formulaLength = 0;
  short varvalue=0;

 formulaLength = formula.length;

  // Skip a leading TIL, TOT or AMP marker
 if(formula[0].shType==TIL|| formula[0].shType==TOT || formula[0].shType==AMP)
	 index=1;

 if (formulaLength!=0)
  {
 	// Works on fresh token objects from arrayCopy, so the later rewrites of shType and dbValue
 	// leave the caller's formula intact.
 	workSpace = new CVariableBase[formula.length-index];
 	arrayCopy(formula,index,workSpace,0,formula.length-index);

   // While still work to do
   while(formulaLength>=0&&formulaLength<1024)
   {
  	  index=0;
  	  highPriorityFunction=0;
  	  stackPtr=0;
      // Get High Priority Command
      for(i=0;i<workSpace.length;i++)
  	  {
  	  // leftIndex records the position just before the chosen token, which is where the left
  	  // operand sits, and stackPtr counts how often the best rank rose, so 0 means no operator was
  	  // found.
  	  if(Priority(workSpace[i])>highPriorityFunction)
  	   {
        index=i;
  	    leftIndex=prevIndex;
  	    highPriorityFunction=Priority(workSpace[i]);
  	    stackPtr++;
  	   }
       prevIndex=i;
  	   }
      //Save Formula Feature
      g_formula = null;
      g_formulaIndex = index;
      g_formula = workSpace;

      if ((stackPtr==0) && (workSpace.length == (index+1)))
        return (GetVarValue(workSpace[index]));

      varvalue = (short)(workSpace[index].shType%256);
      switch(varvalue)
       {
  	    // Floors the left operand and marks it LNG; for example, [CON 7.8, INTO] becomes [LNG 7].
  	    case INTO:
                  workSpace[leftIndex].dbValue = Math.floor(GetVarValue(workSpace[leftIndex]));
  	    		  workSpace[leftIndex].shType=LNG;
  	    		  workSpace = excludeBuffer(workSpace,index,index);
 	              formulaLength--;
  	              break;
  	    // Nested brackets are counted until the matching RBR is found at i, and an unmatched
  	    // bracket gives 0. The inner tokens are evaluated recursively and the LBR slot takes the
  	    // result. For example, [LBR, a, PLS, b, RBR, MUL, c] becomes [CON a+b, MUL, c].
  	    case LBR:
  	    	openBracketFound = 1;
  	    	lastCloseBracketIndex = 0;
  	    	for(i=index+1;i<formulaLength && openBracketFound!=0;i++,lastCloseBracketIndex++)
  	    	{
  	    		if(workSpace[i].shType==LBR)
  	    			openBracketFound++;
  	    		else if(workSpace[i].shType==RBR && --openBracketFound<=0)
  	    			break;
  	    	}
  	    	if(i==formulaLength || openBracketFound>0){ return(0.0); }
  	    	CVariableBase[] innerFormula = trunc(workSpace,index+1,i);
            if((formulaLength-i)>0) workSpace = excludeBuffer(workSpace,index+1,i);
            workSpace[index].shType=CON;
            workSpace[index].dbValue = evalFormula(innerFormula);
            formulaLength -=lastCloseBracketIndex+1;
            result=0.0;
            break;
  	    case MIN:
  	    case PLS:
  	    case MUL:
  	    case DIV:
  	    case DTDF:
  	   	case CUT:
  	    case UCUT:
  	    case GTH:
  	    case LES:
  	 	case XLS:
  	    case EQL:
  	    case ROF:
  	    	// Binary operators take the left operand at leftIndex and the right operand at
  	    	// index+1, and a token with no left neighbour gives 0.
  	    	if(index==0) return(0.0);
  	    	// diff_date takes the right operand as the start, so the left operand must be the
  	    	// later packed date or the result is 0.
  	    	if(varvalue==DTDF){
  	    			   result = diff_date((int)GetVarValue(workSpace[index+1]),
  	    					   				  (int)GetVarValue(workSpace[leftIndex]));
  	    			   
  	    	     	   }
  	    	else if(varvalue==ROF)
  	    			{
  	    			  result = GetVarValue(workSpace[leftIndex]);
  	    			  result = round(result,GetVarValue(workSpace[index+1]));
  	    			}  
  	    	else 	if(varvalue==PLS)
  	    			{
   	    			  result = GetVarValue(workSpace[index+1]) + GetVarValue(workSpace[leftIndex]);
  	    			}
  	    	else 	if(varvalue==MIN)
  	    			{
  	    			  result = GetVarValue(workSpace[leftIndex])-GetVarValue(workSpace[index+1]);  
  	    			}
  	    	else 	if(varvalue==MUL)
  	    			{
  	    			  result = GetVarValue(workSpace[index+1]) * GetVarValue(workSpace[leftIndex]);  
  	    			}
  	    	else 	if(varvalue==DIV)
  	    			{
  	    			  // Division by zero leaves the right value, 0, as the result.
  	    			  result = GetVarValue(workSpace[index+1]);
  	    			  if(result!=0)
  	    				  result = GetVarValue(workSpace[leftIndex])/result;
  	    			}
  	    	else 	if(varvalue==UCUT)
  	    			{
  	    			  // UCUT keeps whichever operand has the larger magnitude, and on equal
  	    			  // magnitudes it keeps the right one.
  	    			  result = GetVarValue(workSpace[leftIndex]);
  	    			  double result2 = GetVarValue(workSpace[index+1]);
  	    			  if(!(Fabs(result)>Fabs(result2)))
  	    				  result = result2;  
  	    			}
  	    	else 	if(varvalue==CUT)
  	    			{
  	    			  // CUT keeps whichever operand has the smaller magnitude, and on equal
  	    			  // magnitudes it keeps the right one.
  	    			  result = GetVarValue(workSpace[leftIndex]);
  	    			  double result2 = GetVarValue(workSpace[index+1]);
  	    			  if(!(Fabs(result)<Fabs(result2)))
  	    				  result = result2;  
  	    			}
  	    	else 	if(varvalue==LES)
  	    			{
  	    			  double value_1 = GetVarValue(workSpace[leftIndex]);
  	    			  double value_2 = GetVarValue(workSpace[index+1]);
  	    			  if (value_1 < value_2)
  	    			  	result = 1;
  	    			  else
  	    			  	result = 0;

  	    			}  	    	
  	    	else 	if(varvalue==GTH)
  	    			{
 	    			  double value_1 = GetVarValue(workSpace[leftIndex]);
	    			  double value_2 = GetVarValue(workSpace[index+1]);
						if(value_1>value_2)
							result = 1;
						else
							result = 0;

  	    			}
  	    	else 	if(varvalue==EQL)
  	    			{
  	    			 if(GetVarValue(workSpace[leftIndex])==GetVarValue(workSpace[index+1]))
  	    				 result = 1;
  		    	 	 else
  		    	 		 result = 0;
	    			}
  	    	// Removing the operator and its right operand leaves leftIndex unchanged because it
  	    	// lies before them; for example, [CON 6, DIV, CON 3] becomes [CON 2].
  	    	workSpace = excludeBuffer(workSpace,index,index+1);  
	    	formulaLength -=2;
  	    	workSpace[leftIndex].shType=CON;
  	    	workSpace[leftIndex].dbValue = result;
  	    	result=0.0;
  	    	break;
  	    case PER:
  	    	// Postfix percent: [CON 15, PER] becomes [CON 0.15].
  	    	result = GetVarValue(workSpace[leftIndex])/100.0;
  	    	workSpace[leftIndex].dbValue = result;
  	    	workSpace[leftIndex].shType=CON;
  	    	workSpace = excludeBuffer(workSpace,index,index);
  	    	formulaLength--;
  	    	result=0.0;
  	    	break;
  	    case NEQ:
    	  		// A leading NEQ negates the value of everything after it, so [NEQ, CON 5] gives
    	  		// -5; in any other position it gives 0.
    	  		if(index!=0) return(0.0);
    	  		CVariableBase[] negated = new CVariableBase[workSpace.length-1];
    	  		arrayCopy(workSpace,1,negated,0,workSpace.length-1);
   	 			return(-evalFormula(negated));
  	    case CND:
  	    	// Needs tokens on both sides. If left is less than right, the token after the right
  	    	// operand is the answer; otherwise everything up to and including that token is
  	    	// dropped and evaluation continues on the rest.
  	    	if(index==0 || index==formulaLength-1) return(0.0);
  	    	if(GetVarValue(workSpace[leftIndex])<GetVarValue(workSpace[index+1]))
  	    		return(GetVarValue(workSpace[index+2]));
  	    	workSpace = trunc(workSpace,index+3,workSpace.length);
  	    	formulaLength -=index+3;
  	    	if(formulaLength==0) return(0.0);
  	    	break;
  	    case 159:
  	    case 100:
  	    case 99:
  	    case 113:
  	    case 110:
  	    case 141:
 	    case OBL:
                     // The token becomes a CON holding the looked-up value, and its parameter
                     // token is removed.
                     result=GetVarValueWithParamCashe(workSpace,index);
                     workSpace[index].shType = CON;
                     workSpace[index].dbValue=result;
  	                 workSpace = excludeBuffer(workSpace,index+1,index+1);
  	                 formulaLength--;
		  break;
  		case 70:
  		case 71:
  		case 72:
  		case 73:
  		case 137:
  		case 130:
  		case 129:
                     // The looked-up value replaces the token, but the following token stays in
                     // place.
                     result=GetVarValueWithParamCashe(workSpace,index);
                     workSpace[index].shType = CON;
                     workSpace[index].dbValue=result;
  	                 break;
  		case 63:
  		case 79:
  		case 81:
  		case 65:
  		case 101:
  		case 67:
  		case 97:
  		case 103:
  		case 69:
  		case 98:
  		case 132:
  		case 134:
  		case 135:
  		case 136:
  		case 106:
		case 104:
		case 102:
     	case 105:
     	case 133:

 		case 122:
 		case 123:
 		case 125:
 		case 126:
 		case 127:
 		case 128:

     	case 131:
                     // Same as the first lookup group, except the parameter token is removed only
                     // when one exists.
                     result=GetVarValueWithParamCashe(workSpace,index);
                     workSpace[index].shType = CON;
                     workSpace[index].dbValue=result;
                     if(index+1<workSpace.length)
                     {
  	                   workSpace = excludeBuffer(workSpace,index+1,index+1);
  	                   formulaLength--;
                     }
  	                 break;
  	    default:
	          // Any other code at the highest rank stops evaluation with 0.
	          return(0.0);
  	 }
    }
  }
   else return(0.0);
 
   return(0.0);
 }

double RoundToDecimals(double pNumber,int pDecimals)
{
	// Formats with at most pDecimals fraction digits using DecimalFormat's default half-even
	// rounding, then parses back; for example, 1.2345678 with 3 gives 1.235.
	DecimalFormat clDecimalFormat = new DecimalFormat("#.##");
	clDecimalFormat.setMaximumFractionDigits(pDecimals);
	String sNumber = clDecimalFormat.format(pNumber);
	 return(Double.parseDouble(sNumber));
}

 /**
  * Units near 0.0001 to 0.1, and a little smaller, are matched after scaling by ten and rounded to
  * a fixed number of decimals; for example, 2.3456 with unit 0.01 becomes 23.456, then 23.5, then
  * 2.35. Any other unit rounds to the nearest multiple, with halves going away from zero: 18 with
  * unit 5 gives 20 and 17 gives 15. A zero unit returns the number unchanged.
  */
 double round(double inum,double dplaces)
 {

   double worknum,rounder;
   int work;
   int negative = 0;
   inum*=10;
   rounder=dplaces*10;

   /*
   **   Rounding units close to 0.1, 0.01, 0.001, 1e-04, 1e-05, 1e-06 or 1e-07
   **   are rounded to a fixed number of decimal places
   */

   if (Fabs(rounder - 0.001) < 0.00001)
   {
   	inum  = RoundToDecimals(inum,3);
   	return (inum/10.0);
   }
   else if (Fabs(rounder - 0.01) < 0.0001)
   {
	inum = RoundToDecimals(inum,2);
    return (inum/10.);
   }
   else if (Fabs(rounder - 0.1) < 0.001)
   {
	inum = RoundToDecimals(inum,1);
    return (inum/10.);
   }
   else if (Fabs(rounder - 0.0001) < 0.000001)
   {
   	inum = RoundToDecimals(inum,4);
   	return (inum/10.);
   }
   else if (Fabs(rounder - 0.00001) < 0.0000001)
   {
   	inum = RoundToDecimals(inum,5);
   	return (inum/10.);
   }
   else if (Fabs(rounder - 0.000001) < 0.00000001)
   {
   	inum = RoundToDecimals(inum,6);
   	return (inum/10.);
   }
   else if (Fabs(rounder - 0.000001) < 0.00000001)
   {
   	inum = RoundToDecimals(inum,7);
   	return (inum/10.);
   }
    else if (Fabs(rounder - 0.0000001) < 0.000000001)
   {
   	inum = RoundToDecimals(inum,8);
   	return (inum/10.);
   }

    // The sign is removed so the remainder is non-negative, and it is restored at the end.
    if(inum<0.){
   			 negative=1;
   			 inum=-inum;
             }

       if (rounder != 0.0)
       {
          worknum = inum % rounder;
          inum = inum - worknum;
   	   if (worknum >= rounder/2.0) inum=inum+rounder;
   	   }

       if(negative>0) inum=-inum;
   return(inum/10.);

 }

  
/**
 * February has 28 days unless year+50 is divisible by 4 or year is 50; for example, year 2 gives
 * 29 because 52 is divisible by 4.
 */
int nodaysGreg(int month,int year)
{
 if(month==2&&year==50)
 {
  return(29);
 }
 if(month==2 && ((year + 50)%4)>0)
 {
  return(28);
 }
 return(days_ar[month]);
}            



 /**
  * Dates are packed as year*416 + month*32 + day, and the result counts days from dt1 to dt2
  * inclusive. For example, 478 (year 1, month 1, day 30) to 482 (year 1, month 2, day 2) gives
  * 31-30+2+1 = 4. A start after the end gives 0.
  */
 int diff_date(int dt1,int dt2)
 {
  int diff,tyear,tmonth;
  int dt1_ar[],dt2_ar[];
  dt1_ar = new int[3];
  dt2_ar = new int[3];
  if(dt1>dt2) return(0);
  dt1_ar[0]   = dt1%32;            //days
  dt1_ar[1]   = (dt1%416)/32;      //month
  dt1_ar[2]   = dt1/416;           //years
  dt2_ar[0]   = dt2%32;            //days
  dt2_ar[1]   = (dt2%416)/32;      //month
  dt2_ar[2]   = dt2/416;           //years
  tmonth      = dt1_ar[1];
  diff        = 0;
  tyear       = dt1_ar[2];
  while((tyear<dt2_ar[2])||((tyear==dt2_ar[2])&&(tmonth<dt2_ar[1])))
  {
   diff=diff+nodaysGreg(tmonth,tyear);
   if(tmonth==12)
   {
    tmonth=1;
    tyear++;
   }
   else
   {
    tmonth++;
   }
  }
   diff=diff-dt1_ar[0];
   diff=diff+dt2_ar[0]+1;
   if(diff<0) diff = 0;
   return(diff);
}


 void SetVariablesWithValueAndParam( char[] Vars, int [] Params, double [] values,double [] uValues)
    {

        // The arrays are kept by reference, so later changes by the caller show up in lookups.
        serverVariables=Vars;
        serverParams = Params;
        serverValues = values;
        userValues = uValues;
    }

   void SetQRGValues(double lQuantity, double lRate, double lGross)
    {
      Quantity = lQuantity;
      Rate     = lRate;
      Gross    = lGross;
    }

   void SetValues(double lOriginalAmount, double lExchgRate, double lUnitConv)
    {
      OriginalAmount = lOriginalAmount;
      ExchgRate      = lExchgRate;
      UnitConv       = lUnitConv;
    }

  /**
   * Fills slots from index 0 and creates missing ones. lInput must not exceed MAXSCREENCOLUMNS,
   * and lOutput must be at least as long as lInput.
   */
  void SetScreenColumnValues(double []lInput , double []lOutput)
    {
      int i;

        for (i = 0 ; i < lInput.length; i++) {  
          if (Columns[i] == null){
        	  Columns[i] = new CLScreenColumns(); 
          }
          Columns[i].Input  = lInput[i];
          Columns[i].Output = lOutput[i];
        }
    }

 /**
  * init must have run, and footerColumns must hold no more than FOOTERCOLUMNSFORARRAY values.
  */
 void SetFooterColumnValues(double []footerColumns)
    {
      int i=0,size;

      size = footerColumns.length;

      for (;i<size;i++)
        HeaderColumnsPtr[i] = footerColumns[i];

    }

   void SetHeaderExtraValues(double [] lHeaderExtraValues)
     {
        // Kept by reference and indexed by a token's value or by its parameter.
        HeaderExtraValues = lHeaderExtraValues;

     }

   /**
    * Returns true when GetValue can resolve the code from the fields set here, and false when
    * GetVarValue must use the header extras or the server tables. The double-variable and header
    * markers always return false, and footer codes return true only once HeaderColumnsPtr exists.
    */
   boolean IsItLocalVar(CVariableBase var)
     {
      boolean result=false;
      int varCode;

	  varCode = var.shType&0xff;
	  if(varCode==STARTOFDOUBLEVARIABLES || varCode==STARTOFHEADERVAR)
	     return false;
	  else
	  {
		 varCode = var.shType%256;
         if (varCode == LNG
          || varCode == CON
          || varCode == 74
          || varCode == 77
          || varCode >= STARTOFHEADERVAR && varCode <= STARTOFHEADERVAR+1 // Header Columns
          || varCode >= 52 && varCode <= 58 //Rate,Quantity and Amount
          || varCode >= FIRSTVARIABLE && varCode <FOOTERCOLUMNSFORARRAY+FIRSTVARIABLE // Screen Columns
          || varCode >=FOOTERCOLUMNSFORARRAY+FIRSTVARIABLE && varCode < FOOTERCOLUMNSFORARRAY*2+FIRSTVARIABLE  // Screen Columns (Second Line)
          || varCode>=166 && varCode<186 && HeaderColumnsPtr != null) // Footer Screen Columns

               result= true;
        }
      return(result);
    }

  /**
   * Returns the tokens from from up to but not including to, sharing the same objects; for
   * example, trunc(x,2,5) holds three tokens.
   */
  CVariableBase []trunc(CVariableBase []formula,int from,int to)
   {
   	CVariableBase []slice;
   	int i=0,j=0;

   	slice = new CVariableBase[to-from];
    
	for(; i < formula.length; i++)
   	{
  	 	if(i<from||i>=to) continue;
  		slice[j++] = formula[i];
   	}
   	
	return(slice);

   }

  /**
   * Removes the inclusive range from..to; for example, a 7-token array minus 1..4 leaves 3 tokens.
   */
  CVariableBase []excludeBuffer(CVariableBase [] formula,int from,int to)
  {
  	CVariableBase []kept;
  	int i=0,j=0;

  	kept = new CVariableBase[formula.length-(to+1-from)];

	for(; i < formula.length; i++,j++)
  	{
  		if(i<from||i>to) kept[j] = formula[i];
  		else j--;
  	}
  	return(kept);
  }

    /**
     * Copies while the destination index is below iLength, so with a start of 0 it copies iLength
     * tokens, and null source entries leave the destination slot null.
     */
    public void arrayCopy(CVariableBase[] clSource,int srcpos,CVariableBase[] clDest,int iDesPs,int iLength) {
        int iIndex = srcpos;
        while(iDesPs < iLength){
            if(clSource[iIndex] != null){
                clDest[iDesPs] = new CVariableBase(clSource[iIndex].shType,clSource[iIndex].dbValue);
            }
            iDesPs++;
            iIndex++;
        }
    }

     void Close()
    {

      // Resets every evaluation input through InitialiseVariables.
      MaxVars         = 0.0;
      InitialiseVariables();
    }

    double evalFormula(char []cFormual)
	{		
    	  return(0.0);
    }
   
	 /**
	  * Compares the full shType rather than its low byte, returning true on the first
	  * GROSS_VARIABLE token and false for null.
	  */
	 public boolean hasGrossVariable(CVariableBase []clNetFormula)
    {
        if (clNetFormula != null) {
            short index = 0;
            for (;index < clNetFormula.length; ++index) {
                if (clNetFormula[index].shType == GROSS_VARIABLE)
                    return true;
            }
    	}
    	return false;
    }
	
	
}
