/*
 * Shows one course passed as the "course" parcelable extra: its name in the caption, or its image
 * name when the name is empty, its ingredients in a list, and a poster. The poster is fetched
 * through the shared ImageLoader. Whether it arrives or fails, showVideoOrPoster then shows either
 * the plain poster or, for a course with a video, a tinted poster with a play icon that swaps to
 * the VideoView and starts playback when tapped. Both the end of playback and a playback error
 * return to that poster, and the prepared video is sized to fit the display. A call-state monitor
 * pauses video that is playing, and the seek position is kept across saved instance state.
 */
package it.dorronix.foody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class CourseDetailsActivity extends BaseActivity
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	private Course    course = null;
	/**
	 * Set by the poster callbacks; overlayBitmap is set only when the course has a video.
	 */
	private Bitmap    posterBitmap = null;
	private Bitmap    overlayBitmap = null;
	private ImageView imageView = null;
	private VideoView videoView = null;
	private CallStateMonitor callStateMonitor = null;

	/**
	 * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String SEEK_POSITION = "seek_position";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_details_activity);
		course = getIntent().getParcelableExtra("course");
		setupPauseHandler();
		setupViews();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Playback is stopped only when the activity is going away; an ordinary pause leaves the
		// video as it is.
		if (isFinishing() && videoView != null)
		{
			videoView.stopPlayback();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		callStateMonitor.stop();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Both the position and the pause are skipped when the player cannot pause, and the key is
		// then absent from the bundle.
		if (outState != null && videoView != null && videoView.canPause())
		{
			outState.putInt(SEEK_POSITION, videoView.getCurrentPosition());
			videoView.pause();
		}
	}
	
	@SuppressWarnings("NullableProblems")
	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (videoView != null && videoView.canPause())
		{
			// A missing key reads as 0, which seeks to the start.
			videoView.seekTo(savedInstanceState.getInt(SEEK_POSITION));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		// The size is fitted once when the player is prepared, and again on every size change it
		// reports later.
		resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
		{
			@Override
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
			{
				resizeVideo(width, height);
			}
		});
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		showVideoOrPoster();
		showMessageDialog("Errore", "Impossibile riprodurre il video.", "OK");
		// Returning true tells the player the error has been handled here.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		showVideoOrPoster();
	}
	
	private void resizeVideo(int videoWidth, int videoHeight)
	{
		// Zero dimensions leave the layout unchanged.
		if (videoWidth != 0 && videoHeight != 0)
		{
			Point screen = getDisplaySize();
			int screenWidth = screen.x;
			int screenHeight = screen.y;
			int finalWidth = videoWidth;
			int finalHeight = videoHeight;
			// Oversized videos are divided by the larger ratio, which keeps the aspect ratio: a
			// 1000x2000 video on an 800x1000 screen gives height ratio 2 and width ratio 1.25, so
			// the result is 500x1000. Smaller videos keep their own pixel size.
			if (videoWidth > screenWidth || videoHeight > screenHeight)
			{
				float heightRatio = (float)videoHeight / screenHeight;
				float widthRatio = (float)videoWidth / screenWidth;
				if (heightRatio > 1 || widthRatio > 1)
				{
					if (heightRatio > widthRatio)
					{
						finalHeight = (int)Math.ceil((float)videoHeight / heightRatio);
						finalWidth = (int)Math.ceil((float)videoWidth / heightRatio);
					}
					else
					{
						finalHeight = (int)Math.ceil((float)videoHeight / widthRatio);
						finalWidth = (int)Math.ceil((float)videoWidth / widthRatio);
					}
				}
			}
			videoView.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, finalHeight));
		}
	}
	
	private Point getDisplaySize()
	{
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
	
	private void setupViews()
	{
		imageView = ViewUtils.findView(this, R.id.image_view);
		// The image shows and the video stays hidden until the poster callback chooses what to
		// display.
		imageView.setVisibility(View.VISIBLE);
		videoView = ViewUtils.findView(this, R.id.video_view);
		videoView.setVisibility(View.GONE);
		String caption = course.getName();
		// An empty name falls back to the image name as the caption.
		if (TextUtils.isEmpty(caption))
		{
			caption = course.getImage();
		}
		TextView captionView = ViewUtils.findView(this, R.id.caption_view);
		Typeface typeface = loadTypeface("Apple Chancery.ttf");
		captionView.setTypeface(typeface);
		captionView.setText(caption);
		View emptyView = ViewUtils.findView(this, R.id.empty_view);
		ListView ingredientList = ViewUtils.findView(this, R.id.ingredient_list);
		ingredientList.setEmptyView(emptyView);
		ingredientList.setAdapter(new IngredientListAdapter(this, course.getIngredients()));
		// Runs last, because the poster callbacks use imageView and videoView, which must already
		// be found.
		loadPoster();
	}
	
	private void showVideoOrPoster()
	{
		if (course.hasVideo())
		{
			// buildVideoUri returns null if parsing throws.
			videoView.setVideoURI(buildVideoUri(course.getVideo()));
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			videoView.setMediaController(new MediaController(this));
			videoView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// The play-icon overlay replaces the plain poster; the video only appears after a tap.
			imageView.setImageBitmap(overlayBitmap);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Tapping swaps the image for the video and starts playback; completion or an
					// error brings the overlay back.
					imageView.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.start();
				}
			});
		}
		else
		{
			videoView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(posterBitmap);
		}
	}
	
	@NonNull
	private Bitmap getPosterBitmap()
	{
		// The image view's current drawable must be a BitmapDrawable, or the cast throws.
		BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();
		return drawable.getBitmap();
	}
	
	private Bitmap tintPlayIcon(@ColorRes int color)
	{
		int  colorId = ContextCompat.getColor(getBaseContext(), color);
		// The resolved colour tints the poster, and the play icon is drawn over the result.
		return BitmapUtils.overlay(BitmapUtils.tint(posterBitmap, colorId), BitmapFactory.decodeResource(getResources(), R.drawable.ic_play));
	}
	
	private void loadPoster()
	{
		ImageLoader imageLoader = Foody.getInstance().getImageLoader();
		imageLoader.get(getPosterUrl(), new ImageLoader.ImageListener()
		{
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
			{
				Bitmap result = response.getBitmap();
				// Volley's ImageLoader first answers at once with isImmediate true and a null
				// bitmap when the image is not cached, then again once it has loaded; a null
				// bitmap falls back to the drawable the image view already holds.
				posterBitmap = result == null ? getPosterBitmap() : result;
				if (course.hasVideo())
				{
					// A loaded poster gets a dark grey tint under the play icon, while a failed
					// load uses white instead.
					overlayBitmap = tintPlayIcon(R.color.dark_gray);
				}
				showVideoOrPoster();
			}
			
			@Override
			public void onErrorResponse(VolleyError error)
			{
				posterBitmap = getPosterBitmap();
				if (course.hasVideo())
				{
					overlayBitmap = tintPlayIcon(android.R.color.white);
				}
				showVideoOrPoster();
			}
		});
	}

	/**
	 * Called before setupViews, so videoView can still be null when the monitor reports a call.
	 */
	private void setupPauseHandler()
	{
		// The monitor pauses playing video when a call becomes active; onDestroy stops it.
		callStateMonitor = new CallStateMonitor(this)
		{
			@Override
			public void onCallActive()
			{
				if (videoView != null && videoView.isPlaying())
				{
					videoView.pause();
				}
			}
		};
	}
	
	@NonNull
	private String getPosterUrl()
	{
		return UrlUtils.joinUrl(ApiEndpoints.uploadCoursesUrl, course.getImage());
	}
	
	@Nullable
	private Uri buildVideoUri(String videoName)
	{
		Uri result = null;
		try
		{
			// Any exception from joining or parsing leaves the result null.
			result = Uri.parse(UrlUtils.joinUrl(ApiEndpoints.uploadVideosUrl, videoName));
		}
		catch (Exception ignore)
		{
			/* do nothing */
		}
		return result;
	}
	
	//#################################### IngredientListAdapter CLASS ###############################
	
	private class IngredientListAdapter extends ItemListAdapter<IngredientListAdapter.IngredientViewHolder, Ingredient>
	{
		/**
		 * Looked up once per adapter and applied to both text views of every holder.
		 */
		private final Typeface typeface = loadTypeface("Apple Chancery.ttf");
		
		public IngredientListAdapter(@NonNull Context context, @NonNull List<Ingredient> items)
		{
			super(context, items, R.layout.course_details_list_item);
		}
		
		@Override
		protected IngredientViewHolder createViewHolder(View view)
		{
			return new IngredientViewHolder(view);
		}
		
		public class IngredientViewHolder extends ItemViewHolder
		{
			private final TextView descriptionView;
			private final TextView quantityView;
			
			public IngredientViewHolder(@NonNull View view)
			{
				super(view);
				descriptionView = ViewUtils.findView(view, R.id.description_view);
				quantityView = ViewUtils.findView(view, R.id.quantity_view);
				descriptionView.setTypeface(typeface);
				quantityView.setTypeface(typeface);
			}
			
			@Override
			protected void bind(int position)
			{
				Ingredient element = getItem(position);
				descriptionView.setText(element.getName());
				quantityView.setText(element.getQuantity());
			}
		}
	}
}
