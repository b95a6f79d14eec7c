package com.renvolia.framework.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvolia.framework.controller.MainApplication;

import java.util.List;

/**
 * Extended ArrayAdapter class used to simplify the passing of data into your list item views.
 * 
 * 
 */
public class ItemAdapter extends ArrayAdapter<Object> {
	/**
	 * Created once per adapter from the constructor context so subclasses can inflate item views
	 * without fetching the service again.
	 */
	protected LayoutInflater inflater;
	protected MainApplication app;
	private final int itemLayoutId;

	/**
	 * Sets the array of data used to populate each view item
	 * 
	 * @param context
	 *            The current context (Activity) used to inflate each list item view
	 * @param textViewResourceId
	 *            The id of the list item view to inflate
	 * @param objects
	 *            Your array of content
	 */
	public ItemAdapter(Context context, int textViewResourceId, Object[] objects) {
		// The array is handed to ArrayAdapter, which serves the items by position;
		// textViewResourceId is the layout used for each row.
		super(context, textViewResourceId, objects);
		itemLayoutId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = MainApplication.getInstance();
	}

	/**
	 * Sets the array of data used to populate each view item
	 * 
	 * @param context
	 *            The current context (Activity) used to inflate each list item view
	 * @param textViewResourceId
	 *            The id of the list item view to inflate
	 * @param objects
	 *            Your array of content
	 */
	public ItemAdapter(Context context, int textViewResourceId, List<Object> objects) {
		// Same as the array constructor; ArrayAdapter keeps this list, so items added to or
		// removed from it appear in the adapter after a data-set change.
		super(context, textViewResourceId, objects);
		itemLayoutId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = MainApplication.getInstance();
	}

	/**
	 * Set the view (list item), usually using the data for this cell index passed to the ArrayAdapter array of data.
	 * 
	 * @param position
	 *            The position (zero based) of the item in the array used to populate the list
	 * @param view
	 *            The current view populated with default values (most be overwritten to populate with your own item
	 *            specific values)
	 */
	public void setView(int position, View view) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemLayoutId, parent, false);
		setView(position, view);
		return view;
	}
}
