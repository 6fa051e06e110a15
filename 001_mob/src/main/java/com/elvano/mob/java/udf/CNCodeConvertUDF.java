package com.elvano.mob.java.udf;

import com.lamfire.utils.StringUtils;
import com.elvano.mob.java.udfdepend.HdfsUtils;
import com.elvano.mob.model.AddressType;
import com.elvano.mob.model.Area;
import com.elvano.mob.model.IpArea;
import com.elvano.mob.model.PoiArea;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

/**
 * 功能 : 省市区code与中文名称互相转换
 */
@SuppressWarnings("deprecation")
public class CNCodeConvertUDF extends UDF {
	private static List<String> lines;
	private static Map<String, Area> codeAreaMap = new HashMap<>();
	private static Map<String, String> areaCodeMap = new HashMap<>();
	static {
		init();
	}

	private static void init() {
		Configuration configuration = new Configuration();
		Path filePath = HdfsUtils.getFilePath("/user/hive/warehouse/rp_mobeye_o2o.db/mapping_area");
	    lines = HdfsUtils.readLines(filePath , configuration);
		initMap();
	}

	public Text evaluate(String country, String province, String city, String area, String addressType) {
		if( codeAreaMap.size() == 0 || areaCodeMap.size() == 0){
			init();
		}
		String areaCode = null;
		String result = "";
		String unknownValue = "未知";
		country = StringUtils.isEmpty(country) ? unknownValue : country;
		province = StringUtils.isEmpty(province) ? unknownValue : province;
		city = StringUtils.isEmpty(city) ? unknownValue : city;
		province = (country + province);
		city = province + city;
		String countryCode = areaCodeMap.get(country);
		String provinceCode = areaCodeMap.get(province);
		String cityCode = areaCodeMap.get(city);
		if (AddressType.POI.toString().equals(addressType.toUpperCase())) {
			if (StringUtils.isNotEmpty(area)) {
				area = city + area;
				areaCode = areaCodeMap.get(area);
			}
		}
		if (AddressType.IP.toString().equals(addressType.toUpperCase())) {
			result = countryCode + "," + provinceCode + "," + cityCode;
		} else if (AddressType.POI.toString().equals(addressType.toUpperCase())) {
			result = countryCode + "," + provinceCode + "," + cityCode + "," + areaCode;
		}
		return new Text(result);
	}

	/**
	 * 根据行政区code翻译ip中文解析、poi中文解析
	 * 
	 * @param code
	 * @param addressType
	 * @return
	 */
	public Text evaluate(String code, String addressType) {
		if (code == null || code.length() == 0 || "".equalsIgnoreCase(code)){
			if (AddressType.IP.toString().equals(addressType.toUpperCase())) {
				return new Text(",,");
			}else if(AddressType.POI.toString().equals(addressType.toUpperCase())){
				return new Text(",,,");
			}else{
			    return null;
			}
		}else{
			if( codeAreaMap.size() == 0 || areaCodeMap.size() == 0){
				init();
			}
			String result = "";
			Area area = codeAreaMap.get(code);
			if (area == null){ 
				if (AddressType.IP.toString().equals(addressType.toUpperCase())) {
					return new Text(",,");
				}else if(AddressType.POI.toString().equals(addressType.toUpperCase())){
					return new Text(",,,");
				} else {
					return null;	
				}
			}
			if (AddressType.IP.toString().equals(addressType.toUpperCase())) {
				result = area.getIpArea().getCountry() + "," + area.getIpArea().getProvince() + ","
						+ area.getIpArea().getCity();
			} else if (AddressType.POI.toString().equals(addressType.toUpperCase())){
				result = area.getPoiArea().getCountryPoi() + "," + area.getPoiArea().getProvincePoi() + ","
						+ area.getPoiArea().getCityPoi() + "," + area.getPoiArea().getAreaPoi();
			}else{
				return null;
			}	
			return new Text(result);
		}
	}

	private static void initMap() {
		for (String line : lines) {
			String[] fields = line.split("\u0001", -1);
			initCodeAreaMap(fields);
			initAreaCodeMap(fields);
		}
	}

	private static void initAreaCodeMap(String[] fields) {
		Area area = initArea(fields);

		/**
		 * 初始化从行政区名称到code的map; the deepest level goes first, so that a row whose lower
		 * names are empty keeps the code of its own level
		 */
		String ipCountry = area.getIpArea().getCountry();
		String ipProvince = ipCountry + area.getIpArea().getProvince();
		String ipCity = ipProvince + area.getIpArea().getCity();

		areaCodeMap.put(ipCity, area.getCityCode());
		areaCodeMap.put(ipProvince, area.getProvinceCode());
		areaCodeMap.put(ipCountry, area.getCountryCode());
		if (fields.length == 15) {
			String poiCountry = area.getPoiArea().getCountryPoi();
			String poiProvince = poiCountry + area.getPoiArea().getProvincePoi();
			String poiCity = poiProvince + area.getPoiArea().getCityPoi();
			String poiArea = poiCity + area.getPoiArea().getAreaPoi();
			areaCodeMap.put(poiArea, area.getAreaCode());
			areaCodeMap.put(poiCity, area.getCityCode());
			areaCodeMap.put(poiProvince, area.getProvinceCode());
			areaCodeMap.put(poiCountry, area.getCountryCode());
		}
	}

	private static void initCodeAreaMap(String[] fields) {
		Area area = initArea(fields);
		/**
		 * 初始化从code的行政区中文解析名称的map
		 */
		String countryCode = area.getCountryCode();
		String provinceCode = area.getProvinceCode();
		String cityCode = area.getCityCode();
		String areaCode = area.getAreaCode();
		if (StringUtils.isNotEmpty(countryCode)) {
			Area areaCountry = new Area();
			IpArea ipAreaCountry = new IpArea();
			PoiArea poiAreaCountry = new PoiArea();
			if (StringUtils.isNotEmpty(area.getIpArea().getCountry())) {
				ipAreaCountry.setCountry(area.getIpArea().getCountry());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getCountryPoi())) {
				poiAreaCountry.setCountryPoi(area.getPoiArea().getCountryPoi());
			}
			areaCountry.setCountryCode(countryCode);
			areaCountry.setIpArea(ipAreaCountry);
			areaCountry.setPoiArea(poiAreaCountry);
			codeAreaMap.put(countryCode, areaCountry);
		}
		if (StringUtils.isNotEmpty(provinceCode)) {
			Area areaProvince = new Area();
			IpArea ipAreaProvince = new IpArea();
			PoiArea poiAreaProvince = new PoiArea();
			if (StringUtils.isNotEmpty(area.getIpArea().getCountry())) {
				ipAreaProvince.setCountry(area.getIpArea().getCountry());
			}
			if (StringUtils.isNotEmpty(area.getIpArea().getProvince())) {
				ipAreaProvince.setProvince(area.getIpArea().getProvince());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getCountryPoi())) {
				poiAreaProvince.setCountryPoi(area.getPoiArea().getCountryPoi());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getProvincePoi())) {
				poiAreaProvince.setProvincePoi(area.getPoiArea().getProvincePoi());
			}

			areaProvince.setProvinceCode(provinceCode);
			areaProvince.setIpArea(ipAreaProvince);
			areaProvince.setPoiArea(poiAreaProvince);
			codeAreaMap.put(provinceCode, areaProvince);
		}
		if (StringUtils.isNotEmpty(cityCode)) {
			Area areaCity = new Area();
			IpArea ipAreaCity = new IpArea();
			PoiArea poiAreaCity = new PoiArea();
			if (StringUtils.isNotEmpty(area.getIpArea().getCountry())) {
				ipAreaCity.setCountry(area.getIpArea().getCountry());
			}
			if (StringUtils.isNotEmpty(area.getIpArea().getProvince())) {
				ipAreaCity.setProvince(area.getIpArea().getProvince());
			}
			if (StringUtils.isNotEmpty(area.getIpArea().getCity())) {
				ipAreaCity.setCity(area.getIpArea().getCity());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getCountryPoi())) {
				poiAreaCity.setCountryPoi(area.getPoiArea().getCountryPoi());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getProvincePoi())) {
				poiAreaCity.setProvincePoi(area.getPoiArea().getProvincePoi());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getCityPoi())) {
				poiAreaCity.setCityPoi(area.getPoiArea().getCityPoi());
			}
			areaCity.setProvinceCode(provinceCode);
			areaCity.setIpArea(ipAreaCity);
			areaCity.setPoiArea(poiAreaCity);
			codeAreaMap.put(cityCode, areaCity);
		}
		if (StringUtils.isNotEmpty(areaCode)) {
			Area areaArea = new Area();
			IpArea ipAreaArea = new IpArea();
			PoiArea poiAreaArea = new PoiArea();
			if (StringUtils.isNotEmpty(area.getIpArea().getCountry())) {
				ipAreaArea.setCountry(area.getIpArea().getCountry());
			}
			if (StringUtils.isNotEmpty(area.getIpArea().getProvince())) {
				ipAreaArea.setProvince(area.getIpArea().getProvince());
			}
			if (StringUtils.isNotEmpty(area.getIpArea().getCity())) {
				ipAreaArea.setCity(area.getIpArea().getCity());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getCountryPoi())) {
				poiAreaArea.setCountryPoi(area.getPoiArea().getCountryPoi());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getProvincePoi())) {
				poiAreaArea.setProvincePoi(area.getPoiArea().getProvincePoi());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getCityPoi())) {
				poiAreaArea.setCityPoi(area.getPoiArea().getCityPoi());
			}
			if (StringUtils.isNotEmpty(area.getPoiArea().getAreaPoi())) {
				poiAreaArea.setAreaPoi(area.getPoiArea().getAreaPoi());
			}
			areaArea.setProvinceCode(provinceCode);
			areaArea.setIpArea(ipAreaArea);
			areaArea.setPoiArea(poiAreaArea);
			codeAreaMap.put(areaCode, areaArea);
		}
	}

	private static Area initArea(String[] fields) {
		Area area = new Area();
		IpArea ipArea = new IpArea();
		PoiArea poiArea = new PoiArea();
		ipArea.setCountry(fields[4]);
		ipArea.setProvince(fields[5]);
		ipArea.setCity(fields[6]);
		if (fields.length == 15) {
			poiArea.setCountryPoi(fields[11]);
			poiArea.setProvincePoi(fields[12]);
			poiArea.setCityPoi(fields[13]);
			poiArea.setAreaPoi(fields[14]);
			area.setAreaCode(fields[10]);
		}
		area.setCountryCode(fields[7]);
		area.setProvinceCode(fields[8]);
		area.setCityCode(fields[9]);
		area.setIpArea(ipArea);
		area.setPoiArea(poiArea);
		return area;
	}
	

}
