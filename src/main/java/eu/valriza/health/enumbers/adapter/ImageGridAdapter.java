/*
 * Supplies grid cells that show an ItemCard icon and name. Icons are decoded off the UI thread by
 * a single worker thread and handed back through a per-cell ImageHandler, which drops the result
 * if the ImageView has since been rebound to another position. A decoded icon is cached on
 * ItemCard.icon, so later binds of that card skip loading. A short, nearly still touch on an icon
 * counts as a tap and is reported to the owner's handler as message 1 with the position in arg1
 * and the card in obj. Decoding reads the image bounds first and picks a power-of-two sample size,
 * retrying with smaller targets after an OutOfMemoryError.
 */
package eu.valriza.health.enumbers.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.health.enumbers.R;
import eu.valriza.health.enumbers.e.IconItem;
import eu.valriza.health.enumbers.e.ItemCard;
import eu.valriza.health.enumbers.tools.TimeUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageGridAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private ArrayList<ItemCard> items;
	private Handler handler = null;
	/**
	 * When true, getView starts no loads and cells show only icons that are already cached,
	 * possibly none.
	 */
	public boolean imageLoadingDisabled = false;
	private ThreadPoolExecutor loaderExecutor;
	private Resources resources;

	// Gesture code
	PointF touchDownPoint = new PointF();
	private long lastTouchTime;
	/**
	 * Milliseconds between down and up for a tap; tapSlop is the allowed travel in pixels on each
	 * axis.
	 */
	private final int tapTimeout = 400; 
	private final int tapSlop = 10; 

	
	
	/**
	 * Plays a press animation on down, clears it on up or cancel, and turns a quick, short up into
	 * a click plus a handler message. It always returns false, so the view's own touch handling
	 * still runs.
	 */
	public class ItemTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try 
			{
				PointF point = new PointF(event.getX(), event.getY());
				Animation anim = null;
				
				switch (event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
					{
						lastTouchTime = TimeUtils.nowMillis();
						
						// Salva il punto iniziale
						touchDownPoint.set(point);
						
						// Animazione
						anim = AnimationUtils.loadAnimation(context, R.anim.anim_item_grid_down);
						
				    	try {
							if (v != null)
								v.clearAnimation();
						} catch (Exception e2) {
						}
				    	
						v.startAnimation(anim);
						
						break;
					}
					
					case MotionEvent.ACTION_UP:
					{
						long timeDelta = TimeUtils.nowMillis() - lastTouchTime;
						int dX = (int) Math.abs(point.x - touchDownPoint.x);
						int dY = (int) Math.abs(point.y - touchDownPoint.y);
	
				    	try {
							if (v != null)
								v.clearAnimation();
						} catch (Exception e2) {
						}
						
						// Example: an up 250 ms after the down and 4 px away counts as a tap; one
						// at 450 ms, or 12 px away on either axis, does not.
						if (timeDelta < tapTimeout && dX < tapSlop && dY < tapSlop)
						{
							// Simula il click
							v.performClick();
							
							// The position comes from the tag that getView sets on each bind, so
							// it matches the card currently shown.
							int position = (Integer) v.getTag();
							ItemCard item = items.get(position);

							sendHandlerMessage(1, position, 0, item);
						}
						
						break;
					}
					
					case MotionEvent.ACTION_MOVE:
						break;
					
					case MotionEvent.ACTION_CANCEL:
					{
				    	try {
							if (v != null)
								v.clearAnimation();
						} catch (Exception e2) {
						}
						
						break;
					}
					
					default:
						break;
				}
			} catch (Exception e) {
			}
			
			return false;
		}
	}
	
	/**
	 * Bound to the thread that creates it, which is the UI thread when loadImage runs from
	 * getView, so setImageBitmap runs there.
	 */
	public static class ImageHandler extends Handler
	{
		private int position;
		private ImageView target;
		
		public ImageHandler(int position, ImageView target)
		{
			super();
			this.position = position;
			this.target = target;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			try {

				int idx = (Integer) target.getTag();
				// The cell may have been recycled for another position while the image loaded; a
				// tag mismatch discards the stale bitmap.
				if (idx != position)
					return;
				
				if (msg.obj != null)
				{
					Bitmap bitmap = (Bitmap) msg.obj;
					
					target.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
			}
		}
	}
	
	///
	/// Asyncronous image loader
	///
	public void loadImage(final int position, final ImageView imageView, final ItemCard theItem)
	{
		// Pins this request to the position and view as they are now, so ImageHandler can spot a
		// later rebind.
		final Handler imageHandler = new ImageHandler(position, imageView);
		
		Runnable imageLoader = new Runnable() {
			
			@Override
			public void run()
			{
				Bitmap bitmap = null;
				
				try {

					// Recupera le dimensioni dell'icona
					int w = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_width);
					int h = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_height);

					// Recupera il display metrics
				    DisplayMetrics metrics = resources.getDisplayMetrics();
					// Converts the pixel size back by the screen density; for example, a 96 px
					// dimension at density 2.0 gives a 48 px target.
					int targetW = (int) (w / metrics.density);
					int targetH = (int) (h / metrics.density);

					// Carica l'immagine da risorse
					IconItem image = decodeBitmapSafely(resources, theItem.iconResId, 1, targetW, targetH, "");
					// The drawable is stored even when decoding yielded no bitmap, so getView will
					// not start another load for that card.
					bitmap = image.image;
					BitmapDrawable icon = new BitmapDrawable(resources, bitmap);
					theItem.icon = icon;
					
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
				
				// Only a decoded bitmap is posted; on failure the cell keeps whatever it shows.
				if (bitmap != null)
				{
					try {
						Message msg = new Message();
						msg.obj = bitmap;
						imageHandler.sendMessage(msg);
					} catch (Exception e2) {
					}
				}
			}
		};
		
		// Avvia il loader
		loaderExecutor.execute(imageLoader);
	}
	
	
	
	/**
	 * Doubles the sample size while both halved sides would still exceed the request. Example:
	 * 400x300 with a 48x48 request gives halves 200 and 150; size 2 still exceeds (100, 75) and
	 * size 4 stops (50, 37), so the result is 4, decoding to 100x75.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
		// Original dimensions
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) 
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	// Decode a scaled bitmap
	public Bitmap decodeScaledBitmap(Resources res, int id, int reqWidth, int reqHeight, boolean scaleExactly)
	{
		Bitmap bitmap = null;
		
		// Prima, decodifica con inJustDecodeBounds=true per controllare le dimensioni
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass only fills outWidth and outHeight without allocating pixels, which
	    // calculateInSampleSize needs.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, id, options);

	    // Calcola inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decodifica il bitmap con le inSampleSize impostate
	    options.inJustDecodeBounds = false;
	    bitmap = BitmapFactory.decodeResource(res, id, options);
	    
		// With scaleExactly the sampled bitmap is stretched, without filtering, to the exact
		// requested size; the loader passes false.
		if (bitmap != null && scaleExactly == true)
			bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
		
		return bitmap;
	}

	
	// Decode a scaled bitmap with automatic source resize when OOM
	public IconItem decodeBitmapSafely(Resources res, int id, int index, int reqWidth, int reqHeight, String log)
	{
		// Tries up to four decodes, dividing the target by 1, 2, 4 and then 6 for an index of 1
		// after each OutOfMemoryError. index records the divisor that worked; after four failures
		// image stays null.
		IconItem bitmap = new IconItem(1, null);
		
		boolean recycle = false; 
		
		int nretry = 4;
		int actualIdx = index;
		int numOfScales = 0;
		
		while (nretry > 0)
		{ 
			try 
			{
				if (bitmap.image == null)
					bitmap.image = decodeScaledBitmap(res, id, reqWidth / actualIdx, reqHeight / actualIdx, false);
			
				nretry = 0;
				
				bitmap.index = actualIdx;
				
				nretry = 0;
			} 
			catch (OutOfMemoryError e) 
			{
				nretry--;
				actualIdx = index * 2 * ++numOfScales;
				recycle = true;
			}
			catch (Exception e) 
			{
			}
		

			// recycled old bitmap 
			if (recycle == true)
			{
				try {
					if (bitmap.image != null)
					{
						bitmap.image.recycle();
						bitmap.image = null;
					}
				} catch (Exception e2) {
				}
				
				recycle = false;
			}
		}
		
		return bitmap;
	}
	
	public ImageGridAdapter(Context context, int layoutResId, ArrayList<ItemCard> items, Handler handler) 
    {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        this.resources = this.context.getResources();
        this.handler = handler;
        inflater = (LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        
        // One worker thread, so loads run one at a time in submission order. It ends once idle.
        loaderExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        loaderExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
        // Lets the single thread end when idle; later execute calls start a new one.
        loaderExecutor.allowCoreThreadTimeOut(true);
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
		TextView name = null;
		ImageView image = null;
		
		try {

			GridViewHolder holder = null;
			
			// Se esiste delle view, recupera il suo tag
			if (v != null)
				holder = (GridViewHolder) v.getTag();

			// Recupera l'item corrente
			ItemCard item = items.get(i);
						
			// se la holder non esiste, crea la view
			if (holder == null) 
			{
				// Crea la view
				v = inflater.inflate(layoutResId, null);
				
				// Recupera i controlli
				image = (ImageView) v.findViewById(R.id.i_igv_iv_imageview);
				// Each bind below resets the tags, so both ImageHandler and the touch listener
				// read the current position.
				image.setTag(i);
				
				name = (TextView) v.findViewById(R.id.i_igv_tv_name);
				name.setTag(i);
				
				// crea la holder ed inizializzala
				holder = new GridViewHolder(image, name, false, item);
				
				// Assegna alla view corrente la holder
				v.setTag(holder);
			}
			else
			{
				// Recupera da cache i controlli
				image = holder.imageView;
				name = holder.nameView;
			}

			// Carica l'immagine se non ancora presente
			if (item.icon == null && imageLoadingDisabled == false)
			{
				try {
					// Carica l'immagine asyncronamente
					loadImage(i, holder.imageView, item);
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
			}
			
			// Assegna i dati all'item item
			holder.imageView.setTag(i);
			// A null icon clears the image, so a recycled cell does not show the previous card's
			// picture while its own loads.
			holder.imageView.setImageDrawable(item.icon);
			holder.imageView.setOnTouchListener(new ItemTouchListener());
			
			holder.nameView.setTag(i);
			holder.nameView.setText(context.getResources().getString(item.nameResId));
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	
	/**
	 * selectedDirection is accepted but not stored.
	 */
	public class GridViewHolder
	{
		public TextView nameView;
		public ImageView imageView;
		public ItemCard item;

		public GridViewHolder(ImageView imageView, TextView nameView, Boolean selectedDirection, ItemCard item)
		{
			this.imageView = imageView;
			this.nameView = nameView;
			this.item = item;
		}
	}

	private void sendHandlerMessage(int msgType, int arg1, int arg2, ItemCard source)
	{
		Message msg = handler.obtainMessage();
		msg.what = msgType;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		
		// Only type 1 carries the card in obj.
		if (msgType == 1)
			msg.obj = source;

		handler.sendMessage(msg);
	}		
}
