package com.bratebex.listen.controller.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.adapter.RegionStationsAdapter;
import com.bratebex.listen.model.NearStationFeed;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.APIManager;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The "near you" page of the region picker: the station's regional variants near the device's
 * last known location (the nearby-stations feed); a tap picks that region and closes the picker.
 * With no location known yet it asks for the location permission and then reads the location.
 */
public class NearRegionFragment extends ListenFragment implements Observer {

    private ListenMainApplication listenApp;
    private StationItem station;
    private String stationBrandCode = null;
    private RecyclerView recItems;
    private RegionStationsAdapter regionalStationsAdapter;
    private final ArrayList<Map<String, String>> locations = new ArrayList<>();
    private final NearStationFeed nearStationFeed = new NearStationFeed();
    private View lytGrantLocation;
    private static final int LOCATION_PERMISSION_REQUEST = 1001;

    public NearRegionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listenApp = ListenMainApplication.getInstance();
        Bundle arguments = getArguments();
        if (arguments != null) {
            station = listenApp.initFeed.getStation(arguments.getString("stationId"));
        }
        return inflater.inflate(R.layout.fragment_near_region, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recItems = view.findViewById(R.id.recNearItems);
        regionalStationsAdapter = new RegionStationsAdapter(locations);
        regionalStationsAdapter.setStationButtonListener(onStationButtonListener);
        regionalStationsAdapter.setStationButtonColor(darkenColor(Color.parseColor(station.getColor())));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recItems.setHasFixedSize(true);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(regionalStationsAdapter);

        // without a location the page offers to use the device's
        lytGrantLocation = view.findViewById(R.id.lytGrantLocation);
        ((TextView) view.findViewById(R.id.txtInfo1)).setText(listenApp.getLanguageString("location_permission_information"));
        ((TextView) view.findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("grant_access"));
        view.findViewById(R.id.lytButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
        });
        startNearStationFeed();
    }

    private void startNearStationFeed() {
        lytGrantLocation.setVisibility(listenApp.currentLocation == null ? View.VISIBLE : View.GONE);
        if (listenApp.currentLocation != null) {
            nearStationFeed.deleteObserver(this);
            nearStationFeed.addObserver(this);
            nearStationFeed.stopFeed();
            nearStationFeed.setUpdateInterval(-1);
            nearStationFeed.setMaxLoadErrors(3);
            nearStationFeed.setUrl(APIManager.getNearStationUrl(listenApp.currentLocation.getLatitude(), listenApp.currentLocation.getLongitude(), station.getId()));
            nearStationFeed.startFeed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST || getActivity() == null) return;
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
            LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null && lytGrantLocation != null) {
                                listenApp.currentLocation = location;
                                startNearStationFeed();
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nearStationFeed.deleteObserver(this);
        nearStationFeed.stopFeed();
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (getActivity() == null || !(data instanceof List)) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locations.clear();
                for (Object location : (List<?>) data) {
                    Map<String, String> cities = station.getLocation(String.valueOf(location));
                    if (cities != null) locations.add(cities);
                }
                regionalStationsAdapter.setLocation(locations);
                regionalStationsAdapter.notifyDataSetChanged();
            }
        });
    }

    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            getActivity().overridePendingTransition(0, 0);
        }
    };
}
