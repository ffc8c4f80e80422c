/*
 * Plays background music, one voice clip and short click or feedback effects from assets. Static
 * fields hold one MediaPlayer for music, one for voice and a SoundPool for effects. Each play call
 * reuses or creates its player, reads a 0..100 volume setting from the default shared preferences
 * and maps it through volume. Effects must be loaded with loadClickEffect or loadFeedbackEffect
 * before the play methods can sound them. The release methods drop their player, and the next play
 * or load call creates a new one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cydador.go.app.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SoundManager {
    /**
     * Shared by all callers: playMusic reuses it after reset, and releaseMusic sets it back to
     * null.
     */
    @Nullable
    static MediaPlayer musicPlayer;
    @Nullable
    static MediaPlayer voicePlayer;
    @Nullable
    private static SoundPool effectPool;
    /**
     * Cleared by each loadEffect and set by the pool's next load-complete callback, whichever
     * sample that is.
     */
    private static boolean effectsLoaded;
    /**
     * Gain for all effects, taken from the sound setting during the most recent loadEffect.
     */
    private static float effectVolume;
    /**
     * Maps effect asset names to SoundPool sample IDs; it is created along with the pool and set
     * to null on release.
     */
    private static Map<String, Integer> effectIds;

    /**
     * Stop leaves the player in the stopped state, and the reset in playMusic makes it usable
     * again.
     */
    public static void stopMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying())
                musicPlayer.pause();
            musicPlayer.stop();
        }
    }

    public static void playMusic(Context context,
                                 BackgroundMusicScene scene) {
        // reset returns an existing player to the idle state so that a new data source can be set.
        if (musicPlayer != null) {
            musicPlayer.reset();
        }
        String name = "";
        // The scene picks the file under Sound/BackgroundMusic; for example, Main plays Main.mp3.
        switch (scene) {
            case Introduce:
                name = "Introduce";
                break;
            case Main:
                name = "Main";
                break;
            case Problem:
                name = "Question";
                break;
            default:
                break;
        }
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            AssetFileDescriptor fileDescriptor =
                    context.getAssets().openFd("Sound/BackgroundMusic/" + name + ".mp3");
            musicPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            musicPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing setting defaults to 100, which volume maps to full gain.
        int percent = sp.getInt(context.getString(R.string.music_vol), 100);
        float vol = volume(percent);
        musicPlayer.setVolume(vol, vol);
        // Looping keeps the track playing until stopMusic or releaseMusic is called.
        musicPlayer.setLooping(true);
        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * A released player cannot be reused, so the field is cleared and playMusic creates a new one.
     */
    public static void releaseMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Maps a 0..100 volume setting onto a logarithmic volume curve: 50 gives
     * 1 - ln(50)/ln(100) ≈ 0.15, 90 gives 1 - ln(10)/ln(100) = 0.5, 99 and 100 give 1, 0 gives 0.
     */
    public static float volume(int percent) {
        // max(..., 1) keeps the logarithm's argument positive. Percents above 100 also give gain
        // 1, and negative percents give values below 0; for example, -100 gives about -0.15.
        return (float) (1 - (Math.log(Math.max(100 - percent, 1)) / Math.log(100)));
    }

    /**
     * Takes a gain that is already mapped, not a percent, and affects only an existing player.
     */
    public static void setMusicVolume(float volume) {
        if (musicPlayer != null) {
            musicPlayer.setVolume(volume, volume);
        }
    }

    public static void loadClickEffect(Context context) {
        loadEffect(context, "Ef29Click");
    }

    public static void loadFeedbackEffect(Context context, boolean complete) {
        loadEffect(context, complete ? "Ef36Complete" : "Ef30Shhh");
    }

    /**
     * Creates the pool on first use with up to 5 streams at once, loads the named asset and
     * records its sample ID. It then refreshes effectVolume from the sound setting, which defaults
     * to 50 and so a gain of about 0.15.
     */
    private static void loadEffect(final Context context, final String name) {
        if (effectPool == null) {
            effectPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            effectIds = new HashMap<String, Integer>();
        }
        effectsLoaded = false;

        try {
            String fileName = "Sound/Effect/" + name + ".mp3";
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(fileName);
            // load works in the background; the returned ID can be played only after the
            // load-complete callback.
            int soundId = effectPool.load(fileDescriptor, 1);
            effectIds.put(name, soundId);
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int percent = sp.getInt(context.getString(R.string.sound_vol), 50);
        effectVolume = volume(percent);
        // A SoundPool keeps a single load listener, so this replaces any listener that playEffect
        // set.
        effectPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                effectsLoaded = true;
            }
        });
    }

    public static void playFeedback(boolean complete) {
        playEffect(complete ? "Ef36Complete" : "Ef30Shhh");
    }

    public static void playClick() {
        playEffect("Ef29Click");
    }

    /**
     * Returns silently if no effect pool exists. While a load is still pending, it instead
     * installs a listener that plays whichever sample finishes next, at the current effect volume.
     */
    private static void playEffect(final String name) {
        if (effectPool == null) return;
        if (effectsLoaded) {
            effectPool.play(effectIds.get(name), effectVolume, effectVolume, 0, 0, 1f);
        } else {
            effectPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    effectsLoaded = true;
                    soundPool.play(sampleId, effectVolume, effectVolume, 0, 0, 1f);
                }
            });
        }
    }

    /**
     * The ID map is cleared too, so loadEffect must run again before any effect plays.
     */
    public static void releaseEffects() {
        if (effectPool != null) {
            effectPool.release();
            effectPool = null;
            effectIds.clear();
            effectIds = null;
        }
    }

    /**
     * Resets any current clip and its completion listener before anything else, so the old clip
     * stops even when the new path cannot be resolved.
     */
    public static void playVoice(Context context, String fileName) {
        if (voicePlayer != null) {
            voicePlayer.reset();
            voicePlayer.setOnCompletionListener(null);
        }

        if (context == null) return;
        String assetPath = new SoundResolver(context).getSoundPath("Mp3", fileName);

        // With no path, the player that was just reset stays idle and nothing plays.
        if (assetPath == null) {
            Log.w("", "sound path is null");
            return;
        }
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(assetPath);
            voicePlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            voicePlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int percent = sp.getInt(context.getString(R.string.voice_vol), 100);
        float vol = volume(percent);
        voicePlayer.setVolume(vol, vol);
        voicePlayer.setLooping(false);
        voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                voicePlayer.start();
            }
        });
    }

    public static void pauseVoice() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.pause();
        }
    }

    public static void resumeVoice() {
        if (voicePlayer != null) {
            voicePlayer.start();
        }
    }

    public static void stopVoice() {
        if (voicePlayer != null) {
            if (voicePlayer.isPlaying())
                voicePlayer.pause();
            voicePlayer.stop();
        }
    }

    /**
     * Stops, then releases, then clears the field so that playVoice creates a new player.
     */
    public static void releaseVoice() {
        if (voicePlayer != null) {
            stopVoice();
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Affects only the current player, and playVoice clears the listener, so it has to be set
     * again after each playVoice call.
     */
    public static void setVoiceCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (voicePlayer != null) {
            voicePlayer.setOnCompletionListener(listener);
        }
    }
}
