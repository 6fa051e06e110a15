/*
 * Hive UDF that picks an identifier: my_phone when it looks numeric, else globphone when it is
 * non-blank and numeric, else duid.
 */
package com.elvano.mob.java.udf;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;

public class phoneprocess extends UDF {
	  public String evaluate(String my_phone,String duid,String globphone)
	  throws NoSuchAlgorithmException
	  {
	  
	    // A blank my_phone skips straight to the globphone fallback, and the null test comes first
	    // so the later calls cannot hit null.
	    if(my_phone==null || my_phone.length()<=0|| my_phone.trim().equalsIgnoreCase("")){
	    	 if(globphone==null || globphone.trim().equalsIgnoreCase("") || !isNumeric(globphone)){	    		
	    		return duid;
	    	}
	    	else{
	    		return globphone;
	    	}
	    }
	    else 
	    {
	    	  boolean flag=isNumeric(my_phone);	    	  
	    	  if(flag){
	    	     return my_phone;
	    	  }
	    	  else{
	    		   if(globphone==null || globphone.length()<=0|| globphone.trim().equalsIgnoreCase("")){		  					
						return duid;
		    	   }
	    		   else if(isNumeric(globphone)){					
						return globphone;
	    		   }
	    		   else{					
						return duid;
	    		   }
	    	  }	    
	    }
	   }
	  /**
	   * Allows one optional leading plus and any digits, so "+" alone or an empty string counts as
	   * numeric, while spaces do not.
	   */
	  public static boolean isNumeric(String str){		  		  
		  Pattern pattern = Pattern.compile("^\\+?[0-9]*");
		  Matcher isNum = pattern.matcher(str);
		  if( !isNum.matches() ){
			  return false;
		  }
		  return true;
		  }
	
}
