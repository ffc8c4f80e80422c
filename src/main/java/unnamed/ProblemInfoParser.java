/*
 * Reads a level's page ranges from the ProblemInfo.xml asset. It finds the matching content entry,
 * takes its Page field and splits it into one or three book ranges. parseRange turns each piece
 * into a name, start page and page count, and normalizeName maps each book name to an identifier.
 */
package unnamed;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * 问题描述文件解析
 *
 */
public class ProblemInfoParser {
    private ProblemInfoParser() {
    }

    public static PageRange[] loadPageRanges(Resources resources, LevelId level) {
        InputStream inputStream = null;
        try{
            inputStream = resources.getAssets().open("ProblemInfo.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 从配置文件中读出各关的页码
        final int contentNumber = SectionUtils.INSTANCE.getContentOffset(level.stage) + level.section - 1;
        final String contentTag = String.format(Locale.getDefault(), "内容%02d", contentNumber);
        final HashMap<String, String> fields =
                XmlParser.getInstance().parseMatchingElements(inputStream,
                                 "InnerContent", contentTag).get(level.subSection - 1);
        final String page = fields.get("Page");
        // 切分某关对应的书页范围
        final StringBuilder tmp = new StringBuilder(page);
        // A single Wp. marker yields one range. Otherwise the else branch expects exactly three
        // markers and drops the one separator character before each following marker.
        final int wp1 = tmp.indexOf("Wp.");
        final int wp2 = tmp.indexOf("Wp.", wp1 + 1);
        PageRange[] pageRanges;
        if (wp2 == -1) {
            String s1 = tmp.substring(wp1 + "Wp.".length());
            pageRanges = new PageRange[wp2 == -1 ? 1 : 3];
            Object[] tmpArray = parseRange(s1);
            pageRanges[0] = new PageRange(normalizeName((String) tmpArray[0]),
                    (int) tmpArray[1], (int) tmpArray[2]);
        } else {
            // 去掉每段末尾与下一个Wp.之间的分隔字符
            final int wp3 = tmp.indexOf("Wp.", wp2 + 1);
            String s1 = tmp.substring(wp1 + "Wp.".length(), wp2 - 1);
            String s2 = tmp.substring(wp2 + "Wp.".length(), wp3 - 1);
            String s3 = tmp.substring(wp3 + "Wp.".length());
            pageRanges = new PageRange[3];
            Object[] tmpArray = parseRange(s1);
            pageRanges[0] = new PageRange(normalizeName((String) tmpArray[0]),
                    (int) tmpArray[1], (int) tmpArray[2]);
            tmpArray = parseRange(s2);
            pageRanges[1] = new PageRange(normalizeName((String) tmpArray[0]),
                    (int) tmpArray[1], (int) tmpArray[2]);
            tmpArray = parseRange(s3);
            pageRanges[2] = new PageRange(normalizeName((String) tmpArray[0]),
                    (int) tmpArray[1], (int) tmpArray[2]);
        }
        return pageRanges;
    }

    public static Object[] parseRange(String s) {
        Object[] ret = new Object[3];
        //"LevelTitle:31-60";
        final int colon = s.indexOf(':');
        // The last dash splits the page numbers, so a dash in the name part is not mistaken for
        // it. Example: LevelTitle:31-60 gives LevelTitle, 31 and a count of 60-31+1=30.
        final int lastDash = s.lastIndexOf('-');
        String bookName = s.substring(0, colon);
        int begin = Integer.parseInt(s.substring(colon + 1, lastDash));
        int end = Integer.parseInt(s.substring(lastDash + 1)); // 31-60
        ret[0] = bookName;
        ret[1] = begin;
        ret[2] = end - begin + 1;
        return ret;
    }

    public static String normalizeName(String name) {
        // Maps the three known book names to ASCII identifiers and turns each dash into an
        // underscore.
        return name.replace("丹朱习题册", "ExerciseBook").
                replace("丹朱级位题目", "LevelTitle").
                replace("丹朱课程题目","CourseTitle").
                replace("-", "_");
    }
}
