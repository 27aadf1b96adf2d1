/*
 * Static helpers for paging buttons, view sizing, list row colors, number and date conversion and
 * JSON field reads, plus a small URL-fetching AsyncTask. Most helpers catch parse or JSON
 * exceptions and return a default such as 0, "" or the input unchanged. AssignTextandVisiblty
 * shares the static lists usedPages and usedPagingNumbers across calls, so each page number is
 * given a visible button at most once. setViewSize treats -1 as "leave unchanged", and
 * getImageViewsWidth falls back to fixed sizes when a view is not yet measured.
 */
package org.welranix.athantime.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final int PICK_IMAGE = 1;

	public static int S$UKELA_INT = -32;

	static int evenRowColor;
	static int oddRowColor;

	/**
	 * Both lists live for the whole process and are only ever added to in this class.
	 */
	private static ArrayList<Button> usedPages = new ArrayList<Button>();
	private static ArrayList usedPagingNumbers = new ArrayList();

	public static void AddButtontoView(Context ctx, ViewGroup vgrp,
			int buttonNumber) {
		// A button number of -1 means no button, so nothing is added.
		if (buttonNumber == -1) {
			return;
		}
		Button bnew = new Button(ctx);
		bnew.setText(String.valueOf(buttonNumber));
		bnew.setBackgroundDrawable(null);
		vgrp.addView(bnew);
	}

	public static void AddHeaderFooter(ListView llListview, Context ctx,
			Bundle extras) {

		try {
			// A footer is attached only when the list has neither a header nor a footer; otherwise
			// Create_FooterView is still called and its result is discarded.
			if (llListview.getFooterViewsCount() < 1
					&& llListview.getHeaderViewsCount() < 1) {
				llListview.addFooterView(Create_FooterView(ctx, extras));
			} else {
				Create_FooterView(ctx, extras);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Replaces the current selection (or inserts at the cursor) with the given text
	public static void AddTextToCursorPosition(EditText editText, String text) {
		int selStart = editText.getSelectionStart();
		int selEnd = editText.getSelectionEnd();
		// min and max order the ends, because the start exceeds the end when text is selected
		// backwards.
		editText.getText().replace(Math.min(selStart, selEnd),
				Math.max(selStart, selEnd), text, 0, text.length());
	}

	public static void ApplyEntryButtonsTheme(Button bt, int DrawableID) {
		bt.setBackgroundDrawable(null);
		bt.setHeight(14);
	}

	public static void AssignTextandVisiblty(final Button bt,
			final int pageNumber, int numberofPages, final Bundle extras) {

		// A page number from 1 to numberofPages that is not yet used gets its label and a width of
		// max(30, (digits+1)*15), e.g. page 7 gives 30 and page 123 gives 60. Anything else gets
		// zero-size params with weight 0 and so takes no space.
		if (pageNumber > 0 && pageNumber <= numberofPages
				&& !usedPagingNumbers.contains(pageNumber)) {
			bt.setText(String.valueOf(pageNumber));
			setViewSize(bt, -1,
					Math.max(30, (String.valueOf(pageNumber).length() + 1) * 15));
			usedPages.add(bt);
			usedPagingNumbers.add(Integer.valueOf(pageNumber));
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, 0,
					0.0f);
			ll.setMargins(0, 0, 0, 0);
			bt.setLayoutParams(ll);
		}

	}

	/**
	 * Returns 0 for null or non-numeric input, since every exception is swallowed.
	 */
	public static long ConvertNullabletoLong(String str) {
		long objLong = 0;

		try {
			objLong = Long.parseLong(str);
		} catch (Exception e) {
		}
		return objLong;
	}

	public static String ConvertNullabletoString(String str) {
		String objString = "";
		try {
			// A null str throws here, is caught, and yields "".
			objString = str.toString();
		} catch (Exception e) {
		}
		return objString;
	}

	/**
	 * Expects milliseconds and does not zero-pad fields, e.g. "0" in a UTC zone gives "1970 1 1
	 * 0:0".
	 */
	public static String ConvertUnixTimetoReal(String unix) {
		String res;
		try {
			Date d = new Date(Long.parseLong(unix));
			res = String.format("%s %s %s %s:%s", d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			res = "";
		}

		return res;
	}

	public static void CreateUluToast(Context ctx, LayoutInflater layoutInflater, final View uluToastView,
			int toastType, String Message, boolean isCreated) {
	}

	/**
	 * Always returns null.
	 */
	private static View Create_FooterView(final Context ctx,
			final Bundle extras) {
		return null;
	}

	public static String GetKeywordFromIntent(Intent intent) {
		Log.v("GetKeywordFromIntent ", "GetKeywordFromIntent  ");
		String keyword;
		try {
			// Uses the first path segment of the intent's data URI. If that throws, it falls back
			// to the "query" extra, and uses "" only when that lookup also throws.
			keyword = intent.getData().getPathSegments().get(0);
		} catch (Exception e) {
			try {
				keyword = intent.getStringExtra("query");
			} catch (Exception e1) {
				keyword = "";
			}
		}
		return keyword;
	}

	// Converts a unix time in seconds to a local date string; returns the input unchanged if it is not a number
	public static String GetNormalTime(String unixSeconds) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Seconds are scaled to milliseconds; the result keeps only the first 12 characters of
			// the locale-formatted date.
			calendar.setTimeInMillis(Long.parseLong(unixSeconds) * 1000L);
			unixSeconds = calendar.getTime().toLocaleString().substring(0, 12);
		} catch (NumberFormatException e) {
		}
		return unixSeconds;
	}

	public static void ListViewAlternateRows(View ve, int posi) {
		// Even positions get evenRowColor and odd ones oddRowColor; both stay 0 unless assigned.
		ve.setBackgroundColor(posi % 2 == 0 ? evenRowColor : oddRowColor);
	}

	public static void LoadOrDownloadImage(String imgUrl, final View view, int AndroidImageViewID) {
		// Null URLs and URLs shorter than five characters are ignored.
		if (imgUrl == null || imgUrl.length() < 5) {
			return;
		}
		final String fileName = getFileName(imgUrl);

		ImageView imgView = view.findViewById(AndroidImageViewID);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// A click opens, in an image viewer, the file under MySession.PATH named by the
				// URL's last segment.
				Uri myUri = Uri.parse(String.format("file://%s/%s", MySession.PATH, fileName));
				intent.setDataAndType(myUri, "image/*");
				view.getContext().startActivity(intent);
			}
		});
	}

	public static String ShortenString(String tt, int len, String ending) {
		if (tt == null)
			return ending;
		// A null string yields just ending, e.g. ("abcdef", 3, "...") gives "abc...", while
		// strings no longer than len come back without ending.
		return tt.length() > len ? tt.substring(0, len) + ending : tt;
	}

	public static String UriEncode(String stringToEncode) {
		if (stringToEncode == null)
			stringToEncode = "";
		return Uri.encode(stringToEncode);
	}

	static String getFileName(String imgUrl) {
		// lastIndexOf gives -1 when there is no '/', so the whole string is returned.
		return imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
	}

	// A size of -1 leaves that dimension unchanged
	static void setViewSize(View view, int height, int width) {
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		if (height != -1) {
			layout.height = height;
		}
		if (width != -1) {
			layout.width = width;
		}

		view.setLayoutParams(layout);
	}

	public static String getCurrentTime(Context ctx, int dayOffset) {
		String formattedTime;
		try {
			Calendar currentTime = Calendar.getInstance();
			// The offset rolls across month ends, e.g. -1 on the first of a month gives the last
			// day of the previous month.
			currentTime.add(Calendar.DAY_OF_MONTH, dayOffset);

			java.util.Date date = currentTime.getTime();
			formattedTime = date.toLocaleString().substring(0, 12);

		} catch (NumberFormatException e) {
			e.printStackTrace();
			formattedTime = "";
		}
		return formattedTime;
	}

	/**
	 * Returns a width or a height depending on dimensions, and -1 for a null view. A measured size
	 * is used only above 50 px; otherwise the fallback is screen width minus 20 (460 with the
	 * defaults) or 240. BOTH always gives 100.
	 */
	public static int getImageViewsWidth(View view, Dimensions dimensions) {
		int viewWidth = -1;
		if (view == null)
			return -1;

		if (dimensions == Dimensions.WIDTH) {
			if (view.getWidth() > 50)
				viewWidth = view.getWidth();

			else
				viewWidth = MySession.USERS_SCREEN_WIDTH - 20;

		} else if (dimensions == Dimensions.HEIGHT) {
			if (view.getHeight() > 50)
				viewWidth = view.getHeight();
			else
				viewWidth = 240;

		} else {
			if (view.getWidth() > 50 && view.getHeight() > 50) {

			}
			viewWidth = 100;
		}

		return viewWidth;
	}

	public static String getJsonField_strVal(String json, String field) {

		String retVal = "";
		try {
			// Malformed JSON or a missing field both give "".
			JSONObject jo = new JSONObject(json);
			retVal = jo.getString(field);

		} catch (JSONException e) {
		}
		return retVal;
	}

	public static String getJsonStringFromJsonObject(JSONObject jo, String fieldName) {
		String rval = "";
		try {
			if (jo != null) {
				// A null object or a missing field gives ""; found values are trimmed.
				rval = jo.getString(fieldName).trim();
			}
		} catch (JSONException e) {
		}
		return rval;
	}

	/**
	 * Rounds ekran down to a multiple of buduk, then scales by ekran2/buduk in integer math, e.g.
	 * (1001, 3, 4) gives 1000*3/4 = 750; a buduk of 0 throws ArithmeticException.
	 */
	public static int getRatio(int ekran, int ekran2, int buduk) {
		int wxhw = ekran % buduk;
		int wx = ekran;
		if (wxhw != 0) {
			wx = ekran - wxhw;
		}
		return wx * ekran2 / buduk;
	}

	public static boolean isNumeric(String str) {
		try {
			// Accepts a leading sign; null, "" and values outside the long range give false.
			Long.parseLong(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static int parseIntWithErrors(String str) {
		int pageNumber = 0;
		try {
			// Any failure gives 0, which cannot be told apart from a real "0".
			pageNumber = Integer.parseInt(str);
		} catch (Exception e) {
		}

		return pageNumber;
	}

	/**
	 * The constructor keeps only the second argument, as the URL for a GET run through the util
	 * Utils class. The dialog opened in onPreExecute is dismissed in onPostExecute, and
	 * AsyncTask's call order ensures it exists by then.
	 */
	public static class GenericUrlTask extends AsyncTask<String, String, String> {

		public GenericUrlTask(Context context, String paramname, String paramval, String params) {
			this.url = paramname;
			this.context = context;
		}

		String url;
		Context context;
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			org.welranix.athantime.util.Utils.runHttpGetQuery(url);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			String progressText_string = " uluda\u00c4\u0178 s\u00c3\u00b6zl\u00fck ";
			progressDialog = ProgressDialog.show(this.context, progressText_string, "getiriliyor...", true, true);

			super.onPreExecute();
		}
	}

	public static enum ULU_ERROR_KODS {
		NOT_ERROR, ERROR_101_TOKEN
	}

	/**
	 * Selects which measure getImageViewsWidth returns.
	 */
	public static enum Dimensions {
		WIDTH, HEIGHT, BOTH
	}

}
