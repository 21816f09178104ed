package com.misavo.ads;

import android.view.Gravity;
import android.view.View;

import com.misavo.ssp.internal.dev.Debug;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Object that contains configuration for ad units.
 * This can be used to make certain adjustments to the default functionality of the ads.
 */
public class AdParameters implements Serializable {

    /**
     * Both content values start at 0 and are stored exactly as given, with no unit conversion or
     * range check.
     */
    private int contentDuration;
    private int contentPosition;
    private int desiredBitrate;
    private int skipLayoutHorizontalPosition;
    private int skipLayoutHorizontalOffset;
    private int skipLayoutVerticalPosition;
    private int skipLayoutVerticalOffset;
    private int maximumRetry;
    private int wrapperLimit;
    private int verticalGravityInAdView;
    private long adSourceTimeout;
    private long creativeTimeout;
    private String countdownMessage;
    private String skipCountdownMessage;
    private String skipMessage;
    private String downloadingMessage;
    private String indexMessage;
    private String storePicturePromptMessage;
    private String cancelMessage;
    private String clickthroughMessage;
    private String saveMessage;
    private boolean layoutSkin;
    private boolean appHandlesClick;
    private boolean childDirected;
    /**
     * Null until set. The setter stores the caller's map itself and the getter returns that same
     * map, so later changes to it are visible through this object.
     */
    private Map<String, Object> adInitCustomParameters;
    private View clickElement;

    /**
     * These defaults apply to every new instance, including the ones the no-argument loadAd
     * overloads of BannerView, InstreamView and Interstitial create. Timeouts are in milliseconds:
     * 10000 is 10 seconds for the ad source and 15000 is 15 seconds for the creative.
     */
    public AdParameters() {
        super();
        this.adSourceTimeout = 10000;
        this.creativeTimeout = 15000;
        this.maximumRetry = 3;
        this.wrapperLimit = 3;
        // Every -1 below is the value the field keeps until its setter is called, and its getter
        // returns it unchanged.
        this.desiredBitrate = -1;
        this.layoutSkin = false;
        this.appHandlesClick = false;
        this.skipLayoutHorizontalPosition = -1;
        this.skipLayoutHorizontalOffset = -1;
        this.skipLayoutVerticalPosition = -1;
        this.skipLayoutVerticalOffset = -1;
        this.childDirected = false;
        // Gravity.CENTER combines the vertical and horizontal centre bits.
        // setVerticalGravityInAdView accepts only TOP, CENTER_VERTICAL or BOTTOM, so once this
        // value is changed it cannot be set back.
        this.verticalGravityInAdView = Gravity.CENTER;
    }

    public Map<String, Object> getAdInitCustomParameters(){
        return adInitCustomParameters;
    }

    /**
     * @return The timeout in milliseconds for the ad source connection
     */
    public long getAdSourceTimeout() {
        return adSourceTimeout;
    }

    /**
     * @return String representing the cancel message
     */
    public String getCancelMessage() {
        return cancelMessage;
    }

    /**
     * @return the UI element to allow click actions on.
     */
    public View getClickElement() {
        return clickElement;
    }

    /**
     * @return String representing the clickthrough message
     */
    public String getClickthroughMessage() {
        return clickthroughMessage;
    }

    /**
     * @return the duration of the content
     */
    public int getContentDuration() {
        return contentDuration;
    }

    /**
     * @return The current position of the content
     */
    public int getContentPosition() {
        return contentPosition;
    }

    /**
     * @return String representing the countdown message
     */
    public String getCountdownMessage() {
        return countdownMessage;
    }

    /**
     * @return The timeout in milliseconds for the ad creative to load
     */
    public long getCreativeTimeout() {
        return creativeTimeout;
    }

    /**
     * @return The desired bitrate for the ad
     */
    public int getDesiredBitrate() {
        return desiredBitrate;
    }

    /**
     * @return String representing the downloading message
     */
    public String getDownloadingMessage() {
        return downloadingMessage;
    }

    /**
     * @return String representing the index message
     **/
    public String getIndexMessage() {
        return indexMessage;
    }

    /**
     * @return The maximum number of retries
     */
    public int getMaximumRetry() {
        return maximumRetry;
    }

    /**
     * @return String saveMessage
     **/
    public String getSaveMessage() {
        return saveMessage;
    }

    /**
     * @return String representing the skip countdown message
     */
    public String getSkipCountdownMessage() {
        return skipCountdownMessage;
    }

    /**
     * @return Skip layout horizontal offset spacing
     */
    public int getSkipLayoutHorizontalOffset() {
        return skipLayoutHorizontalOffset;
    }

    /**
     * @return Skip layout horizontal position
     */
    public int getSkipLayoutHorizontalPosition() {
        return skipLayoutHorizontalPosition;
    }

    /**
     * @return Skip layout vertical offset spacing
     */
    public int getSkipLayoutVerticalOffset() {
        return skipLayoutVerticalOffset;
    }

    /**
     * @return Skip layout vertical postion
     */
    public int getSkipLayoutVerticalPosition() {
        return skipLayoutVerticalPosition;
    }

    public String getSkipMessage() { return skipMessage; }

    /**
     * @return String representing the storePicturePrompt message
     **/
    public String getStorePicturePromptMessage() {
        return storePicturePromptMessage;
    }

    /**
     *
     * @return Integer representing the vertical gravity position for banner view
     */
    public int getVerticalGravityInAdView() {
        return verticalGravityInAdView;
    }

    /**
     * @return The wrapper limit
     */
    public int getWrapperLimit() {
        return wrapperLimit;
    }

    /**
     * @return boolean representing if the app will handle the clickthrough button
     * and passes the click through url to the app.
     */
    public boolean isAppHandlesClick() {
        return appHandlesClick;
    }

    /**
     * @return boolean representing if the ad is child-directed.
     */
    public boolean isChildDirected() {
        return childDirected;
    }

    /**
     * @return boolean representing whether or not layoutSkin is desired.
     */
    public boolean isLayoutSkin() {
        return layoutSkin;
    }

    public void setAdInitCustomParameters(Map<String, Object> adInitCustomParameters) {
        this.adInitCustomParameters = adInitCustomParameters;
    }

    /**
     * Sets the timeout for the ad source connection
     * @param timeout - Timeout in the given time unit
     */
    public void setAdSourceTimeout(int timeout, TimeUnit timeUnit) {
        // TimeUnit.toMillis converts the value before it is stored, e.g. (5, TimeUnit.SECONDS)
        // stores 5000 and (250, TimeUnit.MILLISECONDS) stores 250. Zero and negative values are
        // stored without a check, and a null timeUnit throws NullPointerException.
        this.adSourceTimeout = timeUnit.toMillis(timeout);
    }

    /**
     * @param appHandlesClick boolean representing if the app will handle the clickthrough button
     * and passes the click through url to the app.
     */
    public void setAppHandlesClick(boolean appHandlesClick) {
        this.appHandlesClick = appHandlesClick;
    }

    /**
     * @param cancelMessage String representing the cancel message
     */
    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    /**
     * Set the element on which click events should be tracked.
     * @param clickElement the UI element to be tracked for click events.
     */
    public void setClickElement(View clickElement) {
        this.clickElement = clickElement;
    }

    /**
     * @param clickthroughMessage String representing the clickthrough message
     */
    public void setClickthroughMessage(String clickthroughMessage) {
        this.clickthroughMessage = clickthroughMessage;
    }

    /**
     * @param contentDuration the duration of the content
     */
    public void setContentDuration(int contentDuration) {
        this.contentDuration = contentDuration;
    }

    /**
     * @param contentPosition Current position of your content video
     */
    public void setContentPosition(int contentPosition) {
        this.contentPosition = contentPosition;
    }

    /**
     * @param countdownMessage String representing the countdown message
     */
    public void setCountdownMessage(String countdownMessage) {
        this.countdownMessage = countdownMessage;
    }

    /**
     * Sets the timeout for the ad creative to load
     * @param timeout - Timeout in the given time unit
     */
    public void setCreativeTimeout(int timeout, TimeUnit timeUnit) {
        // This uses the same conversion as setAdSourceTimeout, so (2, TimeUnit.MINUTES) stores
        // 120000. An int argument cannot overflow the long result: even Integer.MAX_VALUE days is
        // about 1.9e17 milliseconds.
        this.creativeTimeout = timeUnit.toMillis(timeout);
    }

    /**
     * @param desiredBitrate Desired bitrate
     */
    public void setDesiredBitrate(int desiredBitrate) {
        this.desiredBitrate = desiredBitrate;
    }

    /**
     * @param downloadingMessage String representing the downloading message
     */
    public void setDownloadingMessage(String downloadingMessage) {
        this.downloadingMessage = downloadingMessage;
    }

    /**
     * @param indexMessage String representing the index message
     **/
    public void setIndexMessage(String indexMessage) {
        this.indexMessage = indexMessage;
    }

    /**
     * @param isChildDirected flag that marks the content as child-directed.
     */
    public void setIsChildDirected(boolean isChildDirected){
        this.childDirected = isChildDirected;
    }

    /**
     * @param hasLayoutSkin boolean representing whether or not layoutSkin is desired.
     */
    public void setLayoutSkin(boolean hasLayoutSkin) {
        this.layoutSkin = hasLayoutSkin;
    }

    /**
     * @param maximumRetry Maximum number of retries
     */
    public void setMaximumRetry(int maximumRetry) {
        // The value is stored without a range check, like the other int setters in this class.
        this.maximumRetry = maximumRetry;
    }

    /**
     * @param saveMessage String named saveMessage
     **/
    public void setSaveMessage(String saveMessage) {
        this.saveMessage = saveMessage;
    }

    /**
     * @param skipCountdownMessage String representing the skip countdown message
     */
    public void setSkipCountdownMessage(String skipCountdownMessage) {
        this.skipCountdownMessage = skipCountdownMessage;
    }

    /**
     * @param skipLayoutHorizontalOffset Skip layout horizontal offset spacing
     */
    public void setSkipLayoutHorizontalOffset(int skipLayoutHorizontalOffset) {
        this.skipLayoutHorizontalOffset = skipLayoutHorizontalOffset;
    }

    /**
     * @param skipLayoutHorizontalPosition  Skip layout horizontal position
     */
    public void setSkipLayoutHorizontalPosition(int skipLayoutHorizontalPosition) {
        this.skipLayoutHorizontalPosition = skipLayoutHorizontalPosition;
    }

    /**
     * @param skipLayoutVerticalOffset Skip layout offset spacing
     */
    public void setSkipLayoutVerticalOffset(int skipLayoutVerticalOffset) {
        this.skipLayoutVerticalOffset = skipLayoutVerticalOffset;
    }

    /**
     * @param skipLayoutVerticalPosition Skip layout position
     */
    public void setSkipLayoutVerticalPosition(int skipLayoutVerticalPosition) {
        this.skipLayoutVerticalPosition = skipLayoutVerticalPosition;
    }

    public void setSkipMessage(String skipMessage) { this.skipMessage = skipMessage; }

    /**
     * @param storePicturePromptMessage String representing the storePicturePrompt message
     **/
    public void setStorePicturePromptMessage(String storePicturePromptMessage) {
        this.storePicturePromptMessage = storePicturePromptMessage;
    }


    /**
     * set the vertical gravity position for banner view
     * currently only Gravity.BOTTOM, Gravity.TOP, Gravity.CENTER_VERTICAL are valid inputs
     * @param verticalGravity integer from Gravity class
     */
    public void setVerticalGravityInAdView(int verticalGravity){

        // This is an exact comparison. Combined flags such as Gravity.CENTER or TOP | LEFT are
        // rejected even though they contain a vertical part.
        if (verticalGravity == Gravity.TOP ||
                verticalGravity == Gravity.CENTER_VERTICAL ||
                verticalGravity == Gravity.BOTTOM) {
            this.verticalGravityInAdView = verticalGravity;
        } else {
            // On rejection the field keeps its previous value and only an error is logged.
            Debug.e("The gravity " + verticalGravity
                    + " is unsupported, bottom will be used as the default gravity in banner");
        }
    }

    /**
     * @param wrapperLimit Maximum number of wrappers to follow
     */
    public void setWrapperLimit(int wrapperLimit) {
        this.wrapperLimit = wrapperLimit;
    }

}
