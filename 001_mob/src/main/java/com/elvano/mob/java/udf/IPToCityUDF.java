package com.elvano.mob.java.udf;

import com.lamfire.utils.StringUtils;
import com.mob.ipipparser.IpTools;
import com.mob.ipipparser.NetProvider;
import com.elvano.mob.java.udfdepend.HdfsUtils;
import com.elvano.mob.model.CitySdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public class IPToCityUDF extends UDF{

	private static List<String> lines;
	private static Map<String,CitySdk> citySdkMap = new HashMap<>();
	private static Map<String,CitySdk> provinceSdkMap = new HashMap<>();
	private static Map<String,CitySdk> countrySdkMap = new HashMap<>();
	static {
		init();
	}
	private static void init(){
		Configuration configuration = new Configuration();
		Path filePath = HdfsUtils.getFilePath("/user/hive/warehouse/rp_sdk_mobeye.db/mapping_city_sdk");
		lines = HdfsUtils.readLines(filePath, configuration);
		initMap();
	}
	
	private Text getResult(String str) {
		String result;
			try {
				NetProvider np = IpTools.getNetProvider(str);
				if (np != null){
					result = np.getCountry() + "," + np.getProvince() + "," + np.getCity() + "," + np.getProvider();
				}else{
					result = ",,,";
				}
				return new Text(result);
			} catch (Exception e) {
				return new Text(",,,");
			}
	}
	
	public Text evaluate(String str) {
		if(citySdkMap.size()==0 || provinceSdkMap.size()==0 || countrySdkMap.size()==0){
			init();
		}
		return getResult(str);
	}
	
	
	public Text evaluate(String str,boolean codeEnable){
		if(citySdkMap.size()==0 || provinceSdkMap.size()==0 || countrySdkMap.size()==0){
			init();
		}
		String result = getResult(str).toString();
		String[] arr = result.split(",", -1);
		if(!result.equals(",,,") && codeEnable){//开启三级编码
			CitySdk citySdk = getCitySdkByAddress(arr);
			
			if(citySdk!=null){
				result = citySdk.getCountryCode() + "," + 
						citySdk.getProvinceCode() + "," +
						citySdk.getCityCode() + "," + arr[3];
			}else{
				result = ",,,";
			}
			
			return new Text(result);
		}else if(!result.equals(",,,") && !codeEnable){//不开启编码
			return getResult(str);
		}else{//什么都没有，返回空
			return new Text(",,,");
		}
	}
	
	private CitySdk getCitySdkByAddress(String[] address){
		CitySdk citySdk = null;
		if (isNotEmpty(address[2])) {
			String key = address[0] + address[1] + address[2];
			citySdk = citySdkMap.get(key);
		} else if (isNotEmpty(address[1])) {
			String key = address[0] + address[1];
			citySdk = provinceSdkMap.get(key);
		} else if (isNotEmpty(address[0])) {
			String key = address[0];
			citySdk = countrySdkMap.get(key);
		}
		
		return citySdk;
	}
	private boolean isNotEmpty(String s) {
		return !s.equals("null") && !StringUtils.isEmpty(s);
	}
	
	private static void initMap(){
		String separator = '\u0001'+"";
		for(String line:lines){			
			String[] fields = line.split(separator);
			if(fields.length<6){
				continue;
			}
			CitySdk citySdk = getCitySdk(fields);
			
			//国家
			if(!citySdk.getCountryCN().equals("未知")){
				CitySdk citySdkCountry = new CitySdk();
				citySdkCountry.setCountryCN(fields[0]);
				citySdkCountry.setCountryCode(fields[3]);
				String key = citySdk.getCountryCN(); 
				countrySdkMap.put(key, citySdkCountry);
			}
			
			//省份
			if(!citySdk.getProvinceCN().equals("未知")){
				CitySdk citySdkProvince = new CitySdk();
				citySdkProvince.setCountryCN(fields[0]);
				citySdkProvince.setProvinceCN(fields[1]);
				citySdkProvince.setCountryCode(fields[3]);
				citySdkProvince.setProvinceCode(fields[4]);
				String provinceKey = citySdk.getCountryCN()+citySdk.getProvinceCN();
				provinceSdkMap.put(provinceKey, citySdkProvince);
			}
			
			//城市
			if(!citySdk.getCityCN().equals("未知")){
				String citykey = citySdk.getCountryCN()+citySdk.getProvinceCN()+citySdk.getCityCN(); 
				citySdkMap.put(citykey, citySdk);
			}
		}
	}

	private static CitySdk getCitySdk(String[] fields) {
		CitySdk citySdk = new CitySdk();
		citySdk.setCountryCN(fields[0]);
		citySdk.setProvinceCN(fields[1]);
		citySdk.setCityCN(fields[2]);
		citySdk.setCountryCode(fields[3]);
		citySdk.setProvinceCode(fields[4]);
		citySdk.setCityCode(fields[5]);
		return citySdk;
	}
	
	
	
}
