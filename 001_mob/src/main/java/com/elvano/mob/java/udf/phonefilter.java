/*
 * Hive UDF that rewrites mainland or Taiwan mobile numbers into fixed prefixed forms and returns
 * "00" for anything else.
 */
package com.elvano.mob.java.udf;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;

//检查phone号是是否合法,不合法统一返回00
public class phonefilter extends UDF {
	
	public String evaluate(String phone)
	  throws NoSuchAlgorithmException
	{    		    
	 String my_phone=phoneFormat(phone);
	 return my_phone;
	}
	
	public static String phoneFormat(String str){
		Pattern pattern_cn = Pattern.compile("^\\+?((000860)|(86)|(086)|(860)|(0086)|(125831)|(12583)|(12520)|(17951)|(12593))?((13[0-9]{1})|(14[0-9]{1})|(15[0-9]{1})|(17[0-9]{1})|(18[0-9]{1}))\\d{8}");
		Pattern pattern_tw = Pattern.compile("^\\+?((09)|(008869)|(8869))\\d{8}");
        if (str == null || str.trim().equalsIgnoreCase("")) {
            return "00";
        } else if(str.length() == 41){
            return str;
        }
        // Only ASCII spaces are removed, so other whitespace makes both patterns fail.
        String str1 = str.replaceAll(" ", "");
        Matcher isNum = pattern_cn.matcher(str1);
        
        //11位手机号整合
        if (isNum.matches()) {
            // Keeps the last 11 digits, so "8613912345678" becomes "00086013912345678".
            int ind = str1.length() - 11;
            return "000860"+str1.substring(ind, str1.length());
        }
        
        Matcher isNum1 = pattern_tw.matcher(str1);
        //8位手机号整合
        if (isNum1.matches()) {
            // Keeps the last 8 digits, so "0912345678" becomes "00886900012345678".
            int ind = str1.length() - 8;
            return "008869000"+str1.substring(ind, str1.length());
        }
  
        return "00";
	 }
}
