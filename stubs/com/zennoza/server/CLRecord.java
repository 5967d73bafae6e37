/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the base of every
 * record its store holds. A record is a kind ("company", "user", "voucher", ...) and the key=value
 * fields of its seed line; the typed records read the keys they know, and keep every key, so a new
 * handler can read an extra seed key with get() without touching the loader.
 */
package com.zennoza.server;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One seed record: its kind and its key=value fields (keys lower-case).
 */
public class CLRecord
{
	public final String				sKind;
	public final Map<String, String>	mAttrs		= new LinkedHashMap<String, String>();

	public CLRecord(String sKind)
	{
		this.sKind = sKind;
	}

	/** A copy of the fields of another record, under its kind. */
	public CLRecord(CLRecord clOther)
	{
		this(clOther.sKind);
		mAttrs.putAll(clOther.mAttrs);
	}

	public String get(String sKey)
	{
		return mAttrs.get(sKey.toLowerCase());
	}

	public String get(String sKey, String sDefault)
	{
		String sValue = get(sKey);
		return (sValue == null || sValue.isEmpty()) ? sDefault : sValue;
	}

	public boolean has(String sKey)
	{
		String sValue = get(sKey);
		return sValue != null && !sValue.isEmpty();
	}

	public int getInt(String sKey, int iDefault)
	{
		String sValue = get(sKey);
		return (sValue == null || sValue.isEmpty()) ? iDefault : Integer.parseInt(sValue.trim());
	}

	public long getLong(String sKey, long lDefault)
	{
		String sValue = get(sKey);
		return (sValue == null || sValue.isEmpty()) ? lDefault : Long.parseLong(sValue.trim());
	}

	public double getDouble(String sKey, double dDefault)
	{
		String sValue = get(sKey);
		return (sValue == null || sValue.isEmpty()) ? dDefault : Double.parseDouble(sValue.trim());
	}

	/** "1", "true", "yes" and "on" are true. */
	public boolean getBool(String sKey, boolean isDefault)
	{
		String sValue = get(sKey);
		if(sValue == null || sValue.isEmpty())
			return isDefault;
		sValue = sValue.trim().toLowerCase();
		return sValue.equals("1") || sValue.equals("true") || sValue.equals("yes") || sValue.equals("on");
	}

	/** A date as CLStore.parseDate reads it ("yyyy-MM-dd", "dd/MM/yyyy", "today", "today-3"). */
	public LocalDate getDate(String sKey, LocalDate dtDefault)
	{
		String sValue = get(sKey);
		return (sValue == null || sValue.isEmpty()) ? dtDefault : CLStore.parseDate(sValue);
	}

	/** A comma separated list, trimmed, empty entries dropped. */
	public String[] getList(String sKey)
	{
		String sValue = get(sKey);
		if(sValue == null || sValue.trim().isEmpty())
			return new String[0];
		return java.util.Arrays.stream(sValue.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	public CLRecord set(String sKey, Object objValue)
	{
		mAttrs.put(sKey.toLowerCase(), objValue == null ? null : String.valueOf(objValue));
		return this;
	}

	/** The company code the record belongs to ("" for server-wide records). */
	public String getCompany()
	{
		return get("company", "");
	}

	@Override
	public String toString()
	{
		return sKind + ": " + mAttrs;
	}
}
