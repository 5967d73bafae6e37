package com.zennoza.ui;

/***************
 * This class is used to store input and output data.
 *
 ***************/
class CLScreenColumns 
{
	double Output;		
	double Input;

	/** 
	 * Constructor 
	 */
	CLScreenColumns()
	{
	}
	
	/** 
	 * Constructor 
	 */
	CLScreenColumns(double dbInput, double dbOutput)
	{
		// Input and output values stored together; clear() sets both to zero so an instance can be
		// reused.
		this.Input = dbInput;
		this.Output = dbOutput;
	}
		
	void clear()
	{
		this.Output = 0f;
		this.Input = 0f;
	}
}
