/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the formulas of
 * voucher fields as the seed writes them (formula=[5004]*[5005]*5/100), compiled into the tokens
 * the app's CLFormula evaluates (getVoucherFields) and evaluated here for stored lines.
 */
package com.zennoza.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * A field formula: [id] references, numbers, + - * /, brackets and, in the footer, sum([id]).
 * Tokens are {type, value} pairs of CLFormula: 1 a constant, 199 +, 198 -, 202 *, 201 /, 205 (,
 * 204 ), and variables: 52 quantity, 53 rate, 57 gross; formula field i of the body (id 6000+i)
 * 10+i its input, 30+i its output (the column total in the footer); footer field i (id 7000+i)
 * 166+i its input, 176+i its output. A field's reference to itself means its input, to another
 * formula field its output. Every compiled formula starts with 219 (AMP), which makes the app
 * evaluate it whether or not the field already holds a value.
 */
public class CLFormulaText
{
	public static final short	CON = 1, PLS = 199, MIN = 198, MUL = 202, DIV = 201, LBR = 205, RBR = 204, AMP = 219;
	public static final short	QUANTITY = 52, RATE = 53, GROSS = 57;

	/** Where a formula runs: a body line, the footer, or the per-line net (other formulas [4]). */
	public enum Part { BODY, FOOTER, NET }

	private final String	sText;
	private final Part		part;
	private final int		iOwnId;
	private int				iPos;

	/**
	 * @param iOwnId the id of the field the formula belongs to (0 for the net formula)
	 */
	public CLFormulaText(String sText, Part part, int iOwnId)
	{
		this.sText	= sText.replace(" ", "");
		this.part	= part;
		this.iOwnId	= iOwnId;
	}

	/** The tokens, each {type, value}; throws IllegalArgumentException on a text it can't read. */
	public List<double[]> compile()
	{
		List<double[]> lTokens = new ArrayList<double[]>();
		lTokens.add(new double[]{AMP, 0});
		iPos = 0;
		boolean isOperand = true;
		while(iPos < sText.length())
		{
			char ch = sText.charAt(iPos);
			if(isOperand && ch == '-')
			{
				lTokens.add(new double[]{CON, 0});
				lTokens.add(new double[]{MIN, 0});
				iPos++;
			}
			else if(ch == '(')
			{
				lTokens.add(new double[]{LBR, 0});
				iPos++;
			}
			else if(ch == ')')
			{
				lTokens.add(new double[]{RBR, 0});
				iPos++;
				isOperand = false;
			}
			else if("+-*/".indexOf(ch) >= 0)
			{
				lTokens.add(new double[]{ch == '+' ? PLS : ch == '-' ? MIN : ch == '*' ? MUL : DIV, 0});
				iPos++;
				isOperand = true;
			}
			else if(Character.isDigit(ch) || ch == '.')
			{
				lTokens.add(new double[]{CON, readNumber()});
				isOperand = false;
			}
			else if(ch == '[')
			{
				lTokens.add(new double[]{variable(readRef(), false), 0});
				isOperand = false;
			}
			else if(sText.startsWith("sum([", iPos))
			{
				iPos += 4;
				int iId = readRef();
				expect(')');
				lTokens.add(new double[]{variable(iId, true), 0});
				isOperand = false;
			}
			else
				throw new IllegalArgumentException("formula " + sText + ": unexpected " + ch);
		}
		return lTokens;
	}

	/** The value, reading [id] (and sum([id])) through the given values by field id. */
	public double evaluate(ToDoubleFunction<Integer> clValues)
	{
		iPos = 0;
		double dValue = sum(clValues);
		if(iPos != sText.length())
			throw new IllegalArgumentException("formula " + sText + ": unexpected " + sText.charAt(iPos));
		return dValue;
	}

	private double sum(ToDoubleFunction<Integer> clValues)
	{
		double dValue = product(clValues);
		while(iPos < sText.length() && (sText.charAt(iPos) == '+' || sText.charAt(iPos) == '-'))
		{
			char ch = sText.charAt(iPos++);
			double dNext = product(clValues);
			dValue = ch == '+' ? dValue + dNext : dValue - dNext;
		}
		return dValue;
	}

	private double product(ToDoubleFunction<Integer> clValues)
	{
		double dValue = operand(clValues);
		while(iPos < sText.length() && (sText.charAt(iPos) == '*' || sText.charAt(iPos) == '/'))
		{
			char ch = sText.charAt(iPos++);
			double dNext = operand(clValues);
			// as CLFormula: dividing by zero gives 0
			dValue = ch == '*' ? dValue * dNext : dNext == 0 ? 0 : dValue / dNext;
		}
		return dValue;
	}

	private double operand(ToDoubleFunction<Integer> clValues)
	{
		char ch = sText.charAt(iPos);
		if(ch == '-')
		{
			iPos++;
			return -operand(clValues);
		}
		if(ch == '(')
		{
			iPos++;
			double dValue = sum(clValues);
			expect(')');
			return dValue;
		}
		if(ch == '[')
			return clValues.applyAsDouble(readRef());
		if(sText.startsWith("sum([", iPos))
		{
			iPos += 4;
			double dValue = clValues.applyAsDouble(readRef());
			expect(')');
			return dValue;
		}
		return readNumber();
	}

	private int readRef()
	{
		expect('[');
		int iEnd = sText.indexOf(']', iPos);
		if(iEnd < 0)
			throw new IllegalArgumentException("formula " + sText + ": no ]");
		int iId = Integer.parseInt(sText.substring(iPos, iEnd));
		iPos = iEnd + 1;
		return iId;
	}

	private double readNumber()
	{
		int iStart = iPos;
		while(iPos < sText.length() && (Character.isDigit(sText.charAt(iPos)) || sText.charAt(iPos) == '.'))
			iPos++;
		if(iStart == iPos)
			throw new IllegalArgumentException("formula " + sText + ": a number expected at " + iPos);
		return Double.parseDouble(sText.substring(iStart, iPos));
	}

	private void expect(char ch)
	{
		if(iPos >= sText.length() || sText.charAt(iPos) != ch)
			throw new IllegalArgumentException("formula " + sText + ": " + ch + " expected at " + iPos);
		iPos++;
	}

	/** The CLFormula variable of a field reference in this formula's part. */
	private short variable(int iId, boolean isSum)
	{
		if(iId == 5004)
			return QUANTITY;
		if(iId == 5005)
			return RATE;
		if(iId == 5007)
			return GROSS;
		if(iId >= 6000 && iId < 6020 && !isSum && part == Part.BODY && iId == iOwnId)
			return (short)(10 + iId - 6000);
		if(iId >= 6000 && iId < 6020)
			return (short)(30 + iId - 6000);
		if(iId >= 7000 && iId < 7010 && part == Part.FOOTER)
			return (short)((iId == iOwnId ? 166 : 176) + iId - 7000);
		throw new IllegalArgumentException("formula " + sText + ": [" + iId + "] can't be used in the " + part.name().toLowerCase());
	}
}
