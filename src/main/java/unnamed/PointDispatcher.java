package unnamed;

/**
 * Holds the one listener that the next board tap goes to.
 */
public class PointDispatcher {
	@Nullable
	private static PointListener listener;

	/**
	 * Only one listener is held at a time: setting another replaces it, and null clears it.
	 */
	public static void setListener(@Nullable PointListener pointListener) {
		listener = pointListener;
	}

	// A tap with no listener, e.g. on a finished problem, goes nowhere.
	public static void dispatch(BoardPoint point) {
		if (listener != null) {
			listener.onPointClicked(point);
		}
	}
}
