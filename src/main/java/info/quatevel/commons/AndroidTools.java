/*
 * Shows three long toasts in a row describing the device screen: its size class from the
 * configuration, its density in dpi from the default display's metrics, and its pixel resolution.
 * The single static method needs a Context that can return the window service, and it returns
 * nothing.
 */
package info.quatevel.commons;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class AndroidTools {
	
	/**
	 * Each toast is queued with LENGTH_LONG, so the three messages appear one after another rather
	 * than together. Only the size bits of screenLayout are compared, so extra large and undefined
	 * sizes land in the unknown message.
	 */
	public static void showToastProperties(Context contexto) {
		
		// Muestra el tamaño de la pantalla
		if ((contexto.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Toast.makeText(contexto, "Tamaño de pantalla: LARGE", Toast.LENGTH_LONG).show();
		} 
		else if ((contexto.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Toast.makeText(contexto, "Tamaño de pantalla: NORMAL", Toast.LENGTH_LONG).show();
		}
		else if ((contexto.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Toast.makeText(contexto, "Tamaño de pantalla: SMALL", Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(contexto, "Tamaño de pantalla: Desconocido", Toast.LENGTH_LONG).show();
		}

		// Muestra la densidad de la pantalla 
		DisplayMetrics metrics = new DisplayMetrics();
		// The same WindowManager supplies both the density metrics and, further down, the display
		// used for the resolution.
		WindowManager wm= (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int densidad=metrics.densityDpi;

		// Only exact matches name a bucket: a density of 320 dpi is none of HIGH (240), MEDIUM
		// (160) or LOW (120), so it is shown as unknown with its number.
		if (densidad==DisplayMetrics.DENSITY_HIGH)
		    Toast.makeText(contexto, "Densidad: HIGH (" + String.valueOf(densidad)+")", Toast.LENGTH_LONG).show();
		else if (densidad==DisplayMetrics.DENSITY_MEDIUM)
		    Toast.makeText(contexto, "Densidad: MEDIUM (" + String.valueOf(densidad)+")", Toast.LENGTH_LONG).show();
		else if (densidad==DisplayMetrics.DENSITY_LOW)
		    Toast.makeText(contexto, "Densidad: LOW (" + String.valueOf(densidad)+")", Toast.LENGTH_LONG).show();
		else 
		    Toast.makeText(contexto, "Densidad: Desconocida (" + String.valueOf(densidad)+")", Toast.LENGTH_LONG).show();

		
		// Muestra la resolución de la pantalla
		Display display= wm.getDefaultDisplay();
		// Width and height are the default display's size in pixels as reported here, shown for
		// instance as 1080x1920px.
		int anch_pantalla = display.getWidth();
		int alto_pantalla = display.getHeight();
		Toast.makeText(contexto, "Resolución de pantalla: "+anch_pantalla+"x"+alto_pantalla+"px", Toast.LENGTH_LONG).show();
		
	}
}
