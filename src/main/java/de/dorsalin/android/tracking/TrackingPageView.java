package de.dorsalin.android.tracking;

import de.dorsalin.android.tracking.impl.SimpleDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an event to be tracked.
 */
	
public class TrackingPageView extends JSONObject {
	
	public TrackingPageView() {
		super();
	}

	/**
	 * Package-private so that TrackingSession can add its own keys such as "emrid" and "emsid".
	 */
	void putString(String key, String value) {
		try {
			put(key, value);
		} catch (JSONException e) {
			// we know, that putting a String will not result in an exception, so just print it
			e.printStackTrace();
		}
	}
	
	private void putArray(String key, JSONArray value) {
		try {
			put(key, value);
		} catch (JSONException e) {
			// we know, that putting an array will not result in an exception, so just print it
			e.printStackTrace();
		}
	}
	
	public void addContact(String contactName) {
		this.putString("scontact", contactName);
	}

	public void addContent(String contentName) {
		this.putString("content", contentName);
	}

	public void addMarketingChannel(String marketingChannel) {
		putString("source", marketingChannel);
	}

	public void addDownload(String downloadName) {
		this.putString("download", downloadName);
	}
	
	/**
	 * The array order is fixed as process id, payment type, place, price; billPrice may be null.
	 */
	public void addBilling(String orderProcessId, String paymentType,
			Double billPrice,
			String country,
			String zipCode,
			String city) {
		JSONArray paramArray = new JSONArray();
		paramArray.put(orderProcessId);
		paramArray.put(paymentType);
		
		// build 'place'-parameter
		String place = getBillingLocationString(country, zipCode, city);

		paramArray.put(place);
		paramArray.put(billPrice);
		putArray("billing", paramArray);
	}
	
	/**
	 * Builds "country/zone/region/city/zip", leaving out each null part. For example, "DE",
	 * "76131" and "Karlsruhe" give "DE/7/76/Karlsruhe/76131".
	 */
	private static String getBillingLocationString(String country, String zipCode, String city) {
		StringBuilder result = new StringBuilder();
		if (country != null) {
			result.append(country);
			result.append("/");
		}
		// Zone and region are only added for zip codes longer than two characters, so "76" gives
		// only the trailing "76".
		if (zipCode != null && zipCode.length() > 2) {
			result.append(zipCode.charAt(0));  // world zone
			result.append("/");
			result.append(zipCode.substring(0, 2));  // zip code region
			result.append("/");
		}
		if (city != null) {
			result.append(city);
			result.append("/");
		}
		if (zipCode != null) { 
			result.append(zipCode);
		}
		
		// When every part is null the result is "NULL" rather than an empty string.
		if (result.length() == 0) return "NULL";
		else return result.toString();
	}

	/**
	 * The customer value is sent only as a digest, never in plain form.
	 */
	public void addLogin(String customer, int dissidents) {
		JSONArray paramArray = new JSONArray();
		paramArray.put(SimpleDigest.digest(customer));
		paramArray.put(dissidents);
		putArray("login", paramArray);
	}
	
	/**
	 * The rule must not be null, because its transmitKey is read directly.
	 */
	public void addTarget(String groupNo, String action, double pos,
			final TargetRule rule) {
		
		try {
			// build event
			JSONArray arr = new JSONArray();
			arr.put(groupNo);
			arr.put(action);
			arr.put(pos);
			// A JSONException from these puts is rethrown as IllegalArgumentException instead of
			// being printed.
			arr.put(rule.transmitKey);
			putArray("Target", arr);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}		
	}
	
	public void addOrderProcess(String processName) {
		putString("orderProcess", processName);
	}
	
	public void addRegister(String accountId, int type) {
		JSONArray registerArray = new JSONArray();
		registerArray.put(SimpleDigest.digest(accountId));
		registerArray.put(type);
		putArray("register", registerArray);
	}
	
	public void addSearch(String searchTerm, int searchHits) {
		JSONArray search = new JSONArray();
		search.put(searchTerm);
		search.put(searchHits);
		putArray("search", search);
	}
	
	public void addSiteId(String siteId) {
		putString("siteid", siteId);
	}
	
	public void addCountryId(String countryId) {
		putString("countryid", countryId);
	}
	
	public void addLangId(String langId) {
		putString("langid", langId);
	}

	public void addPageId(String pageId) {
		putString("pageId", pageId);
	}
	
	// these functions could be overwritten, if someone wants display them in a different way in dorsalin:

	public void addProductAddToBasket(BasketItem item) {
		addProductCustomEvent(item, "c_add");
	}
	
	public void addProductRemoveFromBasket(BasketItem item) {
		addProductCustomEvent(item, "c_rmv");
	}

	public void addProductBuy(BasketItem item) {
		addProductCustomEvent(item, "buy");
	}
	
	public void addProductView(BasketItem item) {
		addProductCustomEvent(item, "view");
	}
	
	/**
	 * The field order in the array is fixed: type, id, name, price, group, quantity, variant1,
	 * variant2, variant3.
	 */
	public void addProductCustomEvent(BasketItem item, String type) {
		try {
			JSONArray event = new JSONArray();
			event.put(type);
			event.put(item.getProductID());
			event.put(item.getProductName());
			event.put(item.getPrice());
			event.put(item.getProductGroup());
			event.put(item.getQuantity());
			event.put(item.getVariant1());
			event.put(item.getVariant2());
			event.put(item.getVariant3());
			
			// accumulate keeps several product events under the same key; from the second event
			// on, "ec_Event" holds an array of arrays, so a single first event is wrapped first.
			Object first = opt("ec_Event");
			if (first instanceof JSONArray && !(((JSONArray) first).opt(0) instanceof JSONArray)) {
				put("ec_Event", new JSONArray().put(first));
			}
			accumulate("ec_Event", event);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
}
