package adserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

// Test helpers for the SDKs against the ad server's stand-in
public class Host {

	public static AdServer server() {
		try {
			return AdServer.start(8087);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Runs the main looper until done holds (background requests go on meanwhile)
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	// Waits, without running the main looper, until a background answer is posted to it
	public static void awaitPosted() throws InterruptedException {
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
	}

	// The first request whose URI holds that text, or null
	public static AdServer.Request request(String uriPart) {
		synchronized (server().requests) {
			for (AdServer.Request request : server().requests)
				if (request.uri.contains(uriPart))
					return request;
		}
		return null;
	}

	public static boolean requested(String uriPart) {
		return request(uriPart) != null;
	}
}
