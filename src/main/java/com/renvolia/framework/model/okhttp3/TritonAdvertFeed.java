package com.renvolia.framework.model.okhttp3;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads a Triton VAST response into a TritonAdvert and gives it to the observers; a response that
 * does not parse is only logged.
 */
public class TritonAdvertFeed extends Feed {

    private static final String TAG = "TritonAdvertFeed";

    @Override
    public void parseData(InputStream is) {
        TritonAdvert advert = new TritonAdvert();
        try {
            // TritonContentHandler matches on local names, which only a namespace-aware parser
            // fills in.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(is, new TritonContentHandler(advert));

            setChanged();
            notifyObservers(advert);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e(TAG, "parseData: " + e.getMessage());
        }
    }
}
