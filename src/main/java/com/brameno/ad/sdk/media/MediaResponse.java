package com.brameno.ad.sdk.media;

import java.util.ArrayList;
import java.util.List;

/**
 * This object represents the response for a video ad request.
 */
public final class MediaResponse {

    /**
     * The index pointing to the current media item.
     */
    private int currentIndex;

    /**
     * The unset index.
     */
    private String unsetIndex =  "-1";

    /**
     * if ad not found
     */
    public boolean noAd = false;

    /**
     * if isDirect
     */
    public boolean direct = false;

    public int totalDuration;

    /**
     * The list of media items of this response.
     */
    public List<MediaItem> mediaList = new ArrayList<MediaItem>();

    public String xmlResponse;

    /**
     * Gets the currently loaded media item. A null value is
     * returned if there is no current media item.
     * @return the current media item or null
     */
    public MediaItem getCurrentMedia() {

        if (currentIndex >= 0 && currentIndex < mediaList.size()) {
            return mediaList.get(currentIndex);

        }
        return null;
    }

}
