package com.zennoza.ui;

import static org.junit.Assert.assertEquals;

import com.zennoza.ui.holder.CVariableBase;

import org.junit.Test;

/** The formulas of the voucher screens: a line's quantity, rate and gross with operators. */
public class CLFormulaTest {

	/**
	 * An operand; the type is narrowed to short because that is what CVariableBase takes.
	 */
	static CVariableBase v(int iType, double dbValue) {
		return new CVariableBase((short) iType, dbValue);
	}

	/**
	 * An operator carries no value, so its value is always 0.
	 */
	static CVariableBase op(short shType) {
		return new CVariableBase(shType, 0);
	}

	/**
	 * Each test gets a new formula with quantity, rate and gross set, so no values carry over from
	 * another test.
	 */
	CLFormula formula(double dQty, double dRate, double dGross) {
		CLFormula clFormula = new CLFormula();
		clFormula.init();
		clFormula.InitialiseVariables();
		clFormula.SetQRGValues(dQty, dRate, dGross);
		return clFormula;
	}

	@Test
	public void quantityTimesRatePlusAConstantFollowsPriority() {
		// Quantity * Rate + 10
		CVariableBase[] clNet = { v(52, 0), op(CLFormula.MUL), v(53, 0), op(CLFormula.PLS), v(CLFormula.CON, 10) };
		// Multiplication binds first: 3 * 4.5 + 10 = 23.5. Evaluated left to right without
		// priority, the same tokens would still give 23.5, but reordered as 10 + 3 * 4.5 they
		// would give 58.5.
		assertEquals(3 * 4.5 + 10, formula(3, 4.5, 13.5).evalFormula(clNet), 1e-9);
	}

	@Test
	public void bracketsMinusAndDivisionByZero() {
		// Gross - (Gross * 10 / 100): a discount of 10 %
		CVariableBase[] clDiscount = { v(CLFormula.GROSS_VARIABLE, 0), op(CLFormula.MIN), op(CLFormula.LBR),
				v(CLFormula.GROSS_VARIABLE, 0), op(CLFormula.MUL), v(CLFormula.CON, 10), op(CLFormula.DIV),
				v(CLFormula.CON, 100), op(CLFormula.RBR) };
		// The brackets are evaluated first: 200 - (200 * 10 / 100) = 200 - 20 = 180.
		assertEquals(180, formula(2, 100, 200).evalFormula(clDiscount), 1e-9);
		// dividing by zero gives 0, not an error
		CVariableBase[] clByZero = { v(CLFormula.GROSS_VARIABLE, 0), op(CLFormula.DIV), v(CLFormula.CON, 0) };
		assertEquals(0, formula(2, 100, 200).evalFormula(clByZero), 1e-9);
	}

	@Test
	public void longChainsAndAFalseConditional() {
		// 3 + 4 + 2 * 5: every operator is applied
		CVariableBase[] clChain = { v(CLFormula.CON, 3), op(CLFormula.PLS), v(CLFormula.CON, 4), op(CLFormula.PLS),
				v(CLFormula.CON, 2), op(CLFormula.MUL), v(CLFormula.CON, 5) };
		// With priority, 3 + 4 + (2 * 5) = 17. Applied strictly left to right, the same tokens
		// would give (3 + 4 + 2) * 5 = 45.
		assertEquals(17, formula(0, 0, 0).evalFormula(clChain), 1e-9);
		// 5 CND 2 7: 5 is not below 2 and nothing follows, so 0
		CVariableBase[] clCond = { v(CLFormula.CON, 5), op(CLFormula.CND), v(CLFormula.CON, 2), v(CLFormula.CON, 7) };
		assertEquals(0, formula(0, 0, 0).evalFormula(clCond), 1e-9);
	}

	@Test
	public void roundingToAHundredth() {
		CVariableBase[] clRound = { v(CLFormula.CON, 12.3456), op(CLFormula.ROF), v(CLFormula.CON, 0.01) };
		// Rounds to the nearest multiple of 0.01, so 12.3456 becomes 12.35 rather than being
		// truncated to 12.34.
		assertEquals(12.35, formula(0, 0, 0).evalFormula(clRound), 1e-9);
	}
}
