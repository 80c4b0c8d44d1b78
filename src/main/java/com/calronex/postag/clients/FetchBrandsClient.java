/*
 * Searches brands by text and by clothing, gender and season filters, one page at a time, and
 * returns an ArrayList of Brand. fetchBrandsSearch turns each filter into its integer code through
 * getType and posts everything to search-brands with this client as listener. The reply's
 * "objects" array is mapped element by element into Brand objects in the same order.
 */
package com.calronex.postag.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.network.ResponseListener;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.Brand;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.SeasonType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchBrandsClient extends BaseClient implements ResponseListener {
	public FetchBrandsClient(ClientListener clientListener) {
		super(clientListener);
	}
	
	public void fetchBrandsSearch(String searchText, ClothingType clothingType, GenderType genderType, SeasonType seasonType, int page) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("user_id", Integer.toString(UserManager.getInstance().currentUser.userId)));
		data.add(new BasicNameValuePair("search_text", searchText));
		// Each filter must be non-null because getType is called on it; the integer it returns is
		// what the server receives.
		data.add(new BasicNameValuePair("clothing_type", Integer.toString(clothingType.getType())));
		data.add(new BasicNameValuePair("gender_type", Integer.toString(genderType.getType())));
		data.add(new BasicNameValuePair("season_type", Integer.toString(seasonType.getType())));
		data.add(new BasicNameValuePair("page", Integer.toString(page)));

		// The endpoint name differs from the class name, because requests go to search-brands.
		PostRequest request = new PostRequest("search-brands", data, this);
		request.execute();
	}
	
	/*
	 * ResponseListener
	 */

	@Override
	public void onResponseReceived(String message) {
		try {
			JSONObject json = new JSONObject(message);
			if (!ResponseCodeParser.hasErrorCode(json)) {
				// A missing "objects" array, or an element that is not an object, throws
				// JSONException, which reaches the fail listener with the exception's message.
				JSONArray jsonBrands = json.getJSONArray("objects");
				ArrayList<Brand> brands = new ArrayList<Brand>();
				for (int i=0; i<jsonBrands.length(); i++) {
					Brand brand = new Brand(jsonBrands.getJSONObject(i));
					brands.add(brand);
				}
				// An empty result reaches the success listener as an empty list, not as a failure.
				callSuccessListener(brands);
			} else {
				if (json.has("error_message")) {
					callFailListener(json.getString("error_message"));
				} else {
					callFailListener("Error Code on Server " + message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callFailListener(e.getMessage());
		}
	}

	@Override
	public void onErrorReceived(String message) {
		if (message != null) {
			callFailListener(message);
		} else {
			callFailListener();
		}
	}
}
