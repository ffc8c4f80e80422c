/*
 * For each page range of the source, it reads the whole book asset as UTF-8 and takes
 * parenthesized games one after another from the start. It keeps those from firstPage on. Texts
 * come back trimmed, in range order, one per page, and the book is read again for each range.
 */
package unnamed;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 读出一关的题目文本：题册 assets/&lt;book&gt;.sgf 是一组 (;…) 棋谱，第N局即第N页。
 * 每道题的文本不含外层括号，以';'开头，交给 SgfParser.parseGame。
 */
public class ProblemTextLoader {
    private final RawDataSource source;

    public ProblemTextLoader(RawDataSource source) {
        this.source = source;
    }

    public ArrayList<String> load(Resources resources) {
        ArrayList<String> texts = new ArrayList<>();
        for (PageRange range : source.pageRanges) {
            StringBuilder book = new StringBuilder(readAsset(resources, range.book + ".sgf"));
            // Pages before firstPage are still read so the parser can skip past them. For example,
            // firstPage 5 with pageCount 3 reads pages 1 to 7 and keeps pages 5, 6 and 7.
            int last = range.firstPage + range.pageCount - 1;
            for (int page = 1; page <= last; page++) {
                String text = SgfBaseParser.readParenthesized(book);
                if (text == null) {
                    // A book shorter than the range fails the whole load rather than returning
                    // fewer texts.
                    throw new RuntimeException(range.book + "缺少第" + page + "页");
                }
                if (page >= range.firstPage) {
                    texts.add(text.trim());
                }
            }
        }
        return texts;
    }

    private static String readAsset(Resources resources, String name) {
        try (InputStream in = resources.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
