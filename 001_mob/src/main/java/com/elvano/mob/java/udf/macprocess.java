/*
 * Hive UDF that strips NUL characters from a string; null, empty or the literal "null" give an
 * empty string.
 */
package com.elvano.mob.java.udf;

import org.apache.hadoop.hive.ql.exec.UDF;

public class macprocess extends UDF{
  
	public String evaluate(String mac){
		  StringBuilder sb =new StringBuilder();
		  if (mac==null||mac.length()<=0||mac.equals("null")){
			  return "";
		  }
		  else 
		  {
			  for (int i=0;i<mac.length();i++){
				  char item=mac.charAt(i);
				  // 保留编码大于0的字符
				  if ((97-item)<97){
					sb.append(item);
				  }

			  }
			  return sb.toString();
			  }
	  }
	
	
	 public static void main(String[] args) {
		  String mac="robin is a good boy";
		  StringBuilder sb =new StringBuilder();
		  for (int i=0;i<mac.length();i++){
			  char item=mac.charAt(i);
			  if ((97-item)<97){
				  System.out.println(item);
			  }
			  sb.append(item);
		  }
		  
		  macprocess macpro=new macprocess();
		  System.out.println(macpro.evaluate(mac));
		  
	  }
	}
