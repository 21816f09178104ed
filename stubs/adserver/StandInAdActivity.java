/*
 * The ad networks' stand-ins show their ads here: a plain full-screen view with the ad's title and
 * a Close button, playing the ad's video when it has one. Closing it, Back or the video's end (or
 * failure) close the ad.
 */
package adserver;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class StandInAdActivity extends Activity {

	private StandInAd.Listener listener;
	public VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = StandInAd.showing.remove(String.valueOf(getIntent().getStringExtra("ad")));
		FrameLayout screen = new FrameLayout(this);
		screen.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
		String videoUrl = getIntent().getStringExtra("video");
		if (videoUrl != null && !videoUrl.isEmpty()) {
			video = new VideoView(this);
			video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					close();
				}
			});
			video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					close();
					return true;
				}
			});
			screen.addView(video, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
			video.setVideoURI(Uri.parse(videoUrl));
			video.start();
		}
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextColor(Color.WHITE);
		title.setTextSize(24);
		screen.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
		setContentView(screen);
		if (listener != null)
			listener.onShown(this);
	}

	@Override
	public void onBackPressed() {
		close();
	}

	public void close() {
		finish();
		if (listener != null) {
			StandInAd.Listener closed = listener;
			listener = null;
			closed.onClosed();
		}
	}
}
