/*
 * Lets the user drill down a four-level place hierarchy (continents, then countries, then states,
 * then cities), fetching each level as JSON from a web service and picking one city to save. Each
 * tap sets level and the selected model object, then starts a LoadTask. Its background half builds
 * the request for that level and fills the model's child list; its UI half copies display names
 * into items and refreshes the ListView. The back button and the Back key undo one level from data
 * already held, without a new request. Large states return a letter filter instead of cities, and
 * the alphabet grid then requests that state's cities one letter at a time.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;
import com.evrotia.goscreenlock.theme.gridy.weather.common.RequestUtils;
import com.evrotia.goscreenlock.theme.gridy.weather.model.City;
import com.evrotia.goscreenlock.theme.gridy.weather.model.Continent;
import com.evrotia.goscreenlock.theme.gridy.weather.model.Country;
import com.evrotia.goscreenlock.theme.gridy.weather.model.State;
import com.evrotia.goscreenlock.theme.gridy.weather.net.HttpConnector;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestParams;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestResult;
import com.evrotia.goscreenlock.theme.gridy.weather.net.SimpleHttpConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseCityActivity extends Activity
		implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The 26 capital letters. A grid position, a filter token and an index into
	 * AlphabetAdapter.enabledLetters all refer to the same slot here, so the order must stay A to
	 * Z.
	 */
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };


	private LayoutInflater inflater;
	private ImageView backButton;

	private ListView cityList;

	private GridView alphabetGrid;
	private TextView alphabetTip;

	private CityListAdapter cityAdapter;
	private AlphabetAdapter alphabetAdapter;
	private TextView titleLabel;

	private ProgressDialog progressDialog;

	// 1 = continents, 2 = countries, 3 = states, 4 = cities
	private int level;

	/**
	 * Display strings for the rows now shown. Position i here is read as index i into the current
	 * level's model list (continents, countries, states or cities), so it must always be filled in
	 * that list's order.
	 */
	private ArrayList<String> items;
	/**
	 * Continent models from the last level-1 load; each child level hangs off its selected parent,
	 * so currentContinent, currentCountry and currentState record the path the user has taken.
	 */
	private ArrayList<Continent> continents;

	private Continent currentContinent;
	private Country currentCountry;
	private State currentState;

	private CityQueryHandler queryHandler;
	// The load last started; stepping back cancels it, so its result never lands on another level.
	private LoadTask loadTask;

	/**
	 * Set in onDestroy so a load that finishes afterwards does not show or dismiss the dialog of a
	 * destroyed activity.
	 */
	private boolean destroyed = false;
	/**
	 * Cleared by CityQueryHandler when a duplicate query returns rows, a query fails or returns
	 * null, or an insert completes.
	 */
	private boolean adding = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflater = getLayoutInflater();

		setContentView(R.layout.weather_browsecity_layout);

		backButton = (ImageView) findViewById(R.id.add_city_title_back);
		backButton.setOnClickListener(this);

		cityList = (ListView) findViewById(R.id.add_city_browse_list);

		titleLabel = (TextView) findViewById(R.id.browse_title_label);
		titleLabel.setText(R.string.addcity_browse_city_label);

		alphabetTip = (TextView) findViewById(R.id.browse_alphabet_tip);
		alphabetGrid = (GridView) findViewById(R.id.browse_city_alphabet_grid);

		alphabetAdapter = new AlphabetAdapter();
		alphabetGrid.setAdapter(alphabetAdapter);
		alphabetGrid.setOnItemClickListener(this);

		items = new ArrayList<String>();
		continents = new ArrayList<Continent>();

		cityAdapter = new CityListAdapter();
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(this);

		// The dialog is built once and reused for every load; its dismiss listener is this
		// activity's onDismiss, which does nothing.
		if (progressDialog == null) {
			String title = getResources().getString(
					R.string.browse_locations_title);
			String message = getResources().getString(
					R.string.addcity_serach_dialog_content);
			ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle(title);
			pd.setMessage(message);
			pd.setOnDismissListener(this);
			progressDialog = pd;
		}

		queryHandler = new CityQueryHandler(getContentResolver());

		// Level 1 must be set before the task runs, since doInBackground reads level to choose the
		// endpoint; the id 0 only has to differ from the -10000 sentinel, as the continent request
		// sends no id.
		level = 1;
		new LoadTask().execute(0, null);
		if (!destroyed && progressDialog != null) {
			progressDialog.show();
		}

		adBanner = findViewById(R.id.weather_guanggao_browser);
		final String marketUrl = "market://details?id=com.gau.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3Dweatherinfo%26utm_medium%3DHyperlink%26utm_campaign%3DGOLocker";
		final String uri = "https://play.google.com/store/apps/details?id=com.gau.go.launcherex.gowidget.weatherwidget";
		// Tries the store app's market link first and falls back to the web page only when
		// openInMarket reports failure.
		adBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ThemeUtils.openInMarket(BrowseCityActivity.this, marketUrl)) {
					ThemeUtils.openUri(BrowseCityActivity.this, uri);
				}

			}
		});
	}

	View adBanner;

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the banner once the advertised package is installed; nothing here makes it visible
		// again.
		if (adBanner != null) {
			boolean hasAppInstalled = ThemeUtils.isPackageInstalled(BrowseCityActivity.this, "com.gau.go.launcherex.gowidget.weatherwidget");
			if (hasAppInstalled) {
				adBanner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rebuilds items from the parent's list already in memory and clears the child list being
		// left, so re-entering it shows only a fresh load. Example: at level 3, back clears
		// currentCountry's states, sets level 2 and lists currentContinent's countries again. If
		// the selected parent is null, items stays empty while level still drops.
		if (backButton == v) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			loadTask.cancel(false);
			items.clear();
			switch (level) {
			case 1:
				finish();
				break;
			case 2:
				level = 1;
				if (currentContinent != null) {
					currentContinent.getCountries().clear();
					currentCountry = null;
					for (Continent continent : continents) {
						items.add(continent.getDisplayName());
					}
					titleLabel.setText(R.string.addcity_browse_city_label);
				}
				break;
			case 3:
				level = 2;
				if (currentCountry != null) {
					currentCountry.getStates().clear();
					currentState = null;
					for (Country country : currentContinent.getCountries()) {
						items.add(country.getDisplayName());
					}
					titleLabel.setText(currentContinent.getName());
				}
				break;
			case 4:
				level = 3;
				if (currentState != null) {
					// Hiding the grid and resetting dirty means the next state entered recomputes
					// its enabled letters from its own alphabet.
					alphabetGrid.setVisibility(View.GONE);
					alphabetTip.setVisibility(View.GONE);
					currentState.getCities().clear();
					currentState.getAlphabet().clear();
					for (State state : currentCountry.getStates()) {
						items.add(state.getDisplayName());
					}
					titleLabel.setText(currentCountry.getName());
					alphabetAdapter.dirty = false;
				}
				break;
			}
			cityAdapter.notifyDataSetChanged();
			cityList.setSelection(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list and the alphabet grid share this listener; the class of the parent tells which
		// one was tapped.
		if (parent instanceof ListView) {
			switch (level) {
			case 1:
				if (continents != null && position >= 0
						&& position < continents.size()) {
					// Level is raised before execute because doInBackground and onPostExecute both
					// read it to pick the endpoint, the parser and the list to show.
					level = 2;
					currentContinent = continents.get(position);
					new LoadTask().execute(currentContinent.getId(), null);
					titleLabel.setText(currentContinent.getDisplayName());
					if (!destroyed && progressDialog != null) {
						progressDialog.show();
					}
				}
				break;
			case 2:
				if (currentContinent != null && position >= 0
						&& position < currentContinent.getCountries().size()) {
					level = 3;
					currentCountry = currentContinent.getCountries().get(position);
					new LoadTask().execute(currentCountry.getId(), null);
					titleLabel.setText(currentCountry.getDisplayName());
					if (!destroyed && progressDialog != null) {
						progressDialog.show();
					}
				}
				break;
			case 3:
				if (currentCountry != null && position >= 0
						&& position < currentCountry.getStates().size()) {
					level = 4;
					currentState = currentCountry.getStates().get(position);
					new LoadTask().execute(currentState.getId(), null);
					titleLabel.setText(currentState.getDisplayName());
					if (!destroyed && progressDialog != null) {
						progressDialog.show();
					}
				}
				break;
			case 4:
				if (currentState != null && position >= 0
						&& position < currentState.getCities().size()) {
					// A city is a leaf: the choice is passed to WeatherStore.saveWeatherData and
					// the browser closes without another load.
					WeatherStore.saveWeatherData(this, currentState.getCities().get(position));
					finish();
				}
				break;
			}
		} else if (parent instanceof GridView) {
			// A letter tap keeps level at 4 and reloads the same state with the tapped letter sent
			// as the alphabet parameter.
			if (currentState != null && position >= 0
					&& position < letters.length) {
				String letter = letters[position];
				new LoadTask().execute(currentState.getId(), letter);
				if (!destroyed && progressDialog != null) {
					progressDialog.show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Follows the same step-back logic as the back button, except that at level 1 the key is
		// left unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			loadTask.cancel(false);
			items.clear();
			switch (level) {
			case 1:
				break;
			case 2:
				consumed = true;
				level = 1;
				if (currentContinent != null) {
					currentContinent.getCountries().clear();
					currentCountry = null;
					for (Continent continent : continents) {
						items.add(continent.getDisplayName());
					}
					titleLabel.setText(R.string.addcity_browse_city_label);
				}
				break;
			case 3:
				consumed = true;
				level = 2;
				if (currentCountry != null) {
					currentCountry.getStates().clear();
					currentState = null;
					for (Country country : currentContinent
							.getCountries()) {
						items.add(country.getDisplayName());
					}
					titleLabel.setText(currentContinent.getName());
				}
				break;
			case 4:
				consumed = true;
				level = 3;
				if (currentState != null) {
					alphabetGrid.setVisibility(View.GONE);
					alphabetTip.setVisibility(View.GONE);
					alphabetAdapter.dirty = false;
					currentState.getCities().clear();
					currentState.getAlphabet().clear();
					for (State state : currentCountry.getStates()) {
						items.add(state.getDisplayName());
					}
					titleLabel.setText(currentCountry.getName());
				}
				break;
			// Any other level value also consumes the key without changing state.
			default:
				consumed = true;
				break;
			}
			cityAdapter.notifyDataSetChanged();
			cityList.setSelection(0);
		}
		if (!consumed) {
			// Other keys, such as the volume keys, go on to the framework and leave the browser open.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back at level 1 finishes here and still passes the event on to the framework's
				// default handling.
				finish();
			}
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed, so any LoadTask finishing later sees it.
		destroyed = true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Caches a row's title and arrow views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView title;
		ImageView moreIcon;
	}

	/**
	 * Feeds the city ListView straight from items and never reads the model lists, so every change
	 * must go through items followed by notifyDataSetChanged.
	 */
	private final class CityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.weather_addcity_list_item_layout, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.addcity_list_item_title);
				holder.moreIcon = (ImageView) convertView
						.findViewById(R.id.addcity_list_item_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position >= 0 && position < items.size()) {
				holder.title.setText(items.get(position));
				// Rows at level 4 are cities, which have no deeper level, so the drill-down arrow
				// is hidden.
				if (level == 4) {
					holder.moreIcon.setVisibility(View.GONE);
				} else {
					holder.moreIcon.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Greys out letters the current state has no cities under. While dirty is false, both
	 * isEnabled and getView rebuild enabledLetters from currentState's alphabet on every call, so
	 * they follow the alphabet without a separate refresh; currentState must be non-null whenever
	 * the grid asks.
	 */
	private final class AlphabetAdapter extends BaseAdapter {

		private boolean[] enabledLetters = new boolean[26];
		public boolean dirty = false;

		@Override
		public int getCount() {
			return letters.length;
		}

		@Override
		public Object getItem(int position) {
			return letters[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			if (!dirty) {
				for (int i = 0; i < 26; i++) {
					enabledLetters[i] = false;
				}
				for (int i = 0; i < 26; i++) {
					for (String string : currentState
							.getAlphabet()) {
						// The comparison here is case-sensitive: an alphabet entry "B" enables
						// position 1, while "b" enables nothing.
						if (string.equals(letters[i])) {
							enabledLetters[i] = true;
						}
					}
				}
			}
			return enabledLetters[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (!dirty) {
				for (int i = 0; i < 26; i++) {
					enabledLetters[i] = false;
				}
				for (int i = 0; i < 26; i++) {
					for (String string : currentState
							.getAlphabet()) {
						if (string.equals(letters[i])) {
							enabledLetters[i] = true;
						}
					}
				}
			}
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.weather_grid_city_item, parent, false);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			// Enabled letters draw black and the rest grey; only the colour changes here, since
			// clickability comes from isEnabled.
			if (enabledLetters[position]) {
				text.setTextColor(Color.BLACK);
			} else {
				text.setTextColor(Color.GRAY);
			}
			text.setText(letters[position]);

			return convertView;
		}
	}

	/**
	 * Runs one request for the current level: doInBackground fetches and parses into the model
	 * objects, and onPostExecute turns the result state into list rows or a toast.
	 */
	final class LoadTask extends AsyncTask {

		{
			// Each new task records itself, so loadTask always names the most recently constructed
			// load.
			loadTask = this;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// -10000 marks a missing id; with it no request is made, and the result keeps state 8,
			// which is shown as a server error.
			int id = -10000;
			if (params.length > 0) {
				id = (Integer) params[0];
			}
			String alphabet = null;
			if (params.length > 1) {
				alphabet = (String) params[1];
			}
			RequestResult result = new RequestResult();
			result.setState(8);
			if (id != -10000) {
				StringBuilder urlBuilder;
				RequestParams requestParams;
				urlBuilder = new StringBuilder();
				urlBuilder.append("http://citydata.example");
				// The endpoint and parent-id parameter follow level. Example: level 3 with country
				// id 42 gives /service/guide/state with countryid=42; level 4 also sends the
				// letter when one was tapped.
				switch (level) {
				case 1:
					requestParams = new RequestParams(urlBuilder.append("/service/guide/continent").toString());
					break;

				case 2:
					requestParams = new RequestParams(urlBuilder.append("/service/guide/country").toString());
					requestParams.addParam("continentid", String.valueOf(id));
				break;
				case 3:
					requestParams = new RequestParams(urlBuilder.append("/service/guide/state").toString());
					requestParams.addParam("countryid", String.valueOf(id));
					break;
				case 4:
					requestParams = new RequestParams(urlBuilder.append("/service/guide/cities").toString());
					requestParams.addParam("stateid", String.valueOf(id));
					if (alphabet != null) {
						requestParams.addParam("alphabet", alphabet);
					}
					break;
				default:
					requestParams = new RequestParams(urlBuilder.toString());
					break;

				}

				requestParams.setClientInfo(BrowseCityActivity.this,
						RequestUtils.buildClientInfo(BrowseCityActivity.this));
					// A fresh connector is made for each request and released after the response
					// is handled.
					HttpConnector httpClient = new SimpleHttpConnector();
					// No network sets state 3, which onPostExecute shows as the centred
					// network-error toast.
					if (!httpClient.isNetworkAvailable(result, BrowseCityActivity.this)) {
					result.setState(3);
				} else {
					InputStream responseStream = null;
					try {
						String url = requestParams.getUrl();
						result.setStartTime(SystemClock.elapsedRealtime());
						responseStream = httpClient.openStream(url, requestParams, result);
					} catch (UnsupportedEncodingException e) {
						result.setState(8);
						e.printStackTrace();
					}
					// A null stream skips parsing and leaves whatever state result already holds.
					if (responseStream != null) {
						try {
							String responseString = RequestUtils
									.readStream(responseStream);
							JSONObject responseObject = new JSONObject(
									responseString);
							JSONObject head = responseObject
									.getJSONObject("head");
							String codeString = head.getString("result");
							// Only a head.result of "1" fills the model lists; any other code
							// leaves them untouched and becomes state 0, the no-result toast.
							if (codeString.equalsIgnoreCase("1")) {
								switch (level) {
								case 1:
									loadContinents(responseObject);
									break;
								case 2:
									loadCountries(responseObject);
									break;
								case 3:
									loadStates(responseObject);
									break;
								case 4:
									loadCities(responseObject);
									break;
								}
							}
							if (codeString.equals("1")) {
								result.setEndTime(SystemClock.elapsedRealtime());
								result.setState(1);
							} else if (codeString.equals("0")) {
								result.setState(0);
							} else {
								result.setState(0);
							}

						} catch (IOException e) {
							e.printStackTrace();
							result.setState(7);
						} catch (JSONException e) {
							e.printStackTrace();
							result.setState(7);
						} finally {
							// The stream is closed whether parsing succeeded or not.
							try {
								responseStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					httpClient.release();
				}
			}
			return result;

		}

		@Override
		protected final void onPostExecute(Object resultObject) {

			// Runs on the UI thread after doInBackground's parse has finished, so the model lists
			// it reads are already complete.
			RequestResult result = (RequestResult) resultObject;
			super.onPostExecute(result);
			if (!destroyed && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Items is cleared on every outcome, so a failed load shows an empty list rather than
			// the previous level's rows.
			items.clear();
			switch (result.getState()) {
			case 1:
				switch (level) {
				case 1:
					for (Continent continent : continents) {
						items.add(continent.getDisplayName());
					}
					break;
				case 2:
					for (Country country : currentContinent
							.getCountries()) {
						items.add(country.getDisplayName());
					}
					break;
				case 3:
					for (State state : currentCountry.getStates()) {
						items.add(state.getDisplayName());
					}
					break;
				case 4:
					for (City city : currentState.getCities()) {
						items.add(city.getLocationName());
					}
					// A state answered with a letter filter has no cities yet, so the grid is
					// shown for picking a letter, and the no-result toast below is held back in
					// that case.
					if (currentState.hasAlphabet()) {
						alphabetGrid.setVisibility(View.VISIBLE);
						alphabetTip.setVisibility(View.VISIBLE);
						alphabetAdapter.notifyDataSetChanged();
					} else {
						alphabetGrid.setVisibility(View.GONE);
					}
					break;
				}
				if (level == 4 && items.isEmpty()
						&& !currentState.hasAlphabet()) {
					Toast.makeText(BrowseCityActivity.this, R.string.no_result_list,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 0:
				Toast.makeText(BrowseCityActivity.this, R.string.no_result_list,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast noresultToast = Toast.makeText(BrowseCityActivity.this,
						R.string.network_excepiton, Toast.LENGTH_SHORT);
				noresultToast.setGravity(Gravity.CENTER, 0, 0);
				noresultToast.show();
				break;
			case 6:
				Toast timeoutToast = Toast.makeText(BrowseCityActivity.this,
						R.string.network_timeout, Toast.LENGTH_SHORT);
				timeoutToast.setGravity(Gravity.CENTER, 0, 0);
				timeoutToast.show();
				break;
			case 8:
			default:
				Toast serverErrorToast = Toast.makeText(BrowseCityActivity.this,
						R.string.server_error_result, Toast.LENGTH_SHORT);
				serverErrorToast.setGravity(Gravity.CENTER, 0, 0);
				serverErrorToast.show();
				break;
			}
			cityAdapter.notifyDataSetChanged();
			cityList.setSelection(0);
		}

	}

	/**
	 * Replaces the continent list from the continents array. Each entry's name is passed twice to
	 * the Continent constructor, and its id becomes the parent id of the next level's request.
	 */
	private void loadContinents(JSONObject object) throws JSONException {
		JSONArray jsons = object.getJSONArray("continents");
		if (!continents.isEmpty()) {
			continents.clear();
		}
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.getJSONObject(i);
			String name = json.getString("continent");
			int id = json.getInt("continentId");
			if (continents != null) {
				continents.add(new Continent(id, name, name));
			}
		}
	}

	/**
	 * Follows the same pattern one level down, rebuilding currentContinent's countries from the
	 * countries array.
	 */
	private void loadCountries(JSONObject object) throws JSONException {
		JSONArray jsons = object.getJSONArray("countries");
		if (!currentContinent.getCountries().isEmpty()) {
			currentContinent.getCountries().clear();
		}
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.getJSONObject(i);
			String name = json.getString("country");
			int id = json.getInt("countryId");
			if (currentContinent != null) {
				currentContinent.getCountries().add(
						new Country(id, name, name));
			}
		}
	}

	/**
	 * Rebuilds currentCountry's states from the states array, with stateId feeding the level-4
	 * request.
	 */
	private void loadStates(JSONObject object) throws JSONException {
		JSONArray jsons = object.getJSONArray("states");
		if (!currentCountry.getStates().isEmpty()) {
			currentCountry.getStates().clear();
		}
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.getJSONObject(i);
			String name = json.getString("state");
			int id = json.getInt("stateId");
			if (currentCountry != null) {
				currentCountry.getStates().add(new State(id, name,
						name));
			}
		}
	}

	// Either a letter filter list (for large states) or the city list itself
	private void loadCities(JSONObject object) throws JSONException {
		// getString throws if filterList is absent, so every reply must carry the key; an empty
		// value or the text "null" means the cities array holds the list.
		String letterString = object.getString("filterList");
		if (TextUtils.isEmpty(letterString)
				|| letterString.equalsIgnoreCase("null")) {
			JSONArray jsons = object.getJSONArray("cities");
			if (!currentState.getCities().isEmpty()) {
				currentState.getCities().clear();
			}
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject json = jsons.getJSONObject(i);
				String locName = json.getString("city");
				// cityId is read as a string, unlike the integer ids of the upper levels.
				String cityid = json.getString("cityId");
				String state = json.getString("state");
				String country = json.getString("country");
				String timezone = json.getString("timeZone");
				if (currentState != null) {
					currentState.getCities().add(
							new City(cityid, locName,
									state, country, timezone, locName));
				}
			}
		} else {
			// Tokens are split on a comma followed by one space. Example: "A, B, K" gives three
			// tokens, each matched against letters ignoring case; "A,B" stays one token, fails the
			// match, clears the alphabet and throws, which doInBackground turns into state 7.
			String[] strs = letterString.split(", ");
			int size = strs.length;
			boolean hasAlphabet = false;
			// The flag is set before the tokens are checked and is reset only when a token fails.
			currentState.setHasAlphabet(true);
			if (!currentState.getAlphabet().isEmpty()) {
				currentState.getAlphabet().clear();
			}
			for (int i = 0; i < size; i++) {
				hasAlphabet = false;
				for (int j = 0; j < 26; j++) {
					if (strs[i].equalsIgnoreCase(letters[j])) {
						hasAlphabet = true;
					}
				}
				if (!hasAlphabet) {
					if (!currentState.getAlphabet().isEmpty()) {
						currentState.getAlphabet().clear();
					}
					currentState.setHasAlphabet(false);
					throw new JSONException("字母表格式不正确: " + letterString);
				} else {
					currentState.getAlphabet().add(strs[i]);
				}
			}
		}
	}

	/**
	 * Registered as the progress dialog's dismiss listener; dismissal triggers no action.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Receives results of content-provider queries and inserts started through queryHandler, told
	 * apart by token.
	 */
	private final class CityQueryHandler extends AsyncQueryHandler {

		public CityQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected final void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			// Token 1 is a duplicate check: a null cursor, a failure or any matching row ends the
			// add and clears adding, while an empty cursor leaves adding set.
			case 1:
				if (cursor == null) {
					adding = false;
					return;
				}
				try {
					if (cursor.getCount() > 0) {
						Toast.makeText(BrowseCityActivity.this, R.string.cityexists,
								Toast.LENGTH_SHORT).show();
						adding = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					adding = false;
				} finally {
					// The cursor is closed on every path past the null check.
					cursor.close();
				}
			}
		}

		/**
		 * The cookie must be the inserted City; its name fills the success toast before the
		 * activity finishes with RESULT_CANCELED and an empty Intent.
		 */
		@Override
		protected final void onInsertComplete(int token, Object cookie,
				Uri uri) {
			super.onInsertComplete(token, cookie, uri);
			adding = false;
			City aCity = (City) cookie;
			Toast.makeText(BrowseCityActivity.this,
					getString(R.string.add_city_successfully, aCity.getName()),
					Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}

	}
}
