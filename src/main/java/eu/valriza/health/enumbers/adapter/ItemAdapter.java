/*
 * Fills list rows from SearchResult entries, showing the E-number code coloured by its minimum
 * value, the name and category texts, and seven badge frames that appear only when their value is
 * non-zero. Each row's controls are cached in a ViewHolder stored as the view's tag. Binding
 * errors are printed and the view is returned as far as it was bound.
 */
package eu.valriza.health.enumbers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.health.enumbers.R;
import eu.valriza.health.enumbers.db.SearchResult;
import eu.valriza.health.enumbers.tools.AppUtils;

import java.util.ArrayList;

/**
 * Adapter for a list of SearchResult rows. getItem always returns null and getItemId always returns 0,
 * so callers cannot fetch rows through the adapter.
 */
public class ItemAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private ArrayList<SearchResult> items = null;
	public boolean showDetails = false;
	
	public ItemAdapter(Context context, int layoutResId, ArrayList<SearchResult> items) 
    {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return null;
	}

	@Override
	public long getItemId(int index) 
	{
		return 0;
	}
	
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) 
	{
		View v = convertView;
		TextView codeTv = null;
		TextView nameTv = null;
		TextView categoryTv = null;
		FrameLayout allergyFl = null;
		FrameLayout gmoFl = null;
		FrameLayout animalFl = null;
		FrameLayout hyperactivityFl = null;
		FrameLayout carcinogenicFl = null;
		FrameLayout childrenFl = null;
		FrameLayout ueFl = null;
		
		try 
		{
			ViewHolder holder = null;
			
			// Se esiste delle view, recupera il suo tag
			if (v != null) 
				holder = (ViewHolder) v.getTag();
			
			// Recupera l'item corrente
			SearchResult item = items.get(i);
			
			// se la holder non esiste o l'oggetto e' uguale a quello presente
			// nella holder corrente, crea una nuova view
			if (holder == null || item.getENumberCode().equals(holder.item.getENumberCode())) 
			{
				// Crea la view
				v = inflater.inflate(layoutResId, null);
				
				// Recupera i controlli
				codeTv = (TextView) v.findViewById(R.id.icl_tv_Code);
				nameTv = (TextView) v.findViewById(R.id.icl_tv_Name);
				categoryTv = (TextView) v.findViewById(R.id.icl_tv_Category); 
				allergyFl = (FrameLayout) v.findViewById(R.id.icl_fl_allergy);
				gmoFl = (FrameLayout) v.findViewById(R.id.icl_fl_gmo);
				animalFl = (FrameLayout) v.findViewById(R.id.icl_fl_animal);
				hyperactivityFl = (FrameLayout) v.findViewById(R.id.icl_fl_hyperactivity);
				carcinogenicFl = (FrameLayout) v.findViewById(R.id.icl_fl_carcinogenic);
				childrenFl = (FrameLayout) v.findViewById(R.id.icl_fl_dangerous_for_children);
				ueFl = (FrameLayout) v.findViewById(R.id.icl_fl_ue);
				
				// crea la holder ed inizializzala
				holder = new ViewHolder(
						codeTv,
						nameTv, 
						categoryTv,
						allergyFl,
						gmoFl,
						animalFl,
						hyperactivityFl,
						carcinogenicFl,
						childrenFl,
						ueFl,
						item);
				
				// Assegna alla view corrente la holder
				v.setTag(holder);
			}
			else
			{
				// Recupera da cache i controlli
				codeTv = holder.codeView;
				nameTv = holder.nameView;
				categoryTv = holder.categoryView;
				allergyFl = holder.allergyLayout;
				gmoFl = holder.gmoLayout;
				animalFl = holder.animalLayout;
				hyperactivityFl = holder.hyperactivityLayout;
				carcinogenicFl = holder.carcinogenicLayout;
				childrenFl = holder.childrenLayout;
				ueFl = holder.ueLayout;
			}
			
			if (item == null)
				return v;

			
			// Recupera il colore
			int finalColor = 0;
			if (item.getMinValue() <= 3)
				finalColor = AppUtils.getColorCompat(context, R.color.color_safe);
			if (item.getMinValue() > 3 && item.getMinValue() < 7)
				finalColor = AppUtils.getColorCompat(context, R.color.color_warning);
			if (item.getMinValue() >= 7)
				finalColor = AppUtils.getColorCompat(context, R.color.color_dangerous);
			
			// Assegna i valori agli item
			codeTv.setText(item.getENumberCode());
			codeTv.setTextColor(finalColor);
			// Every text view is tagged with the row position on each bind, whether the row is new
			// or reused.
			codeTv.setTag(i);
			
			nameTv.setText(item.getDetailD());
			nameTv.setTag(i);
			
			categoryTv.setText(item.getADescription());
			categoryTv.setTag(i);
		        
			// Both branches are needed because a reused row may still show badges from its earlier
			// item.
			if (item.getFlagG() != 0)
				allergyFl.setVisibility(View.VISIBLE);
			else
				allergyFl.setVisibility(View.GONE);
			
			if (item.getFlagH() != 0)
				gmoFl.setVisibility(View.VISIBLE);
			else
				gmoFl.setVisibility(View.GONE);
			
			if (item.getFlagI() != 0)
				animalFl.setVisibility(View.VISIBLE);
			else
				animalFl.setVisibility(View.GONE);

			if (item.getFlagJ() != 0)
				hyperactivityFl.setVisibility(View.VISIBLE);
			else
				hyperactivityFl.setVisibility(View.GONE);
			
			if (item.getFlagK() != 0)
				carcinogenicFl.setVisibility(View.VISIBLE);
			else
				carcinogenicFl.setVisibility(View.GONE);

			if (item.getFlagL() != 0)
				childrenFl.setVisibility(View.VISIBLE);
			else
				childrenFl.setVisibility(View.GONE);
			
			// The last badge depends on getValueE, not on a flag getter, and appears for any
			// non-zero value.
			if (item.getValueE() != 0)
				ueFl.setVisibility(View.VISIBLE);
			else
				ueFl.setVisibility(View.GONE);
			
		} 
		catch (Exception e) 
		{
			// After an exception the row is returned with only the fields bound before the
			// failure.
			e.printStackTrace();
		}
		
		return v;
	}
	
	/**
	 * item is set only when the holder is created, so it keeps the entry the view was first
	 * inflated for, which is the value the reuse check in getView compares.
	 */
	private class ViewHolder
	{
		private TextView codeView = null;
		private TextView nameView = null;
		private TextView categoryView = null;
		private FrameLayout allergyLayout = null;
		private FrameLayout gmoLayout = null;
		private FrameLayout animalLayout = null;
		private FrameLayout hyperactivityLayout = null;
		private FrameLayout carcinogenicLayout = null;
		private FrameLayout childrenLayout = null;
		private FrameLayout ueLayout = null;
		private SearchResult item = null;
		
		private ViewHolder(TextView codeView, TextView nameView, TextView categoryView, FrameLayout allergyLayout, FrameLayout gmoLayout, 
				FrameLayout animalLayout, FrameLayout hyperactivityLayout, FrameLayout carcinogenicLayout, FrameLayout childrenLayout, FrameLayout ueLayout, SearchResult item)
		{
			this.codeView = codeView;
			this.nameView = nameView;
			this.categoryView = categoryView;
			this.allergyLayout = allergyLayout;
			this.gmoLayout = gmoLayout;
			this.animalLayout = animalLayout;
			this.hyperactivityLayout = hyperactivityLayout;
			this.carcinogenicLayout = carcinogenicLayout;
			this.childrenLayout = childrenLayout;
			this.ueLayout = ueLayout;
			this.item = item;
		}
	}
}
