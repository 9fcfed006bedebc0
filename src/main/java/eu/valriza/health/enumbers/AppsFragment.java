/*
 * Shows a two-column grid of cards built from a nested integer-array resource, and opens a store
 * link when the handler receives a card. onCreateView inflates the layout and calls initViews.
 * initViews loads the cards only while the list is empty, then calls setupGridView, which creates
 * the ImageGridAdapter over the shared items list, styles the grid and attaches the scroll
 * listener. The listener and the adapter share the adapter's imageLoadingDisabled flag: scrolling
 * sets it, and going idle clears it and asks for icons of visible cards that still lack one. The
 * adapter is given the handler, whose callback acts on what == 1 messages carrying an ItemCard.
 */
package eu.valriza.health.enumbers;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import eu.valriza.health.enumbers.adapter.ImageGridAdapter;
import eu.valriza.health.enumbers.e.ItemCard;
import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.TimeUtils;

import java.util.ArrayList;

public class AppsFragment extends Fragment 
{
    /**
     * Read by the scroll listener through this field rather than through its view argument, so it
     * must be the grid the listener is attached to.
     */
    private GridView gridView = null;
	/**
	 * One row per card with four ints: a plain int at index 0, then three resource ids, in the
	 * order loadAppData reads them.
	 */
	private int[][] appData = null;
    /**
     * The same list object is passed to the adapter, so clearing or refilling it changes what the
     * grid shows.
     */
    private ArrayList<ItemCard> items = new ArrayList<ItemCard>();
    private ImageGridAdapter adapter = null;
    
	/**
	 * Pauses icon loading while the grid moves and resumes it when scrolling stops, so icons are
	 * only requested for cards that stay on screen.
	 */
	private void attachScrollListener(GridView grid) 
	{
		grid.setOnScrollListener(new AbsListView.OnScrollListener() 
		{							    	       
	    	@Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) 
	    	{
				try
				{
					ImageGridAdapter gridAdapter = (ImageGridAdapter)gridView.getAdapter();
				    switch (scrollState) 
				    {				        
			        	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			        	{
				            // Cleared before the loop so the loadImage calls below are not
				            // suppressed by the flag.
				            gridAdapter.imageLoadingDisabled = false;
				            // Only attached child rows are visited; i is the child index among
				            // them, not the adapter position, and that is what loadImage receives.
				            for (int i = 0; i < view.getChildCount(); i++)
				            {
				            	// Rows whose tag is not yet a holder are skipped by the null
				            	// check.
				            	ImageGridAdapter.GridViewHolder holder = (ImageGridAdapter.GridViewHolder)view.getChildAt(i).getTag();
				            	if (holder != null)
				            	{
				            		ImageView imageView = holder.imageView;
				            		ItemCard item = holder.item;	            		
				            		// Cards that already hold an icon are left alone, so returning
				            		// to idle does not reload them.
				            		if (item.icon == null)
				            		{
				            			gridAdapter.loadImage(i, imageView, item);
				            		}
				            	}
				            }
				            gridAdapter.notifyDataSetChanged();
			        	}
			        	break;				        	
			            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			            // Default shares this branch, so any scroll state other than idle also
			            // pauses loading.
			            default:
			            	gridAdapter.imageLoadingDisabled = true;
			            break;
				    	}
					}
					catch (Exception e)
					{	
					}						    			        				       	      
		    	}
				
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			 {									
			 }				
			});
	}	
	
	private void loadItems()
	{
		// Clearing first keeps a second load from appending duplicate cards.
		this.items.clear();
		this.appData = loadAppData(getActivity().getApplicationContext(), R.array.array_apps2);
		for (int i = 0; i < appData.length; i++)
		{
			// Columns map to the ItemCard constructor in order; the icon starts null, so the idle
			// scroll path or the adapter must fill it.
			this.items.add(new ItemCard(appData[i][0], appData[i][1], appData[i][2], appData[i][3], null));
		}		
	}
	
	/**
	 * Empty hook run from onPause, for subclasses to free resources.
	 */
	protected void release()
	{
		
	}
	
	protected void initViews(View view, Bundle savedInstanceState) 
	{		    
		try
		{
	        this.gridView = (GridView)view.findViewById(R.id.amfa_gv_main);	        
	        // Loading only when empty means a recreated view on the same fragment reuses the
	        // existing cards.
	        if (this.items.size() == 0)
	        {
	        	this.loadItems();
	        }
	        this.setupGridView();
        }
        catch (Exception e)
        {
        }
	}
    
    /**
     * Reads an outer typed array whose entries are ids of inner typed arrays, one per card. Each
     * inner array yields an int at index 0 and resource ids at indexes 1 to 3, with 0 for anything
     * missing. For example, an outer array of three entries gives int[3][4]. A non-positive id
     * returns null without touching resources.
     */
    public int[][] loadAppData(Context context, int resArrayId) 
    {   	
    	int[][] retValue = null;    	
    	if (resArrayId <= 0)
    	{
    		return retValue;
    	}
    	try
    	{
	    	Resources resources = context.getResources();
	    	TypedArray data = resources.obtainTypedArray(resArrayId);
	    	int size = data.length();
	    	// Rows are allocated up front, so if an exception stops the loop, the remaining rows
	    	// stay all zero and are still returned.
	    	retValue = new int[size][4];
	    	for (int i = 0; i < size; i++) 
	    	{
	    		int id = data.getResourceId(i, 0);
	    		TypedArray item = resources.obtainTypedArray(id);
	    		retValue[i][0] = item.getInt(0, 0);
	    		retValue[i][1] = item.getResourceId(1, 0);
	    		retValue[i][2] = item.getResourceId(2, 0);
	    		retValue[i][3] = item.getResourceId(3, 0);
	    		item.recycle();
	    	}	    	
	    	data.recycle();
    	}
    	catch (Exception e)
    	{    		
    	} 
    	return retValue;
	}
    
    /**
     * Empty hook run before the adapter is built, for subclasses to adjust state first.
     */
    protected void prepare()
    {    	
    }
        
    protected void setupGridView()
    {
        try
        {
        	this.prepare();            	
            int typeLayout = R.layout.item_gridview_promoting;        	
        	this.adapter = new ImageGridAdapter(getActivity().getApplicationContext(), typeLayout, this.items, handler);
            this.gridView.setAdapter(adapter);
            Resources resources = this.getResources();            
            float dp = 8;          
            // Converts 8 dp to pixels for padding and spacing; at density 2.0 this gives 16, and
            // the int casts below drop any fraction.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());                    
            gridView.setNumColumns(2);            
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setPadding((int)px, (int)px, (int)px, (int)px);
            gridView.setHorizontalSpacing((int)px);
            gridView.setVerticalSpacing((int)px);            
            // Moves the selection to the second card (index 1).
            gridView.setSelection(1);
            this.attachScrollListener(gridView); 
        }
        catch (Exception e)
        {	
        }        
    }
    
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so
     * messages are handled there.
     */
    Handler handler = new Handler(new PlayStoreHandler());
    
    class PlayStoreHandler implements Handler.Callback
    {
		@Override
		public boolean handleMessage(Message msg) 
		{
			// Only what == 1 with a non-null ItemCard acts. It opens the store base URL plus the
			// string whose resource id the card holds in packageResId, then stores the current time
			// under adsListShown. Every message is reported as handled.
			if (msg.what == 1)
			{
				if (msg.obj != null)
				{
					ItemCard item = (ItemCard)msg.obj;
					AppUtils.openUrl(getActivity().getApplicationContext(), getResources().getString(R.string.tf_www_play_google_com) + getResources().getString(item.packageResId));						
					AppPreferences appPreferences = new AppPreferences(getActivity().getApplicationContext());
    				appPreferences.putLong(AppPreferences.adsListShown, TimeUtils.nowMillis());
				}
    		}	        			        
            return true;
		}    	
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }	
	
	@Override
    public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);        
    }	
	
	@Override
	public void onPause() 
	{
	    super.onPause();
	    // Runs the release hook after the superclass pause.
	    release();
	}    
}
