/*
 * Keeps bin allocations as three parallel arrays, where index i of the ids, quantities and names
 * describes one bin. Loading data always goes through setValues or updateQunatities, which
 * recompute the running total and copy the quantities into the old-quantity array. appendBin grows
 * the arrays by one, and the string constructor parses entries through it. toFocusString and
 * toString write the ids with their quantities, or the names, back out as ";"-separated text.
 */
package com.zennoza.ui.holder;

import java.io.Serializable;

public class CLBinHld implements Serializable
{
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 201108271102L;
    
    String[] sBinNames;
    int[] iBinIds;
    double[] dbQty,dbOldQty;
    double dbTotalQty;

    public CLBinHld()
    {}

    public CLBinHld(int[] iBinIds, double[] dbQty, String[] sBins)
    {
        setValues(iBinIds, dbQty, sBins);
    }

    /**
     * Copies each array into one a slot longer, writes the new bin at the end, then hands all
     * three to setValues so the total covers every bin: with quantities [2.5], adding 1.5 gives
     * [2.5, 1.5] and a total of 4.0.
     */
    public void appendBin(int iBinId, double dUpdateQty,  String sBinName)
    {
        int[] iNewBinIds;
        double[] dNewQty;
        String[] sNewBinNames;

        if(this.iBinIds != null)
        {
            iNewBinIds = new int[this.iBinIds.length + 1];
            dNewQty = new double[this.dbQty.length + 1];
            sNewBinNames = new String[this.sBinNames.length + 1];

            System.arraycopy(this.iBinIds, 0, iNewBinIds, 0, this.iBinIds.length);
            System.arraycopy(this.dbQty, 0, dNewQty, 0, this.dbQty.length);
            System.arraycopy(this.sBinNames, 0, sNewBinNames, 0, this.sBinNames.length);

            iNewBinIds[this.iBinIds.length] = iBinId;
            dNewQty[this.dbQty.length] = dUpdateQty;
            sNewBinNames[this.sBinNames.length] = sBinName;

            this.iBinIds = null;
            this.dbQty = null;
            this.sBinNames = null;
        }
        else
        {
            iNewBinIds = new int[1];
            dNewQty = new double[1];
            sNewBinNames = new String[1];

            iNewBinIds[0] = iBinId;
            dNewQty[0] = dUpdateQty;
            sNewBinNames[0] = sBinName;
        }

        setValues(iNewBinIds, dNewQty, sNewBinNames);
    }

    /**
     * Stores the arrays as given, without copying, and rebuilds dbTotalQty and dbOldQty from
     * dbQty; a null dbQty leaves the total at 0 and the old-quantity array unchanged.
     */
    public void setValues(int[] iBinIds, double[] dbQty, String[] sBins)
    {
        this.iBinIds = iBinIds;
        this.dbQty = dbQty;
        this.sBinNames = sBins;
        this.dbTotalQty=0;
        if(dbQty != null)
        {
            dbOldQty = new double[dbQty.length];
            for(int i = 0; i < dbQty.length; i++)
            {
                dbTotalQty+=dbQty[i];
                dbOldQty[i] = dbQty[i];
            }
        }
    }
    
    /**
     * Replaces only the quantities, leaving ids and names alone, and resets the old-quantity copy
     * to the new values, so old and current quantities are equal right after this call.
     */
    public void updateQunatities(double[] dbQty)
    {    
        this.dbQty = dbQty;
        this.dbTotalQty=0;        
        if(dbQty != null)
        {
            dbOldQty = new double[dbQty.length];
            for(int i = 0; i < dbQty.length; i++)
            {
                dbTotalQty+=dbQty[i];
                dbOldQty[i] = dbQty[i];
            }
        }
    }

    public CLBinHld(String sValue)
    {
        setValues(sValue);
    }

    /**
     * Parses "id,qty,name" entries separated by ";"; each valid entry is appended through
     * appendBin, so the total and the old-quantity copy are filled as well.
     */
    public void setValues(String sValue)
    {
        // Input with no ";" is treated as a single entry; null also goes this way, and setValue
        // ignores it.
        if(sValue == null || sValue.indexOf(";") == -1)
        {
            setValue(sValue);
            return;
        }

        // Entries are added to whatever bins already exist rather than replacing them:
        // "3,2.0,A;5,1.5,B" adds bins 3 and 5, raising the total by 3.5.
        String[] sVals = sValue.split(";");

        for(int index = 0; index < sVals.length; index++)
            setValue(sVals[index]);
    }

    private void setValue(String sValue)
    {
        if(sValue == null || sValue.indexOf(",") == -1) return;

        String[] sVals = sValue.split(",");

        // Entries without exactly three comma-separated parts are skipped; a non-numeric id or
        // quantity makes parseInt or parseDouble throw NumberFormatException.
        if(sVals.length == 3)
        {
            appendBin(Integer.parseInt(sVals[0]), Double.parseDouble(sVals[1]), sVals[2]);
        }
    }

    public int[] getBins()
    {
        return iBinIds;
    }

    public double[] getQunatities()
    {
        return dbQty;
    }
    
    public double[] getOldQunatities()
    {
        return dbOldQty;
    }
    
    public double getTotalAllocatedQty()
    {
        return dbTotalQty;
    }
    
    public String[] getBinNames()
    {
        return sBinNames;
    }
    
    /**
     * Writes "id,qty" pairs joined by ";" without names, dropping the trailing ";": ids [3,5] with
     * quantities [2.0,1.5] give "3,2.0;5,1.5". With no bins the result is "".
     */
    public String toFocusString()
    {
        String sReturn="";
        if(iBinIds!=null && iBinIds.length>0)
        {
            for(int i=0;i<iBinIds.length;i++)
            {
                sReturn+=iBinIds[i]+","+dbQty[i]+";";
            }
            sReturn=sReturn.substring(0, sReturn.length()-1);
            return sReturn;
        }
        else
            return sReturn;
    }

    /**
     * Joins the bin names with ";" and cuts off the final separator; with no names the result is
     * "".
     */
    public String toString()
    {        
        if(sBinNames != null && sBinNames.length > 0)
        {
            String sReturn = "";

            for(int i = 0; i < iBinIds.length; i++)
                sReturn = sReturn + "" + sBinNames[i] + ";";

            return sReturn.substring(0, sReturn.length() - 1);
        }
        else return "";
    }
}
