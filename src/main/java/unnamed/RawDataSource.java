/*
 * Holds one level's page ranges, in the order that ProblemTextLoader reads them.
 */
package unnamed;

/**
 * 一关题目的来源：ProblemInfo.xml 为该关给出的书页范围，每页是题册中的一局棋谱。
 */
public class RawDataSource {
    final PageRange[] pageRanges;

    public RawDataSource(PageRange[] pageRanges) {
        this.pageRanges = pageRanges;
    }

    public int getPageCount() {
        // Sums the pages of all ranges; for example, ranges of 3 and 5 pages give 8, the number of
        // texts a successful load returns.
        int count = 0;
        for (PageRange range : pageRanges) {
            count += range.pageCount;
        }
        return count;
    }

    boolean readsBook(String book) {
        for (PageRange range : pageRanges) {
            if (range.book.equals(book)) {
                return true;
            }
        }
        return false;
    }
}
