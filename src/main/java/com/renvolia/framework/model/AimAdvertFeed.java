package com.renvolia.framework.model;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed to load adverts from the advert host using a predetermined format defined in the config
 * 
 * 
 */
@Deprecated
public class AimAdvertFeed extends JSONFeed implements Observer {
	/**
	 * Displays per advert per day allowed when the advert gives no dailyThrottle.
	 */
	private static final int DEFAULT_DAILY_THROTTLE = 100;
	/**
	 * Milliseconds in one day; dividing epoch milliseconds by it gives a UTC day number.
	 */
	private static final int DAY_MS = 1000 * 60 * 60 * 24;
	/**
	 * Minimum ad gap in seconds; 0 means an advert may be shown again at once.
	 */
	private static final long DEFAULT_MINIMUM_AD_GAP = 0;
	private int advertCacheResourceId;
	private JSONArray adUnits = null;
	private static final int AIM_ADVERT_CONNECTION_TIMEOUT_MS = 5000; // give the server only 5 seconds
	private static final int AIM_ADVERT_READ_TIMEOUT_MS = 5000; // give the server only 5 seconds

	/**
	 * ADVERT HOST CONSTANTS
	 */
	private static final int AIM_ADVERT_AUDIO_CONNECTION_TIMEOUT_MS = 5000; // give the server only 5 seconds
	private static final int AIM_ADVERT_AUDIO_READ_TIMEOUT_MS = 5000; // give the server only 5 seconds

	private AudioFeed audioFeed = new AudioFeed();

	// all the settings for the advert data types i.e. when last ran
	private Settings adSettings = new Settings();

	public AimAdvertFeed() {
		setConnectTimeout(AIM_ADVERT_CONNECTION_TIMEOUT_MS);
		setReadTimeout(AIM_ADVERT_READ_TIMEOUT_MS);
	}

	public AimAdvertFeed(Context context) {
		this();
		adSettings.load(context, "AimAdvertSettings");
	}

	@Override
	public void parseData(JSONObject jObj) {
		try {
			adUnits = jObj.getJSONArray("adUnits");
			setChanged();
			notifyObservers(adUnits);
		} catch (JSONException e) {
			Log.e("AD", "JSONException: " + e.getMessage());
		}
	}

	@Override
	/**
	 * Called when there is an error connecting / loading the feed
	 */
	public void handleError(int error) {
		// Any load error falls back to the adverts bundled in the resource given to load.
		loadFromResourceSingleThread(context, advertCacheResourceId);
	}

	public boolean load(Context context, String advertFeedUrl, int cacheResourceId) {

		// Settings are reloaded on every load so display counts and times survive across
		// instances.
		adSettings.load(context, "AimAdvertSettings");

		this.context = context;
		advertCacheResourceId = cacheResourceId;
		// setup host type that we would like to hit for this advert
		setUpdateInterval(-1); // we do not want to keep checking for updates
		setMaxLoadErrors(0);
		setCache(context, true);
		setHostType("advertHost");
		setUrl(advertFeedUrl);

		// The bundled resource is loaded only when the network load cannot start; load always
		// reports success.
		if (!load()) {
			loadFromResourceSingleThread(context, cacheResourceId); // only load from the bundled resource if there is an error
		}
		return true;
	}

	public JSONArray getAdvertsByType(String posType) {
		if (posType != null && adUnits != null) {
			// Only the first unit whose type matches is used; later units of that type are never
			// looked at.
			for (int i = 0; i < adUnits.length(); i++) { // overcome json array not iterator
				try {
					JSONObject adObject = adUnits.getJSONObject(i);
					// only return ad with matching slot
					if (adObject.getString("type").equals(posType)) {
						// return only the currently valid adverts, without marking them as shown
						return getValidAds(adObject.getJSONArray("adverts"));
					}
				} catch (JSONException je) {
					// if a key could not be found then just skip this object
				}
			}
		}
		// Null means no unit matched, or no adverts were loaded; a matching unit with no valid
		// adverts yields an empty array instead.
		return null;
	}

	public JSONObject getRandomAdvertByType(String posType) {
		if (posType != null && adUnits != null) {
			for (int i = 0; i < adUnits.length(); i++) {
				try {
					JSONObject adObject = adUnits.getJSONObject(i);
					// only return ad with matching slot
					if (adObject.getString("type").equals(posType)) {
						// Filtering does not mark the advert as shown, so picking one here does
						// not count against its gap or throttle.
						JSONArray validAdArray = getValidAds(adObject.getJSONArray("adverts"));
						if (validAdArray != null && validAdArray.length() > 0) {
							// return random item from array
							return validAdArray.length() == 1 ? validAdArray.getJSONObject(0) : validAdArray
									.getJSONObject(new Random().nextInt(validAdArray.length()));
						}
					}
				} catch (JSONException je) {
					// if a key could not be found then just skip this object
				}
			}
		}
		return null;
	}

	public JSONArray getAdvertsById(String posId) {
		if (posId != null && adUnits != null) {
			for (int i = 0; i < adUnits.length(); i++) { // overcome json array not iterator
				try {
					JSONObject adObject = adUnits.getJSONObject(i);
					// only return ad with matching slot
					if (adObject.getString("id").equals(posId)) {
						// return only the currently valid adverts, without marking them as shown
						return getValidAds(adObject.getJSONArray("adverts"));
					}
				} catch (JSONException je) {
					// if a key could not be found then just skip this object
				}
			}
		}
		return null;
	}

	public JSONObject getRandomAdvertById(String posId) {
		if (posId != null && adUnits != null) {
			for (int i = 0; i < adUnits.length(); i++) {
				try {
					JSONObject adObject = adUnits.getJSONObject(i);
					// only return ad with matching slot
					if (adObject.getString("id").equals(posId)) {
						JSONArray validAdArray = getValidAds(adObject.getJSONArray("adverts"));
						if (validAdArray != null && validAdArray.length() > 0) {
							// return random item from array
							return validAdArray.length() == 1 ? validAdArray.getJSONObject(0) : validAdArray
									.getJSONObject(new Random().nextInt(validAdArray.length()));
						}
					}
				} catch (JSONException je) {
					// if a key could not be found then just skip this object
				}
			}
		}
		return null;
	}

	/**
	 * Stored in epoch seconds, the same unit the minimum ad gap check compares against.
	 */
	private void setAdvertDisplayTime(JSONObject advert) {
		// store/update the last date and time this advert was displayed / marked as displayed
		if (advert != null) {
			try {
				String adIdStr = advert.getString("id");
				adSettings.set(adIdStr + "LastDisplayTime", new Date().getTime() / 1000);
				adSettings.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns only the items which are currently valid and can be shown...
	 * 
	 * @param posAdverts
	 *            The array of available adverts
	 * @return JSONArray The array of valid adverts
	 */
	public JSONArray getValidAds(JSONArray posAdverts) {
		JSONArray validAdArray = new JSONArray();
		if (posAdverts != null && posAdverts.length() > 0) {
			for (int i = 0; i < posAdverts.length(); i++) {
				try {
					JSONObject sample = posAdverts.getJSONObject(i);
					// json array does not have a weight only sort by order defined on advert feed
					if (isAdvertValid(sample, false)) {
						validAdArray.put(sample);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return validAdArray;
	}

	/**
	 * ******************************* AD heavy lifting **********************************
	 */

	/**
	 * Simple function for determining if an ad is currently valid or in a period of exclusion i.e. date range,
	 * time, day, minimum ad gap or daily throttle...
	 * 
	 * @param advert
	 *            The ad to check
	 * @return boolean Returns a boolean whether the ad is currently valid.
	 */
	public boolean isAdvertValid(JSONObject advert) {
		return isAdvertValid(advert, true);
	}

	/**
	 * markAsShown false only tests validity; true also records the display and the new daily count
	 * when the advert passes.
	 */
	public boolean isAdvertValid(JSONObject advert, boolean markAsShown) {
		boolean valid = true;
		if (advert != null) {
			try {
				long noOfAdvertDisplaysToday;
				long lastDayDisplayed;
				Date currentDate = new Date();
				String adIdStr = advert.getString("id");
				noOfAdvertDisplaysToday = adSettings.getLong(adIdStr + "NoOfDisplaysToday");
				// One LastDisplayDay is shared by all adverts, so the first display on a new day
				// resets the counts of every other advert too.
				lastDayDisplayed = adSettings.getLong("LastDisplayDay");
				// UTC day number, e.g. 1436266095000 ms / 86400000 = day 16623.
				long currentDateDay = currentDate.getTime() / DAY_MS;
				SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
				displayDateFormat.setTimeZone(TimeZone.getTimeZone("utc")); // ensure GMT
				String startDateTxt = null;
				String endDateTxt = null;
				try {
					// getString throws when a key is absent, so a missing endDate is never reached
					// once startDate is missing and both bounds are skipped.
					startDateTxt = advert.getString("startDate"); // 2015-07-07T10:48:15Z
					endDateTxt = advert.getString("endDate"); // 2015-07-07T10:48:15Z
					// Valid from the start instant inclusive; a parse failure falls to the outer
					// catch and leaves valid true.
					valid = startDateTxt != null ? currentDate.before(displayDateFormat.parse(startDateTxt)) == false : true;
					if (endDateTxt != null && valid) {
						valid = currentDate.after(displayDateFormat.parse(endDateTxt)) == false;
					}
				} catch (JSONException je) {/* JSON missing returns exception not null */}

				try {
					JSONObject time = advert.getJSONObject("time");
					if (time != null) {
						// check if current time is valid
						if (!isTimeValid(time)) {
							valid = false;
						}
					}
				} catch (JSONException je) {/* JSON missing returns exception not null */}

				try {
					String days = advert.getString("days");
					if (days != null) {
						if (!isDayValid(days)) {
							valid = false;
						}
					}
				} catch (JSONException je) {/* JSON missing returns exception not null */}

				// break here if we have already determined at this point that this ad is not valid
				if (!valid)
					return valid;

				long minimumAdGap = DEFAULT_MINIMUM_AD_GAP; // define a default of not needing the minimum ad gap period to pass
				try {
					// minimumAdGap is read as seconds, for example 3600 keeps an advert hidden for
					// an hour after it was last shown.
					if (advert.has("minimumAdGap")) { // this error key had been omitted therefore default will be used
						minimumAdGap = Long.valueOf(advert.getString("minimumAdGap"));
					}

					// -1 marks an advert that has never been shown, so no gap applies.
					long lastDisplayTimeSeconds = adSettings.getLong(adIdStr + "LastDisplayTime");
					if (lastDisplayTimeSeconds != -1) {
						long currentTimeSeconds = currentDate.getTime() / 1000;
						if (currentTimeSeconds < lastDisplayTimeSeconds + minimumAdGap) { // ad if still in exclusion period do not show!
							valid = false;
						}
					}
				} catch (Exception e) {
					// A malformed gap setting is ignored rather than hiding the advert.
					valid = true; // include this in our pool of ads to be used... try next check...
				}

				// break here if we have already determined at this point that this ad is not valid
				if (!valid)
					return valid;

				try {
					int dailyThrottle = DEFAULT_DAILY_THROTTLE;
					if (advert.has("dailyThrottle")) {
						dailyThrottle = Integer.valueOf(advert.getString("dailyThrottle"));
					}
					// The count restarts at 0 when the stored day is not today, then is
					// incremented for this prospective display; with a throttle of 100 the 101st
					// display in a day fails.
					noOfAdvertDisplaysToday =
							noOfAdvertDisplaysToday != -1 && lastDayDisplayed != -1 && lastDayDisplayed == currentDateDay ? noOfAdvertDisplaysToday : 0;
					noOfAdvertDisplaysToday++;
					if (noOfAdvertDisplaysToday > dailyThrottle) {
						valid = false;
					}
				} catch (Exception e) {
					valid = true; // include this in our pool of ads to be used... try next check...
				}

				// Count and day are only stored when shown, so validity checks alone never use up
				// the throttle.
				if (valid && markAsShown) {
					// mark advert as shown!
					setAdvertDisplayTime(advert);
					if (lastDayDisplayed != currentDateDay) {
						for (String key : adSettings.getAll().keySet()) {
							if (key.endsWith("NoOfDisplaysToday")) adSettings.delete(key);
						}
					}
					adSettings.set(adIdStr + "NoOfDisplaysToday", noOfAdvertDisplaysToday);
					adSettings.set("LastDisplayDay", currentDateDay); // remember the day of this display
					adSettings.save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return valid;
	}

	/**
	 * Times are compared as HHmm integers, e.g. "09:30" becomes 930; a window crossing midnight,
	 * with start after end, never matches.
	 */
	private boolean isTimeValid(JSONObject timePeriod) {
		boolean isValid = false;
		try {
			SimpleDateFormat displayDateFormat = new SimpleDateFormat("HHmm", Locale.UK);
			int startInt = Integer.valueOf(timePeriod.getString("start").replace(":", ""));
			int endInt = Integer.valueOf(timePeriod.getString("end").replace(":", ""));
			// Uses the device's local time zone, unlike the UTC start and end dates.
			int nowInt = Integer.valueOf(displayDateFormat.format(new Date()));
			isValid = nowInt >= startInt && nowInt <= endInt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	private boolean isDayValid(String daysToDisplayForStr) {
		String day = null;
		Calendar calander = Calendar.getInstance();
		int dayOfWeek = calander.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			day = "sun";
			break;
		case Calendar.MONDAY:
			day = "mon";
			break;
		case Calendar.TUESDAY:
			day = "tue";
			break;
		case Calendar.WEDNESDAY:
			day = "wed";
			break;
		case Calendar.THURSDAY:
			day = "thu";
			break;
		case Calendar.FRIDAY:
			day = "fri";
			break;
		case Calendar.SATURDAY:
			day = "sat";
			break;
		}
		// Plain substring test, so a value such as "mon,fri" matches by the three-letter day
		// codes.
		return daysToDisplayForStr.contains(day);
	}

	/**
	 * Any earlier request is stopped and the observer re-added; update removes it after the first
	 * result.
	 */
	public void requestAudio(String audioUrl) {
		// setup the feed for the audio...
		audioFeed.stopFeed();
		audioFeed.setUrl(audioUrl);
		audioFeed.setMaxLoadErrors(0);
		audioFeed.setUpdateInterval(-1); // we do not want to keep checking this audio...
		audioFeed.setConnectTimeout(AIM_ADVERT_AUDIO_CONNECTION_TIMEOUT_MS);
		audioFeed.setReadTimeout(AIM_ADVERT_AUDIO_READ_TIMEOUT_MS);
		audioFeed.addObserver(this); // listen for when the audio is loaded and cached or it fails...
		audioFeed.setCache(context, true);
		audioFeed.startFeed();
	}

	@Override
	public void update(Observable observable, Object object) {
		if (observable == audioFeed) {
			audioFeed.deleteObserver(this);
			// Only a String result counts as a usable path; any other object, or a null one, will
			// not be treated as a loaded audio file.
			if (object instanceof String) { // only accept when we get a good path to the cached file!
				// send back the path or URL based on what caller has in place
				String audioPath = (String) object;
				setChanged();
				notifyObservers(audioPath);
			} else {
				Log.e("AD", "Failed to get audio path from cached file...");
				// there was an error loading the data so no cached path available
				setChanged();
				notifyObservers(null);
			}
		}
	}
}
