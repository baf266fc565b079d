/*
 * Shows a full-screen overlay promo with a looping video, or a thumbnail while the video has no
 * texture, plus play and close buttons and an optional full-screen click area. The constructor
 * registers the overlay and lifecycle listener and defers loadConfig to the render thread.
 * loadConfig builds everything, sets ready and reports an impression. Back-key, pointer, paint and
 * update handlers do nothing until ready. Clicks run on a shared single-thread executor, close
 * goes through closeAd, and deallocate clears ready before resources are released on the render
 * thread.
 */
package app.cytevio;

import ui.text.GameEngine;
import ui.text.TextBoxRenderer;
import ui.text.ViewComponent;
import ui.text.Widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.riextensions.AppStatic;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.video.VideoPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import listeners.ViewListener;
import analytics.AnalyticsManager;
import tracking.CountryInfo;
import tracking.SessionClock;
import util.AppUtils;
import data.EventParams;

public class HouseAdView extends ViewComponent implements ViewListener
{
    /**
     * Because it is static, one executor is shared by every instance and created by the first
     * constructor; click tasks from all views run one after another on it.
     */
    public static ExecutorService executor;

    /**
     * The screen sizes come from Gdx.graphics and only size the video click area. The layout sizes
     * come from GameEngine and drive orientation, button positions and drawing.
     */
    public int                  screenWidth, screenHeight;
    /**
     * This is the geometric mean of the two axis scales against the reference resolution, and it
     * multiplies each button's configured scale.
     */
    public float                scaleFactor;
    /**
     * True when the layout is taller than wide. In that case the buttons are turned 90 degrees,
     * button positions are remapped, and the background is drawn rotated.
     */
    public boolean              rotated;
    public int                  layoutWidth, layoutHeight;

    public String eventUrl,storeUrl,spotName,campaignId;
    public String               directoryPath;
    public Widget               playButton, closeButton, videoButton;
    public Texture              thumbnail;
    public TextBoxRenderer      selectorButton;
    public VideoPlayer          videoPlayer;
    /**
     * Set only at the end of a loadConfig that threw nothing before it, and cleared by deallocate.
     */
    public boolean              ready;
    /**
     * closed blocks further pointer releases after the close button is hit. videoLoadPending is
     * set by onPause and consumed once by update.
     */
    public boolean              closed, videoClickable, videoLoadPending;
    /**
     * Written by each click task and read by trackEvent and postPromoEvent for click events.
     */
    public String clickSource;

    public HouseAdView(EventParams params)
    {
        super("ViewHouseAd", 14, params);

        isOverlay       = true;

        if (executor == null)
        {
            executor = Executors.newSingleThreadExecutor();
        }

        // Paired with onOverlayClosed in releaseResources.
        GameEngine.instance.onOverlayOpened();

        // Registration makes onPause and onResume drive the video; releaseResources removes it.
        AppStatic.lifecycleListeners.add(this);

        // loadConfig creates textures, which need the render thread's GL context.
        GameEngine.runOnRenderThread(() -> loadConfig(params));
    }

    /**
     * Clears the field before releasing, so the other handlers stop seeing a player at once. When
     * no player exists, it returns without passing completion anywhere.
     */
    public final void stopVideo(final Runnable completion)
    {
        if (videoPlayer == null)
        {
            return;
        }

        final VideoPlayer vp = videoPlayer;

        videoPlayer = null;
        vp.release(completion);
    }

    /**
     * Reached through deallocate on the render thread. It undoes the constructor's listener
     * registration and overlay count only after the thumbnail, player and button widgets have been
     * handled.
     */
    public final void releaseResources()
    {
        if (thumbnail != null)
        {
            thumbnail.a();
        }
        if (videoPlayer != null)
        {
            videoPlayer.release(null);
        }
        if (playButton != null)
        {
            playButton.dispose();
        }
        if (closeButton != null)
        {
            closeButton.dispose();
        }
        AppStatic.lifecycleListeners.remove(this);
        GameEngine.instance.onOverlayClosed();
    }

    /**
     * Blocking HTTP POST, so call it off the render thread, e.g. through sendPromoEventAsync. It
     * sends nothing when eventUrl is null or empty or events are disabled. Failures are printed
     * and swallowed.
     */
    public final void postPromoEvent(String event) {
        // The body's top level is the shared base event params, and promo-specific fields are
        // added over them.
        EventParams bodyParamDict = AppUtils.getBaseEventParams();
        bodyParamDict.put("serverSideServiceName","promos");
        bodyParamDict.put("eventName",event);
        bodyParamDict.put("sessionTimeStamp", Long.toString(SessionClock.getTimestamp()));
        bodyParamDict.put("packageName","com.example.promo");
        bodyParamDict.put("countryISO",CountryInfo.getCountryIso());
        // Only click events carry the source.
        if (Objects.equals(event,"click")) {
            bodyParamDict.put("source",clickSource);
        }


        // The nested eventParameters object holds the campaign id, plus day_num and android_id
        // copied from the base params only when they are present.
        EventParams eventParamsDict = new EventParams();
        eventParamsDict.put("campaign_id",campaignId);
        if (bodyParamDict.containsKey("day_num")) {
            eventParamsDict.put("day_num",(String) bodyParamDict.get("day_num"));
        }
        if (bodyParamDict.containsKey("android_id")) {
            eventParamsDict.put("android_id",(String) bodyParamDict.get("android_id"));
        }


        bodyParamDict.put("eventParameters",new JSONObject(eventParamsDict.map));

        try {
            // The JSON above is built even when nothing gets sent.
            if (eventUrl != null && !eventUrl.isEmpty()) {
                if (AppStatic.eventsDisabled) return;
                URL url = new URL(eventUrl);
                JSONObject postDataParams = new JSONObject(bodyParamDict.map);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A stalled server can hold the calling thread for up to 15 s to connect and 10 s
                // per read.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                OutputStream os = conn.getOutputStream();
                os.write(postDataParams.toString().getBytes("UTF-8"));
                os.close();

                // Reading the response code makes the request complete; the status itself is not
                // checked.
                conn.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception here is printed and leaves ready false. That includes a non-String or missing
     * config value, a missing image, or no matching video file. After that, painting, update and
     * input stay inactive.
     */
    public final void loadConfig(EventParams params)
    {
        try
        {
            screenWidth     = Gdx.graphics.getWidth();
            screenHeight    = Gdx.graphics.getHeight();
            layoutWidth     = GameEngine.getScreenWidth();
            layoutHeight    = GameEngine.getScreenHeight();
            // A portrait layout (narrower than tall) selects rotated mode.
            boolean rotation = (layoutWidth < layoutHeight);
            rotated = rotation;

            // reference resolution depends on orientation and platform
            final double xScale = layoutWidth / (rotated ? 720d : (AppUtils.getPlatform().equals("wearos") ? 720d : 1280d));
            // On wearos both reference sides are 720 in either orientation. Otherwise the longer
            // layout side is compared with 1280 and the shorter with 720. For example, a landscape
            // 2560x720 layout gives xScale 2 and yScale 1, so scaleFactor is about 1.414; a
            // 1920x1080 layout gives 1.5 on both axes and 1.5 overall.
            final double yScale = layoutHeight / (rotated ? (AppUtils.getPlatform().equals("wearos") ? 720d : 1280d) : 720d);

            // geometric mean of both axis scales
            scaleFactor = (float) Math.pow(10, Math.log10(xScale) * 0.5 + Math.log10(yScale) * 0.5);

            eventUrl = (String) params.get("event_url");
            storeUrl = (String) params.get("store_url");
            spotName = (String) params.get("spot_name");
            campaignId = (String) params.get("campaign_id");
            directoryPath   = (String) params.get("directory_path");

            Texture t = new Texture(Gdx.files.i(String.format("%s/selector.png", directoryPath)));
            selectorButton = new TextBoxRenderer(t);

            Vector2 playButtonPosition;
            JSONObject playButtonConfig = (JSONObject) params.get("play_button");
            // position is "x,y" as fractions of the layout size.
            String[] position = playButtonConfig.getString("position").split(",");
            // In rotated mode the configured point is turned a quarter turn. For example,
            // "0.2,0.9" on a 720x1280 layout gives x = 720*0.9 = 648 and y = 1280*(1-0.2) = 1024.
            if (rotated) {
                playButtonPosition = new Vector2(Math.abs(layoutWidth * Float.parseFloat(position[1])), Math.abs(layoutHeight * (1 - Float.parseFloat(position[0]))));
            } else {
                playButtonPosition = new Vector2(Math.abs(layoutWidth * Float.parseFloat(position[0])), Math.abs(layoutHeight * Float.parseFloat(position[1])));
            }
            Texture playButtonTexture = new Texture(Gdx.files.i(String.format("%s/playnow.png", directoryPath)));
            playButtonTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            TextBoxRenderer playButtonTB = new TextBoxRenderer(playButtonTexture);
            playButton = Widget.createAtInt(1,(int)playButtonPosition.x, (int)playButtonPosition.y,playButtonTB);
            // Going through toString lets the scale be stored as either a JSON number or a string.
            float playButtonScale = Float.parseFloat(playButtonConfig.get("scale").toString());
            playButton.setScale((playButtonScale) * scaleFactor);
            if (rotated) playButton.setRotation(90f);


            Vector2 closeButtonPosition;
            JSONObject closeButtonConfig = (JSONObject) params.get("close_button");
            String[] position1 = closeButtonConfig.getString("position").split(",");
            if (rotated) {
                closeButtonPosition = new Vector2(Math.abs(layoutWidth * Float.parseFloat(position1[1])), Math.abs(layoutHeight * (1 - Float.parseFloat(position1[0]))));
            } else {
                closeButtonPosition = new Vector2(Math.abs(layoutWidth * Float.parseFloat(position1[0])), Math.abs(layoutHeight * Float.parseFloat(position1[1])));
            }
            Texture closeButtonTexture = new Texture(Gdx.files.i(String.format("%s/cancel.png", directoryPath)));
            closeButtonTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            TextBoxRenderer closeButtonTB = new TextBoxRenderer(closeButtonTexture);

            // The close button is given its texture's own width and height as its size.
            closeButton = Widget.createSized(2,(int)closeButtonPosition.x,(int)closeButtonPosition.y,closeButtonTB,closeButtonTB.getWidth(),closeButtonTB.getHeight());
            float closeButtonScale = Float.parseFloat((closeButtonConfig.get("scale")).toString());
            closeButton.setScale((closeButtonScale)*scaleFactor);
            if (rotated) closeButton.setRotation(90f);


            // The unboxing cast throws if the value is missing or not a Boolean, which aborts
            // setup.
            videoClickable = (boolean) params.get("isVideoClickable");
            // Shifting by 1 halves each side, so a 1080x1920 screen places the area at 540,960,
            // with the whole screen as its size.
            videoButton = Widget.createBlank(3,screenWidth>>1, screenHeight>>1,screenWidth,screenHeight);

            // The thumbnail is optional. If loading fails, it stays null, and paint draws nothing
            // behind the buttons until the video yields a texture.
            try {
                Texture thumb = new Texture(Gdx.files.i(String.format("%s/videothumb.png", directoryPath)));
                thumbnail = thumb;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (thumbnail != null) {
                thumbnail.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }

            // Matching is case-insensitive on "video-new.". A null listing fails requireNonNull,
            // and an empty one fails at index 0; both abort setup.
            String[] videoList = Gdx.files.i(directoryPath).l().list((file, s) -> s.toLowerCase().contains("video-new."));
            Objects.requireNonNull(videoList);

            String videoName = videoList[0]; // only the first matching file is used

            videoPlayer = new VideoPlayer();
            videoPlayer.setSource(Gdx.files.i(String.format("%s/%s", directoryPath, videoName)));
            videoPlayer.setLooping(true);
            if (GameEngine.instance.isMuted()) {
                videoPlayer.setVolume(0);
            }
            videoPlayer.play();

            // Set here and cleared again in closeAd.
            TextBoxRenderer.setSelector(selectorButton);

            // Reached only after every step above succeeded.
            ready = true;

            // The impression is reported to analytics and, on another thread, to the promo
            // endpoint.
            trackEvent("houseAdImpression");
            sendPromoEventAsync("impression");

            // A failure here is printed but does not undo ready.
            try {
                AdManager.onHouseAdShown((String) params.get("spot_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each call gets a fresh thread rather than the executor, so impression and close posts can
     * overlap click tasks and finish in any order.
     */
    public final void sendPromoEventAsync(String event) {
        new Thread(() -> postPromoEvent(event)).start();
    }

    /**
     * The campaign id goes out under "type", and the source is added only for click events.
     */
    public final void trackEvent(String eventName) {
        EventParams eventProperties = new EventParams();
        eventProperties.put("type",campaignId);
        eventProperties.put("spot",spotName);
        if (Objects.equals(eventName,"houseAdClick")) {
            eventProperties.put("source",clickSource);
        }
        AnalyticsManager.logSvEvent(eventName,eventProperties,false);
    }

    /**
     * The analytics event and async post go out before the selector is cleared, AdManager is told,
     * and the overlay is closed.
     */
    public final void closeAd()
    {
        trackEvent("houseAdClose");
        sendPromoEventAsync("close");
        TextBoxRenderer.setSelector(null);
        AdManager.onHouseAdClosed();
        GameEngine.closeOverlay();
    }

    private static void openUrl(String urlString) {
        AppUtils.openUrl(urlString);
    }

    public final void onAdClicked(String source) {

        // Runs on the shared single-thread executor. clickSource is set inside the task so
        // trackEvent and the click post read this click's source.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                clickSource = source;
                trackEvent("houseAdClick");

                // This local copy shadows the field for the rest of the task.
                String storeUrl = HouseAdView.this.storeUrl;
                try {
                    // Store-scheme URLs also notify the store listener. An exception there,
                    // including a null URL, is ignored so the task continues.
                    if (storeUrl.contains("market://") || storeUrl.contains("amzn://")) {
                        AppStatic.storeListener.onStoreOpen(storeUrl);
                    }
                } catch (Exception ignored) {}

                // Keeps only what precedes the first '&'; for example, "a?b=1&c=2" becomes
                // "a?b=1".
                final String thisUrl = storeUrl.contains("&") ? storeUrl.substring(0, storeUrl.indexOf("&")) : storeUrl;

                // The URL is opened from the completion handed to the player's release. If
                // stopVideo found no player, no URL is opened.
                stopVideo(() -> {
                    openUrl(thisUrl);
                });

                // This blocking post runs on the executor thread, so the next queued click waits
                // for it.
                postPromoEvent("click");
            }
        });
    }

    /**
     * Does nothing while a player exists. Otherwise it uses the same file lookup as loadConfig,
     * and a failure is printed and leaves videoPlayer null.
     */
    public final void loadVideo()
    {
        if (videoPlayer != null)
        {
            return;
        }

        try
        {
            String[] videoList = Gdx.files.i(directoryPath).l().list((file, s) -> s.toLowerCase().contains("video-new."));
            Objects.requireNonNull(videoList);

            String videoName = videoList[0]; // only the first matching file is used

            videoPlayer = new VideoPlayer();
            videoPlayer.setSource(Gdx.files.i(String.format("%s/%s", directoryPath, videoName)));
            videoPlayer.setLooping(true);
            if (GameEngine.instance.isMuted()) {
                videoPlayer.setVolume(0);
            }
            videoPlayer.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The pending flag makes update call loadVideo. That only rebuilds a player when the field is
     * null, as after stopVideo; a player that was only paused is resumed in onResume instead.
     */
    @Override
    public void onPause(Object o)
    {
        videoLoadPending = true;

        if (videoPlayer != null)
        {
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy(Object o) { }

    @Override
    public void onActivityResult(int i, int i1, Object o) { }

    @Override
    public void onResume(Object o)
    {
        if (videoPlayer != null)
        {
            videoPlayer.resume();
        }
    }

    @Override
    public void onPermissionResult(boolean b, String s) { }

    @Override
    public void onNewIntent(Object o) { }

    /**
     * ready is cleared first so that every handler stops at once, while disposal waits for the
     * render thread.
     */
    @Override
    public void deallocate()
    {
        ready = false;
        GameEngine.runOnRenderThread(() -> releaseResources());
    }

    @Override
    public boolean keyPressed(int keyCode)
    {
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode)
    {
        // 4 is the Android back key
        if (keyCode != 4)
        {
            return false;
        }

        // While loading, the key is not consumed, so other handlers can still receive it.
        if (ready == false)
        {
            return false;
        }

        closeAd();

        return true;
    }

    /**
     * Unlike the close button, this path does not set closed.
     */
    @Override
    public boolean backPressed()
    {
        if (ready == false)
        {
            return false;
        }

        closeAd();

        return true;
    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch)
    {
        if (!ready)
        {
            return;
        }

        try
        {
            // The video texture takes priority; the thumbnail is drawn only when the player has
            // none.
            Texture vt = null;

            if (videoPlayer != null)
            {
                vt = videoPlayer.getTexture();
            }

            // In rotated mode the quad is placed at (0, layoutHeight) with width and height
            // swapped and turned -90 degrees about that corner, so it covers layoutWidth by
            // layoutHeight. Both orientations flip vertically.
            if (rotated == true)
            {
                if (vt == null && thumbnail != null)
                {
                    spriteBatch.draw(thumbnail, 0, layoutHeight, 0, 0, layoutHeight, layoutWidth, 1, 1, -90, 0, 0, thumbnail.P(), thumbnail.f0(), false, true);
                }
                else if (vt != null)
                {
                    spriteBatch.draw(vt, 0, layoutHeight, 0, 0, layoutHeight, layoutWidth, 1, 1, -90, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            }
            else
            {
                if (vt == null && thumbnail != null)
                {
                    spriteBatch.draw(thumbnail, 0, 0, layoutWidth, layoutHeight, 0, 0, thumbnail.P(), thumbnail.f0(), false, true);
                }
                else if (vt != null)
                {
                    spriteBatch.draw(vt, 0, 0, layoutWidth, layoutHeight, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            }

            // The buttons are drawn after the background so they appear on top.
            playButton.draw(spriteBatch);
            closeButton.draw(spriteBatch);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() { }

    @Override
    public void onStop() { }


    @Override
    public boolean pointerPressed(int pointerId, float x, float y)
    {
        boolean result = false;

        if (!ready)
        {
            return result;
        }

        if (videoPlayer == null)
        {
            return result;
        }

        // The click-area widget is required only when the video is clickable.
        if (videoClickable && videoButton == null)
        {
            return result;
        }

        if (playButton == null || closeButton == null)
        {
            return result;
        }

        // When the video is clickable, its full-screen area claims every press before the buttons
        // are tested.
        if (videoClickable && videoButton.contains(x, y))
        {
            return true;
        }

        return playButton.contains(x, y) || closeButton.contains(x,y);
    }


    @Override
    public boolean pointerReleased(int pointerId, float x, float y)
    {
        if (!ready)
        {
            return false;
        }

        // Set only by the close button, so later releases are ignored once close has been handled.
        if (closed)
        {
            return false;
        }

        if (playButton == null || closeButton == null)
        {
            return false;
        }

        // Since stopVideo nulls the player on each click, releases after a click return false
        // until a player exists again.
        if (videoPlayer == null)
        {
            return false;
        }

        // The buttons are tested before the full-screen video area, because otherwise that area
        // would take every release. Play clicks do not set closed, so each one queues a further
        // task.
        if (playButton.contains(x, y))
        {
            onAdClicked("playButton");
            return true;
        }

        if (closeButton.contains(x, y))
        {
            closed = true;
            closeAd();
            return true;
        }

         if (videoClickable && videoButton.contains(x, y))
        {
            onAdClicked("videoButton");
            return true;
        }

        return false;
    }


    @Override
    public void update()
    {
        if (!ready)
        {
            return;
        }

        try
        {
            // The reload runs before the player update, so a newly created player also updates in
            // the same frame. The flag is cleared even if loading failed, so each pause allows one
            // attempt.
            if (videoLoadPending)
            {
                loadVideo();
                videoLoadPending = false;
            }

            if (videoPlayer != null)
            {
                videoPlayer.update();
            }

            if (videoClickable)
            {
                videoButton.clearState();
            }

            playButton.clearState();
            closeButton.clearState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
