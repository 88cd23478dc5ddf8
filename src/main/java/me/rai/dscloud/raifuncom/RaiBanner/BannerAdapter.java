/*
 * Pager adapter for a looping image banner. It reports a huge page count when there is more than
 * one item and maps each page position back onto the list with a modulo. Each page inflates a cell
 * layout, shows the item's bitmap, and then loads the item's image URL with Glide when one is set.
 * A shared touch listener raises the public pause flag while a finger is down or moving, and the
 * auto-scroll thread in RaiAdBanner reads that flag. A click either opens a matching commodity
 * from mArrayList or hands the item to the update listener, while setPrimaryItem keeps mShowId on
 * the visible item's id.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.R;

public class BannerAdapter extends PagerAdapter {

	private List<RaiAdBannerData> mList ;
	private LayoutInflater inflater;

	/**
	 * Searched on type-3 clicks, and any entry whose id equals the item's mQa opens the detail
	 * activity. While it is empty, type-3 clicks do nothing.
	 */
	public ArrayList<CommodityAdapterData> mArrayList = new ArrayList<>();

	public String mShowId = "";

	private Context context;
	/**
	 * The touch listener writes this on the UI thread, and the auto-scroll thread in RaiAdBanner
	 * reads and clears it, which is why it is volatile.
	 */
	public volatile boolean pause = false;
	/**
	 * Returning false lets the click listener still receive the tap. ACTION_CANCEL leaves pause as
	 * it is, so a cancelled gesture keeps it true until the scroll thread clears it.
	 */
	private View.OnTouchListener imageButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//Button 被點擊…
					pause = true;
					break;
				case MotionEvent.ACTION_MOVE:
					//手指在Button上移動…
					pause = true;
					break;
				case MotionEvent.ACTION_UP:
					//放開Button…（即離開其上方）
					pause = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					//系統取消…（可能是本次觸摸非法）
					break;
			}

			return false;
		}
	};
	public RaiAdBanner.OnUpdateListener mOnUpdateListener;
	public BannerAdapter(Context context, List<RaiAdBannerData> list, RaiAdBanner.OnUpdateListener onUpdateListener) {
		this.mList = list;		
		this.context = context;
		mOnUpdateListener = onUpdateListener;
	}

	public int getListSize() {
		if (mList == null)
			return 0;

		return mList.size();
	}

	@Override
	public int getCount() {
		// With exactly one item the pager shows a single page; otherwise Integer.MAX_VALUE pages
		// make the loop practically endless. An empty list also takes the MAX_VALUE branch, and
		// instantiateItem then inflates a blank cell.
		if( mList.size() == 1)
			return 1;
		else
			return Integer.MAX_VALUE;
	}

	@Override
	public float getPageWidth(int position) {

		return 1.0f;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 當數據size為空時
		if (mList == null || mList.size() == 0) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.cell_pager_image, container, false);
		}
		// Example: with 3 items, position 1073741823 gives 1073741823 % 3 = 0, which is the first
		// item.
		RaiAdBannerData data = mList.get(position % mList.size());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.cell_pager_image, container, false);
		ImageView imageView = view.findViewById(R.id.imageview);
		imageView.setImageBitmap(data.getBitmap());
		// The item is stored as the view's tag so the click listener below can read it back from
		// the clicked view.
		imageView.setTag(data);

		// An empty URL leaves the bitmap that was set above in place.
		if(data.getImageUrl().equals(""))
		{

		}
		else
			Glide.with(context)
					.load(data.getImageUrl())
					.fitCenter()
					.into(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RaiAdBannerData Bdata = (RaiAdBannerData)v.getTag();

				// type 3: open the matching commodity
				if(Bdata.type == 3)
				{
					// Each match starts its own activity, so duplicate ids in mArrayList open the
					// detail screen more than once.
					for (int j = 0; j < mArrayList.size() ; j++)
					{
						CommodityAdapterData adapterData = mArrayList.get(j);

						if( adapterData.id.equals(Bdata.mQa) )
						{
							Intent intent = new Intent(context, DynamicViewItemActivity.class);
							intent.putExtra("id",adapterData.id);
							intent.putExtra("title", adapterData.title);
							intent.putExtra("subtitle", adapterData.publish_At);
							intent.putExtra("content", adapterData.content);
							intent.putExtra("cover", adapterData.cover);

							context.startActivity(intent);

						}
					}
				}
				else
				{
					// Other types reach the listener only when the item carries a non-empty mQa
					// value.
					if( Bdata.mQa != null &&
											!Bdata.mQa.equals("")   )
					{
						mOnUpdateListener.onClick(Bdata);
					}
				}
			}
		});

		imageView.setOnTouchListener(imageButtonTouchListener);
		
		// The pager expects instantiateItem to add the view itself. The returned view is also the
		// key object compared in isViewFromObject.
		container.addView(view);

		
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Holds the id of the page shown. The auto-scroll reports it after each advance.
		if (mList != null && mList.size() > 0)
			mShowId = mList.get(position % mList.size()).mID;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned, and the cast requires the root of
		// cell_pager_image to be a ConstraintLayout.
		container.removeView((ConstraintLayout) object);
	}

}
