/*
 * Static helpers for an Android app: a numeric check, two kinds of toast, a network check, several
 * date formatters built from localized string resources, and read/write access to one private
 * SharedPreferences file named "vo2max". Lists of users and cart items are stored as a single JSON
 * array string each, written in one go by Gson and read back element by element with org.json, so
 * the getters only recover entries carrying the keys they ask for. Scalar settings (chat, coach,
 * username, pass) live under their own keys and fall back to 0 or an empty string when never
 * written. Every writer calls commit(), which writes to disk before returning.
 */
package zenvito.vo2max.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import zenvito.vo2max.R;
import zenvito.vo2max.objects.Carret;
import zenvito.vo2max.objects.Usuari;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; all shared state is the "vo2max" preferences file, which every
 * accessor below reopens through the given Context, so any Context of the same app sees the same
 * values.
 */
public class Utils {
	
	/**
	 * Returns true only when Integer.parseInt succeeds: "-7" and "+7" pass, while "1.5", "", " 7",
	 * and "3000000000" (beyond int range) fail; a null argument also makes parseInt throw
	 * NumberFormatException, so it returns false too.
	 */
	public static boolean isNumeric(String text) {
		try {
			Integer.parseInt(text);
		    return true;
		} catch(NumberFormatException e) {
			Log.v("Isnumeric", e.toString());
		    return false;
		}
	}
	
	/**
	 * Shows a standard platform toast with the long duration; the message may be any CharSequence,
	 * including styled text.
	 */
	public static void showToast(CharSequence missatge, Context context) {
		Toast toast = Toast.makeText(context, missatge, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * getActiveNetworkInfo returns null when there is no default network, which this treats as
	 * offline; a network that is still connecting already counts as online.
	 */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Builds the long form "weekday, day <de> month <de> year" from string resources, so the words
	 * follow the app's resource language while the calendar fields come from the device's default
	 * time zone. For a Tuesday on day 5 of month index 2 it returns the dimarts string, ", 5 ",
	 * the de string, the març string, the de string again and the four-digit year, each separated
	 * by spaces.
	 */
	public static String InformarData(Date data, Context context) {		
		Calendar c = Calendar.getInstance(); 
		c.setTime(data); 
		int diaSetmana = c.get(Calendar.DAY_OF_WEEK);
		int diaMes = c.get(Calendar.DAY_OF_MONTH);
		int mes = c.get(Calendar.MONTH);
		int any = c.get(Calendar.YEAR);

		String diaSetmanaTXT="";
		String mesTXT="";
		// Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); all seven are mapped, so the
		// empty default is only kept if the calendar yields some other value.
		switch (diaSetmana) {
		case Calendar.SUNDAY:
			diaSetmanaTXT=context.getString(R.string.diumenge);
			break;
		case Calendar.MONDAY:
			diaSetmanaTXT=context.getString(R.string.dilluns);
			break;
		case Calendar.TUESDAY:
			diaSetmanaTXT=context.getString(R.string.dimarts);
			break;
		case Calendar.WEDNESDAY:
			diaSetmanaTXT=context.getString(R.string.dimecres);
			break;
		case Calendar.THURSDAY:
			diaSetmanaTXT=context.getString(R.string.dijous);
			break;
		case Calendar.FRIDAY:
			diaSetmanaTXT=context.getString(R.string.divendres);
			break;
		case Calendar.SATURDAY:
			diaSetmanaTXT=context.getString(R.string.dissabte);
			break;
		}
		// Calendar.MONTH is zero-based (January is 0), so adding 1 lets the cases read 1 to 12 in
		// calendar order.
		switch (mes+1) {
		case 1:
			mesTXT=context.getString(R.string.gener);
			break;
		case 2:
			mesTXT=context.getString(R.string.febrer);
			break;
		case 3:
			mesTXT=context.getString(R.string.març);
			break;
		case 4:
			mesTXT=context.getString(R.string.abril);
			break;
		case 5:
			mesTXT=context.getString(R.string.maig);
			break;
		case 6:
			mesTXT=context.getString(R.string.juny);
			break;
		case 7:
			mesTXT=context.getString(R.string.juliol);
			break;
		case 8:
			mesTXT=context.getString(R.string.agost);
			break;
		case 9:
			mesTXT=context.getString(R.string.setembre);
			break;
		case 10:
			mesTXT=context.getString(R.string.octubre);
			break;
		case 11:
			mesTXT=context.getString(R.string.novembre);
			break;
		case 12:
			mesTXT=context.getString(R.string.desembre);
			break;
		}
		
		
		// The de resource is inserted twice: once between day and month and once between month and
		// year.
		return diaSetmanaTXT+", "+Integer.toString(diaMes) + " "+context.getString(R.string.de)+" " + mesTXT+" "+context.getString(R.string.de)+" "+Integer.toString(any);
	}
	
	/**
	 * Returns numeric "day/month/year HH:MM" using the 24-hour HOUR_OF_DAY field; day and month
	 * are not padded, hour and minute are. At 7:05 on day 3 of month index 0 the result is "3/1/"
	 * followed by the year and " 07:05".
	 */
	public static String InformarDataHora(Date data, Context context) {		
		Calendar c = Calendar.getInstance(); 
		c.setTime(data); 
		int diaSetmana = c.get(Calendar.DAY_OF_WEEK);
		int diaMes = c.get(Calendar.DAY_OF_MONTH);
		int mes = c.get(Calendar.MONTH);
		int any = c.get(Calendar.YEAR);
		int hora = c.get(Calendar.HOUR_OF_DAY);
		int minuts = c.get(Calendar.MINUTE);
		String diaSetmanaTXT="";
		String mesTXT="";
		switch (diaSetmana) {
		case Calendar.SUNDAY:
			diaSetmanaTXT=context.getString(R.string.diumenge);
			break;
		case Calendar.MONDAY:
			diaSetmanaTXT=context.getString(R.string.dilluns);
			break;
		case Calendar.TUESDAY:
			diaSetmanaTXT=context.getString(R.string.dimarts);
			break;
		case Calendar.WEDNESDAY:
			diaSetmanaTXT=context.getString(R.string.dimecres);
			break;
		case Calendar.THURSDAY:
			diaSetmanaTXT=context.getString(R.string.dijous);
			break;
		case Calendar.FRIDAY:
			diaSetmanaTXT=context.getString(R.string.divendres);
			break;
		case Calendar.SATURDAY:
			diaSetmanaTXT=context.getString(R.string.dissabte);
			break;
		}
		switch (mes+1) {
		case 1:
			mesTXT=context.getString(R.string.gener);
			break;
		case 2:
			mesTXT=context.getString(R.string.febrer);
			break;
		case 3:
			mesTXT=context.getString(R.string.març);
			break;
		case 4:
			mesTXT=context.getString(R.string.abril);
			break;
		case 5:
			mesTXT=context.getString(R.string.maig);
			break;
		case 6:
			mesTXT=context.getString(R.string.juny);
			break;
		case 7:
			mesTXT=context.getString(R.string.juliol);
			break;
		case 8:
			mesTXT=context.getString(R.string.agost);
			break;
		case 9:
			mesTXT=context.getString(R.string.setembre);
			break;
		case 10:
			mesTXT=context.getString(R.string.octubre);
			break;
		case 11:
			mesTXT=context.getString(R.string.novembre);
			break;
		case 12:
			mesTXT=context.getString(R.string.desembre);
			break;
		}
		String horaTXT;
		String minutsTXT;
		// Pads single-digit values with one leading zero, so 9 becomes "09" while 14 stays "14";
		// the same rule applies to minutes below.
		if (hora<10) horaTXT="0"+Integer.toString(hora);
		else horaTXT=Integer.toString(hora);
		if (minuts<10) minutsTXT="0"+Integer.toString(minuts);
		else minutsTXT=Integer.toString(minuts);
		return Integer.toString(diaMes) + "/" +Integer.toString(mes+1)+"/"+Integer.toString(any)+" "+horaTXT+":"+minutsTXT;
	}
	
	/**
	 * Same fields and padding as InformarDataHora but without the year, giving strings like "3/1
	 * 07:05" for day 3 of month index 0 at 7:05.
	 */
	public static String InformarDataHoraXat(Date data, Context context) {		
		Calendar c = Calendar.getInstance(); 
		c.setTime(data); 
		int diaSetmana = c.get(Calendar.DAY_OF_WEEK);
		int diaMes = c.get(Calendar.DAY_OF_MONTH);
		int mes = c.get(Calendar.MONTH);
		int any = c.get(Calendar.YEAR);
		int hora = c.get(Calendar.HOUR_OF_DAY);
		int minuts = c.get(Calendar.MINUTE);
		String diaSetmanaTXT="";
		String mesTXT="";
		switch (diaSetmana) {
		case Calendar.SUNDAY:
			diaSetmanaTXT=context.getString(R.string.diumenge);
			break;
		case Calendar.MONDAY:
			diaSetmanaTXT=context.getString(R.string.dilluns);
			break;
		case Calendar.TUESDAY:
			diaSetmanaTXT=context.getString(R.string.dimarts);
			break;
		case Calendar.WEDNESDAY:
			diaSetmanaTXT=context.getString(R.string.dimecres);
			break;
		case Calendar.THURSDAY:
			diaSetmanaTXT=context.getString(R.string.dijous);
			break;
		case Calendar.FRIDAY:
			diaSetmanaTXT=context.getString(R.string.divendres);
			break;
		case Calendar.SATURDAY:
			diaSetmanaTXT=context.getString(R.string.dissabte);
			break;
		}
		switch (mes+1) {
		case 1:
			mesTXT=context.getString(R.string.gener);
			break;
		case 2:
			mesTXT=context.getString(R.string.febrer);
			break;
		case 3:
			mesTXT=context.getString(R.string.març);
			break;
		case 4:
			mesTXT=context.getString(R.string.abril);
			break;
		case 5:
			mesTXT=context.getString(R.string.maig);
			break;
		case 6:
			mesTXT=context.getString(R.string.juny);
			break;
		case 7:
			mesTXT=context.getString(R.string.juliol);
			break;
		case 8:
			mesTXT=context.getString(R.string.agost);
			break;
		case 9:
			mesTXT=context.getString(R.string.setembre);
			break;
		case 10:
			mesTXT=context.getString(R.string.octubre);
			break;
		case 11:
			mesTXT=context.getString(R.string.novembre);
			break;
		case 12:
			mesTXT=context.getString(R.string.desembre);
			break;
		}
		String horaTXT;
		String minutsTXT;
		if (hora<10) horaTXT="0"+Integer.toString(hora);
		else horaTXT=Integer.toString(hora);
		if (minuts<10) minutsTXT="0"+Integer.toString(minuts);
		else minutsTXT=Integer.toString(minuts);
		return Integer.toString(diaMes) + "/" +Integer.toString(mes+1)+" "+horaTXT+":"+minutsTXT;
	}
	
	/**
	 * Returns only the numeric "day/month/year", with month shifted from zero-based; day 9 of
	 * month index 10 gives "9/11/" followed by the year.
	 */
	public static String InformarDataCurta(Date data, Context context) {		
		Calendar c = Calendar.getInstance(); 
		c.setTime(data); 
		int diaSetmana = c.get(Calendar.DAY_OF_WEEK);
		int diaMes = c.get(Calendar.DAY_OF_MONTH);
		int mes = c.get(Calendar.MONTH);
		int any = c.get(Calendar.YEAR);
		int hora = c.get(Calendar.HOUR);
		int minuts = c.get(Calendar.MINUTE);
		String diaSetmanaTXT="";
		String mesTXT="";
		switch (diaSetmana) {
		case Calendar.SUNDAY:
			diaSetmanaTXT=context.getString(R.string.diumenge);
			break;
		case Calendar.MONDAY:
			diaSetmanaTXT=context.getString(R.string.dilluns);
			break;
		case Calendar.TUESDAY:
			diaSetmanaTXT=context.getString(R.string.dimarts);
			break;
		case Calendar.WEDNESDAY:
			diaSetmanaTXT=context.getString(R.string.dimecres);
			break;
		case Calendar.THURSDAY:
			diaSetmanaTXT=context.getString(R.string.dijous);
			break;
		case Calendar.FRIDAY:
			diaSetmanaTXT=context.getString(R.string.divendres);
			break;
		case Calendar.SATURDAY:
			diaSetmanaTXT=context.getString(R.string.dissabte);
			break;
		}
		switch (mes+1) {
		case 1:
			mesTXT=context.getString(R.string.gener);
			break;
		case 2:
			mesTXT=context.getString(R.string.febrer);
			break;
		case 3:
			mesTXT=context.getString(R.string.març);
			break;
		case 4:
			mesTXT=context.getString(R.string.abril);
			break;
		case 5:
			mesTXT=context.getString(R.string.maig);
			break;
		case 6:
			mesTXT=context.getString(R.string.juny);
			break;
		case 7:
			mesTXT=context.getString(R.string.juliol);
			break;
		case 8:
			mesTXT=context.getString(R.string.agost);
			break;
		case 9:
			mesTXT=context.getString(R.string.setembre);
			break;
		case 10:
			mesTXT=context.getString(R.string.octubre);
			break;
		case 11:
			mesTXT=context.getString(R.string.novembre);
			break;
		case 12:
			mesTXT=context.getString(R.string.desembre);
			break;
		}
		String horaTXT;
		String minutsTXT;
		if (hora<10) horaTXT="0"+Integer.toString(hora);
		else horaTXT=Integer.toString(hora);
		if (minuts<10) minutsTXT="0"+Integer.toString(minuts);
		else minutsTXT=Integer.toString(minuts);
		return Integer.toString(diaMes) + "/" +Integer.toString(mes+1)+"/"+Integer.toString(any);
	}
	
	/**
	 * Returns just "day/month" with no padding; day 9 of month index 10 gives "9/11".
	 */
	public static String InformarDataCurta_feedback(Date data, Context context) {		
		Calendar c = Calendar.getInstance(); 
		c.setTime(data); 
		int diaSetmana = c.get(Calendar.DAY_OF_WEEK);
		int diaMes = c.get(Calendar.DAY_OF_MONTH);
		int mes = c.get(Calendar.MONTH);
		int any = c.get(Calendar.YEAR);
		int hora = c.get(Calendar.HOUR);
		int minuts = c.get(Calendar.MINUTE);
		String diaSetmanaTXT="";
		String mesTXT="";
		switch (diaSetmana) {
		case Calendar.SUNDAY:
			diaSetmanaTXT=context.getString(R.string.diumenge);
			break;
		case Calendar.MONDAY:
			diaSetmanaTXT=context.getString(R.string.dilluns);
			break;
		case Calendar.TUESDAY:
			diaSetmanaTXT=context.getString(R.string.dimarts);
			break;
		case Calendar.WEDNESDAY:
			diaSetmanaTXT=context.getString(R.string.dimecres);
			break;
		case Calendar.THURSDAY:
			diaSetmanaTXT=context.getString(R.string.dijous);
			break;
		case Calendar.FRIDAY:
			diaSetmanaTXT=context.getString(R.string.divendres);
			break;
		case Calendar.SATURDAY:
			diaSetmanaTXT=context.getString(R.string.dissabte);
			break;
		}
		switch (mes+1) {
		case 1:
			mesTXT=context.getString(R.string.gener);
			break;
		case 2:
			mesTXT=context.getString(R.string.febrer);
			break;
		case 3:
			mesTXT=context.getString(R.string.març);
			break;
		case 4:
			mesTXT=context.getString(R.string.abril);
			break;
		case 5:
			mesTXT=context.getString(R.string.maig);
			break;
		case 6:
			mesTXT=context.getString(R.string.juny);
			break;
		case 7:
			mesTXT=context.getString(R.string.juliol);
			break;
		case 8:
			mesTXT=context.getString(R.string.agost);
			break;
		case 9:
			mesTXT=context.getString(R.string.setembre);
			break;
		case 10:
			mesTXT=context.getString(R.string.octubre);
			break;
		case 11:
			mesTXT=context.getString(R.string.novembre);
			break;
		case 12:
			mesTXT=context.getString(R.string.desembre);
			break;
		}
		String horaTXT;
		String minutsTXT;
		if (hora<10) horaTXT="0"+Integer.toString(hora);
		else horaTXT=Integer.toString(hora);
		if (minuts<10) minutsTXT="0"+Integer.toString(minuts);
		else minutsTXT=Integer.toString(minuts);
		return Integer.toString(diaMes) + "/" +Integer.toString(mes+1);
	}
	
	/**
	 * Builds a compact label from the localized month name and the day number with no separator;
	 * if the month string were "gener", day 7 would give "GEN7".
	 */
	public static String InformarDataCurta_repte(Date data, Context context) {		
		Calendar c = Calendar.getInstance(); 
		c.setTime(data); 
		int diaSetmana = c.get(Calendar.DAY_OF_WEEK);
		int diaMes = c.get(Calendar.DAY_OF_MONTH);
		int mes = c.get(Calendar.MONTH);
		int any = c.get(Calendar.YEAR);
		int hora = c.get(Calendar.HOUR);
		int minuts = c.get(Calendar.MINUTE);
		String diaSetmanaTXT="";
		String mesTXT="";
		switch (diaSetmana) {
		case Calendar.SUNDAY:
			diaSetmanaTXT=context.getString(R.string.diumenge);
			break;
		case Calendar.MONDAY:
			diaSetmanaTXT=context.getString(R.string.dilluns);
			break;
		case Calendar.TUESDAY:
			diaSetmanaTXT=context.getString(R.string.dimarts);
			break;
		case Calendar.WEDNESDAY:
			diaSetmanaTXT=context.getString(R.string.dimecres);
			break;
		case Calendar.THURSDAY:
			diaSetmanaTXT=context.getString(R.string.dijous);
			break;
		case Calendar.FRIDAY:
			diaSetmanaTXT=context.getString(R.string.divendres);
			break;
		case Calendar.SATURDAY:
			diaSetmanaTXT=context.getString(R.string.dissabte);
			break;
		}
		switch (mes+1) {
		case 1:
			mesTXT=context.getString(R.string.gener);
			break;
		case 2:
			mesTXT=context.getString(R.string.febrer);
			break;
		case 3:
			mesTXT=context.getString(R.string.març);
			break;
		case 4:
			mesTXT=context.getString(R.string.abril);
			break;
		case 5:
			mesTXT=context.getString(R.string.maig);
			break;
		case 6:
			mesTXT=context.getString(R.string.juny);
			break;
		case 7:
			mesTXT=context.getString(R.string.juliol);
			break;
		case 8:
			mesTXT=context.getString(R.string.agost);
			break;
		case 9:
			mesTXT=context.getString(R.string.setembre);
			break;
		case 10:
			mesTXT=context.getString(R.string.octubre);
			break;
		case 11:
			mesTXT=context.getString(R.string.novembre);
			break;
		case 12:
			mesTXT=context.getString(R.string.desembre);
			break;
		}
		String horaTXT;
		String minutsTXT;
		if (hora<10) horaTXT="0"+Integer.toString(hora);
		else horaTXT=Integer.toString(hora);
		if (minuts<10) minutsTXT="0"+Integer.toString(minuts);
		else minutsTXT=Integer.toString(minuts);
		
		// First three letters of the month in capitals followed by the day
		String resultat = mesTXT.toUpperCase();
		// substring(0, 3) needs the month string to have at least three characters; toUpperCase
		// uses the device's default locale for the case mapping.
		resultat=resultat.substring(0, 3)+Integer.toString(diaMes);
		
		return resultat;
	}
	
	/**
	 * Serializes the whole list with Gson and replaces whatever was under "usuaris", so callers
	 * must pass the complete list, not just changes. An empty list is stored as "[]", which
	 * getUsuaris reads back as an empty list.
	 */
	public static void setUsuaris(Context context, ArrayList<Usuari> usuaris) {
		Gson gson = new Gson();
		String json = gson.toJson(usuaris);
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("usuaris", json);
		editor.commit();
	}
	
	/**
	 * Returns a new list each call; when the key was never written the stored default is "", which
	 * yields an empty list. Each element is rebuilt from the keys objectid, nom, cognoms, foto,
	 * color and idioma.
	 */
	public static ArrayList<Usuari> getUsuaris(Context context) {
		ArrayList<Usuari> items = new ArrayList<Usuari>();
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		String rawJson = settings.getString("usuaris", "");
		Log.v("getComunicats", rawJson);
		try {
			// Skipping the empty default matters because new JSONArray("") throws.
			if (!rawJson.equals("")){
				JSONArray array = new JSONArray(rawJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj =  array.getJSONObject(i);
					// This inner catch skips one element that lacks a key or holds an
					// unconvertible value, keeping the rest; an element that is not a JSON object
					// instead throws at getJSONObject and reaches the outer catch, which ends the
					// loop and returns the items gathered so far.
					try {
						// org.json's getInt also converts numeric strings such as "5", and
						// getString turns non-string values into their text form.
						Usuari u = new Usuari (obj.getString("objectid"), obj.getString("nom"), obj.getString("cognoms"), obj.getString("foto"),obj.getInt("color"), obj.getString("idioma"));
						items.add(u);
					} catch (Exception e) {
						Log.v("getUsersA",e.toString());
					}
				}
			}
		} catch (Exception e) {
			Log.v("getImatges",e.toString());
		}
		return items;
	}
	
	/**
	 * Scans the stored array in order and returns the first entry whose objectid equals idusu. It
	 * returns null when the key is empty, no entry matches, or any exception occurs before a
	 * match, including an earlier element without objectid or a null idusu once the array has
	 * elements.
	 */
	public static Usuari getUsuari(Context context, String idusu) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		String rawJson = settings.getString("usuaris", "");
		Log.v("getComunicats", rawJson);
		try {
			if (!rawJson.equals("")){
				JSONArray array = new JSONArray(rawJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj =  array.getJSONObject(i);
					if (idusu.equals(obj.getString("objectid"))){
						return new Usuari (obj.getString("objectid"), obj.getString("nom"), obj.getString("cognoms"), obj.getString("foto"),obj.getInt("color"), obj.getString("idioma"));
					}
				}
			}
		} catch (Exception e) {
			Log.v("getusuari",e.toString());
		}
		return null;
	}
	
	/**
	 * Mirrors setUsuaris for cart items, replacing the whole "carret" array on each call.
	 */
	public static void setProductes(Context context, ArrayList<Carret> items) {
		Gson gson = new Gson();
		String json = gson.toJson(items);
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("carret", json);
		editor.commit();
	}
	
	/**
	 * Same read pattern as getUsuaris for the "carret" key: total is read with getDouble and
	 * unitats with getInt, a single bad element is skipped, and a structural failure returns what
	 * was collected up to that point.
	 */
	public static ArrayList<Carret> getProductes(Context context) {
		ArrayList<Carret> items = new ArrayList<Carret>();
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		String rawJson = settings.getString("carret", "");
		Log.v("getComunicats", rawJson);
		try {
			if (!rawJson.equals("")){
				JSONArray array = new JSONArray(rawJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj =  array.getJSONObject(i);
					try {
						Carret u = new Carret(obj.getString("objectid"), obj.getString("nom"), obj.getDouble("total"),obj.getInt("unitats"));
						items.add(u);
					} catch (Exception e) {
						Log.v("getUsersA",e.toString());
					}
				}
			}
		} catch (Exception e) {
			Log.v("getImatges",e.toString());
		}
		return items;
	}
	
	/**
	 * Linear search by objectid over the stored cart; the first match wins, and a missing key, no
	 * match or any parse failure before the match yields null.
	 */
	public static Carret getProducte(Context context, String id) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		String rawJson = settings.getString("carret", "");
		Log.v("getComunicats", rawJson);
		try {
			if (!rawJson.equals("")){
				JSONArray array = new JSONArray(rawJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj =  array.getJSONObject(i);
					if (id.equals(obj.getString("objectid"))){
						return new Carret (obj.getString("objectid"), obj.getString("nom"), obj.getDouble("total"), obj.getInt("unitats"));
					}
				}
			}
		} catch (Exception e) {
			Log.v("getusuari",e.toString());
		}
		return null;
	}
	
	/**
	 * Returns 0 when "chat" has never been written; getInt throws ClassCastException if that key
	 * holds a non-int value.
	 */
	public static int getChat(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		return settings.getInt("chat",0);
	}
	
	/**
	 * Overwrites the "chat" counter with n; the value read back is exactly n, with no
	 * accumulation.
	 */
	public static void setChat(Context context, int n) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("chat", n);
		editor.commit();
	}
	
	/**
	 * Same as getChat but for the "coach" key, also defaulting to 0.
	 */
	public static int getCoach(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		return settings.getInt("coach",0);
	}
	
	/**
	 * Overwrites the "coach" value with n and commits synchronously.
	 */
	public static void setCoach(Context context, int n) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("coach", n);
		editor.commit();
	}
	
	/**
	 * Returns an empty string, never null, when no username has been saved.
	 */
	public static String getUsername(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		return settings.getString("username","");
	}
	
	/**
	 * Stores the username as given; passing null to putString removes the key, so getUsername then
	 * returns "" again.
	 */
	public static void setUsername(Context context, String username) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("username", username);
		editor.commit();
	}
	
	/**
	 * Returns an empty string when nothing is stored under "pass".
	 */
	public static String getPass(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		return settings.getString("pass","");
	}
	
	/**
	 * Stores the value under "pass" as given and commits synchronously.
	 */
	public static void setPass(Context context, String pass) {
		SharedPreferences settings = context.getSharedPreferences(
				"vo2max", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("pass", pass);
		editor.commit();
	}
	
	/**
	 * Inflates the custom_toast layout, writes text into its view with id text, and shows it
	 * centred vertically for the short duration. The layout must contain a TextView with that id
	 * or the setText call fails. Inflating with a null parent means the root's layout parameters
	 * from the XML are not applied.
	 */
	public static void mostrarToast(Context context, String text){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastRoot = inflater.inflate(R.layout.custom_toast, null);   
        TextView tv= (TextView) toastRoot.findViewById(R.id.text);    
        tv.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot); 
        toast.show();
	}
	
	/**
	 * Rounds to the given number of decimal places by scaling, rounding with Math.rint, then
	 * scaling back. Math.rint sends exact halves to the even neighbour: 1.25 with 1 decimal
	 * becomes 12.5, rounds to 12, and returns 1.2; 3.14159 with 2 decimals becomes 314.159, rounds
	 * to 314, and returns 3.14.
	 */
	public static double Redondear(double quantitat, int decimals){
		// The power of ten passes through an int before being used as a double; with decimals 0
		// the factor is 1, so the result is rounded to a whole number.
		double decimal=(int)Math.pow(10, decimals);
		return Math.rint(quantitat*decimal)/decimal;
	}
}
