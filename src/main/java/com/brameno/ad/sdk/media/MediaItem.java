package com.brameno.ad.sdk.media;

public abstract class MediaItem {

    /**
     * The unique identifier of the media item.
     */
    private final String id;

    /**
     * The URL to the resource.
     */
    private final String url;

    /**
     * The duration of the media item in milliseconds.
     */
    public final int duration;

    /**
     * Constructs a media item with the specified meta data.
     * @param id The unique identifier of the media item.
     * @param url The URL to the resource.
     * @param duration The duration of the media item in milliseconds.
     */
    public MediaItem(String id, String url, int duration) {
        this.id = id;
        this.url = url;
        this.duration = duration;
    }
}
