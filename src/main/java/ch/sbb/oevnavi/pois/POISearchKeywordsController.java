/*
 * Runs the keyword search overlay. Typing into the search field rebuilds a list of matching
 * keywords, and tapping one fills the field and reports the keyword and its position to the
 * delegate activity. init must run once, after the activity's layout is set, because it looks up
 * every view through the activity. The activity shows and hides the overlay through setVisibility.
 */
package ch.sbb.oevnavi.pois;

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
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.listitems.POIKeywordItem;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;

import java.util.ArrayList;
import java.util.Collections;

public class POISearchKeywordsController 
{
	private RelativeLayout view;


	private TextView filterNear;
	private TextView filterOpen;
	private TextView filterAll;
	private ListView listItems;
	private AutoCompleteTextView search;
	private ImageButton closeSearch;
	private IPOISearchKeywordsDelegate delegate;

	private POIFilter selectedFilter = POIFilter.All;
	
	private ArrayList<TableItem> currentItems = null;
	private TableAdapter adapter;
	/**
	 * Current search text, updated after every edit and by setFilter.
	 */
	String filter = "";

	private Context context;
	
	/**
	 * The close button's listener reads search only when clicked, so assigning search later in
	 * this method is fine. Clearing the text fires afterTextChanged, and with fewer than two
	 * characters the list empties.
	 */
	public void init(POISearchActivity delegate)
	{
		this.delegate = delegate;
		this.context = delegate;
		
		closeSearch = (ImageButton) delegate.findViewById(R.id.close_search_button);
		closeSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				search.setText("");
			}
		});
		
		closeSearch.setContentDescription(AppStrings.getLCIDString(context, "ACCESSIBILITY.CLOSE_SEARCH"));
		
		view = (RelativeLayout) delegate.findViewById(R.id.search_keyword);
		


		listItems = (ListView) delegate.findViewById(R.id.listItemsSearch);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				if (view instanceof POIKeywordItem) {
					TableItem item = ((POIKeywordItem) view).getTableItem();
					search.setText((String) item.obj);
					POISearchKeywordsController.this.delegate.onKeywordSelected((String)item.obj, positionFromItems(position));
				}
			}
		});



		search = (AutoCompleteTextView) delegate.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				filter = arg0.toString();
				reload();
			}
		});

		if(currentItems==null)
		{
			currentItems = createCurrentItems();
			adapter = new TableAdapter(delegate, currentItems);
		}
		
		listItems.setAdapter(adapter);
	}


	/**
	 * Each keyword row is followed by a separator, so list positions 0 and 1 map to keyword 1 and
	 * positions 2 and 3 to keyword 2.
	 */
	private int positionFromItems(int position) {
		return position / 2+1;
	}

	/**
	 * With fewer than two characters typed the list is empty. Otherwise the shared
	 * location.keywords list is sorted in place by NAME, and each matching keyword is followed by
	 * a separator. If nothing matches, a single no-result row is shown instead.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		if(filter.length() < 2)
		{
			return new ArrayList<>();
		}
		else
		{
			ArrayList<TableItem> items = new ArrayList<>();
			
			AppLocation location = AppLocation.getInstance(context);
			GeoItemComparator keywordComparator = new GeoItemComparator(new String[] {"NAME"});
			keywordComparator.multi = 1;
			Collections.sort(location.keywords, keywordComparator);
			
			for(GeoItem keyword : location.keywords)
			{

				if(!FilterTools.fullfillsFilter(keyword.getProperty("NAME"), filter))
					continue;
				
				items.add(TableItemCreator.createPOISearchKeyword(keyword.getProperty("NAME"), filter));
				items.add(TableItemCreator.createHomeSeparator());
			}

			if (items.size() == 0)
			{
				items.add(TableItemCreator.createPOISearchNoResult(AppStrings.getLCIDString(context, "SEARCH.NO_RESULT")));
			}

			return items;
		}
	}
	
	private void reload()
	{
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Making the overlay visible also focuses the field and toggles the soft keyboard; hiding it
	 * leaves focus and keyboard to the caller.
	 */
	public void setVisibility(int visible)
	{
		if(view!=null){
			view.setVisibility(visible);
			
		}
		
		if(search!=null && visible == View.VISIBLE)
		{
			search.requestFocus();
			showKeyboard();
		}
	}
	
	private void showKeyboard()
	{
		if(search!=null)
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);					
		}
	 
	}
	
	/**
	 * Filters the list without changing the text shown in the search field.
	 */
	public void setFilter(String filter)
	{
		this.filter = filter;
		reload();
	}
}
