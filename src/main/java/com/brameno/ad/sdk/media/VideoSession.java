package com.brameno.ad.sdk.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a single video.  This is a media item that can be played
 * to the viewer.
 */
public final class VideoSession extends MediaItem {



    /**
     * Creates a new video item with the specified meta data.
     * @param id The unique identifier of the video.
     * @param url The URL to the video file.
     * @param duration The duration of the video in milliseconds.
     */
    public VideoSession(String id, String url, int duration) {
        super(id, url, duration);
        resetFlags();
    }

    private boolean paused = false;
    private boolean enabled = true;
    // keys of the reporting url maps
    public static String rhythmCompletionKey = "rhythmCompletion";
    public static String clickThroughKey = "clickThrough";
    public static String customClicksKey = "cusomtClicks";


    private int selectedIndex = -1;
    public HashMap<String, HashMap<String, String>> eventUrls;
    public HashMap<String, HashMap<String, List<String>>> trackingUrls = new HashMap<String, HashMap<String, List<String>>>();
    public HashMap<String, HashMap<String, List<String>>> clickUrls = new HashMap<String, HashMap<String, List<String>>>();
    public boolean[] flags = new boolean[4];
    private boolean finished = false;

    private void resetFlags() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    public Iterable<String> getUrls(String key) {
        List<String> allUrls = new ArrayList<String>();
        HashMap<String, List<String>> urls = trackingUrls.get(key);
        if (urls != null) {
            for (Map.Entry<String, List<String>> entry : urls.entrySet()) {
                allUrls.addAll(entry.getValue());
            }
        }
        return allUrls;
    }
}
