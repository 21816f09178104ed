/*
 * Shared by the ad networks' stand-ins (the networks' SDKs can't be had here: ad services). A
 * network's ad is the data file networks/<network>/<identifier>.json on the ad server's stand-in;
 * an identifier without one is a no-fill. A shown ad is a plain full-screen StandInAdActivity.
 */
package adserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInAd {

	// The ad server's stand-in; -Dadserver.url=URL points a run elsewhere
	public static String server = System.getProperty("adserver.url", "http://localhost:8087");

	public interface Listener {
		void onShown(StandInAdActivity activity);

		void onClosed();
	}

	static final Map<String, Listener> showing = new ConcurrentHashMap<String, Listener>();

	// GETs url in the background; done gets the body of a 200 answer, else null, on the main thread
	public static void fetch(final String url, final Consumer<String> done) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() == 200) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						in.transferTo(out);
						body = out.toString("UTF-8");
					}
				} catch (IOException e) {
					body = null;
				}
				final String answer = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						done.accept(answer);
					}
				});
			}
		}).start();
	}

	// The network's ad for the identifier, or null for a no-fill
	public static void load(String network, String identifier, final Consumer<JSONObject> done) {
		fetch(server + "/networks/" + network + "/" + identifier + ".json", new Consumer<String>() {
			@Override
			public void accept(String body) {
				try {
					done.accept(body == null ? null : new JSONObject(body));
				} catch (JSONException e) {
					done.accept(null);
				}
			}
		});
	}

	// Shows the ad full screen in that activity class
	public static void show(Context context, JSONObject ad, Class<? extends StandInAdActivity> activity, Listener listener) {
		String id = UUID.randomUUID().toString();
		showing.put(id, listener);
		context.startActivity(new Intent(context, activity).putExtra("ad", id).putExtra("title", ad.optString("title"))
				.putExtra("video", ad.optString("video")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
