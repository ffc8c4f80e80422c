package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The problem list of a level, opened from the problem screen's "题目列表"; a chosen problem goes
 * back to the host as a 1-based index through OnSectionSelectListener.
 */
public class SectionSelectDialog extends DialogFragment {

    public interface OnSectionSelectListener {
        void onSectionIndexSelected(int section);
    }

    public static SectionSelectDialog newInstance(LevelId section) {
        SectionSelectDialog dialog = new SectionSelectDialog();
        Bundle args = new Bundle();
        args.putParcelable("Section", section);
        dialog.setArguments(args);
        return dialog;
    }
}
