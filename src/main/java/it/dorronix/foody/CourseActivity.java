/*
 * Shows a grid of course image names passed in the "courses" intent extra and lets the user load
 * more of them or open one. The load-more button requests the next page of names, sending page and
 * limit headers, and puts the new names at the front of the list the adapter shows. Tapping an
 * item requests that course by image name and, on success, starts CourseDetailsActivity with the
 * parsed Course as a parcelable extra. Each request shows a progress dialog that every response
 * and error path dismisses, and each is replaced by a toast when there is no network. onStop
 * cancels requests tagged "request_courses".
 */
package it.dorronix.foody;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Number of the last page loaded; the first load-more request asks for page 2.
	 */
	private int                 page = 1;
	private CourseListAdapter   adapter;
	/**
	 * The adapter is given this same list object, so prependCourses changes the grid by changing
	 * this list and then notifying.
	 */
	private List<String>        courseNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_activity);
		courseNames = getIntent().getStringArrayListExtra("courses");
		setupViews();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		cancelCourseRequests();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		openCourse((String)adapterView.getItemAtPosition(position));
	}
	
	private void setupViews()
	{
		View emptyView = ViewUtils.findView(this, R.id.empty_view);
		GridView courseList = ViewUtils.findView(this, R.id.course_list);
		courseList.setOnItemClickListener(this);
		courseList.setEmptyView(emptyView);
		adapter = new CourseListAdapter(this, courseNames);
		courseList.setAdapter(adapter);
		Button loadMoreCoursesButton = ViewUtils.findView(this, R.id.load_more_courses_button);
		loadMoreCoursesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				loadMoreCourses();
			}
		});
	}

	private void prependCourses(List<String> imageNames)
	{
		// New names go in front, so a page of [a, b] loaded over [c] shows a, b, c.
		courseNames.addAll(0, imageNames);
		adapter.notifyDataSetChanged();
	}
	
	private void loadMoreCourses()
	{
		if (NetworkUtils.isConnected(this))
		{
			final ProgressDialogFragment dialog = showProgressDialog("Attendere", "Recupero piatti in corso...");
			Map<String, String> headers = new HashMap<String, String>(2)
			{{
				// The page counter is incremented before the request and rolled back on failure,
				// so a retry asks for the same page; after an empty result it asks for the next.
				put("page", Integer.toString(++page));
				put("limit", Integer.toString(10));
			}};
			ImagesRequest request = new ImagesRequest(ApiEndpoints.coursesUrl, headers, new ResponseListener<ImagesResult>()
			{
				@Override
				public void onResponse(ImagesResult result)
				{
					dialog.dismiss();
					if (!result.isFailure())
					{
						List<String> images = result.getImages();
						if (!images.isEmpty())
						{
							prependCourses(images);
						}
						else
						{
							showMessageDialog("Attenzione", "Non sono stati trovati altri piatti da caricare.", "OK");
						}
					}
					else
					{
						page--;
						showMessageDialog("Errore", result.getError(), "OK");
					}
				}
				
				@Override
				public void onError(VolleyError error)
				{
					dialog.dismiss();
					page--;
					showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
				}
			});
			// Responses are not kept in Volley's cache, so each page request goes to the server.
			request.setShouldCache(false);
			// The same tag is passed to cancelAll in cancelCourseRequests.
			request.dispatch("request_courses");
		}
		else
		{
			showToast("Nessuna connessione di rete attiva.");
		}
	}
	
	private void openCourse(String imageName)
	{
		if (NetworkUtils.isConnected(this))
		{
			final ProgressDialogFragment dialog = showProgressDialog("Attendere", "Recupero piatto in corso...");
			Map<String, String> headers = new HashMap<String, String>(1)
			{{
				put("image", imageName);
			}};
			final CourseRequest request = new CourseRequest(ApiEndpoints.courseUrl, headers, new ResponseListener<Course>()
			{
				@Override
				public void onResponse(Course result)
				{
					dialog.dismiss();
					// isError is true whenever the response's result flag was false or missing.
					if (result.isError())
					{
						showMessageDialog("Errore", result.getError(), "OK");
					}
					else
					{
						openCourseDetails(result);
					}
				}
				
				@Override
				public void onError(VolleyError error)
				{
					dialog.dismiss();
					showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
				}
			});
			request.setShouldCache(false);
			// This tag differs from "request_courses", so cancelCourseRequests in onStop leaves
			// this request running.
			request.dispatch("request_course");
		}
		else
		{
			showToast("Nessuna connessione di rete attiva.");
		}
	}
	
	private void cancelCourseRequests()
	{
		Foody.getInstance().cancelAll("request_courses");
	}
	
	private void openCourseDetails(Course course)
	{
		Intent intent = new Intent(this, CourseDetailsActivity.class);
		// Course is Parcelable; CourseDetailsActivity reads it back with
		// getParcelableExtra("course").
		intent.putExtra("course", course);
		startActivity(intent);
	}
	
	//#################################### CourseListAdapter CLASS ###############################
	
	private class CourseListAdapter extends ItemListAdapter<CourseListAdapter.CourseViewHolder, String>
	{
		/**
		 * Looked up once per adapter and applied to every holder's caption.
		 */
		private final Typeface typeface = loadTypeface("Apple Chancery.ttf");
		
		public CourseListAdapter(@NonNull Context context, @NonNull List<String> items)
		{
			super(context, items, R.layout.course_list_item);
		}
		
		@Override
		protected CourseViewHolder createViewHolder(View view)
		{
			return new CourseViewHolder(view);
		}
		
		public class CourseViewHolder extends ItemViewHolder
		{
			private final ImageLoader imageLoader = Foody.getInstance().getImageLoader();
			private final NetworkImageView imageView;
			private final TextView captionView;
			
			public CourseViewHolder(@NonNull View view)
			{
				super(view);
				imageView = ViewUtils.findView(view, R.id.image_view);
				captionView = ViewUtils.findView(view, R.id.caption_view);
				captionView.setTypeface(typeface);
			}
			
			@Override
			protected void bind(int index)
			{
				// The raw image name serves both as the caption and as the last part of the image
				// URL.
				String imageName = getItem(index);
				captionView.setText(imageName);
				imageView.setImageUrl(UrlUtils.joinUrl(ApiEndpoints.uploadCoursesUrl, imageName), imageLoader);
			}
		}
	}
}
