/*
 * Keeps the course layout in a static table of sections per stage. It also caches one
 * RawDataSource per LevelId, built lazily from the page ranges ProblemInfoParser reads for that
 * level. getProblemCount sees only levels whose source was already built through getProblemSource.
 * clearSection drops cached sources so the next getProblemSource reads them again. The cache is a
 * plain HashMap on a single shared instance.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 课程的编排：各阶段的小节数（每节四关）、阶段在 ProblemInfo.xml 中的内容编号，以及各关题目的来源。
 * 小节数与 assets/ProblemInfo.xml 一致；一关的题数取自它的书页范围，在读入该关题目时记下。
 */
public class SectionUtils {
    /**
     * Sole instance; the private constructor keeps any other from being made.
     */
    public static final SectionUtils INSTANCE = new SectionUtils();
    // 各阶段的小节数
    private static final int[] SECTIONS_IN_STAGE = {2, 1, 1, 1, 1, 1};
    private final HashMap<LevelId, RawDataSource> sources = new HashMap<>();

    private SectionUtils() {
    }

    public int getStageCount() {
        return SECTIONS_IN_STAGE.length;
    }

    public int getSectionsInStage(int stage) {
        // Stage numbers are 1-based, so 0 or anything above getStageCount() throws
        // ArrayIndexOutOfBoundsException.
        return SECTIONS_IN_STAGE[stage - 1];
    }

    /**
     * 该阶段第一小节的"内容NN"编号：各阶段的小节依次编号，从1开始。
     */
    public int getContentOffset(int stage) {
        int offset = 1;
        // For stage 3 the offset is 1 + 2 (stage 1) + 1 (stage 2) = 4, so stage 3's first section
        // is content 4; for stage 1 the loop does not run and the result is 1.
        for (int i = 1; i < stage; i++) {
            offset += getSectionsInStage(i);
        }
        return offset;
    }

    public RawDataSource getProblemSource(Context context, LevelId level) {
        RawDataSource source = sources.get(level);
        if (source == null) {
            // The first request for a level parses its page ranges, and later calls return that
            // same source until clearSection removes it.
            source = new RawDataSource(ProblemInfoParser.loadPageRanges(context.getResources(), level));
            sources.put(level, source);
        }
        return source;
    }

    /**
     * 该关的书页数，即题数；该关的题目尚未读入时为0。
     */
    public int getProblemCount(LevelId level) {
        RawDataSource source = sources.get(level);
        return source == null ? 0 : source.getPageCount();
    }

    /**
     * 忘掉读自该题册的各关，book为null时忘掉全部，下次重新读 ProblemInfo.xml。
     */
    public void clearSection(@Nullable String book) {
        if (book == null) {
            sources.clear();
            return;
        }
        // Entries are removed through the iterator, which allows dropping them while looping over
        // the map's values without a ConcurrentModificationException.
        for (Iterator<RawDataSource> it = sources.values().iterator(); it.hasNext(); ) {
            if (it.next().readsBook(book)) {
                it.remove();
            }
        }
    }
}
