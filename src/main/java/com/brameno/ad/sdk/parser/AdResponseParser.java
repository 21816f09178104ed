/*
 * Parses VAST XML ad responses and follows the chain of Wrapper responses. For each wrapper it
 * hands the VASTAdTagURI and this parser to the loader's fetch. Impression, error, tracking-event
 * and click URLs are collected into maps keyed by wrapper depth, and these maps live on the
 * instance across parse calls. When an InLine ad is reached, or a response has no Ad, finishAd
 * builds a VideoSession from the collected maps. It adds that session to the single MediaResponse,
 * stores every raw response as JSON and passes the result to the loader's listener. Failures are
 * sent to the loader's reportError.
 */
package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.media.MediaResponse;
import com.brameno.ad.sdk.media.VideoSession;
import com.brameno.ad.sdk.remote.AdCallback;
import com.brameno.ad.sdk.remote.AdRequestLoader;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.AdLog;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The parser for media XML.
 */
public final class AdResponseParser implements AdCallback{

    /**
     * Prefix of the log messages.
     */
    private final String logTag = "RhythmAdResponseParser";

    /**
     * This one response is filled across all parse calls. finishAd appends the session to it and
     * adds the session's duration.
     */
    private MediaResponse mediaResponse = new MediaResponse();

    private VideoSession videoSession;

    /**
     * Reference to the loader, which is using this parser.
     */
    private AdRequestLoader adRequester;

    private XmlHelper xmlHelper = null;

    /**
     * Tag and attribute names of the VAST response.
     */
    private final String adTag = "Ad";
    private final String wrapperTag = "Wrapper";
    private final String vastAdTagUriTag = "VASTAdTagURI";
    private final String creativesTag = "Creatives";
    private final String creativeTag = "Creative";
    private final String linearTag = "Linear";
    private final String trackingEventsTag = "TrackingEvents";
    private final String trackingTag = "Tracking";
    private final String inLineTag = "InLine";
    private final String videoClicksTag = "VideoClicks";
    private final String durationTag =  "Duration";
    private final String clickThroughTag = "ClickThrough";
    private final String customClickTag = "CustomClick";
    private final String idAttr = "id";
    private final String eventAttr = "event";

    /**
     * Set when a response contains no Ad element. Nothing resets it, so it stays set for this
     * instance.
     */
    private boolean noAd = false;

    HashMap<String, HashMap<String, String>> eventUrls = new HashMap<String, HashMap<String, String>>();

    private int duration;

    private String mediaId;

    private String mediaUrl;

    private final String rhythmId =  "Rhythm";
    private final String rhythmNewMediaId =  "Rhythm NewMedia";

    /**
     * Used as the key for every URL that is collected. For example, URLs from the first response
     * are stored under "0", and those from the response fetched after one wrapper are stored under
     * "1".
     */
    private int currentDepth = 0;
    /**
     * Read from AppSettings when the parser is created, so later changes to the setting do not
     * affect this instance.
     */
    private int maxWrapperDepth =  AppSettings.wrapperLevels;
    /**
     * Counts the wrappers seen so far. With a limit of 3, the third wrapper is still fetched (3 <=
     * 3), and a fourth reports NO_AD.
     */
    private int wrapperLevels =  0;
    /**
     * Reset on every addImpressions call. It becomes true only when the first Impression's id
     * matches one of the two constants above.
     */
    private boolean isRhythmImpression =  false;
    private String vastTagUrl;
    private String impressionId;
    private boolean isWrapper;
    /**
     * Each map goes from a depth string to the URLs found at that depth. finishAd files them under
     * event names in trackingUrls and clickUrlMap.
     */
    HashMap<String, List<String>> impressionUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> errorUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> completionUrls = new HashMap<String, List<String>>();
    HashMap<String, HashMap<String, List<String>>> trackingUrls = new HashMap<String, HashMap<String, List<String>>>();
    HashMap<String, List<String>> creativeViewUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> startUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> pauseUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> resumeUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> firstQuartileUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> midpointUrls= new HashMap<String, List<String>>();
    HashMap<String, List<String>> thirdQuartileUrls= new HashMap<String, List<String>>();
    HashMap<String, List<String>> completeUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> closeUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> skipUrls= new HashMap<String, List<String>>();
    HashMap<String, List<String>> clickThroughUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> clickTrackingUrls = new HashMap<String, List<String>>();
    HashMap<String, List<String>> customClickUrls = new HashMap<String, List<String>>();
    HashMap<String, HashMap<String, List<String>>> clickUrlMap = new HashMap<String, HashMap<String, List<String>>>();
    // holds the raw xml responses of every wrapper level
    private JSONArray responseArray = new JSONArray();

    /**
     * Wraps responseArray under "xmlResponseArray" when the result is saved.
     */
    private JSONObject responseJson = new JSONObject();


    /**
     * Creates a parser.
     */
    public AdResponseParser() {
        xmlHelper = new XmlHelper();
    }

    /**
     * Creates a parser and assigns a reference to the loader.
     * @param requester The loader which is using this parser.
     */
    public AdResponseParser(AdRequestLoader requester) {
        xmlHelper=new XmlHelper();
        this.adRequester = requester;
    }


    /**
     * Handles one response in the chain. It stores the raw XML, takes the first Ad, and then
     * either follows a Wrapper through the loader or reads the InLine and finishes. Parse failures
     * are reported as AD_SERVER_ERROR.
     */
    public  void parse(InputStream inputStream) {

        // The stream is read fully into a string so the same text can be kept raw and also parsed.
        String xmlResponse=DeviceUtils.readStreamToString(inputStream);

        // The text is appended before parsing, so the array keeps every level in arrival order,
        // even a response that later fails to parse.
        responseArray.put(xmlResponse);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder dBuilder;

        try {

            // Any document with a DOCTYPE declaration fails to parse and goes to the SAXException
            // branch. If the factory does not support this feature, the
            // ParserConfigurationException branch handles it.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dBuilder = dbFactory.newDocumentBuilder();

            Document doc = dBuilder.parse(new InputSource(new StringReader(xmlResponse)));

            // Normalizing merges adjacent text nodes, so the single-child path in XmlHelper sees
            // the whole text as one node.
            doc.getDocumentElement().normalize();

            // The search covers all descendants, and only the first Ad found is used.
            NodeList ads=doc.getElementsByTagName(adTag);

            Element  ad= null;

            if(ads!=null && ads.getLength()>0) {

                ad=(Element)ads.item(0);

            }
            else {

                // A response with no Ad still goes through finishAd, which builds a session from
                // whatever earlier levels collected and marks the result as noAd.
                noAd = true;
            }


            if(!noAd) {

                Element inLine =null;
                NodeList inLines = null;


                try{

                    NodeList wrappers=ad.getElementsByTagName(wrapperTag);

                    if(wrappers.getLength()!=0){

                        isWrapper =true;
                        // wrapperLevels counts against the limit, and currentDepth separately
                        // decides which depth key the URLs go under.
                        wrapperLevels++;

                        Element  wrapper=(Element)wrappers.item(0);

                        // The wrapper's own URLs are added before currentDepth is raised, so they
                        // stay under the wrapper's depth.
                        addImpressions(wrapper);
                        addErrors(wrapper);
                        addClickUrls(wrapper, videoClicksTag);
                        addTrackingEvents(wrapper, trackingTag, eventAttr);

                        vastTagUrl = xmlHelper.getFirstText(wrapper, vastAdTagUriTag);

                        // Raised after collecting, so the next response's URLs go under the next
                        // depth.
                        currentDepth++;

                        // fetch the xml from wrapper and parse it again
                        if(isWrapper  && (wrapperLevels <= maxWrapperDepth)) {

                            // This parser is passed as the callback, so the fetched response's
                            // URLs are added to the same maps.
                            adRequester.fetch(vastTagUrl, this);
                        }
                        else {

                            // Once the limit is passed, the chain ends with NO_AD and finishAd is
                            // not called.
                            adRequester.reportError(AdErrorCode.NO_AD);
                        }

                    }
                    else {

                        isWrapper =false;

                        // If the Ad has no InLine element, inLine is null, the next call throws,
                        // and the catch below turns that into NO_AD.
                        inLines=ad.getElementsByTagName(inLineTag);

                        inLine =(Element)inLines.item(0);

                        addImpressions(inLine);

                        addErrors(inLine);

                        // Only the first Creatives, first Creative and first Linear are looked at.
                        NodeList allCreatives=inLine.getElementsByTagName(creativesTag);

                        if(allCreatives!=null && allCreatives.getLength()>0) {

                            Element creatives=(Element)allCreatives.item(0);

                            NodeList allCreative=creatives.getElementsByTagName(creativeTag);

                            if(allCreative!=null && allCreative.getLength()>0) {

                                Element creative=(Element)allCreative.item(0);

                                NodeList allLinear=creative.getElementsByTagName(linearTag);

                                if(allLinear!=null && allLinear.getLength()>0) {

                                    Element linear= (Element)allLinear.item(0);

                                    String strDuration;

                                    strDuration = xmlHelper.getFirstText(linear, durationTag);

                                    // Reset to 0 so that a blank or missing Duration gives a
                                    // duration of 0.
                                    duration = 0;
                                    if (!DeviceUtils.isBlank(strDuration)) {
                                        // For example, "00:00:15.250" becomes 15250 milliseconds.
                                        duration = xmlHelper.parseDuration(strDuration);
                                    }

                                    // Tracking and click URLs are searched across the whole InLine
                                    // element, but only when a Linear element exists.
                                    addTrackingEvents(inLine, trackingTag, eventAttr);

                                    addClickUrls(inLine, videoClicksTag);
                                }
                            }
                        }

                        // isWrapper was set to false above, so this branch always finishes the ad.
                        if(!isWrapper) {
                            finishAd();
                        }

                    }
                }
                catch(Exception e) {

                    // Any runtime failure while reading the Ad, such as a missing element, is
                    // reported as NO_AD.
                    adRequester.reportError(AdErrorCode.NO_AD);
                }

            }
            else {

                finishAd();
            }
        }

        catch (ParserConfigurationException e)
        {
            // A parser setup failure, malformed XML and read errors are all reported as
            // AD_SERVER_ERROR.
            AdLog.logError(this.logTag + " ParserConfigurationException  " + e);
            adRequester.reportError(AdErrorCode.AD_SERVER_ERROR);
        }
        catch (SAXException e)
        {

            adRequester.reportError(AdErrorCode.AD_SERVER_ERROR);
            AdLog.logError(this.logTag + " SAXException  " + e);
        }
        catch (IOException e)
        {

            adRequester.reportError(AdErrorCode.AD_SERVER_ERROR);
            AdLog.logError(this.logTag + "IOException " + e);
        }

    }

    /**
     * Serializes every stored raw response into mediaResponse.xmlResponse as a JSON object.
     */
    private void saveXmlResponse()
    {
        try {

            responseJson.put("xmlResponseArray", responseArray );
            mediaResponse.xmlResponse = responseJson.toString();
        } catch (JSONException e) {

            adRequester.reportError(AdErrorCode.NO_AD);
        }

    }


    /**
     * Reads only the first VideoClicks element and takes the first ClickThrough, ClickTracking and
     * CustomClick text inside it. Null or blank values are skipped. Wrapper and InLine elements
     * are both passed in here.
     */
    private void addClickUrls(Element linear, String type) {

        NodeList  videoClicks=linear.getElementsByTagName(type);

        if(videoClicks!=null && videoClicks.getLength()>0)
        {
            Element videoClick=(Element)videoClicks.item(0);

            String url =xmlHelper.getFirstText(videoClick, clickThroughTag);

            if(url!=null && !url.trim().isEmpty())
                addUrl(clickThroughUrls,url);

            url=xmlHelper.getFirstText(videoClick, "ClickTracking");

            if(url!=null && !url.trim().isEmpty())
                addUrl(clickTrackingUrls,url);

            url=xmlHelper.getFirstText(videoClick, customClickTag);

            if(url!=null&& !url.trim().isEmpty())
                addUrl(customClickUrls,url);
        }
    }

    /**
     * Builds the session from the accumulated state, files each URL map under its event key, adds
     * the session to the response and notifies the loader's listener.
     */
    private void finishAd() {



            // end wrapper and pass the collected data to the loader
            videoSession = new VideoSession(mediaId, mediaUrl, duration);

            if(videoSession!=null) {
                // The maps are stored as they are, so the session works on the same objects this
                // parser fills.
                trackingUrls.put("start", startUrls);
                trackingUrls.put("pause", pauseUrls);
                trackingUrls.put("resume", resumeUrls);
                trackingUrls.put("firstQuartile", firstQuartileUrls);
                trackingUrls.put("midpoint", midpointUrls);
                trackingUrls.put("thirdQuartile", thirdQuartileUrls);
                trackingUrls.put("complete", completeUrls);
                trackingUrls.put("creativeView", creativeViewUrls);
                trackingUrls.put("close", closeUrls);
                trackingUrls.put("skip", skipUrls);
                trackingUrls.put("Impression", impressionUrls);
                trackingUrls.put(VideoSession.rhythmCompletionKey, completionUrls);
                // The same clickTrackingUrls map is filed under "ClickTracking" in both
                // trackingUrls and clickUrlMap.
                trackingUrls.put("ClickTracking", clickTrackingUrls);
                trackingUrls.put("Error", errorUrls);

                videoSession.trackingUrls = trackingUrls;

                clickUrlMap.put(VideoSession.clickThroughKey, clickThroughUrls);
                clickUrlMap.put("ClickTracking", clickTrackingUrls);
                clickUrlMap.put(VideoSession.customClicksKey, customClickUrls);

                videoSession.clickUrls = clickUrlMap;

                videoSession.eventUrls = eventUrls;

                // Add all the media loaded from this adTagURL.
                mediaResponse.mediaList.add(videoSession);
                // Each finished session adds its duration to the response total.
                mediaResponse.totalDuration += videoSession.duration;
            }
            if(noAd)
                mediaResponse.noAd=true;

            // The raw XML is saved first, so xmlResponse is already set when the listener receives
            // the response.
            saveXmlResponse();
            adRequester.listener.onAdLoaded(mediaResponse);

    }


    /**
     * Collects the text of every Impression element under the given element as an "Impression" URL
     * at the current depth. It also checks whether the first Impression's id attribute equals
     * either constant, ignoring case.
     */
    private void addImpressions(Element element) {

        ArrayList<String> trackingUrlString = xmlHelper.getTexts(element, "Impression");

        isRhythmImpression = false;

        NodeList  nodes = element.getElementsByTagName("Impression");

        if(nodes!=null && nodes.getLength()>0)
        {
            Element impression=(Element)nodes.item(0);

            if(impression!=null)
            {
                 impressionId=impression.getAttribute(idAttr);

                if(impressionId!=null && impressionId.length()>0 && (impressionId.equalsIgnoreCase(rhythmId) || impressionId.equalsIgnoreCase(rhythmNewMediaId))){

                    isRhythmImpression = true;
                }
            }
        }

        if (trackingUrlString.size() > 0) {
            for (String url : trackingUrlString)
            {
                addTrackingUrl("Impression", url);

            }
        }
    }

    /**
     * Collects every Error element's text under the given element into errorUrls at the current
     * depth.
     */
    private void addErrors(Element element) {

        ArrayList<String> trackingUrlString = xmlHelper.getTexts(element, "Error");

        if (trackingUrlString.size() > 0) {

            for (String url : trackingUrlString)
            {
                addTrackingUrl("Error", url);
            }
        }
    }

    /**
     * Uses only the first TrackingEvents element found under the given element. For each child
     * with the given name, it reads the URL text and the event attribute and passes them to
     * addTrackingUrl.
     */
    private void addTrackingEvents(Element element, String childName, String attributeName) {

        NodeList trackingEvents=element.getElementsByTagName(trackingEventsTag);

        if(trackingEvents!=null&& trackingEvents.getLength()>0)
        {
            Element trackingEvent= (Element)trackingEvents.item(0);

            NodeList  allTrackings=trackingEvent.getElementsByTagName(childName);

            if(allTrackings!=null && allTrackings.getLength()>0) {

                for(int i=0;i<allTrackings.getLength();i++) {

                    // for each tracking node. Extract event attribute and URL text
                    Element tracking=(Element)allTrackings.item(i);

                    String eventUrl = null;

                    // With more than one child node, only the CDATA text is joined. With exactly
                    // one child, its value is used. With no children, eventUrl stays null and
                    // addTrackingUrl skips it.
                    if(tracking.getChildNodes().getLength() > 1) {
                        eventUrl = xmlHelper.getText(tracking);
                    }
                    else if (tracking.getFirstChild() != null) {

                        eventUrl = tracking.getFirstChild().getNodeValue();
                    }

                    // An event name that matches none of the branches in addTrackingUrl is
                    // dropped.
                    String event = tracking.getAttribute(attributeName);

                    // add start tracking event to start list
                    addTrackingUrl(event, eventUrl);

                }
            }
        }
    }

    /**
     * Adds a URL to the list of the current wrapper depth.
     *
     *
     * @param trackingUrls The URL lists keyed by wrapper depth.
     * @param url The URL to add.
     */
    private void addUrl(HashMap<String, List<String>> trackingUrls, String url) {

        // The list for a depth is created the first time a URL arrives at that depth.
        if (!trackingUrls.containsKey(String.valueOf(currentDepth))) {

            trackingUrls.put(String.valueOf(currentDepth), new ArrayList<String>());
        }

        // URLs are trimmed before they are stored, and duplicates are kept.
        trackingUrls.get(String.valueOf(currentDepth)).add(url.trim());
    }

    /**
     * Sends a non-empty URL to the map for its event. "Impression" is matched ignoring case, while
     * all other event names must match exactly.
     */
    private void addTrackingUrl(String event, String url) {

        if (url != null && url.length() > 0) {
            if (event.equalsIgnoreCase("Impression")) {
                addUrl(impressionUrls, url);
            }
            else if(event.equals("Error")){
                addUrl(errorUrls, url);
            }
            else if(event.equals("start")) {
                    addUrl(startUrls, url);
            }
            else if(event.equals("pause")) {
                addUrl(pauseUrls, url);
            }
            else if(event.equals("resume")) {
                    addUrl(resumeUrls, url);
            }
            else if(event.equals("firstQuartile")) {
                    addUrl(firstQuartileUrls, url);
            }
            else if(event.equals("midpoint")) {
                addUrl(midpointUrls, url);
            }
            else if(event.equals("thirdQuartile")) {
                    addUrl(thirdQuartileUrls, url);
            }
            else if(event.equals("complete")) {
                    addUrl(completeUrls, url);
            }
            else if(event.equals("creativeView")) {
                    addUrl(creativeViewUrls, url);
            }
            else if(event.equals("close")){
                    addUrl(closeUrls, url);
            }
            else if (event.equals("skip")){
                addUrl(skipUrls, url);
            }
        }
    }

    /**
     * Left empty. Results reach the caller through adRequester.listener in finishAd, and errors go
     * through adRequester.reportError.
     */
    @Override
    public void onAdError(AdErrorCode errorCode) {

    }

    /**
     * Left empty for the same reason. The finished response is delivered by finishAd.
     */
    @Override
    public void onAdLoaded(MediaResponse response) {

    }
}
