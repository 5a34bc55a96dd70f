/*
 * Robolectric tests drive MainActivity through its lifecycle and check that it plays the live
 * stream at STREAM and releases every player it builds. The static initializer runs once, when the
 * class loads. It starts a local HTTP server and sends all https traffic to it, so every test
 * fetches PLAYLIST from this machine. playerOf reads the player back from the activity's
 * PlayerView, and assertReleased counts a player as released once its playback looper thread has
 * ended.
 */
package com.renrevia.distritotvexoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STREAM = "https://cdn01.video.example/CHANNEL_ID/live-2000.m3u8";
    /** A live media playlist: three 4 s segments and no end tag. */
    private static final byte[] PLAYLIST = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n"
            + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:4.0,\na.ts\n#EXTINF:4.0,\nb.ts\n#EXTINF:4.0,\nc.ts\n")
            .getBytes(StandardCharsets.UTF_8);

    static {
        // Serves the playlist on 127.0.0.1 and sends every https address there over http.
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                boolean playlist = exchange.getRequestURI().getPath().endsWith(".m3u8");
                // Only paths ending in .m3u8 get PLAYLIST; segment requests such as a.ts get 404,
                // and a length of -1 tells HttpServer to send no body.
                exchange.sendResponseHeaders(playlist ? 200 : 404, playlist ? PLAYLIST.length : -1);
                if (playlist) exchange.getResponseBody().write(PLAYLIST);
                exchange.close();
            });
            server.start();
            int port = server.getAddress().getPort();
            // The JVM accepts this factory only once. Returning null for every protocol except
            // https keeps the default http handler, so the http request built below goes to the
            // local server instead of coming back through this factory.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // getFile keeps the path and query, so STREAM's path, ending in .m3u8, reaches
                    // the server unchanged.
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static SimpleExoPlayer playerOf(MainActivity activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.video_player)).getPlayer();
    }

    private static void assertReleased(SimpleExoPlayer player) throws InterruptedException {
        Thread playback = player.getPlaybackLooper().getThread();
        // The 10 s timeout makes a player that is never released fail the assertion below instead
        // of hanging the test.
        playback.join(10_000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void launchPlaysTheLiveStream() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("Cargando vídeo", ShadowToast.getTextOfLatestToast());
        Player player = playerOf(activity);
        assertEquals(STREAM, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());

        Timeline.Window window = new Timeline.Window();
        // Each pass advances the main looper by 10 ms and sleeps 10 ms of real time so the loader
        // thread can fetch the playlist. The loop stops once a window with a known duration
        // appears, or after 1000 passes (about 10 s).
        for (int i = 0; i < 1000 && (player.getCurrentTimeline().isEmpty()
                || player.getCurrentTimeline().getWindow(0, window).durationUs == C.TIME_UNSET); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(window.isLive());
        // Three #EXTINF segments of 4.0 s each give 12 s, which is 12,000,000 µs; the missing end
        // tag is what makes the window live.
        assertEquals(12_000_000, window.durationUs);
    }

    @Test
    public void leavingReturningAndClosingReleaseEachPlayer() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SimpleExoPlayer playing = playerOf(controller.get());
        // The player must already be released after onStop, before any destroy.
        controller.pause().stop();
        assertReleased(playing);

        // restart runs onRestart and onStart, and the player read here is the one they left. The
        // resume that follows must release it and put a different player in the view.
        SimpleExoPlayer restarted = playerOf(controller.restart().get());
        controller.resume();
        assertReleased(restarted);
        SimpleExoPlayer back = playerOf(controller.get());
        assertNotSame(restarted, back);
        assertEquals(STREAM, back.getCurrentMediaItem().playbackProperties.uri.toString());
        // Right after resume, the new player is still buffering.
        assertEquals(Player.STATE_BUFFERING, back.getPlaybackState());

        controller.pause().stop().destroy();
        assertReleased(back);
    }

    @Test
    public void resumeReleasesThePlayerThatOnCreateBuilt() throws InterruptedException {
        // Only onCreate runs here, so the player read next is the one it built.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        SimpleExoPlayer created = playerOf(controller.get());
        controller.start().resume();
        assertReleased(created);
    }
}
