package unnamed;

/**
 * One "Wp.<book>:<first>-<last>" segment of a ProblemInfo.xml Page: pageCount pages of book,
 * starting at firstPage.
 */
public class PageRange {
    public final String book;
    public final int firstPage;
    /**
     * Pages run from firstPage to firstPage + pageCount - 1, so 3 and 4 give pages 3-6.
     */
    public final int pageCount;

    public PageRange(String book, int firstPage, int pageCount) {
        this.book = book;
        this.firstPage = firstPage;
        this.pageCount = pageCount;
    }
}
