/*
 * A ListPreference that shows a color swatch beside its summary and a dialog list in which each
 * row has the entry text, a tinted image and a radio button. The colors array is indexed by entry
 * position, so it must follow the order of entries and entryValues. The constructor fills it from
 * the array named by the ilp_entryImages attribute, and setColorsFromResource or setColorsFromHex
 * can replace it later. onBindView and onDialogClosed both map the current value to an index, fall
 * back to index 0, and tint the preview image with that color.
 */
package com.belsaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BelsaRen extends ListPreference {
	/**
	 * One color per entry, indexed by entry position; every use passes it through toOpaqueColor,
	 * so any alpha stored here is ignored.
	 */
	private int[] colors;
	/**
	 * Set on each onBindView; onDialogClosed tints this same view after a positive close.
	 */
	private ImageView previewImage;

	public BelsaRen(Context context) {
		this(context, null);
	}

	public BelsaRen(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutResource(R.layout.icon_preference);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BelsaRen);
		try {
			// The attribute defaults to 0; any exception while reading the array is printed and
			// swallowed, so colors may stay unassigned until one of the setters runs.
			int rid = a.getResourceId(
					R.styleable.BelsaRen_ilp_entryImages, 0);
			colors = new int[(context.getResources()).getIntArray(rid).length];
			for (int i = 0; i < (context.getResources().getIntArray(rid)).length; i++) {
				colors[i] = (context.getResources()).getIntArray(rid)[i];
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally so the TypedArray is recycled even when reading the colors fails.
			a.recycle();
		}

	}

	/**
	 * Scans from the end, so with duplicate values the last match wins: values {"a","b","a"} and
	 * "a" give 2. A null value, null entry values or no match give -1.
	 */
	public int indexOfValue(String value) {
		CharSequence[] vals = getEntryValues();
		if (value != null && vals != null) {
			for (int i = vals.length - 1; i >= 0; i--) {
				if (vals[i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setColorsFromResource(int r) {
		colors = new int[getContext().getResources().getIntArray(r).length];
		for (int i = 0; i < getContext().getResources().getIntArray(r).length; i++) {
			colors[i] = getContext().getResources().getIntArray(r)[i];
		}
	}

	/**
	 * Prefixes "#ff" so every color is fully opaque; each element must be six hex digits, e.g.
	 * "3366cc" becomes "#ff3366cc". Color.parseColor throws IllegalArgumentException on anything
	 * it cannot parse.
	 */
	public void setColorsFromHex(String[] array) {
		colors = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			colors[i] = Color.parseColor("#ff" + array[i]);
		}
	}

	/**
	 * Keeps the red, green and blue bytes and rebuilds the color with Color.rgb, which sets alpha
	 * to 0xff: 0x80336699 becomes 0xFF336699.
	 */
	public int toOpaqueColor(int color) {
		int red = (color >> 16) & 0xff;
		int green = (color >> 8) & 0xff;
		int blue = (color >> 0) & 0xff;

		return Color.rgb(red, green, blue);
	}

	@Override
	public CharSequence getSummary() {
		String value = getValue();
		Log.d("melog", "S=" + (value == null ? "NULL" : value));
		CharSequence[] entryValues = getEntryValues();

		Log.d("melog", "getEntryValues: len=" + Integer.toString(entryValues.length)
				+ ";tostring=" + entryValues.toString());
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i] == null)
				Log.d("melog", "N:" + Integer.toString(i) + "value:NULL");
			else
				Log.d("melog",
						"N:" + Integer.toString(i)
								+ "value:" + entryValues[i].toString());
		}
		// Shows the label of the entry whose value is current; with no value, no match or too few
		// entries it falls back to the stored summary.
		if (value != null) {
			int index = indexOfValue(value);
			CharSequence[] entries = getEntries();
			if (entries != null && index >= 0 && entries.length > index) {
				return entries[index];
			}
		}
		return super.getSummary();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		previewImage = view.findViewById(R.id.pref_image);
		int curValueId = 0;
		String curValue = getValue();
		if (curValue != null) {
			curValueId = indexOfValue(curValue);
		}

		// An unknown value, like a null one, tints with the first color.
		if (curValueId == -1) {
			curValueId = 0;
		}

		Log.d("my_log1:", "curValueId:" + Integer.toString(curValueId));
		Log.d("my_log1:", "color:" + Integer
				.toString(toOpaqueColor(colors[curValueId])));

		previewImage.setColorFilter(toOpaqueColor(colors[curValueId]));

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// getSummary has already resolved the new value to its entry label, so that label is
			// stored as the summary.
			setSummary(getSummary());
			int curValueId = 0;
			String curValue = getValue();
			if (curValue != null) {
				curValueId = indexOfValue(curValue);
			}

			if (curValueId == -1) {
				curValueId = 0;
			}
			Log.d("my_log2closed:", "curValueId:" + Integer.toString(curValueId));
			Log.d("my_log2closed:", "color:" + Integer.toString(toOpaqueColor(colors[curValueId])));

			previewImage.setColorFilter(toOpaqueColor(colors[curValueId]));
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		final ImageListAdapter adapter;
		List<EntryItem> entryList = new ArrayList<>();
		// A row is marked selected where its entry value equals the current value; this reads
		// getEntryValues()[i] for each entry, so entryValues needs at least as many items as
		// entries.
		for (int i = 0; i < getEntries().length; i++) {
			entryList.add(new BelsaRen.EntryItem(getEntries()[i], 0, getEntryValues()[i].equals(getValue()) ? true : false));
		}
		final int spinnerItemResId = R.layout.belsaren_item;
		adapter = new ImageListAdapter(getContext(), spinnerItemResId, entryList );

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Forwards the clicked position to DialogPreference's onClick as the which
				// argument.
				BelsaRen.super.onClick(dialog, which);
			}
		});

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * Inflates belsaren_item rows and caches their three child views in a ViewHolder stored as the
	 * row's tag.
	 */
	private class ImageListAdapter extends ArrayAdapter<EntryItem> {

		private int layoutResId;
		private List<BelsaRen.EntryItem> items;

		ImageListAdapter(Context context, int textViewResourceId, List<EntryItem> objects) {
			super(context, textViewResourceId, objects);

			layoutResId = textViewResourceId;
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			BelsaRen.ViewHolder viewHolder;

			if (row == null) {

				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				try {
					assert inflater != null;
					row = inflater.inflate(layoutResId, parent,false);
					viewHolder = new BelsaRen.ViewHolder();
					viewHolder.titleView = row.findViewById(R.id.belsaren_text);
					viewHolder.colorView = row.findViewById(R.id.belsaren_image);
					viewHolder.radioView = row.findViewById(R.id.belsaren_radio);

					row.setTag(viewHolder);
				} catch (Exception e) {
					e.printStackTrace();
					row = super.getView(position, null, parent);
					return row;
				}
			} else {
				viewHolder = (BelsaRen.ViewHolder) row.getTag();
			}
			// A reused row whose tag is null falls back to ArrayAdapter's own binding.
			if (viewHolder == null) {
				row = super.getView(position, row, parent);
			} else {
				BelsaRen.EntryItem item = items.get(position);
				viewHolder.titleView.setText(item.title);

				Log.d("my_log3getview:", "curValueId:" + Integer.toString(position));

				// Rows at positions beyond the colors array get no tint set here.
				if (colors.length > position) {
					Log.d("my_log3getview:", "color:" + Integer.toString(toOpaqueColor(colors[position])));
					viewHolder.colorView.setColorFilter(
							toOpaqueColor(colors[position]));
				}
				viewHolder.radioView.setChecked(item.selected);
			}
			return row;
		}
	}

	private class ViewHolder {
		TextView titleView;
		ImageView colorView;
		RadioButton radioView;
	}

	/**
	 * Holds one dialog row; getView colors rows by position, not by colorIndex.
	 */
	private class EntryItem {
		EntryItem(CharSequence charSequence, int i, boolean e) {
			this(charSequence.toString(), i, e);
		}

		EntryItem(String t, int i, boolean e) {
			title = t;
			colorIndex = i;
			selected = e;
		}

		private String title;
		private int colorIndex;
		private boolean selected;
	}
}
