/*
 * Runs the map's POI search panel: init wires views from the MapActivity, copies the POIs sorted
 * by NAME and binds a TableAdapter. Each edit stores the text in filter, and reload rebuilds the
 * rows into that same adapter. Results show while there is text or focus. Picking a row hands its
 * GeoItem to the SearchListener, and closeEdit resets the panel.
 */
package ch.sbb.oevnavi.map;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.listitems.POIWaypointElement;
import ch.sbb.oevnavi.pois.FilterTools;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;

import java.util.ArrayList;
import java.util.Collections;

public class MapSearch {
	private RelativeLayout viewBackground;
	private RelativeLayout view;
	private ImageButton closeSearch;
	private AutoCompleteTextView search;
	private ListView listItems;
	private ArrayList<TableItem> currentItems = null;
	private TableAdapter adapter;
	private String filter = "";
	private Context context;
	private ArrayList<GeoItem> pois;
	private SearchListener searchListener;

	/**
	 * Copies the location's POIs into a new list before sorting, so the shared list keeps its own
	 * order; the comparator orders by the NAME property.
	 */
	private ArrayList<GeoItem> getSortedPOIs() {
		ArrayList<GeoItem> ret = new ArrayList<GeoItem>();
		for(GeoItem g : AppLocation.getInstance(context).pois) {
			ret.add(g);
		}
		GeoItemComparator comp = new GeoItemComparator(new String[]{"NAME"});
		comp.multi = 1;
		Collections.sort(ret, comp);
		return ret;
	}
	
	/**
	 * Must run before the other methods, which use the views, context and pois set here; the
	 * activity also serves as the SearchListener.
	 */
	public void init(MapActivity ctx) {
		searchListener = ctx;
		context = ctx;
		pois = getSortedPOIs();
		
		viewBackground = (RelativeLayout) ctx.findViewById(R.id.search_background);
		
		closeSearch = (ImageButton) ctx.findViewById(R.id.close_search_button);
		closeSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEdit();
			}
		});

		view = (RelativeLayout) ctx.findViewById(R.id.search_keyword);
		listItems = (ListView) ctx.findViewById(R.id.listItemsSearch);
		listItems.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row view is cast to POIWaypointElement, and its TableItem must carry
				// a GeoItem in obj.
				TableItem item = ((POIWaypointElement) view).getTableItem();
				searchListener.searchItemSelected((GeoItem) item.obj);
				closeEdit();
			}
		});

		search = (AutoCompleteTextView) ctx.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				//wenn der text geaendert wird, dann muessen wir checken, wo die uebereinstimmungen sind
				filter = s.toString();
				reload();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateVisibility();
            }
        });
		// The list and adapter are built only on the first init; a later init reuses them and just
		// binds the adapter to the list view again.
		if(currentItems==null) {
			currentItems = createCurrentItems();
			adapter = new TableAdapter(ctx, currentItems);
		}
		listItems.setAdapter(adapter);
		updateVisibility();
	}

    private void updateVisibility() {
        // Hidden only when the filter is empty and the field lacks focus, so focusing the empty
        // field already shows the panel.
        if(filter.length()==0 && !search.hasFocus()) {
            viewBackground.setVisibility(View.GONE);
            listItems.setVisibility(View.GONE);
        } else {
            viewBackground.setVisibility(View.VISIBLE);
            listItems.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Keeps each POI whose NAME passes FilterTools for the current filter and adds a separator row
	 * after each kept one, so three matches yield six rows.
	 */
	private ArrayList<TableItem> createCurrentItems() {
        updateVisibility();
		ArrayList<TableItem> list = new ArrayList<TableItem>();
		AppLocation loc = AppLocation.getInstance(context);
		GeoItemComparator comp = new GeoItemComparator(new String[]{"NAME"});
		comp.multi = 1;
		Collections.sort(loc.keywords, comp);
		for (GeoItem g : pois) {
			if(FilterTools.fullfillsFilter(g.getProperty("NAME"), filter)==false) continue;
			list.add(TableItemCreator.createPOIWaypointElement(g));
			list.add(TableItemCreator.createHomeSeparator());
		}
		return list;
	}


	private void reload() {
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Takes a View visibility constant; showing the panel also focuses the search field and forces
	 * the soft keyboard up.
	 */
	public void setVisibility(int gone) {
		if(view!=null) view.setVisibility(gone);
		if(search==null) return;
		if(gone==View.VISIBLE) {
			search.requestFocus();
			showKeyboard();
		}
	}

	private void showKeyboard() {
		if(search==null) return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Returns false and does nothing when there is no text and no focus, so callers can tell
	 * whether a search was open. Clearing the text fires the text watcher, which resets filter and
	 * reloads. The keyboard is hidden through whichever view holds focus, and only then is focus
	 * cleared.
	 */
	public boolean closeEdit() {
		if(filter.length()==0 && !search.hasFocus()) return false;
		search.setText("");
		filter = "";
		View vw = ((Activity)context).getCurrentFocus();
		if(vw!=null) {
			//close soft keyboard and clear focus
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
		}
		search.clearFocus();
		reload();
		return true;
	}

	/**
	 * Sets the filter directly; the text field's contents stay as they are.
	 */
	public void setFilter(String search) {
		filter = search;
		reload();
	}
}
