/*
 * Shows one level's problems as a grid of thumbnails in a dialog. The LevelId travels in the
 * fragment arguments under "Section", and a ThumbnailAdapter draws each cell through an
 * ImageLoader sized from the screen. A tap reports the problem number to the hosting activity and
 * closes the dialog. The host activity must implement OnSectionSelectListener, because it is cast
 * to that type on every tap.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydador.go.app.R;

/**
 * The problem list of a level, opened from the problem screen's "题目列表"; a chosen problem goes
 * back to the host as a 1-based index through OnSectionSelectListener.
 */
public class SectionSelectDialog extends DialogFragment {
    /**
     * Sets the number of grid columns, and through COLUMNS + 1 also divides the screen's short
     * side to give the thumbnail size.
     */
    private static final int COLUMNS = 5;

    public interface OnSectionSelectListener {
        void onSectionIndexSelected(int index);
    }

    public static SectionSelectDialog newInstance(LevelId section) {
        SectionSelectDialog dialog = new SectionSelectDialog();
        Bundle args = new Bundle();
        args.putParcelable("Section", section);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("题目列表");
        // 缩略图边长取屏幕短边的1/(COLUMNS+1)，一行放COLUMNS个
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On a 1080×1920 screen the short side is 1080, and 1080 / 6 gives 180-pixel thumbnails,
        // so five columns fill 900 of the 1080 pixels.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) / (COLUMNS + 1);
        ThumbnailAdapter adapter = new ThumbnailAdapter(getActivity(),
                (LevelId) getArguments().getParcelable("Section"), new ImageLoader(size, size));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 列表位置从0开始，题号从1开始
                ((OnSectionSelectListener) getActivity()).onSectionIndexSelected(position + 1);
                dismiss();
            }
        });
        // The layout's root is itself the RecyclerView, so the inflated view is cast directly and
        // returned as the dialog's content.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.dialog_section_select, container, false);
        list.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        list.setAdapter(adapter);
        return list;
    }
}
