/*
 * Holds a game record whose info is a ProblemGameInfo, created in the constructor and cast back by
 * getGameInfo. updateMoveNumberDisplay picks a move-number mode from the problem's rank.
 * computeCropArea walks every node from the root to choose a board corner and a square size that
 * cover all non-pass moves, setup stones and marks.
 */
package unnamed;

import java.util.ArrayList;

public class GameRecord extends BaseGame {

	@Override
	public @NotNull BaseInfo getInfo() {
		return getGameInfo();
	}

	public GameRecord() {
		info = new ProblemGameInfo(this);
	}

	public @NotNull ProblemGameInfo getGameInfo() {
		if (info == null) throw new NullPointerException("Game::_info");
		return (ProblemGameInfo) info;
	}

	public void updateMoveNumberDisplay() {
		if (getGameInfo().level.isDan()) {
			setMoveNumberMode(MoveNumberMode.ShowAllNumber);
		} else if(getGameInfo().level.isKyu14OrLower()) {
			setMoveNumberMode(MoveNumberMode.ShowLastMoveNumber);
		} else {
			setMoveNumberMode(MoveNumberMode.UseEmotion);
		}
	}

	public Crop computeCropArea() {
		if (getBoard().getSize() <= 9) {
			return Crop.EMPTY;
		}
		else {
			// Bounds start inverted so that the first point seen replaces them.
			int maxX = 1;
			int minX = getGameInfo().boardSize;
			int maxY = 1;
			int minY = getGameInfo().boardSize;
			for (GameNode node: getAllNodes()) {
				if (node.hasMove() && !node.getPosition().isPass()) {
					minX = Math.min(minX, node.getPosition().x);
					maxX = Math.max(maxX, node.getPosition().x);
					minY = Math.min(minY, node.getPosition().y);
					maxY = Math.max(maxY, node.getPosition().y);
				}
				for ( Placement p : node.placements) {
					minX = Math.min(minX, p.position.x);
					maxX = Math.max(maxX, p.position.x);
					minY = Math.min(minY, p.position.y);
					maxY = Math.max(maxY, p.position.y);
				}
				for ( Mark mark: node.marks) {
					minX = Math.min(minX, mark.position.x);
					maxX = Math.max(maxX, mark.position.x);
					minY = Math.min(minY, mark.position.y);
					maxY = Math.max(maxY, mark.position.y);
				}
			}
			// 从最小坐标到棋盘另一边的跨度
			int spanToRight = getBoard().getStride() - minX;
			int spanToBottom = getBoard().getStride() - minY;
			// Each extent is the smaller of the reach from the near edge (max) and from the far
			// edge (stride minus min), so the crop hugs the nearer corner.
			int cropWidth = Math.min(maxX, spanToRight);
			int cropHeight = Math.min(maxY, spanToBottom);
			if (Math.max(cropWidth, cropHeight) >= getBoard().getSize() - 3) {
				return Crop.EMPTY;
			}
			else {
				// Each side is raised to at least 9 and then 2 is added: extents 5 and 7 give 11,
				// and extents 12 and 4 give 14.
				int offset = Math.max(cropWidth < 9?9:cropWidth, cropHeight< 9?9:cropHeight) + 2;
				// Anchors left when the points reach less far from the left edge than from the
				// right, and top likewise.
				if (maxX <= spanToRight) {
					if (maxY <= spanToBottom) {
						return Crop.create(AnchorPosition.TopLeft, offset);
					} else {
						return Crop.create(AnchorPosition.DownLeft, offset);
					} }
				if (maxY <= spanToBottom) {
					return Crop.create(AnchorPosition.TopRight, offset);
				} else {
					return Crop.create(AnchorPosition.DownRight, offset);
				} }

		}
	}

	/**
	 * Builds the list in pre-order: each node comes before its children, and children keep their
	 * list order.
	 */
	private ArrayList<GameNode> collectSubtree(GameNode node) {
		ArrayList<GameNode> answer = new ArrayList<>();
		answer.add(node);
		for (GameNode n: node.getChildren()) {
			answer.addAll(collectSubtree(n));
		}
		return answer;
	}

	ArrayList<GameNode> getAllNodes() {
		return collectSubtree(getRoot());
	}

	/**
	 * EMPTY has MODE_NONE, a null corner and size 0, and created crops have MODE_CROP.
	 */
	public static class Crop {
		public static final int MODE_NONE = 0;
		public static final int MODE_CROP = 1;

		private int mode;
		public final AnchorPosition corner;
		public final float size;

		static final Crop EMPTY = new Crop();

		static Crop create(AnchorPosition corner, float size) {
			return new Crop(corner, size);
		}

		private Crop() {
			mode = MODE_NONE;
			corner = null;
			size = 0.0F;
		}

		private Crop(AnchorPosition corner, float size) {
			mode = MODE_CROP;
			this.corner = corner;
			this.size = size;
		}

		public int getMode() {
			return mode;
		}
	}
}
