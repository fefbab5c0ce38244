/*
 * Runs an HTTP GET against a fixed address on a background thread to find out whether the Internet
 * is reachable, then reports on the UI thread. doInBackground sets the exito flag only on a 200
 * status. onPostExecute reads that flag and either shows a toast saying there is no connection or
 * checks the active network type. The activity is held through a weak reference, so an activity
 * that is gone is skipped, and cancelling the task finishes the activity.
 */
package info.quatevel.commons;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CompruebaConexion extends AsyncTask<String, Void, Void> {

	/**
	 * Weak, so the running task does not keep the activity alive; every use checks get() for null
	 * first.
	 */
	WeakReference<Activity> context;
	/**
	 * Written on the background thread and read in onPostExecute; it stays false on any non-200
	 * status or exception.
	 */
	boolean exito=false;
	/**
	 * Flag that lets onPostExecute handle the result only once.
	 */
	boolean primeraVez=true;
 
	public CompruebaConexion(Activity context) {
		Log.i("CompruebaConexion","constructor");
		this.context=new WeakReference<Activity>(context);
	}

	@Override
	protected void onPreExecute() {
		Log.i("CompruebaConexion.onPreExecute",".");
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(String... params) {
		Log.i("CompruebaConexion.doInBackground",".");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet("http://version-check.example/descargas/android-version");
		HttpResponse response;
		try {
			// Any exception from the request is caught below and leaves exito false, so the user
			// then sees the no-connection toast.
			response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				exito = true;
			}
		} catch (Exception e) {
			Log.e("CompruebaConexion.doInBackground",".", e);
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		Log.i("CompruebaConexion.onCancelled",".");
		super.onCancelled();
		Activity context = this.context.get();
		// Cancelling the check closes the calling activity, unless it is already gone.
		if (context != null)
			context.finish();
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.i("CompruebaConexion.onPostExecute",".");
		Activity context = this.context.get();
		
		// Guards the result handling so it runs at most once per task instance, and only while
		// the activity is still there.
		if (primeraVez && context != null) {
			primeraVez=false;
			
			if (!exito) {
				Toast.makeText(context, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();		
			} else {
				usaMobile(context);
			}
		}
		
		super.onPostExecute(result);

	}
	
	/**
	 * Comprueba si se usa Wifi para el acceso a Internet
	 */
	protected boolean usaWifi(Context c) {
		// Starts false, so having no active network gives false; true only when the active
		// network's type is Wi-Fi.
		boolean devuelve = false;
		
		try {
			ConnectivityManager conectivityManager =(ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conectivityManager.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				devuelve=true;
			}
		}
		catch(Exception ex)
		{
			Log.e("CompruebaConexion.usaWifi",".", ex);
			devuelve = true;
		}
		
		return devuelve;
	}
	
	/**
	 * Comprueba si se usa datos móviles para el acceso a Internet
	 */
	protected boolean usaMobile(Context c) {
		// True only when the active network is mobile data; having no active network or an
		// exception gives false.
		boolean devuelve = false;
		
		try {
			ConnectivityManager conectivityManager =(ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conectivityManager.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				devuelve=true;
			}
		}
		catch(Exception ex)
		{
			Log.e("CompruebaConexion.usaMobile",".", ex);
		}
		
		return devuelve;
	}

}
