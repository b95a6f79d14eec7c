/*
 * Lets the user enter a postcode and choose a regional variant of one station, given by the
 * "stationId" argument. On the keyboard search action, the text is checked against a postcode
 * pattern and geocoded. The first address's coordinates then start a nearby-station feed. The feed
 * notifies this observer with location names, which are mapped through `station.getLocation` into
 * rows for the adapter. Tapping a row saves the choice under the station's id, switches playback
 * to that station and finishes the hosting activity. `onCreateView` must resolve `station` before
 * `onViewCreated` reads its colour.
 */
package com.bratebex.listen.controller.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.adapter.RegionStationsAdapter;
import com.bratebex.listen.model.PostcodeSearchFeed;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.APIManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRegionFragment extends ListenFragment implements Observer {

    private ListenMainApplication listenApp;
    private LinearLayout root;
    private RecyclerView recItems;
    /**
     * The adapter receives this same list in its constructor, and `update` refills it in place
     * before passing it again.
     */
    private ArrayList<Map<String, String>> locations = new ArrayList<>();
    private EditText edtPostcode;
    private ImageView imgClear;
    private TextView txtInvalidPostcode;
    private RegionStationsAdapter regionalStationsAdapter;
    private StationItem station;
    private String stationBrandCode = null;
    private Geocoder geocoder;

    /**
     * One feed per fragment; each search stops it, re-targets it and restarts it.
     */
    private PostcodeSearchFeed postcodeSearchFeed = new PostcodeSearchFeed();

    private TextWatcher searchPostcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The watcher is attached before `imgClear` is looked up in `onViewCreated`, so the
            // null check covers text changes in that gap.
            if (imgClear != null) {
                if (charSequence.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);

                } else {
                    imgClear.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed by returning true; other actions return false and
            // keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String postcode = "([Gg][Ii][Rr] 0[Aa]{2})|((([A-Za-z][0-9]{1,2})|(([A-Za-z][A-Ha-hJ-Yj-y][0-9]{1,2})|(([A-Za-z][0-9][A-Za-z])|([A-Za-z][A-Ha-hJ-Yj-y][0-9][A-Za-z]?))))\\s?[0-9][A-Za-z]{2})"; //regex for postcode
                Pattern pt = Pattern.compile(postcode);
                Matcher match = pt.matcher(edtPostcode.getText().toString());
                // `find()` succeeds if the pattern occurs anywhere in the text, yet the whole text
                // is what gets geocoded. A failed match hides the list with INVISIBLE, which keeps
                // its layout space.
                if (!match.find()) {
                    txtInvalidPostcode.setVisibility(View.VISIBLE);
                    recItems.setVisibility(View.INVISIBLE);
                } else {
                    txtInvalidPostcode.setVisibility(View.INVISIBLE);
                    recItems.setVisibility(View.VISIBLE);
                    try {
                        String locationName = edtPostcode.getText().toString();
                        // Up to 10 addresses are requested but only the first is used; with none,
                        // no feed starts and the previous rows stay.
                        List<Address> addresses = geocoder.getFromLocationName(locationName, 10);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            startPostcodeSearchFeed(address.getLatitude(), address.getLongitude());
                        }
                    } catch (IOException e) {
                        // A geocoder failure is only printed; the list stays visible with its old
                        // rows.
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        geocoder = new Geocoder(getContext(), Locale.getDefault());
        listenApp = ListenMainApplication.getInstance();
        // Registered on every `onCreateView`; `update` below is the receiving side.
        postcodeSearchFeed.addObserver(this);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String stationId = arguments.getString("stationId");
            station = listenApp.initFeed.getStation(stationId);
        }

        return inflater.inflate(R.layout.fragment_search_region, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        root = (LinearLayout) view.findViewById(R.id.root);
        recItems = (RecyclerView) view.findViewById(R.id.recSearchItems);

        regionalStationsAdapter = new RegionStationsAdapter(locations);
        regionalStationsAdapter.setStationButtonListener(onStationButtonListener);
        // The button colour is derived from the station's colour string, so `station` must already
        // be set from the arguments.
        regionalStationsAdapter.setStationButtonColor(darkenColor(Color.parseColor(station.getColor())));

        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(getContext());
        linearLayoutManagerVertical.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(true);
        recItems.setLayoutManager(linearLayoutManagerVertical);
        recItems.setAdapter(regionalStationsAdapter);

        edtPostcode = (EditText) view.findViewById(R.id.edtPostcode);
        edtPostcode.setOnEditorActionListener(actionListener);
        edtPostcode.addTextChangedListener(searchPostcodeWatcher);
        edtPostcode.setHint(listenApp.getLanguageString("enter_postcode"));

        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        imgClear.setOnClickListener(onClearSearch);

        txtInvalidPostcode = (TextView) view.findViewById(R.id.txtInvalidPostcode);
        txtInvalidPostcode.setText(listenApp.getLanguageString("invalid_postcode"));
    }

    @Override
    public void update(Observable observable, Object o) {
        // Feed updates may arrive on a background thread; getActivity() is null if the fragment
        // has detached, in which case the update is ignored.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only `PostcodeSearchFeed` notifications are handled, and their payload is cast
                // to a list of location name strings.
                if (observable instanceof PostcodeSearchFeed) {
                    List<String> feedList = (List<String>) o;
                    locations.clear();
                    for (String location : feedList) {
                        // Names the station cannot resolve are dropped; for example, three names
                        // with one unknown produce two rows.
                        Map<String, String> cities = station.getLocation(location);
                        if(cities != null) {
                            locations.add(cities);
                        }
                    }
                    regionalStationsAdapter.setLocation(locations);
                    regionalStationsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag skips the station change but still closes the activity. Otherwise the
            // city is saved and persisted under the station's root "id" attribute before the
            // station is switched, the stream stopped, the station changed and the now-playing
            // feed restarted.
            String city = (String) v.getTag();
            if (city != null) {
                listenApp.locationSettings.set(station.getRootAttribute("id"), city);
                listenApp.locationSettings.save();
                station.setCurrentStation(city);
                app.stopStreaming();
                changeStation(station, false, stationBrandCode);
                listenApp.startAppStationsNowPlayingFeed();
            }
            getActivity().findViewById(R.id.root).setVisibility(View.GONE);
            getActivity().finish();
            // Passing 0 and 0 removes the exit animation, so the activity closes without a
            // transition.
            getActivity().overridePendingTransition(0, 0);
        }
    };

    public View.OnClickListener onClearSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter gets a fresh empty list while `locations` itself is left as is; the next
            // `update` clears and refills `locations` and hands it back.
            regionalStationsAdapter.setLocation(new ArrayList<Map<String, String>>());
            edtPostcode.setText("");
            txtInvalidPostcode.setVisibility(View.INVISIBLE);
            recItems.setVisibility(View.VISIBLE);
        }
    };

    public void startPostcodeSearchFeed(double latitude, double longitude) {
        // The feed is stopped before it is reconfigured, so a request already running does not
        // carry over into the new search; its URL is built from the coordinates and the station
        // id.
        postcodeSearchFeed.stopFeed();
        postcodeSearchFeed.setUpdateInterval(-1);
        postcodeSearchFeed.setMaxLoadErrors(3);
        postcodeSearchFeed.setUrl(APIManager.getNearStationUrl(latitude, longitude, station.getId()));
        postcodeSearchFeed.startFeed();
    }

}
