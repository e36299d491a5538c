/*
 * Turns player preferences and two flags into a fixed sequence of option calls on an
 * abMediaPlayer. Option names are stored encoded and decoded through MediaUtils.decodeUrlBase64 on
 * each call. Each option then gets a value from a preference, a flag or a constant. The
 * hardware-decoder flag picks between two branches, the video flag adds one option when false, and
 * the remaining calls run in the same order every time.
 */
package app.media.filter;

import android.os.Build;
import android.text.TextUtils;

import com.android.media.video.player.abMediaPlayer;

import app.browser.PlayerPreferences;
import app.media.helpers.MediaUtils;

import videoplayer.mediaplayer.hdplayer.R;

public class PlayerOptionsConfigurer {
    public static void configure(abMediaPlayer player, PlayerPreferences playerPreferences, boolean isVideo, boolean isHardwareDecoder) {
        String firstCodecOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy1tcGVnNA%3D%3D%0A");
        String secondCodecOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy1hdmM%3D%0A");
        String thirdCodecOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy1oZXZj%0A");
        String fourthCodecOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy1tcGVnMg%3D%3D%0A");
        String fifthCodecOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy00aw%3D%3D%0A");
        String autoRotateOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy1hdXRvLXJvdGF0ZQ%3D%3D%0A");
        String resolutionChangeOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYy1oYW5kbGUtcmVzb2x1dGlvbi1jaGFuZ2U%3D%0A");
        String mediaCodecOption = MediaUtils.decodeUrlBase64("bWVkaWFjb2RlYw%3D%3D%0A");
        String openSlOption = MediaUtils.decodeUrlBase64("b3BlbnNsZXM%3D%0A");
        String presetValueOption = MediaUtils.decodeUrlBase64("ZnJhbWVkcm9w%0A");
        String pixelFormatOption = MediaUtils.decodeUrlBase64("b3ZlcmxheS1mb3JtYXQ%3D%0A");
        String nonVideoOption = MediaUtils.decodeUrlBase64("dm4%3D%0A");
        String disabledOption = MediaUtils.decodeUrlBase64("c3RhcnRPcGVyYXRpb24tb24tcHJlcGFyZWQ%3D%0A");
        String sdkVersionOption = MediaUtils.decodeUrlBase64("YW5kcm9pZF92ZXJzaW9u%0A");
        String firstCategoryOption = MediaUtils.decodeUrlBase64("aHR0cC1kZXRlY3QtcmFuZ2Utc3VwcG9ydA%3D%3D%0A");
        String secondCategoryOption = MediaUtils.decodeUrlBase64("c2tpcF9sb29wX2ZpbHRlcg%3D%3D%0A");
        String alwaysEnabledOption = MediaUtils.decodeUrlBase64("c3VidGl0bGU%3D%0A");

        // A null player or null preferences returns here, after the names were already decoded, so
        // no option is set.
        if (player == null || playerPreferences == null) return;
        // Set to 1 regardless of any preference or flag.
        player.D(4, alwaysEnabledOption, 1);

        String key = playerPreferences.context.getString(R.string.pref_key_using_media_codec);
        // Hardware path: five codec options are set to 1 and two more follow their preferences;
        // the other path sets only mediaCodecOption to 0.
        if (isHardwareDecoder) {
            player.D(4, firstCodecOption, 1);
            player.D(4, secondCodecOption, 1);
            player.D(4, thirdCodecOption, 1);
            player.D(4, fourthCodecOption, 1);
            player.D(4, fifthCodecOption, 1);
            key = playerPreferences.context.getString(R.string.pref_key_using_media_codec_auto_rotate);
            // Defaults to true, so auto-rotate is 1 unless the user turned it off.
            if (playerPreferences.preferences.getBoolean(key, true)) {
                player.D(4, autoRotateOption, 1);
            } else {
                player.D(4, autoRotateOption, 0);
            }
            key = playerPreferences.context.getString(R.string.pref_key_media_codec_handle_resolution_change);
            // Defaults to false, so resolution-change handling is 0 unless it was turned on.
            if (playerPreferences.preferences.getBoolean(key, false)) {
                player.D(4, resolutionChangeOption, 1);
            } else {
                player.D(4, resolutionChangeOption, 0);
            }
        } else {
            player.D(4, mediaCodecOption, 0);
        }
        key = playerPreferences.context.getString(R.string.pref_key_using_opensl_es);
        // Defaults to false; the option is set either way, so the player always gets an explicit 0
        // or 1.
        if (playerPreferences.preferences.getBoolean(key, false)) {
            player.D(4, openSlOption, 1);
        } else {
            player.D(4, openSlOption, 0);
        }

        player.D(4, presetValueOption, 5);
        key = playerPreferences.context.getString(R.string.pref_key_pixel_format);
        // An empty or missing pixel format takes the numeric constant below; any other stored text
        // is passed on as a string.
        String pixelFormat = playerPreferences.preferences.getString(key, "");
        if (TextUtils.isEmpty(pixelFormat)) {
            player.D(4, pixelFormatOption, 842225234L);
        } else {
            player.E(4, pixelFormatOption, pixelFormat);
        }

        // Only non-video playback gets this option; for video it is left unset.
        if (!isVideo) {
            player.D(4, nonVideoOption, 1);
        }

        player.D(4, disabledOption, 0);
        // Passes the API level of the running device.
        player.D(4, sdkVersionOption, Build.VERSION.SDK_INT);
        player.D(1, firstCategoryOption, 0);
        player.D(2, secondCategoryOption, 48);
    }
}
