/*
 * Shows a dialog with no title, holding three seek bars and one checkbox. Each control reads its
 * starting value from the default SharedPreferences and writes back on every change with apply(),
 * so nothing waits for the dialog to close. bindVolume ties a bar to a preference key taken from a
 * string resource, with a default used when the key is absent. The close button only dismisses the
 * dialog.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.cydador.go.app.R;

/**
 * 设置：音乐、音效、语音音量(0–100，存为默认偏好中的int)和答题动画开关。每次改动立即写入，
 * 音乐音量由启动页的偏好监听即时作用到播放器。
 */
public class SettingsDialog extends DialogFragment {

    public static SettingsDialog newInstance(float rate) {
        SettingsDialog dialog = new SettingsDialog();
        Bundle args = new Bundle();
        args.putFloat("Rate", rate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title area, and theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.dialog_settings, container);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 默认值与SoundManager读取时相同
        bindVolume(prefs, (SeekBar) view.findViewById(R.id.music), R.string.music_vol, 100);
        bindVolume(prefs, (SeekBar) view.findViewById(R.id.sound), R.string.sound_vol, 50);
        bindVolume(prefs, (SeekBar) view.findViewById(R.id.voice), R.string.voice_vol, 100);

        final String animationKey = getString(R.string.play_animation);
        CheckBox animation = (CheckBox) view.findViewById(R.id.animation);
        // Animation counts as on when the preference has never been written.
        animation.setChecked(prefs.getBoolean(animationKey, true));
        animation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves asynchronously, so each toggle is stored without blocking the UI
                // thread.
                prefs.edit().putBoolean(animationKey, isChecked).apply();
            }
        });
        return view;
    }

    private void bindVolume(final SharedPreferences prefs, SeekBar bar, int keyId, int defaultValue) {
        final String key = getString(keyId);
        // The listener is attached after this call, so setting the initial progress writes nothing
        // back.
        bar.setProgress(prefs.getInt(key, defaultValue));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are saved, so programmatic progress changes never
                // reach the preferences.
                if (fromUser) {
                    // Every step of a drag writes the preference, so listeners on the default
                    // preferences see each intermediate value, not just the final one.
                    prefs.edit().putInt(key, progress).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
