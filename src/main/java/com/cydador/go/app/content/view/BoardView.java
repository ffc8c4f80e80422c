/*
 * Shows a ResultRenderer's board bitmap through a zoomable, scrollable window and turns taps on it
 * into board points. The window is the field viewport, in units where the whole board spans -1 to
 * 1 on each axis. Drawing, scrolling, flinging and zooming all convert between those units, the
 * pixels of boardRect and a virtual board size in pixels. Touch events feed a scale detector and a
 * gesture detector; scrolls and flings move the viewport and pull or fire four edge glows. Single
 * taps are delayed so that a nearby double tap can cancel them and zoom out. A placement passed to
 * showPlacement is shown as a stone that DropAnimation and resetRunnable alternately show and
 * hide, started by resumeDrawing and stopped by setGame or by the surface being destroyed.
 */
package com.cydador.go.app.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.Random;

import unnamed.BaseGame;
import unnamed.NotNull;
import unnamed.Nullable;
import unnamed.PointDispatcher;
import unnamed.BoardPoint;
import unnamed.ResultRenderer;
import unnamed.ViewUtils;
import unnamed.EdgeGlow;
import unnamed.ZoomAnimator;

public class BoardView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Share of the current viewport size that zoomIn removes: computeScroll scales the viewport by
	 * (1 - progress), so a progress of 0.25 leaves 75% of the width and height.
	 */
	private static final float ZOOM_STEP = 0.25f;
	/**
	 * Bounds of the normalized board space; the full board is 2 units wide and 2 units tall.
	 */
	private static final float MIN_BOUND = -1.0f;
	private static final float MAX_BOUND = 1.0f;
	private static final float MIN_EDGE = -1.0f;
	private static final float MAX_EDGE = 1.0f;
	/**
	 * Time in ms the drop stone stays shown, and then stays hidden, in each blink cycle.
	 */
	private static final int REDRAW_DELAY_MS = 700;

	private ResultRenderer board;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OverScroller scroller;
	private ZoomAnimator zoomAnimator;

	/**
	 * Edge glows are drawn from onDraw; the matching fired flags let each glow fire once per
	 * gesture and are cleared by resetEdges on every down and every fling.
	 */
	private EdgeGlow leftEdge, topEdge, rightEdge, bottomEdge;
	private boolean topEdgeFired, bottomEdgeFired, leftEdgeFired, rightEdgeFired;

	/**
	 * Visible part of the board in normalized units; clampViewport and moveViewportTo keep it
	 * within [-1, 1] with a width and height above zero.
	 */
	private RectF viewport = new RectF(MIN_BOUND, MIN_BOUND, MAX_BOUND, MAX_BOUND);
	private Rect boardRect = new Rect();
	/**
	 * Scratch objects reused on each frame or gesture, so nothing is allocated while drawing;
	 * drawRect is the source rectangle that drawBoard last cut from the board bitmap.
	 */
	private PointF zoomCenter = new PointF();
	private RectF startViewport = new RectF();
	private Rect drawRect = new Rect();
	private Point boardSize = new Point();
	private Rect animRect = new Rect();

	/**
	 * Clicks need touch: the two setters below keep the rule that clickEnabled is true only while
	 * touchEnabled is true.
	 */
	private boolean touchEnabled = true;
	private boolean clickEnabled = false;

	/**
	 * Disabling touch also disables clicks.
	 */
	public void setTouchable(boolean touchEnable) {
		this.touchEnabled  = touchEnable;
		if (this.touchEnabled == false)
			this.clickEnabled = false;
	}
	
	/**
	 * Enabling clicks also enables touch.
	 */
	public void setClickEnabled(boolean clickEnable) {
		this.clickEnabled = clickEnable;
		if (this.clickEnabled == true)
			this.touchEnabled = true;
	}

	/**
	 * Stone drop waiting to be shown; null when no placement is queued.
	 */
	@Nullable
	private DropAnimation pendingPlacement;

	/**
	 * Second half of the blink cycle: hides the stone by emptying animRect, then posts the drop
	 * again after REDRAW_DELAY_MS, so the stone is shown and hidden in turn for as long as the
	 * cycle is not removed.
	 */
	private Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			animRect.setEmpty();
			ViewUtils.invalidate(BoardView.this);
			postDelayed(pendingPlacement, REDRAW_DELAY_MS);
		}
	};

	private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		private float lastSpan;
		private PointF focusPoint = new PointF();

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			lastSpan = detector.getCurrentSpan();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			final float span = detector.getCurrentSpan();
			// The new viewport size is the old size times lastSpan / span; for example, fingers
			// spreading from 200 to 400 px halve the viewport, which is a 2x zoom-in.
			final float width = (lastSpan / span) * viewport.width();
			final float height = (lastSpan / span) * viewport.width();

			final float x = detector.getFocusX(), y = detector.getFocusY();
			// If the focus lies outside boardRect, mapTouchToBoard leaves focusPoint at its
			// previous value.
			mapTouchToBoard(x, y, focusPoint);

			// Chooses the left and top edges so that the board point under the focus stays under
			// the fingers at the new size.
			final float left = focusPoint.x - (x - boardRect.left) * width / boardRect.width();
			final float top = focusPoint.y - (y - boardRect.top) * height / boardRect.height();

			viewport.set(left, top, 0, 0);
			viewport.right = viewport.left + width;
			viewport.bottom = viewport.top + height;
			// Clamping here keeps the result within the board and keeps a positive size for the
			// divisions in later frames.
			clampViewport();
			ViewUtils.invalidate(BoardView.this);

			// Each onScale measures the change from the previous event, not from the start of the
			// gesture.
			lastSpan = span;

			return true;
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		private MotionEvent downEvent;
		private TapHandler tapHandler = null;
		private boolean tapInSlop;

		@Override
		public boolean onDown(MotionEvent e) {
			resetEdges();

			// Records the viewport at touch-down and stops any fling, so a new finger press halts
			// the motion at once.
			startViewport.set(viewport);
			scroller.forceFinished(true);

			ViewUtils.invalidate(BoardView.this);

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A copy is kept because the detector can recycle e; it is also the reference point
			// for the double-tap distance test.
			downEvent = MotionEvent.obtain(e);
			if (null == tapHandler) {
				tapHandler = new TapHandler();
			}
			tapHandler.event = downEvent;
			// The 120 ms delay gives onDoubleTapEvent time to cancel this tap when a second tap
			// follows close to it.
			postDelayed(tapHandler, 120L);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tapInSlop = false;
				// The allowed distance is the larger of the system touch slop and half a board
				// cell; for example, with 40 px cells and a 24 px slop it is 24 px.
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				final int doubleTapSlop = (int) (board.getCellSize() / 2.0);
				if (doubleTapSlop >= slop) {
					slop = doubleTapSlop;
				}
				final int deltaX = (int) (e.getX() - downEvent.getX());
				final int deltaY = (int) (e.getY() - downEvent.getY());
				// A second press within the slop of the first tap cancels that tap and zooms out
				// instead of placing anything.
				if ((Math.abs(deltaX) < slop) && (Math.abs(deltaY) < slop)) {
					cancelTap();
					zoomOut();
					tapInSlop = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A second tap outside the slop counts as a separate tap and is handled at once,
				// without a delay.
				if (!tapInSlop) {
					TapHandler handler = new TapHandler();
					handler.event = MotionEvent.obtain(e);
					post(handler);
				}
				break;
			}
			return true;
		}

		private void cancelTap() {
			if (null != tapHandler)
				removeCallbacks(tapHandler);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Converts finger movement from screen pixels to normalized units; with the full board
			// visible (width 2) on a 1000 px board, 100 px becomes 0.2.
			distanceX = viewport.width() * distanceX / boardRect.width();
			distanceY = viewport.height() * distanceY / boardRect.height();
			measureBoardSize(boardSize);

			final float offsetX = viewport.left + distanceX;
			final float offsetY = viewport.top + distanceY;
			// Scroll position in virtual-board pixels, taken from the unclamped target; a negative
			// value or a value above boardSize minus the view size is the overscroll that drives
			// the glows.
			int precomputeLeft = (int) (boardSize.x * (offsetX - MIN_BOUND) / 2);
			int precomputeTop = (int) (boardSize.y * (offsetY - MIN_BOUND) / 2);

			// Save flag indicating whether dx/dy used
			final boolean scrollingX = viewport.left > MIN_BOUND || viewport.right < MAX_BOUND;
			final boolean scrollingY = viewport.top > MIN_BOUND || viewport.bottom < MAX_BOUND;

			moveViewportTo(offsetX, offsetY);

			// The pull is the overscroll as a share of the view size, and it is negative here
			// because precomputeLeft is below 0.
			if (scrollingX && precomputeLeft < 0) {
				leftEdge.pull(((float) precomputeLeft / boardRect.width()), 0.0f);
				leftEdgeFired = true;
			}
			if (scrollingY && precomputeTop < 0) {
				topEdge.pull(((float) precomputeTop / boardRect.height()), 0.0f);
				topEdgeFired = true;
			}
			// Overscroll past the far side is measured beyond the largest scroll position,
			// boardSize.x minus boardRect.width().
			if (scrollingX && precomputeLeft > boardSize.x - boardRect.width()) {
				rightEdge.pull(((float) (precomputeLeft - boardSize.x + boardRect.width()) / boardRect.width()), 0.0f);
				rightEdgeFired = true;
			}
			if (scrollingY && precomputeTop > boardSize.y - boardRect.height()) {
				bottomEdge.pull(((float) (precomputeTop - boardSize.y + boardRect.height()) / boardRect.height()), 0.0f);
				bottomEdgeFired = true;
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocities are negated because the content moves opposite to the finger, while the
			// scroller tracks the scroll position.
			fling((int) -velocityX, (int) -velocityY);
			return true;
		}
	};

	public BoardView(Context context) {
		this(context, null);
	}

	public BoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sets up the gesture helpers and the renderer, which is sized from the screen width in
	 * pixels.
	 */
	public BoardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		// SurfaceView skips onDraw by default; this turns it on so the board and stone are drawn
		// in onDraw.
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
		gestureDetector = new GestureDetector(context, gestureListener);
		scroller = new OverScroller(context);
		zoomAnimator = new ZoomAnimator(context);
		leftEdge = new EdgeGlow(context);
		topEdge = new EdgeGlow(context);
		rightEdge = new EdgeGlow(context);
		bottomEdge = new EdgeGlow(context);
		board = new ResultRenderer(context, getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * Fixes the surface buffer at the renderer's bitmap size before loading the game.
	 */
	public void startGame(BaseGame game) {
		final SurfaceHolder holder = getHolder();
		holder.setFixedSize(board.getWidth(), board.getHeight());
		setGame(game);
	}

	/**
	 * Shows the whole board again and cancels any drop cycle, so a stone from the previous game is
	 * not drawn.
	 */
	public void setGame(BaseGame game) {
		board.setGame(game);
		viewport.set(MIN_BOUND, MIN_BOUND, MAX_BOUND, MAX_BOUND);
		clampViewport();

		removeCallbacks(pendingPlacement);
		removeCallbacks(resetRunnable);
		pendingPlacement = null;
		animRect.setEmpty();
	}

	public void resumeDrawing() {
		board.prepare();
		// Restarts the drop cycle if a placement was queued while drawing was paused; a cycle
		// still running is stopped first, so only one runs.
		if (null != pendingPlacement) {
			removeCallbacks(pendingPlacement);
			removeCallbacks(resetRunnable);
			post(pendingPlacement);
		}
		ViewUtils.invalidate(BoardView.this);
	}

	/**
	 * Only queues the drop, replacing any queued one; it becomes visible once resumeDrawing posts
	 * it. Null points and passes are ignored.
	 */
	public void showPlacement(BoardPoint point, PointF origin) {
		if (null == point || point.isPass()) {
			return;
		}
		removeCallbacks(pendingPlacement);
		pendingPlacement = new DropAnimation(point, origin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Must run before updateRect below, because the stone's screen position is measured from
		// the drawRect that drawBoard sets.
		drawBoard(canvas);

		// draw bitmap
		if (!animRect.isEmpty()) {
			// Recomputes the stone rectangle each frame so it follows zooming and scrolling.
			if (null != pendingPlacement) {
				pendingPlacement.updateRect();
			}
			canvas.drawBitmap(board.getStoneBitmap(), null, animRect, null);
		}

		drawEdgeEffects(canvas);
	}

	/**
	 * Cuts the visible part out of the board bitmap and stretches it over boardRect. For viewport
	 * (-0.5, -0.5, 0.5, 0.5) on a 1000 px square, the source is 500 px wide starting at 250, which
	 * gives a 2x zoom.
	 */
	private void drawBoard(Canvas canvas) {
		final int width = (int) (boardRect.width() * viewport.width() / 2);
		final int height = (int) (boardRect.height() * viewport.height() / 2);
		final int left = (int) (boardRect.left + boardRect.width() * (viewport.left - MIN_BOUND) / 2);
		final int top = (int) (boardRect.top + boardRect.height() * (viewport.top - MIN_BOUND) / 2);

		drawRect.set(left, top, left + width, top + height);
		canvas.drawBitmap(board.getBoardBitmap(false), drawRect, boardRect, null);
	}

	/**
	 * Each glow draws along its own top edge, so the canvas is translated and rotated to put that
	 * edge on the matching side of the board; drawing keeps going while any glow reports that it
	 * is still animating.
	 */
	private void drawEdgeEffects(Canvas canvas) {
		boolean invalidate = false;
		// For each cardinal direction, draw a stretch effect.
		int count;
		if (!topEdge.isFinished()) {
			count = canvas.save();
			canvas.translate(boardRect.left, boardRect.top);
			topEdge.setSize(boardRect.width(), boardRect.height());
			if (topEdge.draw(canvas)) {
				invalidate = true;
			}
			canvas.restoreToCount(count);
		}
		if (!bottomEdge.isFinished()) {
			count = canvas.save();
			// Together with the 180 degree turn about (width, 0), this puts the glow's origin at
			// the board's bottom-right corner, facing upward.
			canvas.translate(2 * boardRect.left - boardRect.right, boardRect.bottom);
			canvas.rotate(180, boardRect.width(), 0);
			bottomEdge.setSize(boardRect.width(), boardRect.height());
			if (bottomEdge.draw(canvas)) {
				invalidate = true;
			}
			canvas.restoreToCount(count);
		}
		if (!leftEdge.isFinished()) {
			count = canvas.save();
			// Turning -90 degrees about the bottom-left corner lays the glow along the left side,
			// so its length is the board height.
			canvas.translate(boardRect.left, boardRect.bottom);
			canvas.rotate(-90, 0, 0);
			leftEdge.setSize(boardRect.height(), boardRect.width());
			if (leftEdge.draw(canvas)) {
				invalidate = true;
			}
			canvas.restoreToCount(count);
		}
		if (!rightEdge.isFinished()) {
			count = canvas.save();
			canvas.translate(boardRect.right, boardRect.top);
			canvas.rotate(90, 0, 0);
			rightEdge.setSize(boardRect.height(), boardRect.width());
			if (rightEdge.draw(canvas)) {
				invalidate = true;
			}
			canvas.restoreToCount(count);
		}
		// Redraw now if we need to do so
		if (invalidate) {
			ViewUtils.invalidate(BoardView.this);
		}
	}

	/**
	 * Maps a normalized board coordinate to a screen pixel; the reverse of mapTouchToBoard.
	 */
	private float boardToScreenX(float boardX) {
		return boardRect.left + boardRect.width() * (boardX - viewport.left) / viewport.width();
	}

	private float boardToScreenY(float boardY) {
		return boardRect.top + boardRect.height() * (boardY - viewport.top) / viewport.height();
	}

	/**
	 * Returns false and leaves out unchanged when the point lies outside boardRect.
	 */
	private boolean mapTouchToBoard(float screenX, float screenY, PointF out) {
		if (!boardRect.contains((int) screenX, (int) screenY)) {
			return false;
		}
		final float boardX = viewport.left + viewport.width() * (screenX - boardRect.left) / boardRect.width();
		final float boardY = viewport.top + viewport.height() * (screenY - boardRect.top) / boardRect.height();
		out.set(boardX, boardY);
		return true;
	}

	@Override
	public boolean onTouchEvent(@NotNull MotionEvent event) {
		if (touchEnabled) {
			// Both detectors are called before the results are combined, so each one sees every
			// event and none is skipped by short-circuit evaluation.
			final boolean scaled = scaleDetector.onTouchEvent(event);
			final boolean touched = gestureDetector.onTouchEvent(event);
			return scaled || touched || super.onTouchEvent(event);
		}
		// With touch disabled, events are still consumed but ignored.
		return true;
	}

	/**
	 * Left and top are raised to -1, and right and bottom are cut to 1 but kept just above left
	 * and top, so width and height never reach zero. The viewport is cut, not shifted; for
	 * example, (0.5, 0.5, 1.5, 1.5) becomes (0.5, 0.5, 1, 1).
	 */
	private void clampViewport() {
		viewport.left = Math.max(MIN_BOUND, viewport.left);
		viewport.top = Math.max(MIN_BOUND, viewport.top);
		viewport.bottom = Math.max(Math.nextUp(viewport.top), Math.min(MAX_BOUND, viewport.bottom));
		viewport.right = Math.max(Math.nextUp(viewport.left), Math.min(MAX_BOUND, viewport.right));
	}

	private void resetEdges() {
		topEdgeFired = bottomEdgeFired = leftEdgeFired = rightEdgeFired = false;
		leftEdge.finish();
		topEdge.finish();
		rightEdge.finish();
		bottomEdge.finish();
	}

	/**
	 * The scroller works in virtual-board pixels from 0 to boardSize minus the view size, with an
	 * overfling of half the view; computeScroll converts its position back into the viewport.
	 */
	private void fling(int velocityX, int velocityY) {
		resetEdges();
		measureBoardSize(boardSize);
		startViewport.set(viewport);
		int startX = (int) (boardSize.x * (startViewport.left - MIN_BOUND) / 2);
		int startY = (int) (boardSize.y * (startViewport.top - MIN_BOUND) / 2);
		scroller.forceFinished(true);
		scroller.fling(startX, startY, velocityX, velocityY, 0, boardSize.x - boardRect.width(), 0, boardSize.y - boardRect.height(),
				boardRect.width() / 2, boardRect.height() / 2);
		ViewUtils.invalidate(BoardView.this);
	}

	/**
	 * Size in pixels the whole board would have at the current zoom; a viewport width of 1 on a
	 * 1000 px view gives 2000.
	 */
	private void measureBoardSize(Point boardSize) {
		int width = (int) (2 * boardRect.width() / viewport.width());
		int height = (int) (2 * boardRect.height() / viewport.height());
		boardSize.set(width, height);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		boolean needsInvalidate = false;

		if (scroller.computeScrollOffset()) {
			measureBoardSize(boardSize);
			final int left = scroller.getCurrX();
			final int top = scroller.getCurrY();

			// Flag indicating whether we reached the edge
			boolean boardEdgeReached = false;
			boolean horizontalAvailable = viewport.left > MIN_BOUND || viewport.right < MAX_BOUND;
			boolean verticalAvailable = viewport.top > MIN_BOUND || viewport.bottom < MAX_BOUND;

			// Each glow fires only once per fling, and only when the scroller has run past that
			// edge while the glow is idle.
			if (horizontalAvailable && left < 0 && leftEdge.isFinished() && !leftEdgeFired) {
				leftEdge.absorb((int) scroller.getCurrVelocity());
				leftEdgeFired = true;
				boardEdgeReached = true;
			} else if (horizontalAvailable && left > (boardSize.x - boardRect.width()) && rightEdge.isFinished() && !rightEdgeFired) {
				rightEdge.absorb((int) scroller.getCurrVelocity());
				rightEdgeFired = true;
				boardEdgeReached = true;
			}

			if (verticalAvailable && top < 0 && topEdge.isFinished() && !topEdgeFired) {
				topEdge.absorb((int) scroller.getCurrVelocity());
				topEdgeFired = true;
				boardEdgeReached = true;
			} else if (verticalAvailable && top > (boardSize.y - boardRect.height()) && bottomEdge.isFinished() && !bottomEdgeFired) {
				bottomEdge.absorb((int) scroller.getCurrVelocity());
				bottomEdgeFired = true;
				boardEdgeReached = true;
			}

			// Converts the scroller's pixel position back to normalized units; moveViewportTo
			// clamps any overfling, so the viewport itself never leaves the board.
			moveViewportTo(left * 2.0f / boardSize.x + MIN_BOUND, top * 2.0f / boardSize.y + MIN_BOUND);
			needsInvalidate |= boardEdgeReached;
		}

		if (zoomAnimator.isRunning()) {
			// Scales the starting viewport by (1 - progress): a progress of 0.25 gives 75% of the
			// starting size, and a negative progress enlarges it.
			final float width = startViewport.width() * (1.0f - zoomAnimator.getProgress());
			final float height = startViewport.height() * (1.0f - zoomAnimator.getProgress());
			// Relative position of zoomCenter within the starting viewport, kept constant so that
			// the center point stays fixed on screen.
			final float dx = (zoomCenter.x - startViewport.left) / startViewport.width();
			final float dy = (zoomCenter.y - startViewport.top) / startViewport.height();
			final float left = zoomCenter.x - width * dx;
			final float top = zoomCenter.y - height * dy;
			final float right = zoomCenter.x + width * (1.0f - dx);
			final float bottom = zoomCenter.y + height * (1.0f - dy);
			viewport.set(left, top, right, bottom);
			clampViewport();

			needsInvalidate = true;
		}

		if (needsInvalidate) {
			ViewUtils.invalidate(BoardView.this);
		}
	}

	/**
	 * Keeps the current size and clamps the left edge to [-1, 1 - width]; with a width of 1, left
	 * stays within [-1, 0].
	 */
	private void moveViewportTo(float left, float top) {
		final float width = viewport.width();
		final float height = viewport.height();
		left = Math.max(MIN_BOUND, Math.min(left, MAX_BOUND - width));
		top = Math.max(MIN_BOUND, Math.min(top, MAX_BOUND - height));
		viewport.set(left, top, left + width, top + height);
		ViewUtils.invalidate(BoardView.this);
	}

	/**
	 * Zooms around the center of the current viewport by the value of ZOOM_STEP.
	 */
	public void zoomIn() {
		startViewport.set(viewport);
		zoomAnimator.reset(true);
		zoomAnimator.setTarget(ZOOM_STEP);
		zoomCenter.set((viewport.right + viewport.left) / 2.0f, (viewport.bottom + viewport.top) / 2.0f);
		ViewUtils.invalidate(BoardView.this);
	}

	public void zoomOut() {
		startViewport.set(viewport);
		zoomAnimator.reset(true);
		// The target is chosen from the current zoom level; with a width of 0.5, it is -(2 / 0.5 -
		// 1) * 2 = -6, a progress that would scale the viewport by 7, after which clampViewport
		// cuts it back to the board bounds.
		final float increment = 2.0f / viewport.width() - 1.0f;
		zoomAnimator.setTarget(-increment * 2);
		zoomCenter.set((viewport.right + viewport.left) / 2.0f, (viewport.bottom + viewport.top) / 2.0f);
		ViewUtils.invalidate(BoardView.this);
	}

	/**
	 * Rounds to the nearest grid intersection in renderer pixels; with an offset of 20 and 40 px
	 * cells, x = 105 gives round(2.125) = 2. Returns null off the board.
	 */
	public BoardPoint findPointAt(float screenX, float screenY) {
		final int x = (int) Math.round((screenX - board.getOffsetX()) / board.getCellSize());
		final int y = (int) Math.round((screenY - board.getOffsetY()) / board.getCellSize());
		BoardPoint point = new BoardPoint(x, y);
		if (!board.getGame().getBoard().isOnBoard(point)) {
			return null;
		} else {
			return point;
		}
	}

	/**
	 * Runs a tap on the UI thread, after a delay for single taps and at once for a second tap
	 * outside the slop.
	 */
	final class TapHandler implements Runnable {
		public MotionEvent event;

		private TapHandler() {}

		@Override
		public void run() {
			// Checked when the handler runs rather than when it is posted, so disabling touch or
			// clicks in the meantime drops the tap.
			if (!touchEnabled || !clickEnabled) {
				return;
			}

			// Offset in renderer pixels of the visible area, measured the same way drawBoard
			// measures it.
			final int scrollX = (int) (boardRect.left + boardRect.width() * (viewport.left - MIN_BOUND) / 2);
			final int scrollY = (int) (boardRect.top + boardRect.height() * (viewport.top - MIN_BOUND) / 2);
			final BoardPoint point = findPointAt(scrollX + event.getX() * viewport.width() / 2, scrollY + event.getY() * viewport.height() / 2);
			if (null != point) {
				// The click listener runs first, then the point goes to the dispatcher;
				// resumeDrawing restarts any drop queued by that dispatch, and then the
				// dispatcher's listener is cleared.
				callOnClick();
				PointDispatcher.dispatch(point);
				resumeDrawing();
				PointDispatcher.setListener(null);
			}
		}
	}

	/**
	 * Sets the viewport at once to a size of 2 / zoom, keeping the point at the same relative
	 * place; for example, zoom 2 at point 0 gives (-0.5, -0.5, 0.5, 0.5).
	 */
	public void zoomAt(PointF point, float zoom) {

		final float width = 2.0f / zoom;
		final float height = 2.0f / zoom;

		final float sx = point.x - (point.x - MIN_BOUND) / zoom;
		final float sy = point.y - (point.y - MIN_BOUND) / zoom;

		viewport.set(sx, sy, 0, 0);
		viewport.right = viewport.left + width;
		viewport.bottom = viewport.top + height;
		clampViewport();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The board area is the view minus its padding.
		boardRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		resumeDrawing();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Pins the buffer to the new surface size and recomputes the board area from it.
		holder.setFixedSize(width, height);
		boardRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the blink cycle and releases the renderer; surfaceCreated calls resumeDrawing,
		// which prepares the renderer again.
		removeCallbacks(pendingPlacement);
		removeCallbacks(resetRunnable);
		pendingPlacement = null;
		animRect.setEmpty();
		board.release();
	}

	/**
	 * First half of the blink cycle: shows the stone at a fixed target in renderer pixels, then
	 * schedules resetRunnable to hide it.
	 */
	final class DropAnimation implements Runnable {
		private final float targetX, targetY;
		private final int bitmapWidth, bitmapHeight;

		public DropAnimation(BoardPoint point, PointF origin) {
			Bitmap bitmap = board.getStoneBitmap();
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			final double boardUnit = board.getCellSize();
			// Random.nextInt needs a positive bound, so the cell size must be at least 4 px; with
			// 40 px cells, jitter is 10 and each factor falls from 11 to 20.
			final int jitter = (int) (boardUnit / 4.0);
			// origin scales the random offset on each axis, so it sets the direction the stone
			// appears to come from.
			final float dx = (jitter + new Random().nextInt(jitter) + 1) * origin.x;
			final float dy = (jitter + new Random().nextInt(jitter) + 1) * origin.y;

			final PointF center = board.getPointCenter(point);
			// The target is the stone bitmap's top-left corner, centered on the point and then
			// shifted by the offset.
			targetX = dx + (center.x - bitmapWidth / 2.0f);
			targetY = dy + (center.y - bitmapHeight / 2.0f);
		}

		@Override
		public void run() {
			updateRect();
			ViewUtils.invalidate(BoardView.this);
			postDelayed(resetRunnable, REDRAW_DELAY_MS);
		}
		/**
		 * Converts the target from renderer pixels to screen pixels relative to drawRect, scaling
		 * by 2 / viewport width; a width of 1 doubles both the offset and the stone size.
		 */
		private void updateRect() {
			float left = 2.0f * (targetX - drawRect.left) / viewport.width();
			float top = 2.0f * (targetY - drawRect.top) / viewport.height();
			float right = left + 2.0f / viewport.width() * bitmapWidth;
			float bottom = top + 2.0f / viewport.height() * bitmapHeight;
			animRect.set((int) left, (int) top, (int) right, (int) bottom);
		}

	}
}
