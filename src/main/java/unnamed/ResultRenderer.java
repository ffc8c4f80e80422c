package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * Draws a game's board into a square bitmap: grid, star points, stones, and the marks, labels and
 * move numbers that its LabelBoard holds. Point (x, y) is centred at offset + x * cellSize, so a
 * cell's width of margin is left round the lines.
 */
public class ResultRenderer {
	/**
	 * The same colour is painted under text labels on empty points to hide the grid lines there.
	 */
	private static final int BOARD_COLOR = 0xFFDCB35C;

	private final int width;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	@Nullable
	private BaseGame game;
	@Nullable
	private Bitmap boardBitmap, stoneBitmap;
	private double cellSize;
	private float offsetX, offsetY;
	@Nullable
	private BoardPoint markedPoint;
	@Nullable
	private PointF markFlags;

	public ResultRenderer(Context context, int widthPx) {
		// The board is square, so it is kept within the screen's short side.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		width = Math.min(widthPx, Math.min(metrics.widthPixels, metrics.heightPixels));
	}

	public void setGame(BaseGame game) {
		this.game = game;
		int size = game.getBoard().getSize();
		// Whole pixels keep the lines sharp; the rest is shared out as the offset.
		cellSize = Math.floor(width / (size + 1.0));
		// Example: width 400 on a 19 board gives cellSize = floor(400 / 20) = 20 and offset 0.
		// Width 410 gives cellSize 20 and offset 5.
		offsetX = offsetY = (float) (width - cellSize * (size + 1)) / 2;
		// The stone bitmap depends on cellSize and on the side to move, so a new game must rebuild
		// it.
		stoneBitmap = null;
	}

	@Nullable
	public BaseGame getGame() {
		return game;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return width;
	}

	public double getCellSize() {
		return cellSize;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public PointF getPointCenter(BoardPoint point) {
		// Coordinates are 1-based. With offset 5 and cell 20, x = 1 is centred at 25 and x = 19 at
		// 385.
		return new PointF((float) (offsetX + point.x * cellSize), (float) (offsetY + point.y * cellSize));
	}

	/**
	 * The stone that render(true) adds at point, moved from its centre by a quarter cell times
	 * flags; a null point adds none.
	 */
	public void markPoint(@Nullable BoardPoint point, @Nullable PointF flags) {
		markedPoint = point;
		markFlags = flags;
	}

	// Draws the board as it is now, without the marked stone.
	public void prepare() {
		render(false);
	}

	public Bitmap getBoardBitmap(boolean redraw) {
		// prepare draws without the marked stone; only render(true) includes it.
		if (redraw || boardBitmap == null) {
			prepare();
		}
		return boardBitmap;
	}

	// A stone of the side to move, one cell wide.
	public Bitmap getStoneBitmap() {
		if (stoneBitmap == null) {
			// At least one pixel, because Bitmap.createBitmap rejects a zero width or height.
			int side = Math.max(1, (int) cellSize);
			// With no game set, a black stone is drawn.
			boolean white = game != null && game.getColorToPlay() == CellType.White;
			stoneBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			drawStone(new Canvas(stoneBitmap), side / 2f, side / 2f, white ? Stone.WHITE : Stone.BLACK);
		}
		return stoneBitmap;
	}

	/**
	 * After release, the next render or getStoneBitmap creates new bitmaps. Bitmaps handed out
	 * earlier are recycled and must not be drawn.
	 */
	public void release() {
		if (boardBitmap != null) {
			boardBitmap.recycle();
			boardBitmap = null;
		}
		if (stoneBitmap != null) {
			stoneBitmap.recycle();
			stoneBitmap = null;
		}
	}

	public Bitmap render(boolean showMark) {
		// The same bitmap is reused on every call and painted over in full, starting with the
		// board colour.
		if (boardBitmap == null) {
			boardBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(boardBitmap);
		canvas.drawColor(BOARD_COLOR);
		// Without a game, only the plain board colour is drawn.
		if (game == null) {
			return boardBitmap;
		}
		LabelBoard board = game.getBoard();
		int size = board.getSize();
		float cell = (float) cellSize;
		paint.setColor(Color.BLACK);
		// Line width scales with the cell but never goes below one pixel.
		paint.setStrokeWidth(Math.max(1, cell / 24));
		for (int i = 1; i <= size; i++) {
			canvas.drawLine(offsetX + cell, offsetY + i * cell, offsetX + size * cell, offsetY + i * cell, paint);
			canvas.drawLine(offsetX + i * cell, offsetY + cell, offsetX + i * cell, offsetY + size * cell, paint);
		}
		drawStarPoints(canvas, size);
		// Each point's label is drawn after its stone, so the label sits on top.
		for (BoardPoint point : board.listPoints()) {
			PointF center = getPointCenter(point);
			Stone stone = board.getStone(point);
			if (stone.isStone()) {
				drawStone(canvas, center.x, center.y, stone);
			}
			String label = board.getLabelAt(point);
			if (label != null) {
				drawMark(canvas, center.x, center.y, label, stone);
			}
		}
		// Arrows and lines hold both ends packed in one position.
		for (Mark mark : board.getPrimaryMarks()) {
			if ("AR".equals(mark.label) || "LN".equals(mark.label)) {
				// Lines run from the high part to the low part of the packed position.
				PointF from = getPointCenter(mark.position.getHighPart());
				PointF to = getPointCenter(mark.position.getLowPart());
				paint.setColor(Color.BLUE);
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
		// Both a point and flags are needed; null flags draw no stone.
		if (showMark && markedPoint != null && markFlags != null) {
			Bitmap stone = getStoneBitmap();
			PointF center = getPointCenter(markedPoint);
			// Example: flags of (1, -1) shift the stone a quarter cell right and a quarter cell
			// up.
			canvas.drawBitmap(stone, center.x - stone.getWidth() / 2f + markFlags.x * cell / 4,
					center.y - stone.getHeight() / 2f + markFlags.y * cell / 4, null);
		}
		return boardBitmap;
	}

	// Corner star points and the centre; all nine from 15 lines up.
	private void drawStarPoints(Canvas canvas, int size) {
		if (size < 7) {
			return;
		}
		int edge = size >= 13 ? 4 : 3, middle = (size + 1) / 2;
		// Even sizes have no centre line, so only the four corner points are drawn.
		int[] lines = size % 2 == 1 ? new int[]{edge, middle, size + 1 - edge} : new int[]{edge, size + 1 - edge};
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		for (int x : lines) {
			for (int y : lines) {
				// Below 15, a point is kept only when both or neither coordinate is the middle
				// line: that gives the four corners and the centre.
				if (size >= 15 || (x == middle) == (y == middle)) {
					PointF center = getPointCenter(new BoardPoint(x, y));
					canvas.drawCircle(center.x, center.y, (float) cellSize / 8, paint);
				}
			}
		}
	}

	private void drawStone(Canvas canvas, float x, float y, Stone stone) {
		// A radius of 0.47 of a cell leaves a thin gap between neighbouring stones.
		float radius = (float) cellSize * 0.47f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(stone.isBlack() ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, radius, paint);
		// White stones get a black outline so they stand out against the board colour.
		if (!stone.isBlack()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	/**
	 * "LB:text" is written out (move numbers too); other labels are shapes, drawn in the colour that
	 * shows on the stone below, or in their own colour for faces, forbidden points and stars.
	 */
	private void drawMark(Canvas canvas, float x, float y, String label, Stone stone) {
		float r = (float) cellSize * 0.3f;
		// The ink contrasts with whatever is below: white on black stones, black on white stones
		// and on empty points.
		int ink = stone.isBlack() ? Color.WHITE : Color.BLACK;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ink);
		// Text labels carry their text after a three-character prefix, so "LB:12" draws "12". A
		// bare prefix of three characters or fewer falls through to the shape switch.
		if (MarkList.isLabelMark(label) && label.length() > 3) {
			// On an empty point, a board-coloured disc 0.42 of a cell wide hides the grid lines
			// behind the text.
			if (stone.isEmpty()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(BOARD_COLOR);
				canvas.drawCircle(x, y, r * 1.4f, paint);
				paint.setColor(ink);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize((float) cellSize * 0.55f);
			// Shifting by half of ascent plus descent centres the text on y instead of resting it
			// on the baseline.
			canvas.drawText(label.substring(3), x, y - (paint.ascent() + paint.descent()) / 2, paint);
			return;
		}
		// Labels not listed here draw nothing.
		switch (label) {
			case "TR":
				canvas.drawPath(polygon(x, y, r, r, 3), paint);
				break;
			case "SQ":
				canvas.drawRect(x - r * 0.8f, y - r * 0.8f, x + r * 0.8f, y + r * 0.8f, paint);
				break;
			case "CR":
				canvas.drawCircle(x, y, r, paint);
				break;
			case "FORBID":
				paint.setColor(Color.RED);
				// a red cross
			case "MA":
				canvas.drawLine(x - r, y - r, x + r, y + r, paint);
				canvas.drawLine(x - r, y + r, x + r, y - r, paint);
				break;
			case "STAR":
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFFF8C00);
				canvas.drawPath(polygon(x, y, r, r * 0.4f, 10), paint);
				break;
			case "DIAMOND":
				canvas.drawPath(polygon(x, y, r, r, 4), paint);
				break;
			case "GLAD":
			case "NORMAL":
			case "SAD":
				paint.setStyle(Paint.Style.FILL);
				paint.setColor("GLAD".equals(label) ? 0xFF00A000 : "SAD".equals(label) ? Color.RED : Color.BLUE);
				canvas.drawCircle(x, y, r, paint);
				break;
			case "TB":
			case "TW":
				paint.setStyle(Paint.Style.FILL);
				paint.setColor("TB".equals(label) ? Color.BLACK : Color.WHITE);
				canvas.drawRect(x - r / 2, y - r / 2, x + r / 2, y + r / 2, paint);
				break;
			case "SL":
			case "DD":
				paint.setStyle(Paint.Style.FILL);
				// The grey is half transparent. Its square spans 2 × 1.6 × 0.3 = 0.96 of a cell,
				// so it nearly fills the point.
				paint.setColor(0x80808080);
				canvas.drawRect(x - r * 1.6f, y - r * 1.6f, x + r * 1.6f, y + r * 1.6f, paint);
				break;
		}
	}

	// corners points pointing up, odd ones at inner radius (a star when inner < r)
	private static Path polygon(float x, float y, float r, float inner, int corners) {
		Path path = new Path();
		for (int i = 0; i < corners; i++) {
			// The first corner points straight up, since screen y grows downward and -π/2 is
			// therefore up.
			double angle = -Math.PI / 2 + 2 * Math.PI * i / corners;
			// For the star, corners = 10 gives five outer points alternating with five inner ones.
			float radius = i % 2 == 1 ? inner : r;
			float px = x + (float) (radius * Math.cos(angle)), py = y + (float) (radius * Math.sin(angle));
			if (i == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		path.close();
		return path;
	}
}
