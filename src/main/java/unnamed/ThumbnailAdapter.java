/*
 * Lists one thumbnail per problem of a level, along with its number and a right or wrong mark from
 * saved progress. The adapter registers itself as the image loader's encoder. Each problem text
 * passed to load comes back to writeThumbnail as the key, where it is parsed, drawn by the shared
 * ResultRenderer and written out as a JPEG.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.app.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter implements ImageLoader.Encoder {
	private final LevelId problemSet;
	private final ImageLoader imageLoader;
	private final ResultRenderer resultRenderer;
	private ArrayList<String> problemTexts;
	private Bitmap rightBitmap, wrongBitmap;
	/**
	 * Progress is loaded once, in the constructor.
	 */
	private ProgressStore progress;
	private OnItemClickListener clickListener;
	
	public static class ThumbnailHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail, mark;
		TextView index;

		ThumbnailHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			mark = (ImageView) view.findViewById(R.id.mark);
			index = (TextView) view.findViewById(R.id.index);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ThumbnailHolder) holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		return createItem(group, viewType);
	}
	
	public ThumbnailAdapter(Context context, LevelId problemSet, ImageLoader imageLoader) {
		this.problemSet = problemSet;
		this.imageLoader = imageLoader;
		// The loader calls writeThumbnail with the same problem text that bindItem passes to load.
		this.imageLoader.setEncoder(this);
		// The renderer draws at the loader's width, so the images fill the thumbnail size.
		this.resultRenderer = new ResultRenderer(context, this.imageLoader.getWidth());
		this.problemTexts = problemSet.loadProblemTexts(context);
		this.progress = ProgressStore.load(context);
		
		try {
			this.rightBitmap = BitmapLoader.decodeAsset(context.getAssets(), "Problem/Right.png");
			this.wrongBitmap = BitmapLoader.decodeAsset(context.getAssets(), "Problem/Wrong.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ThumbnailHolder createItem(ViewGroup group, int viewType) {
		View v = LayoutInflater.from(group.getContext())
			.inflate(R.layout.list_thumbnail, group, false);
		final ThumbnailHolder holder = new ThumbnailHolder(v);
		// A tap on the row hands its 0-based position to the listener.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onItemClick(view, holder.getAdapterPosition());
				}
			}
		});
		
		return holder;
	}
	
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void bindItem(ThumbnailHolder holder, int position) {
		holder.index.setText(String.valueOf(position + 1));
		// The minimum size reserves space before the image arrives, so rows keep their height
		// while loading.
		holder.thumbnail.setMinimumWidth(imageLoader.getWidth());
		holder.thumbnail.setMinimumHeight(imageLoader.getHeight());
		// Assumes problemTexts holds at least getItemCount() entries; the count comes from a
		// different source.
		imageLoader.load(problemTexts.get(position), holder.thumbnail);
		
		// Results are stored by 1-based problem number, so row 0 reads problem 1. Any result other
		// than Right or Wrong clears the mark.
		switch (progress.getResult(problemSet, position + 1)) {
		case Right:
			holder.mark.setImageBitmap(rightBitmap);
			break;
		case Wrong:
			holder.mark.setImageBitmap(wrongBitmap);
			break;
		default:
			holder.mark.setImageBitmap(null);
			break;
		}
	}
	
	@Override
	public int getItemCount() {
		// The count comes from SectionUtils, not from problemTexts.size(), so the two must agree.
		return SectionUtils.INSTANCE.getProblemCount(problemSet);
	}

	/**
	 * Returns false without writing anything when the text does not parse. Otherwise it returns
	 * the result of compress.
	 */
	@Override
	public boolean writeThumbnail(String key, OutputStream output) {
		BaseGame game = SgfParser.parseGame(key);
		boolean compressed = false;
		
		if (game != null) {
			GameRecord record = (GameRecord) game;
			record.updateMoveNumberDisplay();
			Question problem = Question.create(record);
			
			// solve() runs before rendering, so the picture shows the board as it stands after
			// that call.
			if (problem instanceof Solvable) {
				((Solvable) problem).solve();
			}
			
			resultRenderer.setGame(game);
			
			if (problem instanceof MoveErrorQuestion) {
				placeMark(problem);
			} else {
				// The renderer is shared across thumbnails, so a mark left from an earlier problem
				// is cleared here.
				resultRenderer.markPoint(null, null);
			}
			
			// JPEG quality 100 keeps the highest detail the format allows.
			compressed = resultRenderer.render(true)
				.compress(Bitmap.CompressFormat.JPEG, 100, output);
		}
		
		return compressed;
	}
	
	// Marks the first move's point with triangle/square flags taken from its markups
	private void placeMark(Question problem) {
		// The marks come from the first child of the current node, and that child's move position
		// is where the mark is placed.
		GameNode node = problem.session.getCurrent().getFirstChild();
		BoardPoint point = node.moveInfo.position;
		int triangle, square;
		
		// Example: TR alone gives (1, 0), SQ alone gives (0, 1), and MA plus TR gives (2, 1).
		triangle = node.marks.containsMark("TR", point) ? 1 : 0;
		square = node.marks.containsMark("SQ", point) ? 1 : 0;
		
		if (node.marks.containsMark("MA", point)) {
			++triangle;
			++square;
		}
		
		PointF markSelect = new PointF(triangle, square);
		resultRenderer.markPoint(point, markSelect);
	}
}
