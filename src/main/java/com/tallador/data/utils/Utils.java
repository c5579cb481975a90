package com.tallador.data.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	private static int MAX_PERCENT = 100;
	private static final int MONTH_DAYS = 30;	
    /**
     * One shared SimpleDateFormat, which is not thread-safe. Parse from one thread at a time.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Returns Date from given a string
     * @param date Date in String
     * @return Date
     */
    public static Date convertToDate(String date)
    {
    	Date result = null;
    	// Null, empty or unparsable input returns null. A parse error only prints a stack trace.
    	if( date != null && date.length() != 0)
    	{
    		try {
    			result = formatter.parse(date);   		
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}    	
    	}    	
    	return result;
    }
    
    /**
     * Return passed days percent from this period
     * @param billDate	NextPayment or BillDate
     * @param now Now that called
     * @return passed days percent
     */
	public static int getPeriodPercent(Date billDate, Date now) {
		int passedDays = 0;
		if(billDate != null && now != null)
		{
			// Days are truncated toward zero. For example, 15 days left gives 15/30*100 = 50, so
			// 50 percent has passed. More than 30 days left gives a negative result, and a past
			// date gives over 100.
			int days = (int)((billDate.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
			float fRemain  = (days / (float)MONTH_DAYS) * 100;
			passedDays = MAX_PERCENT - (int)fRemain;
		}else
		{
			passedDays = MAX_PERCENT;
		}
		return passedDays;
	}
	
	/**
	 * Return number of days from <code>Now</code> client <br>
	 * @param billDate
	 * @param now
	 * @return nummber of remians days for this period. 0 when given date not initilized
	 */
	public static int getRemmainDays(Date billDate, Date now) {
		int remains = 0;
		if(billDate != null && now != null)
		{
			// Truncation means 23 hours left counts as 0 days. Past dates are floored to 0.
			remains = (int)((billDate.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
			if( remains < 0 )
				remains = 0;
		}
		return remains;
	}
	/**
	 * Return used percent of given limied total
	 * @param used amount 
	 * @param limit	total packaged
	 * @return percent value
	 */
	public static int getUsedPercent( float used, float limit){
		int usedPercent = 0;
		// A zero limit reports full usage. Otherwise there is no clamping, so 150 used of 100
		// gives 150.
		if(limit == 0 ){
			usedPercent = MAX_PERCENT;	
		}
		else{
			float fUsed =  (used / limit) * 100;
			usedPercent = (int)fUsed;
		}
			
		return usedPercent;
	}
	
	/**
	 * Returns String
	 * @param i integer
	 * @return
	 */
    public static String convertToString(int i)
     {
         Integer ii = i;
         return ii.toString();
     }
    
    /**
     * Returns String with ',' character
     * @param i integer
     * @return
     */
    public static String convertToStringWithComma(int i)
    {
    	DecimalFormat df = new DecimalFormat("#,###");
    	// Where the locale groups with commas, each comma becomes an apostrophe, e.g. 1234567
    	// becomes 1'234'567.
    	return df.format(i).replace(',', '\'');
    }
}
