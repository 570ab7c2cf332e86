/*
 * Application class that holds services shared across the process: a static instance for
 * getInstance, a Volley request queue and ImageLoader created on demand, and static helpers that
 * log screens and events as app events. onCreate must run before any of these, because it sets the
 * static instance and the context they read. It also installs itself as the default uncaught
 * exception handler, which writes the chained stack traces to a file on external storage and kills
 * the process. The previous handler is called only if that step throws.
 */
package it.dorronix.foody;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Foody extends Application implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = Foody.class.getSimpleName();
	private static Foody instance;
	private static Context appContext;
	private static RequestQueue requestQueue;
	
	private ImageLoader imageLoader;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		// Kept so that a failure while logging a crash can still hand the exception to the handler
		// that was there before.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		FacebookSdk.sdkInitialize(appContext);
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		if (requestQueue != null)
		{
			requestQueue.stop();
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		try
		{
			writeLog(throwable);
			// On the normal path the process ends here and the previous handler is never called.
			killApp();
		}
		catch (Throwable ignore)
		{
			if (defaultHandler != null)
			{
				defaultHandler.uncaughtException(thread, throwable); 
			}
		}
	}
	
	public ImageLoader getImageLoader()
	{
		if (imageLoader == null)
		{
			// Created on first use on top of the shared queue, which getRequestQueue also creates
			// on demand.
			imageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache(appContext));
		}
		return imageLoader;
	}
	
	public <T> void addToRequestQueue(Request<T> request, String tag)
	{
		if (request != null)
		{
			// A null or empty tag is replaced by the class name, so every queued request carries a
			// tag.
			request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
			getRequestQueue().add(request);
		}
		
	}
		
	public void cancelAll(String tag)
	{
		// Before the first request the queue is null and there is nothing to cancel; this call
		// does not create the queue.
		if (requestQueue != null)
		{
			requestQueue.cancelAll(tag);
		}
	}
		
	private RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
		{
			requestQueue = Volley.newRequestQueue(appContext);
			requestQueue.start();
		}
		return requestQueue;
	}
		
	private static String stackTraceToString(Throwable e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		Throwable t = e;
		// Prints the trace of the throwable and then of each cause in turn.
		while (t != null)
		{
			t.printStackTrace(pw);
			t = t.getCause();
		}
		String result = sw.toString();
		pw.close(); 
		return result;
	}
	
	private static void killApp()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
	
	private void writeLog(Throwable e)
	{
		try
		{
			// PrintWriter(File) truncates the file, so each crash replaces the previous log; any
			// failure to write is ignored.
			PrintWriter out = new PrintWriter(new File(Environment.getExternalStorageDirectory(), "Foody.log"));
			out.println(stackTraceToString(e));
			out.close();
		}
		catch (Exception ignore)
		{
			/* do nothing */
		}
	}

	/**
	 * Logs the opening of a screen as an app event named after it.
	 */
	public static void trackScreen(String screenName)
	{
		// A new logger is created on each call, using the application context set in onCreate.
		AppEventsLogger.newLogger(appContext).logEvent(screenName);
	}

	/**
	 * Logs an app event named after the category, with the action as its description.
	 */
	public static void trackEvent(String category, String action)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, action);
		AppEventsLogger.newLogger(appContext).logEvent(category, params);
	}

	public static synchronized Foody getInstance()
	{
		// Null until onCreate has run.
		return instance;
	}
}
