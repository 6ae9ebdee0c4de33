/*
 * Calls the bundle service's GetLocationInfos and GetBundleInfos commands through the uncached
 * string call of BaseWebService, and turns each SOAP reply into BundleLocationInfos or
 * BundleInfos. Both parsers walk the reply with an XmlPullParser, remember the name of the last
 * tag seen, and assign each non-whitespace text to the field of the current record that the tag
 * names. Records are created on their start tag and handed to the collection on their end tag.
 * Location parsing keeps the records completed before an error, while bundle parsing discards
 * them.
 */
package com.calterix.webservices;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BundleWebService extends BaseWebService {

    private final static String ServiceURL = "https://tilesservices.webservices.vendor.example/BundleServices.asmx";
    private final static String NAMESPACE = "http://tilesservices.webservice.vendor.example";

    // BundleInfo

    private static final String TAG_GET_BUNDLE_INFO_RESULT = "GetBundleInfosResult";
    /**
     * These names are compared case-sensitively in parseBundleInfo, while parseLocationInfos
     * compares its tags ignoring case.
     */
    private static final String TAG_BUNDLE_INFO = "BundleInfo";
    private static final String TAG_LOCATION_ID = "LocationID";
    private static final String TAG_BUNDLE_NAME = "BundleName";
    private static final String TAG_BUNDLE_STATE = "BundleState";
    private static final String TAG_BUNDLE_VERSION = "BundleVersion";
    private static final String TAG_BUNDLE_REVISION = "BundleRevision";
    private static final String TAG_DOWNLOAD_URL = "DownloadURL";
    private static final String TAG_BUNDLE_SIZE = "BundleSize";
    private static final String TAG_BUNDLE_PROPERTY = "BundleProperty";
    private static final String TAG_PROPERTIES = "Properties";
    private static final String TAG_KEY = "Key";
    private static final String TAG_VALUE = "Value";

    // DataInfo

    private static final String TAG_GET_DATA_INFO_RESULT = "GetDataInfoResult";
    private static final String TAG_DATA_NAME = "DataName";
    private static final String TAG_DATA_STATE = "DataState";
    private static final String TAG_DATA_VERSION = "DataVersion";
    private static final String TAG_DATA_REVISION = "DataRevision";
    private static final String TAG_DATA_SIZE = "DataSize";

    /**
     * Sent as the hash element in both requests.
     */
    private static final String BUNDLE_CHECK_UID = "YOUR_BUNDLE_CHECK_UID";

    public BundleWebService() {
        super(ServiceURL, NAMESPACE);
    }

    public BundleLocationInfos getLocationInfos() {
        String parameter = "";
        parameter += "<hash>" + BUNDLE_CHECK_UID + "</hash>";
        // The device UID is always the fixed text "Test".
        parameter += "<deviceUID>" + "Test" + "</deviceUID>";

        String result = super.call("GetLocationInfos", parameter);
        return parseLocationInfos(result);
    }

    /**
     * Example:
     * <LocationInfo><LocationID>4</LocationID><LocationName>Hall</LocationName></LocationInfo>
     * yields one record with ID 4 and name Hall. An empty or unparseable reply yields an empty
     * list, since every exception is caught below.
     */
    protected BundleLocationInfos parseLocationInfos(String result) {

        BundleLocationInfos bundleLocationInfos = new BundleLocationInfos();

        try {

            XmlPullParser xmlPull = null;
            xmlPull = XmlPullParserFactory.newInstance().newPullParser();

            xmlPull.setInput(new StringReader(result));
            int eventType = xmlPull.getEventType();

            String lastTagName = "";
            BundleLocationInfo locationInfo = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // lastTagName is also set on end tags, but whitespace between elements is
                        // skipped, so only text inside an element reaches the field checks.
                        lastTagName = xmlPull.getName();
                        if (lastTagName.equalsIgnoreCase("LocationInfo")) {
                            locationInfo = new BundleLocationInfo();
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // Whitespace between elements belongs to no field.
                        if (xmlPull.isWhitespace()) {
                            break;
                        }
                        String valueText = xmlPull.getText();
                        if (lastTagName.equalsIgnoreCase(TAG_LOCATION_ID)) {
                            // A non-numeric ID throws, and the catch below ends parsing with the
                            // records completed so far.
                            locationInfo.setLocationID(Integer.parseInt(valueText));
                        } else if (lastTagName.equalsIgnoreCase("LocationName")) {
                            locationInfo.setLocationName(valueText);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        lastTagName = xmlPull.getName();
                        // A record joins the list at its end tag; a LocationInfo end tag with no
                        // open record adds nothing.
                        if (lastTagName.equalsIgnoreCase("LocationInfo")) {
                            if (locationInfo != null)
                                bundleLocationInfos.add(locationInfo);
                            locationInfo = null;
                        }
                        break;
                    }
                    default:
                }
                eventType = xmlPull.next();
            }
        } catch (Exception e) {
        }

        return bundleLocationInfos;
    }

    public BundleInfos getBundleInfos(BundleQuery[] bundleQueries) {
        String parameters = "";
        parameters += "<hash>" + BUNDLE_CHECK_UID + "</hash>";

        parameters += "<bundleQueries>";
        // Queries are serialized in array order inside one bundleQueries element; an empty array
        // sends an empty element.
        for (int i = 0; i < bundleQueries.length; i++) {
            parameters += bundleQueries[i].toXml();
        }
        parameters += "</bundleQueries>";

        String result = super.call("GetBundleInfos", parameters);
        return parseBundleInfo(result);
    }

    /**
     * The container is created only when a GetBundleInfosResult start tag appears; without one,
     * parsing that reaches the end of the document returns null rather than an empty collection.
     */
    protected BundleInfos parseBundleInfo(String infos) {

        try {
            XmlPullParser xmlPull = null;
            xmlPull = XmlPullParserFactory.newInstance().newPullParser();

            xmlPull.setInput(new StringReader(infos));
            int eventType = xmlPull.getEventType();

            String xmlTag = "";
            BundleInfos bundleInfos = null;
            BundleInfo bundleInfo = null;
            BundleProperty bundleProperty = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        xmlTag = xmlPull.getName();
                        if (xmlTag.equals(TAG_GET_BUNDLE_INFO_RESULT)) {
                            bundleInfos = new BundleInfos();
                        } else if (xmlTag.equals(TAG_BUNDLE_INFO)) {
                            bundleInfo = new BundleInfo();
                        } else if (xmlTag.equals(TAG_BUNDLE_PROPERTY)) {
                            bundleProperty = new BundleProperty();
                        } else if (xmlTag.equals(TAG_PROPERTIES)) {
                            if (bundleInfo != null)
                                bundleInfo.clearProperties();
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // Whitespace between elements belongs to no field.
                        if (xmlPull.isWhitespace()) {
                            break;
                        }
                        String text = xmlPull.getText();
                        if (xmlTag.equals(TAG_LOCATION_ID)) {
                            bundleInfo.setLocationID(Integer.parseInt(text));
                        } else if (xmlTag.equals(TAG_BUNDLE_NAME)) {
                            bundleInfo.setBundleName(text);
                        } else if (xmlTag.equals(TAG_BUNDLE_STATE)) {
                            bundleInfo.setBundleState(text);
                        } else if (xmlTag.equals(TAG_BUNDLE_VERSION)) {
                            bundleInfo.setBundleVersion(Integer.parseInt(text));
                        } else if (xmlTag.equals(TAG_BUNDLE_REVISION)) {
                            bundleInfo.setBundleRevision(Integer.parseInt(text));
                        } else if (xmlTag.equals(TAG_DOWNLOAD_URL)) {
                            bundleInfo.setDownloadURL(text);
                        } else if (xmlTag.equals(TAG_BUNDLE_SIZE)) {
                            bundleInfo.setBundleSize(Integer.parseInt(text));
                        } else if (xmlTag.equals(TAG_KEY)) {
                            bundleProperty.setKey(text);
                        } else if (xmlTag.equals(TAG_VALUE)) {
                            bundleProperty.setValue(text);
                        }

                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        xmlTag = xmlPull.getName();
                        // The record is added at its end tag only if a result container already
                        // exists.
                        if (xmlTag.equals(TAG_BUNDLE_INFO)) {
                            if (bundleInfos != null)
                                bundleInfos.add(bundleInfo);
                        } else if (xmlTag.equals(TAG_PROPERTIES)) {
                        } else if (xmlTag.equals(TAG_BUNDLE_PROPERTY)) {
                            // The finished property joins the current record and is then cleared,
                            // so a later Key or Value cannot change it.
                            if ((bundleInfo != null) && (bundleProperty != null)) {
                                bundleInfo.addProperty(bundleProperty);
                                bundleProperty = null;
                            }
                        }
                        break;
                    }
                }
                eventType = xmlPull.next();
            }

            return bundleInfos;
        } catch (Exception e) {
            e.getMessage();
        }
        // Any exception discards everything parsed so far and yields an empty collection.
        return new BundleInfos();
    }

    public void notifyReady() {

    }
}
