/*
 * Stand-in for the Countly analytics SDK (ly.count.android.sdk.Countly; the served versions lack
 * onStart() without arguments). It counts the started activities for the session and prints each
 * recorded event.
 */
package ly.count.android.sdk;

public class Countly {

	private static final Countly instance = new Countly();

	private int startedActivities;

	public static Countly sharedInstance() {
		return instance;
	}

	public synchronized void onStart() {
		if (startedActivities++ == 0)
			System.out.println("Countly: session started");
	}

	public synchronized void onStop() {
		if (--startedActivities == 0)
			System.out.println("Countly: session ended");
	}

	public void recordEvent(String key, int count) {
		System.out.println("Countly event: " + key);
	}
}
