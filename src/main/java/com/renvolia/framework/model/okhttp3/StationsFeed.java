/*
 * Loads a station list as XML through the Feed base class, keeps it as Station objects and
 * publishes it to observers. load sets the base feed's options and tries the network only when
 * asked, then the cache, and finally a bundled resource. Each parsed document rebuilds the list
 * from the root's child elements and hands that list to observers. The lookup methods share the
 * instance lock with parseStations, so they are never interleaved with a rebuild.
 */
package com.renvolia.framework.model.okhttp3;

import android.content.Context;
import android.util.Log;

import com.renvolia.framework.model.Station;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StationsFeed extends Feed {

    private static final String TAG = "StationsFeed";

    private ArrayList<Station> stations = new ArrayList<>();


    /**
     * Parse the data and notify to any observers
     */
    @Override
    public void parseData(InputStream data) {
        // Only SAX and I/O errors are caught; on either, observers are not notified and the
        // previous list stays as it was.
        try {

            // parse the doc
            Document doc = builder.parse(data);

            // get the stations
            NodeList nodes = doc.getDocumentElement().getChildNodes();

            // if we have children
            if (nodes.getLength() > 0) {
                // When the root has no children the list is not cleared, so observers receive the
                // previous stations again.
                parseStations(nodes);
            }

            // notify of changes
            setChanged();
            // Observers get the same list object this class clears and refills, not a copy.
            notifyObservers(stations);

        } catch (SAXException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Load feed data
     *
     * @param context        the Context
     * @param url            the url to load
     * @param stationFeedRes the resource id for this feed
     * @param doUpdate       should the feed update from the network right now
     * @return always true
     */
    public boolean load(Context context, String url, int stationFeedRes, boolean doUpdate) {
        Log.d(TAG, "load (" + url + ")");

        // Stored on the base feed before any of the loads below run.
        this.context = context;

        // set feed options
        this.setUpdateInterval(-1);
        this.setMaxLoadErrors(1);
        this.setCache(context, true);
        this.setUrl(url);

        // try the network if wanted, then the saved feed
        boolean isloaded = (doUpdate && this.load()) || this.loadFromCache();

        if (!isloaded) {
            // The bundled resource is the last fallback when neither the network nor the cache
            // produced data.
            this.loadFromResourceSingleThread(context, stationFeedRes);
        }

        // Returns true whichever source succeeded, even if the resource was used.
        return true;
    }

    /**
     * Parse stations data
     *
     * @param itemNodes nodes for the stations
     * @return always false
     */
    private synchronized boolean parseStations(NodeList itemNodes) {
        // Clearing first makes each parse replace the list rather than append to it.
        stations.clear();

        int len = itemNodes.getLength();
        for (int ichan = 0; ichan < len; ichan++) {
            Node stationNode = itemNodes.item(ichan);

            // station Node
            if (stationNode.getNodeType() == Node.ELEMENT_NODE) {
                Hashtable<String, String> stationProps = new Hashtable<>();

                NamedNodeMap attributes = stationNode.getAttributes();

                for (int i = 0; i < attributes.getLength(); i++) {
                    Attr attr = (Attr) attributes.item(i);
                    // Every attribute of the element becomes a station property under its own
                    // name.
                    stationProps.put(attr.getNodeName(), attr.getNodeValue());
                }

                // add station
                Station station = new Station(stationProps);
                // Stations without a non-empty name are dropped, e.g. an element with name="" and
                // id="3" is not added.
                if (station.hasValue("name") && station.getValue("name").length() > 0) {
                    stations.add(station);
                }
            }
        }

        return false;
    }

    public synchronized boolean hasStation(String key, String value) {
        for (Station station : stations) {
            // The key must match exactly, the value ignoring case; the first matching station
            // wins.
            if (station.hasValue(key) && station.getValue(key).equalsIgnoreCase(value)) {
                return true;
            }
        }

        return false;
    }

    public synchronized Station getStation(String key, String value) {
        for (Station station : stations) {
            if (station.hasValue(key) && station.getValue(key).equalsIgnoreCase(value)) {
                return station;
            }
        }

        return null;
    }

    public synchronized int getTotalStations() {
        return stations.size();
    }

    public synchronized Station getStation(int index) {
        // Out-of-range indexes give null, e.g. index 3 on a list of size 3.
        if (stations != null && index < stations.size() && index >= 0) {
            return stations.get(index);
        }

        return null;
    }

    public synchronized ArrayList<Station> getStations() {
        // Callers get the live list, so changes they make alter this feed's stations.
        return stations;
    }

    public synchronized Station[] getStationsArray() {
        if (stations == null) return null;

        Station[] values = new Station[stations.size()];
        // A copy made under the lock, unaffected by later rebuilds.
        stations.toArray(values);
        return values;
    }

    @Deprecated
    public synchronized String getOption(int index, String key) {
        // Same range check as getStation(int), then reads one property.
        if (index > -1 && index < stations.size()) {
            return stations.get(index).getValue(key);
        } else {
            return null;
        }
    }
}
