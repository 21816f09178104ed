/*
 * Wraps an InstreamView behind listeners registered by event type string. initAd takes the
 * publisher id out of the parameters, builds and fills this layout with the InstreamView, installs
 * a proxy listener and loads the ad with the other values as custom parameters. Each proxy call
 * becomes a VPAIDEvent passed to the listeners of that type. startAd does nothing before initAd.
 */
package com.misavo.library;

import android.content.Context;
import android.widget.RelativeLayout;

import com.misavo.ads.AdParameters;
import com.misavo.ads.InstreamView;
import com.misavo.ads.InstreamViewListener;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.misavo.ssp.internal.dev.Debug;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-stream ad behind string-named events: an InstreamView whose listener calls become events
 * named like them (onAdLoaded is "AdLoaded").
 */
public class AdView extends RelativeLayout {

    /**
     * Keyed by event type, for example "AdLoaded".
     */
    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
    private InstreamView instreamView;

    public AdView(Context context) {
        super(context);
    }

    public void setDebug(boolean debug) {
        // Debug.enabled is static, so this switches logging for every ad, not just this view.
        Debug.enabled = debug;
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<VPAIDEventListener>());
        }
        listeners.get(type).add(listener);
    }

    // LR_PUBLISHER_ID names the publisher; the other values go with the ad request
    public void initAd(Map<String, Object> parameters) {
        Map<String, Object> custom = new HashMap<String, Object>(parameters);
        // Removed so it is not sent with the custom parameters; a missing key gives the string
        // "null".
        String publisherId = String.valueOf(custom.remove("LR_PUBLISHER_ID"));
        instreamView = new InstreamView(getContext(), publisherId);
        addView(instreamView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        instreamView.setListener((InstreamViewListener) Proxy.newProxyInstance(InstreamViewListener.class.getClassLoader(),
                new Class<?>[] { InstreamViewListener.class }, new InvocationHandler() {
                    @Override public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        // Object methods such as equals or toString run on the handler itself
                        // rather than becoming events.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // Dropping "on" gives "AdVideoMidpoint" for onAdVideoMidpoint; arguments
                        // such as the error or the click url are not passed on.
                        dispatch(new VPAIDEvent(method.getName().substring(2)));
                        // Every listener method returns void, so null is the only return value
                        // needed.
                        return null;
                    }
                }));
        AdParameters adParameters = new AdParameters();
        adParameters.setAdInitCustomParameters(custom);
        instreamView.loadAd(adParameters);
    }

    private void dispatch(VPAIDEvent event) {
        if (listeners.containsKey(event.getType())) {
            // Iterates over a copy, so a listener may add listeners while being called.
            for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(listeners.get(event.getType()))) {
                listener.onEvent(event);
            }
        }
    }

    public void startAd() {
        if (instreamView != null) {
            instreamView.startAd();
        }
    }
}
