/*
 * Contract for objects holding two mark lists, a comment and a playability test.
 */
package unnamed;

public interface PropertyHolder {

    MarkList getPrimaryMarks();

    MarkList getSecondaryMarks();

    @Nullable
    String getComment();

    void setComment(String comment);

    boolean isPlayable(BoardPoint point);
}
