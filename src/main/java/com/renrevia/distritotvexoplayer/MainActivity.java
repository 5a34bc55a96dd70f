/*
 * Plays one fixed HLS live stream full screen, in landscape, through an ExoPlayer bound to the
 * layout's PlayerView. The callbacks share the player, trackSelector and videoSource fields.
 * onCreate, onResume and onRestart each inflate the layout and build and start a fresh player.
 * onPause stops the current player and onStop releases it. The platform calls onCreate, then
 * onStart, then onResume, so on launch the player built in onCreate is released and replaced in
 * onResume.
 */
package com.renrevia.distritotvexoplayer;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MainActivity extends AppCompatActivity {
    /**
     * Reassigned in onCreate, onResume and onRestart; the other callbacks act on whichever
     * instance was assigned last.
     */
    private SimpleExoPlayer player;
    private HlsMediaSource videoSource;
    /**
     * Created once per activity and handed to every player built here, so parameters set on it
     * carry over from one player to the next.
     */
    private DefaultTrackSelector trackSelector = new DefaultTrackSelector();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

        setContentView(R.layout.activity_main);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides both the status bar and the navigation bar, in addition to the window flags above.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        Toast.makeText(this, "Cargando vídeo", Toast.LENGTH_LONG).show();

        PlayerView playerView = findViewById(R.id.video_player);

        // Rebuilds the selector's current parameters with no changes, so track selection stays as
        // it already was.
        trackSelector.setParameters(trackSelector.buildUponParameters().build());
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        // FILL stretches the video to the view's bounds and does not keep the stream's aspect
        // ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        playerView.setVisibility(View.VISIBLE);

        playerView.setPlayer(player);

        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        // The user agent sent with each HTTP request is built from the app_name string resource.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("https://cdn01.video.example/CHANNEL_ID/live-2000.m3u8"));
        player.setMediaSource(videoSource);
        // Preparing starts loading the playlist and segments; playback starts once playWhenReady
        // is set below.
        player.prepare();
        // Asks for 1.2 times the volume; the player caps volume at 1.0.
        player.setVolume(1.2f * player.getVolume());
        // Foreground mode keeps the player's resources held while it is idle.
        player.setForegroundMode(true);
        player.setPlayWhenReady(true);
        player.setForegroundMode(true);
        player.getPlaybackState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.finish();
        // Releases whichever player was assigned last.
        player.release();
    }

    @Override
    public void onResume() {

        super.onResume();
        // On first launch this runs straight after onCreate and onStart, so it stops and releases
        // the player created in onCreate.
        player.stop();
        player.release();
        // Inflating the layout again means the PlayerView found below is a new view, not the one
        // bound earlier.
        setContentView(R.layout.activity_main);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toast.makeText(this, "Cargando vídeo", Toast.LENGTH_LONG).show();

        PlayerView playerView = findViewById(R.id.video_player);

        trackSelector.setParameters(trackSelector.buildUponParameters().build());
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        playerView.setVisibility(View.VISIBLE);

        playerView.setPlayer(player);

        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("https://cdn01.video.example/CHANNEL_ID/live-2000.m3u8"));
        player.setMediaSource(videoSource);
        player.prepare();
        // This factor applies to the volume of the newly built player, so it does not build up
        // across rebuilds.
        player.setVolume(1.2f * player.getVolume());
        player.setForegroundMode(true);
        player.setPlayWhenReady(true);
        player.setForegroundMode(true);
        player.getPlaybackState();
    }

    @Override
    public void onStop () {
        super.onStop();
        player.stop();
        // The field keeps referring to this released instance until onRestart or onResume assigns
        // a new one.
        player.release();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        player.stop();

        setContentView(R.layout.activity_main);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toast.makeText(this, "Cargando vídeo", Toast.LENGTH_LONG).show();

        PlayerView playerView = findViewById(R.id.video_player);

        trackSelector.setParameters(trackSelector.buildUponParameters().build());
        // onStart and then onResume follow onRestart, so this player is itself released and
        // replaced in onResume.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);


        playerView.setVisibility(View.VISIBLE);

        playerView.setPlayer(player);

        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("https://cdn01.video.example/CHANNEL_ID/live-2000.m3u8"));
        player.setMediaSource(videoSource);
        player.prepare();
        player.setVolume(1.2f * player.getVolume());
        player.setForegroundMode(true);
        player.setPlayWhenReady(true);
        player.setForegroundMode(true);
        player.getPlaybackState();

    }

    @Override
    public void onPause () {
        super.onPause();
        // Pausing only stops playback; the player is released later, in onStop.
        player.stop();
    }
}
