package unnamed;

import java.util.ArrayList;

/**
 * Node comment plus mark and annotation lists, shared by nodes and the board.
 */
public class PropertySet {
	@Nullable public String comment; // C[] 节点注释

	// MarkList
	public MarkList marks = new MarkList();
	public MarkList secondaryMarks = new MarkList();

	/**
	 * True only for a non-null, zero-length label.
	 */
	public boolean hasEmptyMark() {
		for (Mark mark : marks) {
			if (mark.label != null && mark.label.length() == 0) {
				return true;
			}
		}
		return false;
	}

	// 注解列表 (组)
	public ArrayList<ItemReference> annotations = new ArrayList<>();
	public boolean hasAnnotations() {
		return annotations.size() > 0;
	}

	public boolean hasComment() {
		return comment != null;
	}
}
