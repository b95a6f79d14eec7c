/*
 * Parses a verification XML response and passes observers a Boolean that tells whether the account
 * is verified.
 */
package com.bratebex.listen.model;

import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class VerifyFeed extends Feed {

    @Override
    public void parseData(InputSource inputSource) {
        boolean isVerified = false;
        try {
            Document doc = builder.parse(inputSource);
            XPath xpath = XPathFactory.newInstance().newXPath();

            String xpathExpr = "verify/account";
            // Reads the text of the account element under the root verify element. A missing node
            // gives an empty string, which parseBoolean turns into false, as it does any text
            // other than true in any letter case.
            String result = (String) xpath.evaluate(xpathExpr, doc, XPathConstants.STRING);
            isVerified = Boolean.parseBoolean(result);

            setChanged();
            notifyObservers(isVerified);
        } catch (Exception e) {
            Log.e("Error: " + e.getMessage());
            e.printStackTrace();
            setChanged();
            notifyObservers(false);
        }
    }
}
