/*
 * Converts dates between several text forms: slash-separated client strings, hyphenated database
 * date-time strings, Day objects, GregorianCalendar values and a packed integer. It also provides
 * bit-flag tests, binary searches, exchange sorts, string cleanup, and a reversible char encoding
 * to hex. Most date methods split the input at the first and last '/' or '-' and pick the field
 * order from a format string starting with "dd" (or "d") or from the byte constants. getPackedDate
 * and the three packed-date readers share one layout, so they must change together.
 * getStringAsDate reads clientdateFormat, so it needs the one-argument constructor.
 */
package com.zennoza.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class Utilities
{
    /**
     * Date-order codes read by getDateFormatStr and the byte overload of
     * getDatabaseFormatDateTime; any value other than these three falls through to year-first
     * handling.
     */
    public static final byte DDMMYYYY=0;
    public static final byte MMDDYYYY=1;
    public static final byte YYYYMMDD=2;
    /**
     * Codes read by getDateAsPerFormat. They are not final, and they start with the same values 0,
     * 1 and 2 as the four-digit-year constants above, so the comparisons cannot tell DDMMYY from
     * DDMMYYYY.
     */
    public static byte DDMMYY=0;
    public static byte MMDDYY=1;
    public static byte YYMMDD=2;
    public static byte DDMMYYHHMM=3;
    public static byte DDMMYYHHMM_ONLY=4;
    public Utilities() {}
    public Utilities(String clientdateFormat)
    {
        // Sets the field that getStringAsDate uses to decide whether day or month comes first.
        this.clientdateFormat = clientdateFormat;
    }

    public String getDateFormatStr(byte byDateForm) {
        // Any code other than DDMMYYYY or MMDDYYYY yields the year-first pattern.
        return (byDateForm == DDMMYYYY)? "dd/MM/yyyy": (byDateForm == MMDDYYYY)? "MM/dd/yyyy": "yyyy/MM/dd";
    }

    /**
     * Reorders a d/m/y or m/d/y string into year-month-day and appends the time and ":000". For
     * example, "15/03/2024" with "dd/MM/yyyy" and time "9:30" gives "2024-03-15 9:30:000". Field
     * text is copied as is, with no padding or validation.
     */
    public static String getDatabaseFormatDateTime(String DateForm, String dat,String tim)
    {
        // A null or blank time, or one without a colon, becomes midnight, so the output always has
        // an hour and minute.
        if(tim==null||tim.trim().length()==0||tim.indexOf(":")<0)tim="00:00";
        String sDateTime;
        if (DateForm.toLowerCase().startsWith("dd")) sDateTime=dat.substring(dat.lastIndexOf("/")+1) + "-" + dat.substring(dat.indexOf("/")+1, dat.lastIndexOf("/")) + "-" + dat.substring(0, dat.indexOf("/")) + " "+tim+":000";
        else                                        sDateTime=dat.substring(dat.lastIndexOf("/")+1) + "-" + dat.substring(0, dat.indexOf("/")) + "-" + dat.substring(dat.indexOf("/")+1, dat.lastIndexOf("/")) + " "+tim+":000";
        return sDateTime;
    }

    /**
     * Same reordering as the static overload, but driven by the byte code. The third branch takes
     * the input as already year-first, so "2024/03/15" gives "2024-03-15 00:00:000".
     */
    public String getDatabaseFormatDateTime(byte byDateForm, String dat,String tim)
    {
        if(tim==null||tim.trim().length()==0||tim.indexOf(":")<0)tim="00:00";
        String sDateTime;
        if (byDateForm == DDMMYYYY)      sDateTime=dat.substring(dat.lastIndexOf("/")+1) + "-" + dat.substring(dat.indexOf("/")+1, dat.lastIndexOf("/")) + "-" + dat.substring(0, dat.indexOf("/")) + " "+tim+":000";
        else if(byDateForm == MMDDYYYY)  sDateTime=dat.substring(dat.lastIndexOf("/")+1) + "-" + dat.substring(0, dat.indexOf("/")) + "-" + dat.substring(dat.indexOf("/")+1, dat.lastIndexOf("/")) + " "+tim+":000";
        else sDateTime = dat.substring(0, dat.indexOf("/")) + "-" + dat.substring(dat.indexOf("/")+1, dat.lastIndexOf("/"))+ "-" + dat.substring(dat.lastIndexOf("/")+1) + " "+tim+":000";
        return sDateTime;
    }

    public String getDatabaseFormatDateTime(GregorianCalendar gcTodaysDate)
    {
        // Calendar months are zero-based, hence the +1. No field is zero-padded, so 5 March at
        // 9:07:04 gives "2024-3-5 9:7:4:000".
        return gcTodaysDate.get(gcTodaysDate.YEAR) + "-" +
             (gcTodaysDate.get(gcTodaysDate.MONTH) + 1) + "-" +
             gcTodaysDate.get(gcTodaysDate.DAY_OF_MONTH) + " " +
             gcTodaysDate.get(gcTodaysDate.HOUR_OF_DAY) + ":" +
             gcTodaysDate.get(gcTodaysDate.MINUTE) +":" +
             gcTodaysDate.get(gcTodaysDate.SECOND) +":000";
    }

    public String getDatabaseFormatDateFromDay(Day dyDate)
    {
       // Produces midnight of the given Day with a millisecond suffix. The fields are joined
       // without padding.
       return dyDate.getYear() + "-" +
              dyDate.getMonth() + "-" +
              dyDate.getDay() + " " +
              "00:00:00:000";
    }
    public String getDatabaseFormatDateFromDay(Day dyDate,boolean boolMaxTime)
    {
      String sDateTime;
      // When boolMaxTime is false the result is the start of the day, otherwise the last second of
      // it. Neither form has the millisecond suffix, so the pair can bound a whole-day range.
      if(!boolMaxTime)
       sDateTime=dyDate.getYear() + "-" +
              dyDate.getMonth() + "-" +
              dyDate.getDay() + " " +
              "00:00:00";
      else
       sDateTime= dyDate.getYear() + "-" +
                    dyDate.getMonth() + "-" +
                    dyDate.getDay() + " " +
                    "23:59:59";
      return sDateTime;
    }

    public String getDatabaseFormatDateTime()
    {
        GregorianCalendar gcTodaysDate =new GregorianCalendar();
        // Uses the current local time. The minute is followed directly by ":000", so this form has
        // no seconds field.
        return gcTodaysDate.get(gcTodaysDate.YEAR) + "-" +
             (gcTodaysDate.get(gcTodaysDate.MONTH)+1) + "-" +
             gcTodaysDate.get(gcTodaysDate.DAY_OF_MONTH)+ " " +
             gcTodaysDate.get(gcTodaysDate.HOUR_OF_DAY) + ":" +
             gcTodaysDate.get(gcTodaysDate.MINUTE)+ ":000";
    }

    public String getDatabaseFormatDateTime(String date, String dateform)
    {
        // For day-first input, swaps the first two fields to give month-first. For example,
        // "15/03/2024" becomes "03/15/2024". Any other format returns the string unchanged.
        if (dateform.toLowerCase().startsWith("dd"))
            return date.substring(date.indexOf("/")+1,date.lastIndexOf("/")+1)+date.substring(0,date.indexOf("/"))+date.substring(date.lastIndexOf("/"));
        else return date;
    }

    public Day getDayObjectFromDateString(String date, String dateform)
    {
        // Passes year, month and day to the Day constructor in that order. For day-first input the
        // day is taken from before the first slash, otherwise from between the slashes.
        // Non-numeric parts throw NumberFormatException.
        if (dateform.toLowerCase().startsWith("dd"))
            return (new Day(Integer.parseInt(date.substring(date.lastIndexOf("/")+1)),Integer.parseInt(date.substring(date.indexOf("/")+1,date.lastIndexOf("/"))),
                            Integer.parseInt(date.substring(0,date.indexOf("/")))));
        else return (new Day(Integer.parseInt(date.substring(date.lastIndexOf("/")+1)),Integer.parseInt(date.substring(0,date.indexOf("/"))),
                            Integer.parseInt(date.substring(date.indexOf("/")+1, date.lastIndexOf("/")))));
    }

    public int getPackedDate(int inYear, int inMonth, int inDay)
    {
        // Packs the date as 416 units per year from 1950 and 32 per month, so a day (up to 31)
        // never overflows into the month. For example, 2024-03-15 gives 74*416 + 3*32 + 15 =
        // 30895.
        return ((inYear - 1950) * 416) + (inMonth * 32) + inDay;
    }

    public boolean isSuperUser(int inEmplId,int inOtherRights)
    {
        // Returns true only when inEmplId is 1.
        if(inEmplId==1) return true;
        return false;
    }

    public int getBitValue(int inVal, int inIndToCheck)
    {
        // The second mask alone limits the index to 0..31, so the shift stays in int range.
        inIndToCheck = inIndToCheck & 4095;  // And it with 4095(0xFFF)
        inIndToCheck = inIndToCheck & 31;  // And it with 31(0x1F)

        int inMultiplyBy = 1 << inIndToCheck;

        // Returns the bit's weight, not 0 or 1. For example, inVal 12 with index 3 gives 8, and
        // index 35 is masked to 3 as well.
        return (inMultiplyBy & inVal);
    }

    public static boolean checkBit(short byValue, byte byBitNo) {
        // A bit is set when the AND with its mask is positive.
        return ((1 << byBitNo) & byValue) > 0;
    }

    public static boolean checkBit(int value, int bitNo) {
        return ((1 << bitNo) & value) > 0;
    }

    public static boolean checkBit(byte value, byte bitNo) {
        int ivalue=value;
        return ((1 << bitNo) & ivalue) > 0;
    }

    public int getDayFromPackedDate(int inPackedDate)
    {
        // Reverses getPackedDate: 30895 % 416 = 111, and 111 % 32 = 15 is the day.
        return ((inPackedDate % (32 * 13)) % 32);
    }

    public int getMonthFromPackedDate(int inPackedDate)
    {
        // 111 / 32 = 3, which gives March for the example.
        return ((inPackedDate % (32 * 13)) / 32);
    }

    public int getYearFromPackedDate(int inPackedDate)
    {
        // 30895 / 416 = 74, and 74 + 1950 = 2024.
        return ((inPackedDate / (32 * 13)) + 1950);
    }

    public String getDateFromPackedDate(int inPackedDate, String strDateFormat)
    {
        String strDate;

        int inD=0,inM=0,inY=0;

        inD = getDayFromPackedDate(inPackedDate);
        inM = getMonthFromPackedDate(inPackedDate);
        inY = getYearFromPackedDate(inPackedDate);


        // Day and month are zero-padded to two digits, but the year is not. For example, 30895
        // with "dd/MM/yyyy" gives "15/03/2024".
        if(strDateFormat.toLowerCase().startsWith("dd"))
        {
            if(inD < 10)
                strDate= "0"+inD+"/";
            else
                strDate= inD+"/";
            if(inM < 10)
                strDate+= "0"+inM+"/";
            else
                strDate+= inM+"/";
        }
        else
        {
            if(inM < 10)
                strDate= "0"+inM+"/";
            else
                strDate= inM+"/";
            if(inD < 10)
                strDate+= "0"+inD+"/";
            else
                strDate+= inD+"/";
        }
        return strDate + inY;
    }

    public String getDatabaseFormatDateFromPackedDate(int iPackedDate)
    {
        // The fields are joined without padding and set to midnight, with no millisecond suffix.
        return getYearFromPackedDate(iPackedDate)+"-"+
               getMonthFromPackedDate(iPackedDate)+"-"+
               getDayFromPackedDate(iPackedDate)+" "+
               "00:00:00";
    }

     public String getDateInFormatFromDay(Day dyToday,String strDateFormat)
    {
        String strDate;
        // Unlike getDateFromPackedDate, the values are not padded, so a Day for 5 March gives
        // "5/3/2024" in day-first form.
        if(strDateFormat.toLowerCase().startsWith("dd"))
        {
            strDate=dyToday.getDay()+"/"+dyToday.getMonth()+"/"+dyToday.getYear();
        }
        else
        {
            strDate=dyToday.getMonth()+"/"+dyToday.getDay()+"/"+dyToday.getYear();
        }
        return strDate;
    }

    public String getDateSQLFunction()
    {
        return "getDate()";
    }
    public int getLastDayOfMonth(int inMonth, int inYear)
    {
        int inLastDay;
        // Month numbers are 1-based here. Any month outside 1 to 12 ends up in the final branch.
        if ((inMonth == 1) || (inMonth== 3) || (inMonth == 5) ||
           (inMonth== 7) || (inMonth== 8) || (inMonth == 10) || (inMonth== 12))
        {
            inLastDay= 31;
        }
        else if ((inMonth == 4) || (inMonth== 6) || (inMonth == 9)
                                         || (inMonth== 11))
        {
            inLastDay= 30;
        }
        else
        {
            // Gregorian leap rule: 2000 gives 29, 1900 gives 28, and 2024 gives 29.
            if (inMonth== 2 && (((inYear % 4) == 0) && ((inYear % 100) != 0)
                     || ((inYear % 400) == 0)))
                inLastDay= 29;
            else
                inLastDay= 28;
        }
        return inLastDay;
    }
    /**
     * Stays null unless the one-argument constructor was used, and getStringAsDate dereferences
     * it.
     */
    String clientdateFormat=null;
    String sqldateFormat="mm-dd-yyyy";
    public GregorianCalendar getStringAsDate(String sDate)
    {
        // Starts from the current moment, so the returned calendar keeps the current time of day
        // and time zone. Only day, month and year are replaced.
        GregorianCalendar gc= new GregorianCalendar();
        short dd, mm, yyyy;
        // Only the first character is checked, so any format starting with 'd' or 'D' is read
        // day-first.
        if(clientdateFormat.toLowerCase().startsWith("d"))
        {
           dd= Short.parseShort(sDate.substring(0, sDate.indexOf("/")));
           mm= Short.parseShort(sDate.substring(sDate.indexOf("/")+1, sDate.lastIndexOf("/")));
        }
        else
        {
           mm= Short.parseShort(sDate.substring(0, sDate.indexOf("/")));
           dd= Short.parseShort(sDate.substring(sDate.indexOf("/")+1, sDate.lastIndexOf("/")));
        }
        yyyy= Short.parseShort(sDate.substring(sDate.lastIndexOf("/")+1));

        gc.set(gc.DATE, dd);
        // Calendar months are zero-based
        gc.set(gc.MONTH, mm-1);
        gc.set(gc.YEAR, yyyy);

        return gc;
    }
    public static boolean bIsStringNull(String sStringValue)
    {
        // Treats both null and the empty string as missing. A string of spaces is not treated as
        // missing.
        if(sStringValue == null || sStringValue.length() < 1)
            return true;
        else
            return false;
    }
    public  String EncodeArray(char[] ac)
    {
        int i = 0;
        // j counts down from the length, so each character is scaled by a weight that depends on
        // its position. For example, "ab" gives (97+19)*2 = 232 and (98+19)*1 = 117. The input
        // array is overwritten in place.
        int j = ac.length;
        for(; i < ac.length; j--)
        {
           ac[i] = (char)((ac[i] + 19) * j);
           i++;
        }
        return getHexString(ac);
    }
    public String DecodeArray(String s)
    {
        // Returns null for null or blank input, and never calls the hex parser in that case.
        if(s != null && s.trim().length() > 0)
        {
            char ac[] = getCharArrayFromHex(s);
            int i = 0;
            int j = ac.length;
            for(; i < ac.length; j--)
            {
                // Undoes EncodeArray with the same descending weights: 232/2 - 19 = 97 gives back
                // 'a'.
                ac[i] = (char)(ac[i] / j - 19);
                i++;
            }
            return new String(ac);
        }
        else
        {
            return null;
        }
    }
    String getHexString(char[] chArr)
    {
        String strHexStr= "";
        for(int i=0;i<chArr.length;i++)
        {
            // Pads each char to exactly four hex digits, so the parser can read fixed-width
            // groups. For example, 232 becomes "00e8".
            if(chArr[i] >= 4096)
                strHexStr+= Integer.toHexString(chArr[i]);
            else if(chArr[i] >= 256)
                strHexStr+= "0"+Integer.toHexString(chArr[i]);
            else if(chArr[i] >= 16)
                strHexStr+= "00"+Integer.toHexString(chArr[i]);
            else
                strHexStr+= "000"+Integer.toHexString(chArr[i]);
        }
        return strHexStr;
     }
     char[] getCharArrayFromHex(String strHexString)
     {
        String s= strHexString.toUpperCase();
        // Expects a length that is a multiple of four. Each four-digit group becomes one char.
        char[] chArr= new char[s.length()/4];
        for(int i=0,k=0;i<s.length();i+=4,k++)
        {
            char ch1= s.charAt(i);
            char ch2= s.charAt(i+1);
            char ch3= s.charAt(i+2);
            char ch4= s.charAt(i+3);
            chArr[k]= (char)(getIntValFromHex(ch1)*4096+getIntValFromHex(ch2)*256+
                                getIntValFromHex(ch3)*16+getIntValFromHex(ch4));
        }
        return chArr;
    }
    int getIntValFromHex(char ch)
    {
        // Works only on the upper-cased input from getCharArrayFromHex. Codes 65 to 70 are 'A' to
        // 'F', and anything else is read as a decimal digit.
        return (ch == 65 ? 10 : ch == 66 ? 11 : ch == 67 ? 12 : ch == 68 ? 13 : ch == 69 ? 14 : ch == 70 ? 15: ch - 48);
     }
   /***********************************************************
   /* Description    : This method accepts a date string and a byte
   	             which holds the date format and then converts the date
   	             into another format. It also accepts a flag that
   	             indicates whether the date string is in backend
   	             order or not.
   
   	/* Input Param    : String, byte, boolean
   /***********************************************************/
   public String getDateAsPerFormat(String sdate,byte byDateForm,boolean bBackEnd)
   {
   	  // Stays null when sdate is null, so the method returns null without printing anything.
   	  String sFormated  = null;
   
   	  if(sdate    != null)
   	  {
   	      System.out.println("sdate="+sdate);
   	     // lindex is kept outside the branches so the time parsing below can start searching after
   	     // the last date separator.
   	     int lindex;
   		 // The back-end form is d/m/yyyy or m/d/yyyy. It is always output month-first, whatever
   		 // byDateForm says.
   		 if(bBackEnd)  // Backend connection date
   		 {
   		    int findex   = sdate.indexOf("/");
   		    lindex       = sdate.lastIndexOf("/");
   		    int dd,mm;
   		    if(byDateForm == DDMMYY || byDateForm==DDMMYYHHMM || byDateForm==DDMMYYHHMM_ONLY)
   		    {
   		    	 dd = Integer.parseInt(sdate.substring(0,findex));
   		    	 mm = Integer.parseInt(sdate.substring(findex+1,lindex));
   		    }
   		    else
   		    {
   		        mm = Integer.parseInt(sdate.substring(0,findex));
   		        dd = Integer.parseInt(sdate.substring(findex+1,lindex));
   		    }
   		    // Reads exactly four characters after the last slash, so the year must have four
   		    // digits. Anything after them is left for the time parsing.
   		    int  yyyy = Integer.parseInt(sdate.substring(lindex+1,lindex +5));
   		    sFormated = mm+"/"+dd+"/"+yyyy;
   		 }
   		 else
   		 {
   		     // The other form is "yyyy-mm-dd hh:mm...". It needs a space after the day, because
   		     // the day ends at that space.
   		     int findex  = sdate.indexOf("-");
   		     lindex      = sdate.lastIndexOf("-");
                     int yyyy   = Integer.parseInt(sdate.substring(0,findex));
   		     int mm     = Integer.parseInt(sdate.substring(findex+1,lindex));
   		     int dd     = Integer.parseInt(sdate.substring(lindex+1,sdate.indexOf(" ",lindex)));
   		     // Output is month-first only for MMDDYY, and day-first for every other code.
   		     if(byDateForm == MMDDYY)
   		     	sFormated = mm+"/"+dd+"/"+yyyy;
   		     else
   		        sFormated = dd+"/"+mm+"/"+yyyy;
   		 }
   		 // For example, "2024-03-15 09:05:00" with DDMMYYHHMM_ONLY parses hour 9 and minute 5 and
   		 // gives "15/3/2024 09:05". With DDMMYYHHMM it gives "15/3/2024 09:05:00.000".
   		 if(byDateForm == DDMMYYHHMM || byDateForm == DDMMYYHHMM_ONLY)
   		 {
   		 	int findex = sdate.indexOf(" ",lindex);
   		 	lindex     = sdate.indexOf(":",findex);
   		 	int hh     = Integer.parseInt(sdate.substring(findex+1,lindex));
   		 	int min    = 0;
   		 	// Accepts time with or without seconds: the minute ends at a second colon if there is
   		 	// one, otherwise at the end of the string.
   		 	if(sdate.indexOf(":",lindex+1) != -1)
   		 	    min =Integer.parseInt(sdate.substring(lindex+1,sdate.indexOf(":",lindex+1)));
   		 	else
   		 	     min = Integer.parseInt(sdate.substring(lindex+1));
   		 	if(hh == 0)
   		 	   sFormated += " 00:";
   		 	else if(hh < 10)
   		 	   sFormated += " 0"+hh+":";
   		 	 else
   		 	   sFormated += " "+hh+":";
   		 	if(byDateForm == DDMMYYHHMM_ONLY)
   		 	{
   		 	    if(min == 0)
   		 	       sFormated += "00";
   		 	    else  if(min < 10)
   		 	       sFormated += "0" + min;
   		 	     else
   		 	       sFormated += min;
   		 	}
   		 	else
   		 	{
   		 	    if(min == 0)
   		 	   	   sFormated += "00:00.000";
   		 	    else  if(min < 10)
   		 	   	sFormated += "0"+min+":00.000";
   		 	    else
   		 		sFormated += min+":00.000";
   		 	}
   		 
   		 System.out.println("sFormated=="+sFormated);
   		 }
   		 
   	  }   
   	  return sFormated;
   }
    public int BinarySearch(int[] buffer,int iSearch)
    {
        int lowerlimit = 0;
        int upperlimit = buffer.length-1;
        int middle     = (lowerlimit + upperlimit) / 2;
        boolean bfound   = false;
        // Needs an array sorted ascending. Returns the index of a match, or -1. If the value
        // occurs more than once, which match is found depends on the probe order. An empty array
        // returns -1 without probing.
        while (lowerlimit <= upperlimit)
        {
            if(buffer[middle]>iSearch)
        	upperlimit = middle -1;
            else if(buffer[middle]<iSearch)
        	  lowerlimit = middle +1;
            else
            {
        	bfound   = true;
        	break;
            }
            middle = (lowerlimit + upperlimit) / 2;
        }
       if(!bfound)
          middle =  -1;
        return middle;
    }
    public int BinarySearch(Object[] buffer,String searchstr)
    {
        int lowerlimit=0;
        int upperlimit=buffer.length-1;
        int middle=(lowerlimit+upperlimit)/2;
        boolean bfound=false;

        while(lowerlimit<=upperlimit)
        {
            // Compares toString() results with String.compareTo. The array must be sorted in that
            // same lexicographic order, for example "10" before "9".
            if(buffer[middle].toString().compareTo(searchstr)>0)
        upperlimit=middle-1;
            else if(buffer[middle].toString().compareTo(searchstr)<0)
        lowerlimit=middle+1;
            else
            {
        bfound=true;
        break;
            }
            middle=(lowerlimit+upperlimit)/2;

        }
        if(bfound==false)
        middle=-1;

        return middle;
    }
    public int BinarySearch(Vector buffer,String searchstr)
    {
        int lowerlimit=0;
        int upperlimit=buffer.size()-1;
        int middle=(lowerlimit+upperlimit)/2;
        boolean bfound=false;

        while(lowerlimit<=upperlimit)
        {
            // Same search as the array version, over a Vector whose elements' toString() values
            // are in ascending lexicographic order.
            if(buffer.elementAt(middle).toString().compareTo(searchstr)>0)
        upperlimit=middle-1;
            else if(buffer.elementAt(middle).toString().compareTo(searchstr)<0)
        lowerlimit=middle+1;
            else
            {
        bfound=true;
        break;
            }
            middle=(lowerlimit+upperlimit)/2;

        }
        if(bfound==false)
        middle=-1;

        return middle;
    }

    public int BinarySearch2(Vector buffer,String searchstr,short element)
    {
        int lowerlimit=0;
        int upperlimit=buffer.size()-1;
        int middle=(lowerlimit+upperlimit)/2;
        boolean bfound=false;

        while(lowerlimit<=upperlimit)
        {
            // Each Vector entry must be an Object[], and the search compares column 'element'. The
            // Vector must be sorted on that column.
            String sitem=((Object[])buffer.elementAt(middle))[element].toString();
            if(sitem.toString().compareTo(searchstr)>0)
                 upperlimit=middle-1;
            else if(sitem.toString().compareTo(searchstr)<0)
        lowerlimit=middle+1;
            else
            {
        bfound=true;
        break;
            }
            middle=(lowerlimit+upperlimit)/2;

        }
        if(bfound==false)
        middle=-1;

        return middle;
    }
    public void sort(int[] iArray)
    {
        // Exchange sort in place, ascending, taking quadratic time. After each outer pass,
        // iArray[outer] holds the smallest remaining value.
        for(int outer = 0;outer < iArray.length;outer++)
            for(int inner = outer+1;inner < iArray.length;inner++)
                if(iArray[outer] > iArray[inner])
                {
                    int inValue = iArray[outer];
                    iArray[outer]  = iArray[inner];
                    iArray[inner]  = inValue;
                }
     }
    public void sort(String[] sArray)
    {
        for(int outer = 0;outer < sArray.length;outer++)
            for(int inner = outer+1;inner < sArray.length;inner++)
                    if(sArray[outer].compareTo(sArray[inner]) > 0)
                   {
                       String sValue = sArray[outer];
                       sArray[outer]  = sArray[inner];
                       sArray[inner]  = sValue;
                   }
    }
    public String removeSpecialCharecters(String sStr)
    {
        StringBuffer sbNewStr = new StringBuffer("");
        char ch[] = sStr.toCharArray();

        for(int i = 0; i < ch.length; i++)
        {
            int j = ch[i];

            // Keeps only ASCII digits, upper- and lowercase letters, and underscore. For example,
            // "a-b_C 9!" becomes "ab_C9".
            if(j >= 48 && j <= 57)
                sbNewStr.append(ch[i]);
            else if(j >= 65 && j <= 90)
                sbNewStr.append(ch[i]);
            else if(j >= 97 && j <= 122)
                sbNewStr.append(ch[i]);
            else if(j == 95)
                sbNewStr.append(ch[i]);
        }
        return sbNewStr.toString();
    }
    public static short PackBit(short value,short bitNo)
    {
	// Sets bit bitNo and keeps the others. For example, value 5 with bit 1 gives 7.
	return (short)((1<<bitNo)| value);
    }
    public static short PackBit(short value,byte bitNo)
    {
	return (short)((1<<bitNo)| value);
    }
    public static int PackBit(int value,byte bitNo)
    {
	return ((1<<bitNo)| value);
    }
    public static byte PackBit(byte value,byte bitNo)
    {
	// The result is cast back to byte, so setting bit 7 makes the byte negative.
	return  (byte)((1<<bitNo)| value);
    }
    public static boolean CheckBit(char value,byte bitNo)
    {
	int ivalue=value;
	// The char is widened to int so the bit test covers all 16 bits.
	return (((1<<bitNo)& ivalue)>0);
    }
    public static String replaceString(String sMess,String sToReplace,String sToReplaceWith)
    {
    	return replaceString(sMess,sToReplace,sToReplaceWith,false);
    }
    public static String replaceString(String sMess,String sToReplace,String sToReplaceWith,boolean bFromLast)
	{
	    int iInd=0;
	    // Replaces only one occurrence: the last when bFromLast is true, otherwise the first. For
	    // example, "a.b.c" with "." to "-" from last gives "a.b-c". If sToReplace is absent, the
	    // string is returned unchanged.
	    if(bFromLast)
	        iInd=sMess.lastIndexOf(sToReplace);
	    else
	    	iInd=sMess.indexOf(sToReplace);
	    if(iInd > 0) 
	    	sMess = sMess.substring(0,iInd) + sToReplaceWith + sMess.substring(sToReplace.length() + iInd); 
	    else if(iInd == 0) 
	    	sMess = sToReplaceWith + sMess.substring(sToReplace.length() + iInd);
	    return sMess;
	}
    public static int convertToMinutes(String hourminute)
    {
    	int iColonIndex=hourminute.indexOf(":");
    	// Expects "h:m" with exactly one colon. For example, "02:30" gives 150, and a string
    	// without a colon throws.
    	return Integer.parseInt(hourminute.substring(0,iColonIndex))*60+Integer.parseInt(hourminute.substring(iColonIndex+1));
    }

	/*
	 * Method which returns date and time for requested time zone
	 */
	public static String getDateAndTime(TimeZone clTimeZone)
	{
		GregorianCalendar gc=new GregorianCalendar();

		// A null zone keeps the JVM default zone.
		if(clTimeZone!=null)
   			gc.setTimeZone(clTimeZone);
   		// The fields are not padded, and a dot separates minute from second. For example,
   		// "5/3/2024 9:7.4".
   		return gc.get(gc.DATE)+"/"+
   			 (gc.get(gc.MONTH)+1)+"/"+
   			 (gc.get(gc.YEAR))+" "+
   			 (gc.get(gc.HOUR_OF_DAY))+":"+
   			 gc.get(gc.MINUTE)+"."+
   			 gc.get(gc.SECOND);
	}
    /*
     * Method getTimeFromMin returns time in HH:mm format.
     */
    public static String getTimeFromMin(int iMin)
    {
        String sHourZero="";
        if(iMin/60<10) sHourZero="0";
        String sMinuteZero="";
        if(iMin%60<10) sMinuteZero="0";
        // Both parts are padded to two digits, so 125 gives "02:05". Because the left operand is
        // already a String, ':' is appended as text instead of being added as a number.
        return sHourZero+(iMin/60)+':'+sMinuteZero+(iMin%60);
    }
    public static String getDate(TimeZone clTimeZone)
	{
		GregorianCalendar gc=new GregorianCalendar();
		if(clTimeZone!=null)
		   gc.setTimeZone(clTimeZone);
   		// Day-first and unpadded, for example "5/3/2024". A null zone keeps the JVM default.
   		return gc.get(gc.DATE)+"/"+
   			 (gc.get(gc.MONTH)+1)+"/"+
   			 (gc.get(gc.YEAR));
	}
}
