/*
 * Board layer that adds two mark lists and a comment and implements PropertyHolder. Its static
 * applyProperties merges a property set's marks and comment into any holder, such as this board or
 * GameTree's root holder.
 */
package unnamed;

public class PropertyBoard extends RuleBoard implements PropertyHolder {
    protected MarkList primaryMarks = new MarkList();

    protected MarkList secondaryMarks = new MarkList();

    @Nullable
    protected String comment;

    public PropertyBoard(int size) {
        super(size);
    }

    public PropertyBoard(PropertyBoard inPropertySet) {
        super(inPropertySet);
        // Only the comment is carried over; both mark lists start empty in the copy.
        this.comment = inPropertySet.comment;
    }

    @Override
    public MarkList getPrimaryMarks() {
        return this.primaryMarks;
    }

    @Override
    public MarkList getSecondaryMarks() {
        return this.secondaryMarks;
    }


    @Nullable
    @Override
    public String getComment() {
        return this.comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public boolean isPlayable(BoardPoint point) {
        // A point must lie within 1..size on both axes and hold EMPTY.
        return isOnBoard(point) && getStone(point).isEmpty();
    }

    @Nullable
    public String getLabelAt(BoardPoint point) {
        // Primary marks take precedence; the secondary list is consulted only when the primary has
        // no label at that point.
        String label = this.primaryMarks.getMarkLabel(point);
        return label == null ? this.secondaryMarks.getMarkLabel(point) : label;
    }

    /**
     * 设置节点属性;
     *
     * @param fromProp 来自走子的的属性
     * @param toProps  用以设置toProps成为走子后的属性
     */
    public static void applyProperties(PropertySet fromProp, PropertyHolder toProps) {
        // REMOVED is only a readable name for null, meaning no mark exists at the position.
        final Mark REMOVED = null;
        for (Mark newMark : fromProp.marks) {
            Mark pmark = toProps.getPrimaryMarks().findMark(newMark.position);
            // 标签为"RM"表示移除该位置的标记
            if ("RM".equals(newMark.label)) {
                if (pmark != REMOVED) {
                    toProps.getPrimaryMarks().remove(pmark);
                    continue;
                }
                continue;
            } else if (pmark == REMOVED) {
                toProps.getPrimaryMarks().addMark(newMark.label, newMark.position);
            } else {
                if (pmark.label != null && !pmark.label.equals(newMark.label)
                        || pmark.label == null && newMark.label != null) {
                    // 标签不同则替换
                    toProps.getPrimaryMarks().remove(pmark);
                    toProps.getPrimaryMarks().addMark(newMark.label, newMark.position);
                }
            }
        }

        for (Mark newMark : fromProp.secondaryMarks) {
            Mark smark = toProps.getSecondaryMarks().findMark(newMark.position);
            if (newMark.label != null && !"RM".equals(newMark.label)) {
                if (smark == REMOVED) {
                    toProps.getSecondaryMarks().addMark(newMark.label, newMark.position);
                } else if (!newMark.label.equals(smark.label)) {
                    toProps.getSecondaryMarks().remove(smark);
                    toProps.getSecondaryMarks().addMark(newMark.label, newMark.position);
                }
            } else {
                // 无标签或"RM"时移除已有标记
                if (smark != REMOVED) {
                    toProps.getSecondaryMarks().remove(smark);
                }
            }
        }
        // Text
        toProps.setComment(fromProp.comment);
    }

}
