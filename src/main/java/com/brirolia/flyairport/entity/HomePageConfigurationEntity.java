/*
 * Builds the home-page service list for one airport. Negative codes are features with labels
 * created here, positive codes are services whose labels come from the server's label list, and 0
 * marks an empty slot. A static table maps airport ID to an ordered list of codes, and
 * getConfigurationEntityByAirport copies the airport's identity into a new entity and turns that
 * list, in order, into labels taken from the local or server set. The static blocks run in text
 * order, so the per-airport lists are assigned before the table that holds them is filled.
 */
package com.brirolia.flyairport.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomePageConfigurationEntity {

	/**
	 * Marks an empty slot; it becomes a null entry in the label list.
	 */
	public static final int SERVER_TYPE_NULL = 0;
	/**
	 * Positive codes are looked up by the typeName of labels the server sent.
	 */
	public static final int SERVER_TYPE_CAR_RENT = 5;
	public static final int SERVER_TYPE_BUSINESS_CENTER = 6;
	public static final int SERVER_TYPE_MOBILE_RENT = 7;
	public static final int SERVER_TYPE_HOTEL_SERVICE = 8;

	/**
	 * Negative codes are looked up in homePageLocalServices and need no server data.
	 */
	public static final int SERVER_TYPE_FLIGHT = -10;
	public static final int SERVER_TYPE_AIRPORT_SERVICE = -11;
	public static final int SERVER_TYPE_AIRPORTMAP = -12;
	public static final int SERVER_TYPE_CHAT = -13;
	public static final int SERVER_TYPE_AIRPORT_TRAFFICE = -14;
	public static final int SERVER_TYPE_PERSON_INFO = -15;
	public static final int SERVER_TYPE_AIRPORT_WIFI = -16;

	/**
	 * servicesName and serviceType are parallel: the name at index i belongs to the code at index
	 * i, and both must keep the same length.
	 */
	private static final List<String> servicesName = Arrays.asList("航班动态",
			"机场服务", "机场地图", "沟通交流", "机场交通", "个人中心", "一键上网");
	private static final List<Integer> serviceType = Arrays.asList(SERVER_TYPE_FLIGHT,
			SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_CHAT,
			SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_WIFI);

	/**
	 * One shared label object per local code; every airport's list gets these same instances, so a
	 * change to one reaches all airports.
	 */
	private static HashMap<Integer, ConfigurationEntity.LabelEntity> homePageLocalServices = new HashMap<Integer, ConfigurationEntity.LabelEntity>();
	static {
		int length = servicesName.size();
		ConfigurationEntity.LabelEntity entity;
		for (int i = 0; i < length; i++) {
			entity = new ConfigurationEntity.LabelEntity();
			entity.setLocalService(true);
			// typeName holds the code as text, for example "-10" for the flight service.
			entity.setTypeName("" + serviceType.get(i));
			entity.setServicesName(servicesName.get(i));
			homePageLocalServices.put(serviceType.get(i), entity);

		}
	}

	/**
	 * 配置信息
	 */
	private static List<Integer> configuration_pek;
	private static List<Integer> configuration_can;
	private static List<Integer> configuration_hgh;
	private static List<Integer> configuration_ckg;
	private static List<Integer> configuration_nkg;
	private static List<Integer> configuration_tao;
	private static List<Integer> configuration_dlc;
	private static List<Integer> configuration_khn;
	private static List<Integer> configuration_ngb;
	private static List<Integer> configuration_inc;
	private static List<Integer> configuration_wux;
	private static List<Integer> configuration_pvg;
	private static List<Integer> configuration_sha;
	private static List<Integer> configuration_hkg;
	private static List<Integer> configuration_szx;
	private static List<Integer> configuration_tsn;
	private static List<Integer> configuration_ctu;
	private static List<Integer> configuration_xiy;
	private static List<Integer> configuration_she;

	static {
		// The order of each list is the order of the resulting label list; repeated 0 entries keep
		// a slot empty.
		configuration_pek = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP,
				SERVER_TYPE_AIRPORT_WIFI, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO,
				SERVER_TYPE_CAR_RENT, SERVER_TYPE_HOTEL_SERVICE,
				SERVER_TYPE_BUSINESS_CENTER, SERVER_TYPE_CHAT);

		configuration_can = Arrays
				.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP,
						SERVER_TYPE_AIRPORT_WIFI, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO,
						HomePageConfigurationEntity.SERVER_TYPE_NULL,
						HomePageConfigurationEntity.SERVER_TYPE_NULL,
						SERVER_TYPE_CAR_RENT, SERVER_TYPE_CHAT);

		configuration_hgh = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP,
				SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO,
				HomePageConfigurationEntity.SERVER_TYPE_NULL,
				HomePageConfigurationEntity.SERVER_TYPE_NULL, SERVER_TYPE_CAR_RENT, SERVER_TYPE_CHAT);

		configuration_ckg = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP,
				SERVER_TYPE_AIRPORT_WIFI, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO,
				HomePageConfigurationEntity.SERVER_TYPE_NULL,
				SERVER_TYPE_HOTEL_SERVICE, SERVER_TYPE_CAR_RENT, SERVER_TYPE_CHAT);

		configuration_nkg = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_CHAT);

		configuration_tao = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_CAR_RENT, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_CHAT);

		configuration_dlc = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_WIFI, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_CHAT);

		configuration_khn = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_HOTEL_SERVICE, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_CHAT);

		configuration_ngb = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_CHAT);

		configuration_inc = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_CHAT);

		configuration_wux = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_BUSINESS_CENTER, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_CHAT);

		configuration_pvg = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_BUSINESS_CENTER, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO);

		configuration_sha = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP,
				SERVER_TYPE_BUSINESS_CENTER, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO,
				HomePageConfigurationEntity.SERVER_TYPE_NULL,
				SERVER_TYPE_HOTEL_SERVICE, SERVER_TYPE_CAR_RENT);

		configuration_hkg = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_TRAFFICE);

		configuration_szx = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_HOTEL_SERVICE, SERVER_TYPE_AIRPORT_TRAFFICE,
				SERVER_TYPE_BUSINESS_CENTER, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_PERSON_INFO);

		configuration_tsn = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_TRAFFICE);

		configuration_ctu = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_AIRPORT_WIFI, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_TRAFFICE);

		configuration_xiy = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_BUSINESS_CENTER, SERVER_TYPE_AIRPORT_TRAFFICE, SERVER_TYPE_PERSON_INFO);

		configuration_she = Arrays.asList(SERVER_TYPE_FLIGHT, SERVER_TYPE_AIRPORT_SERVICE, SERVER_TYPE_AIRPORTMAP, SERVER_TYPE_PERSON_INFO, SERVER_TYPE_AIRPORT_TRAFFICE);
	}

	// 机场ID -> 首页配置
	static HashMap<Integer, List<Integer>> homePageConfigurationMap = new HashMap<Integer, List<Integer>>();
	static {
		// Keys are airport IDs compared against getAirportId(); an ID not listed here makes
		// getConfigurationEntityByAirport throw.
		homePageConfigurationMap.put(12,
				configuration_pek);
		homePageConfigurationMap.put(52,
				configuration_can);
		homePageConfigurationMap.put(128,
				configuration_pvg);
		homePageConfigurationMap.put(127,
				configuration_sha);
		homePageConfigurationMap.put(135,
				configuration_szx);
		homePageConfigurationMap.put(21,
				configuration_ctu);
		homePageConfigurationMap.put(156,
				configuration_xiy);
		homePageConfigurationMap.put(70,
				configuration_hgh);
		homePageConfigurationMap.put(23,
				configuration_ckg);
		homePageConfigurationMap.put(112,
				configuration_nkg);
		homePageConfigurationMap.put(120,
				configuration_tao);
		homePageConfigurationMap.put(33,
				configuration_dlc);
		homePageConfigurationMap.put(132,
				configuration_she);
		homePageConfigurationMap.put(139,
				configuration_tsn);
		homePageConfigurationMap.put(111,
				configuration_khn);
		homePageConfigurationMap.put(109,
				configuration_ngb);
		homePageConfigurationMap.put(168,
				configuration_inc);
		homePageConfigurationMap.put(152,
				configuration_wux);
		homePageConfigurationMap.put(188,
				configuration_hkg);

	}

	/**
	 * 得到该机场特有的配置信息;
	 */
	public static ConfigurationEntity getConfigurationEntityByAirport(
			ConfigurationEntity configurationEntity) {
		int airport = configurationEntity.getAirportId();
		// configuration is the ordered code list for this airport, or null when the airport has
		// none.
		List<Integer> configuration = homePageConfigurationMap.get(airport);
		if (configuration == null) {
			// The exception message carries the airport name so the unsupported airport can be
			// identified.
			throw new RuntimeException("不支持" + configurationEntity.getAirportName());
		}
		ConfigurationEntity classEntity = new ConfigurationEntity();
		// The ID is turned back into text because this setter takes a String.
		classEntity.setAirportId(configurationEntity.getAirportId() + "");
		classEntity.setAirportCode(configurationEntity.getAirportCode());
		classEntity.setAirportName(configurationEntity.getAirportName());
		classEntity.setAirportLogo(configurationEntity.getAirportLogo());
		classEntity.setShortName(configurationEntity.getShortName());

		ArrayList<ConfigurationEntity.LabelEntity> airport_services = configurationEntity
				.getLabelList();
		HashMap<Integer, ConfigurationEntity.LabelEntity> serverServicesMap = new HashMap<Integer, ConfigurationEntity.LabelEntity>();
		// With a null or empty server list the map stays empty, so every positive code resolves to
		// a null entry.
		if (airport_services != null && airport_services.size() != 0) {
			for (ConfigurationEntity.LabelEntity serverServices : airport_services) {
				// Changes the caller's own label objects to non-local; if two labels share a
				// typeName the later one wins.
				serverServices.setLocalService(false);
				serverServicesMap.put(serverServices.getTypeName(),
						serverServices);
			}

		}

		ArrayList<ConfigurationEntity.LabelEntity> services = new ArrayList<ConfigurationEntity.LabelEntity>();

		// For ID 52 the list gives seven local labels (including the last, chat), two nulls for
		// the 0 slots, and the server label for code 5, or null if the server sent none.
		for (Integer serviceId : configuration) {
			if (serviceId < 0) {
				ConfigurationEntity.LabelEntity labelEntity = homePageLocalServices
						.get(serviceId);
				services.add(labelEntity);
			} else if (serviceId == HomePageConfigurationEntity.SERVER_TYPE_NULL) {
				// A null entry is added rather than skipped so later services keep their
				// positions.
				services.add(null);
			} else {
				ConfigurationEntity.LabelEntity labelEntity = serverServicesMap
						.get(serviceId);
				services.add(labelEntity);
			}

		}
		classEntity.setLabelList(services);

		return classEntity;

	}
}
