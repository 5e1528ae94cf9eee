/*
 * Maps an int holder code to a row layout and to a holder object that binds one data item into
 * that row. It does this for flat lists and for one two-level expandable list. A caller first
 * inflates a view with createConvertView or one of the createConvertExpandable methods. It then
 * passes that view and the same code to the matching create method, and calls setInfo on the
 * holder for each bind. Each holder looks up view ids from its own layout, so both calls must use
 * the same code. Holders read MySharedPreferences to mark selected rows, open links in
 * MyWebViewActivity or start other activities on taps, and report positions or checkbox states to
 * a caller Handler through MessageDispatcher. The issue holder also asks the application handler
 * for a PDF link and downloads the file on an AsyncTask.
 */
package com.torvibex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.base.threadpool.GrandCentralPool;
import com.torvibex.base.ui.MyBanner;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.XLHRatingBar;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.base.webview.WebViewType;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.CatInfo;
import com.torvibex.bean.CheckboxInfo;
import com.torvibex.bean.CityInfo;
import com.torvibex.bean.FilterInfo;
import com.torvibex.bean.MarketInfo;
import com.torvibex.bean.StoreInfo;
import com.torvibex.constant.DataType;
import com.torvibex.home.HomeItem;
import com.torvibex.home.gallery.PhotoWallActivity;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.search.ListingItemInfo;
import com.torvibex.side.CommentsAndReviewItem;
import com.torvibex.side.IssueInfo;
import com.torvibex.side.MyPDFViewActivity;
import com.torvibex.util.DataConverter;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.T;
import com.torvibex.util.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ViewHolderFactory {
	/**
	 * Log tag shared by every nested holder, including the banner click logs and the download
	 * task's messages.
	 */
	private static String TAG = "ViewHolderFactory";

	/**
	 * Returns null when the inflater is null or the code is not listed, e.g. DIRECTORY_CATEGORY,
	 * which only the expandable methods handle.
	 */
	public View createConvertView(LayoutInflater inflater, int Type) {
		View view = null;
		if (inflater != null) {
			switch (Type) {
			case HolderType.HOME_ITEM:
				// Each layout is inflated with no parent, so layout_ attributes on the root
				// element of the XML are not applied at this point.
				view = inflater.inflate(R.layout.home_item, null);
				break;
			case HolderType.DIRECTORY_STORE:
				view = inflater.inflate(R.layout.directory_store_item, null);
				break;
			case HolderType.DIRECTORY_NEARBY:
				view = inflater.inflate(R.layout.directory_nearby_item, null);
				break;
			case HolderType.DIRECTORY_REGION:
				view = inflater.inflate(R.layout.directory_region_item, null);
				break;
			case HolderType.EVENTS_STORE:
				view = inflater.inflate(R.layout.events_store_item, null);
				break;
			case HolderType.CATEGORY_THREE_ITEM:
				view = inflater.inflate(R.layout.category_three_item, null);
				break;
			case HolderType.GUIDES_ITEM:
				view = inflater.inflate(R.layout.guide_item, null);
				break;
			case HolderType.NEWS_ITEM:
				view = inflater.inflate(R.layout.news_acticle_item, null);
				break;
			case HolderType.GALLERY_ITEM:
				view = inflater.inflate(R.layout.gallery_item, null);
				break;
			case HolderType.VIDEO_ITEM:
				view = inflater.inflate(R.layout.video_item, null);
				break;
			case HolderType.CITY_ITEM:
			// CITY_ITEM and UPLOAD_EVENT_CITY_ITEM share city_item, but the latter gets
			// UploadEventCityHolder, which compares against a different stored city id.
			case HolderType.UPLOAD_EVENT_CITY_ITEM:
				view = inflater.inflate(R.layout.city_item, null);
				break;
			case HolderType.SEARCH_SEARCHHISTORY_ITEM:
			// The two search word lists share both the layout and SearchCommonItemHolder.
			case HolderType.SEARCH_POPULARSEARCH_ITEM:
				view = inflater.inflate(R.layout.search_common_item, null);
				break;
			case HolderType.SEARCH_LISTINGS_ITEM:
				view = inflater.inflate(R.layout.search_listing_item, null);
				break;
			case HolderType.SEARCH_ARTICLES_ITEM:
				view = inflater.inflate(R.layout.search_article_item, null);
				break;
			case HolderType.SEARCH_EVENTS_ITEM:
				view = inflater.inflate(R.layout.search_event_item, null);
				break;
			case HolderType.FAVOURITES_ITEM:
				view = inflater.inflate(R.layout.favourites_item, null);
				break;
			case HolderType.COMMENTS_ITEM:
				view = inflater.inflate(R.layout.comments_item, null);
				break;
			case HolderType.REVIEW_ITEM:
				view = inflater.inflate(R.layout.review_item, null);
				break;
			case HolderType.ISSUE_ITEM:
				view = inflater.inflate(R.layout.issue_item, null);
				break;
			case HolderType.POPUPWINDOW_COMMON_ITEM:
				view = inflater.inflate(R.layout.popupwindow_common_item, null);
				break;
			case HolderType.POPUPWINDOW_WEEK_ITEM:
				view = inflater.inflate(R.layout.popupwindow_checkbox_item, null);
				break;
			// The week and month boxes share the checkbox layout. Their holders differ only in the
			// message code they send.
			case HolderType.POPUPWINDOW_MONTH_ITEM:
				view = inflater.inflate(R.layout.popupwindow_checkbox_item, null);
				break;
			case HolderType.AROUND_ME_ITEM:
				view = inflater.inflate(R.layout.around_me_item, null);
				break;
			case HolderType.VENUE_ITEM:
				view = inflater.inflate(R.layout.search_venue_item, null);
				break;
			case HolderType.MARKET_ITEM:
				view = inflater.inflate(R.layout.market_item, null);
				break;
			}
		} else {
			MyLogger.v(TAG, "createConvertView-->inflater is null!");
		}
		return view;
	}

	/**
	 * Returns null when convertView is null or the code is not listed. The handler is passed on
	 * only for POPUPWINDOW_WEEK_ITEM and POPUPWINDOW_MONTH_ITEM.
	 */
	public  MyListHolder createViewHolder(View convertView, int Type,Context context,Handler handler) {
		// The view must come from createConvertView called with the same code, because each holder
		// finds its child views by ids from that layout. Every holder constructor receives the
		// context, which it keeps for Glide, preferences and starting activities.
		MyListHolder viewHolder = null;
		if (convertView != null) {
			switch (Type) {
			case HolderType.HOME_ITEM:
				// HomeHolder and the other flat holders are static nested classes, so they can be
				// built without reference to this factory's state.
				viewHolder = new HomeHolder(convertView, context);
				break;
			case HolderType.DIRECTORY_STORE:
				viewHolder = new DirectoryStoreHolder(convertView,context);
				break;
			case HolderType.DIRECTORY_NEARBY:
 				viewHolder = new DirectoryNearbyHolder(convertView,context);
				break;
			case HolderType.DIRECTORY_REGION:
 				viewHolder = new DirectoryRegionHolder(convertView,context);
				break;
			case HolderType.EVENTS_STORE:
 				viewHolder = new EventsStoreHolder(convertView,context);
				break;
			case HolderType.CATEGORY_THREE_ITEM:
				viewHolder = new CategoryThreeHolder(convertView,context);
 				break;
			case HolderType.GUIDES_ITEM:
				viewHolder = new GuideItemHolder(convertView,context);
				break;
			case HolderType.NEWS_ITEM:
				viewHolder = new NewsItemHolder(convertView,context);
				break;
			case HolderType.GALLERY_ITEM:
				viewHolder = new GalleryItemHolder(convertView,context);
 				break;
			case HolderType.VIDEO_ITEM:
				viewHolder = new VideoHolder(convertView,context);
 				break;
			case HolderType.CITY_ITEM:
				viewHolder = new CityHolder(convertView,context);
				break;
			case HolderType.SEARCH_SEARCHHISTORY_ITEM:
			case HolderType.SEARCH_POPULARSEARCH_ITEM:
				viewHolder = new SearchCommonItemHolder(convertView,context);
				break;
			case HolderType.SEARCH_LISTINGS_ITEM:
				viewHolder = new SearchListingHolder(convertView, context);
				break;
			case HolderType.SEARCH_ARTICLES_ITEM:
				viewHolder = new SearchArticleHolder(convertView, context);
				break;
			case HolderType.SEARCH_EVENTS_ITEM:
				viewHolder = new SearchEventHolder(convertView, context);
				break;
			case HolderType.FAVOURITES_ITEM:
				viewHolder = new FavouritesItemHolder(convertView, context);
				break;
			case HolderType.COMMENTS_ITEM:
				viewHolder = new CommentsItemHolder(convertView, context);
				break;
			case HolderType.REVIEW_ITEM:
				viewHolder = new ReviewItemHolder(convertView, context);
				break;
			case HolderType.ISSUE_ITEM:
				viewHolder = new IssueItemHolder(convertView, context);
				break;
			case HolderType.POPUPWINDOW_COMMON_ITEM:
				viewHolder = new PopupCommonHolder(convertView, context);
				break;
			case HolderType.POPUPWINDOW_WEEK_ITEM:
				viewHolder = new PopupWeekboxHolder(convertView, context,handler);
				break;
			case HolderType.POPUPWINDOW_MONTH_ITEM:
				viewHolder = new PopupMonthboxHolder(convertView, context,handler);
				break;
			case HolderType.UPLOAD_EVENT_CITY_ITEM:
				viewHolder = new UploadEventCityHolder(convertView, context);
				break;
			case HolderType.AROUND_ME_ITEM:
				viewHolder = new AroundMeItemHolder(convertView, context);
				break;
			case HolderType.VENUE_ITEM:
				viewHolder = new VenueItemHolder(convertView, context);
				break;
			case HolderType.MARKET_ITEM:
				viewHolder = new MarketItemHolder(convertView, context);
				break;
			}
		}
		return viewHolder;
	}
	
	/**
	 * Only DIRECTORY_CATEGORY has an expandable group layout. Any other code returns null.
	 */
	public View createConvertExpandableGroupView(LayoutInflater inflater,
			int Type) {
		// Mirrors createConvertView for group rows. A null inflater is logged and gives null, and
		// so does any code other than DIRECTORY_CATEGORY.
		View view = null;

		if (inflater != null) {
			switch (Type) {
			case HolderType.DIRECTORY_CATEGORY:
				view = inflater.inflate(R.layout.common_group_item, null);
				break;
			}
		} else {
			MyLogger.e("ViewHolderFactory",
					"createConvertView, inflater is null");
		}

		return view;
	}

	/**
	 * Returns null when convertView is null or the code is not DIRECTORY_CATEGORY.
	 * DirectoryCategoryGroupHolder is an inner, non-static class, so it is created through this
	 * factory instance, unlike the flat holders.
	 */
	public MyExpandableGroupViewHolder createExpandableGroupHolder(
			View convertView, int Type, boolean isShowImage,Context con) {
		MyExpandableGroupViewHolder viewHolder = null;

		if (convertView != null) {
			switch (Type) {
			
			case HolderType.DIRECTORY_CATEGORY:
				// The holder is always given DIRECTORY_CATEGORY, whatever isShowImage is.
				viewHolder = new DirectoryCategoryGroupHolder(convertView, isShowImage, HolderType.DIRECTORY_CATEGORY,con);
				break;
			}
		}

		return viewHolder;
	}
	
	/**
	 * Only DIRECTORY_CATEGORY has an expandable child layout, paired with DirectoryCategoryChildHolder.
	 */
	public View createConvertExpandableChildView(LayoutInflater inflater,
			int Type) {
		View view = null;

		if (inflater != null) {
			switch (Type) {
			
			case HolderType.DIRECTORY_CATEGORY:
				view = inflater.inflate(R.layout.common_child_item, null);
				break;
			}
		} else {
			MyLogger.e("ViewHolderFactory",
					"createConvertView, inflater is null");
		}

		return view;
	}

	/**
	 * Returns null when convertView is null or the code is not DIRECTORY_CATEGORY. The holder
	 * built here is an inner class tied to this factory instance, like the group holder.
	 */
	public MyExpandableChildViewHolder createExpandableChildHolder(
			View convertView, int Type, boolean isShowImage,Context con) {
		MyExpandableChildViewHolder viewHolder = null;

		if (convertView != null) {
			switch (Type) {
			case HolderType.DIRECTORY_CATEGORY:
				viewHolder = new DirectoryCategoryChildHolder(convertView,
						isShowImage, HolderType.DIRECTORY_CATEGORY,con);
				break;
			}
		}

		return viewHolder;
	}
	
	/**
	 * Binds a FilterInfo group title for the expandable category list. imgIndicator is not
	 * declared in this class, so the assignment sets the inherited field from
	 * MyExpandableGroupViewHolder to the indicator image found in common_group_item.
	 */
	public class DirectoryCategoryGroupHolder extends
			MyExpandableGroupViewHolder {
		private int type;
		private TextView tvName;
		
		public DirectoryCategoryGroupHolder(View convertView,
				boolean isShowImage, int type,Context con) {
			if (convertView != null) {
				
				this.tvName = (TextView)convertView.findViewById(R.id.tv_title);
				this.imgIndicator = (ImageView)convertView.findViewById(R.id.img_indicator);
				this.type = type;
				
			}
		}

		@Override
		public void setInfo(Object Info, int Position, Handler Invoker,
				boolean showImage, boolean showcheckbox) {
			// super.setInfo runs before the cast. A null Info then leaves the title that a
			// recycled row already shows.
			super.setInfo(Info, Position, Invoker, showImage, showcheckbox);
			
			FilterInfo info = (FilterInfo) Info;
			if (info != null) {
				this.tvName.setText(info.getTitle());
			}
		}
	}
	

	/**
	 * Binds one FilterInfo child row: a title with a selected state, and an optional nested list
	 * of sub filters shown in lvSub. Taps go to the Invoker handler as CATEGORY_SEARCH with an int
	 * array of positions, which has two entries for a child without sub filters and three for a
	 * sub item.
	 */
	public class DirectoryCategoryChildHolder extends
			MyExpandableChildViewHolder {
		/**
		 * Sub filter list from the last bind. It is replaced on every setInfo and is the data the
		 * per-holder adapter shows.
		 */
		private List<FilterInfo> subList;
		private TextView tv_name;
		private MyListView lvSub;
		private Context mContext;
		private MyListAdapter adapterSub ;
		private int type;
		public DirectoryCategoryChildHolder(View convertView, boolean isShowImage,
				int type ,Context con) {
			if (convertView != null) {
				this.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				this.lvSub = (MyListView)convertView.findViewById(R.id.lv_sub);
				this.mContext = con;
				// CATEGORY_THREE_ITEM maps to category_three_item and CategoryThreeHolder,
				// whose setInfo casts to FilterInfo, the element type of the sub list. One adapter
				// per holder is reused across binds through setData.
				this.adapterSub = new MyListAdapter(con, HolderType.CATEGORY_THREE_ITEM);
				this.type = type;
			}
		}

		@Override
		public void setInfo(Object Info, final int GroupPosition,
				final int ChildPosition, final Handler Invoker,
				boolean showImage, boolean showcheckbox) {
			super.setInfo(Info, GroupPosition, ChildPosition, Invoker,
					showImage, showcheckbox);
			
			FilterInfo info = (FilterInfo) Info;
			if (info != null) {
				
				final String title  = info.getTitle();
				if(Validator.isEffective(title)){
					this.tv_name.setText(title);
					// The selected state follows isMark, so a marked filter shows highlighted. It
					// is only updated when the title is non-empty.
					if(info.isMark()){
						this.tv_name.setSelected(true);
					}else{
						this.tv_name.setSelected(false);
					}
				}
				
				// Read on every bind, even when empty, because a recycled row may move from a
				// child with sub filters to one without, or back.
				this.subList = info.getSubFilterList();		         
				
				if(this.subList==null){
					MyLogger.i("title:"+title+"g :"+GroupPosition+",c:"+ChildPosition+"subList == null");
				}
				else{
					MyLogger.i("title"+title+"g :"+GroupPosition+",c:"+ChildPosition+",size:"+subList.size());
				}
				
				// A non-empty list makes the title a show/hide toggle for lvSub and routes taps on
				// sub items. A null or empty list hides lvSub and makes the title itself the
				// search target. Both branches install a new title listener, so a recycled row
				// never keeps the other case's behaviour.
				if(subList != null && subList.size()>0){
					// The adapter gets the new list before it is attached to lvSub. The same
					// adapter instance is attached again on each bind.
					this.adapterSub.setData(this.subList);	
					this.lvSub.setAdapter(adapterSub);
					this.lvSub.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// 使用三个数据 一个是组下标一个是child下标 还有一个就是该subchild下标。
							int[] positions = new int[]{GroupPosition,ChildPosition,position};
							// The closure captures the positions of this bind. For group 1, child
							// 2 and sub item 0 the handler receives {1, 2, 0}.
							MessageDispatcher.sendMessage(Invoker,MessageType.CATEGORY_SEARCH, positions);
							return;
						}
					});
					this.tv_name.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								// Only GONE turns into VISIBLE. Any other state, including
								// INVISIBLE, turns into GONE.
								if(lvSub.getVisibility()==View.GONE){
									lvSub.setVisibility(View.VISIBLE);
								}else{
									lvSub.setVisibility(View.GONE);
								}
						}
					});
				}else{
					this.lvSub.setVisibility(View.GONE);
					this.tv_name.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only the array length differs from a sub item tap: {GroupPosition,
							// ChildPosition} here, so group 1, child 2 sends {1, 2}.
							int[] positions = new int[]{GroupPosition,ChildPosition};
							MessageDispatcher.sendMessage(Invoker,MessageType.CATEGORY_SEARCH, positions);
							return;
						}
					});
				}
			
			}
		}
	}
	
	/**
	 * Binds a HomeItem as a full-width image row.
	 */
	static class HomeHolder extends MyListHolder {

		Context context;
		ImageView imageView;

		public HomeHolder(View convertView, Context context) {
			this.context = context;
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			HomeItem homeItem = (HomeItem) object;
			// The ratios 1.0 and 0.5 given to setViewLayoutParams match the requested image size:
			// screen width by half of it, so 1080 by 540 on a 1080-pixel-wide screen.
			HardWare.setViewLayoutParams(context, imageView, 1.0, 0.5);

			if (Validator.isEffective(homeItem.getImg())) {

				Glide.with(context)
						.load(DataConverter.getCutImageUrl(homeItem.getImg(),
								HardWare.getScreenWidth(context),
								(int) (0.5 * HardWare.getScreenWidth(context)),
								0))
								.dontAnimate()
						.placeholder(R.drawable.bg_default)
						.into(imageView);
			}

		}
	}
	


	/**
	 * Binds a StoreInfo as an optional carousel banner above a store card. The card shows a cover
	 * image with a gradient overlay, star rating, review count, distance and name. Taps on a
	 * banner page or on the card open links in MyWebViewActivity.
	 */
	static class DirectoryStoreHolder extends MyListHolder {
		private Context context;
		private MyBanner mBanner;
		private RelativeLayout rlStore;
		private ImageView imageView;
		private ImageView ivGradient;
		private XLHRatingBar rbStar;
		private TextView tvReview;
		private TextView tvDistance;
		private TextView tvName;

		public DirectoryStoreHolder(View convertView, Context context) {
			this.context = context;
			// The banner style and delay are set once per holder, not on each bind.
			mBanner = (MyBanner) convertView.findViewById(R.id.banner);
			mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
			mBanner.setDelayTime(3000);

			rlStore = (RelativeLayout) convertView.findViewById(R.id.rl_store);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			ivGradient = (ImageView) convertView.findViewById(R.id.bg_directory_gradient);
			rbStar = (XLHRatingBar) convertView.findViewById(R.id.ratingBar);
			tvReview = (TextView) convertView.findViewById(R.id.tv_review);
			tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			final StoreInfo storeInfo = (StoreInfo) object;
			if (storeInfo != null) {
				// 加载轮播图
				List<CarouselInfo> carouselInfoList = storeInfo.getCarouselInfoList();
				// A null or empty carousel list hides the banner. This holder, unlike the event
				// and article holders, does not consult isFirst.
				if (carouselInfoList != null && carouselInfoList.size() > 0) {
					mBanner.setVisibility(View.VISIBLE);
					// Titles and image URLs are filled in one loop, so index i of each array comes
					// from carousel entry i.
					String[] titles = new String[carouselInfoList.size()];
					List<String> imageUrls = new ArrayList<String>();

					for (int i = 0; i < carouselInfoList.size(); i++) {
						titles[i] = carouselInfoList.get(i).getSubject();
						imageUrls.add(carouselInfoList.get(i).getFileurl());
					}

					mBanner.setBannerTitle(titles);
					mBanner.setImages(imageUrls,
							new MyBanner.OnLoadImageListener() {

								@Override
								public void OnLoadImage(ImageView view,
										Object url) {
									// Each page image is requested at full screen width and 9/14
									// of it in height, truncated to int. A 1080-pixel width gives
									// 9 * 1080 / 14 = 694.28, so 694.
									int width = HardWare
											.getScreenWidth(context);
									int height = (int) (9.0 * HardWare
											.getScreenWidth(context) / 14.0);
									Glide.with(context)
											.load(DataConverter.getCutImageUrl(
													(String) url,
													width,
													height,
													0))
											.dontAnimate()
											.placeholder(R.drawable.bg_default)
											.into(view);
								}
							});
					mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
						@Override
						public void OnBannerClick(View view, int position) {
							MyLogger.i(TAG, "click banner position:" + position);
							// The list is read again from storeInfo at tap time, and entry
							// position-1 is taken. Position 1 therefore maps to the first carousel
							// entry. An empty click URL opens nothing.
							String url = storeInfo.getCarouselInfoList().get(position-1).getClickUrl();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url,WebViewType.DIRECTORY_BANNER);
							}
						}
					});
				} else {
					mBanner.setVisibility(View.GONE);
				}

				// 设置门店的基本信息
				if (!Validator.isEffective(storeInfo.getId())) {
					rlStore.setVisibility(View.GONE);
				} else {
					rlStore.setVisibility(View.VISIBLE);
					// Both the card and the gradient overlay read storeInfo.getLink() when tapped,
					// and an empty link does nothing.
					rlStore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = storeInfo.getLink();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url,storeInfo.getCoverpic());
							}
						}
					});

					// item宽高比锁定为2：1
					HardWare.setViewLayoutParams(context, imageView, 1.0, 0.5);
					ivGradient.setImageResource(R.drawable.bg_directory_gradient);
					// The gradient gets the same 1.0 and 0.5 ratios as the cover image, so both
					// views are sized alike. It takes its own click listener below.
					HardWare.setViewLayoutParams(context, ivGradient, 1.0, 0.5);
					
					ivGradient.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String url = storeInfo.getLink();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url,WebViewType.DIRECTORY_STORE);
							}
						}
					});
					if (Validator.isEffective(storeInfo.getCoverpic())) {
	
						// The cover image is requested at screen width by half of it, truncated:
						// 1080 by 540 on a 1080-pixel-wide screen.
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(
										storeInfo.getCoverpic(),
										HardWare.getScreenWidth(context),
										(int) (HardWare
												.getScreenWidth(context) * 0.5),
										0))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(imageView);
					}

					// Stars are shown only when there is at least one review. With 12 reviews and
					// a rate of 4, the row shows "12 Reviews" and 4 stars. A rate of 7 falls
					// outside 0..5 and shows 0 stars. With no reviews the row shows the default
					// review string and 0 stars.
					if (storeInfo.getTotalViews() > 0) {
						tvReview.setText(storeInfo.getTotalViews()
								+ " Reviews");
						if (storeInfo.getRate() >= 0
								&& storeInfo.getRate() <= 5) {
							rbStar.setCountSelected(storeInfo.getRate());
						} else {
							rbStar.setCountSelected(0);
						}
					} else {
						rbStar.setCountSelected(0);
						tvReview.setText(context
								.getResources()
								.getString(R.string.default_review));
					}

					// The distance text is only replaced when a distance is present.
					// DataConverter.getStringByDistance formats it.
					if (Validator.isEffective(storeInfo.getDistance())) {
						tvDistance
								.setText(DataConverter
										.getStringByDistance(storeInfo
												.getDistance()));
					}

					if (Validator.isEffective(storeInfo.getFulltitle())) {
						tvName.setText(storeInfo.getFulltitle());
					}

				}
			}
		}
	}
	
	/**
	 * Binds a FilterInfo title and highlights it when it equals the directory nearby tag saved in
	 * MySharedPreferences. The highlight is refreshed on each bind.
	 */
	static class DirectoryNearbyHolder extends MyListHolder {
		private Context context;
		private TextView tvTitle;

		public DirectoryNearbyHolder (View convertView, Context context) {
			this.context = context;
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			FilterInfo filterInfo = (FilterInfo) object;
			if (filterInfo != null) {
				String title = filterInfo.getTitle();
				if (Validator.isEffective(title)) {
					tvTitle.setText(title);
					if (title.equals(MySharedPreferences.getInstance()
							.getDirectoryNearbyTag(context))) {
						tvTitle.setSelected(true);
					} else {
						tvTitle.setSelected(false);
					}
				}
			}
		}
	}
	
	/**
	 * Binds a FilterInfo title and highlights it when it equals the saved directory region tag,
	 * read from MySharedPreferences on each bind.
	 */
	static class DirectoryRegionHolder extends MyListHolder {

		private Context context;
		private TextView tvTitle;

		public DirectoryRegionHolder(View convertView, Context context) {
			this.context = context;
			tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			FilterInfo filterInfo = (FilterInfo) object;
			if (filterInfo != null) {
				String title = filterInfo.getTitle();
				if (Validator.isEffective(title)) {
					tvTitle.setText(title);
					if (title.equals(MySharedPreferences.getInstance()
							.getDirectoryRegionTag(context))) {
						tvTitle.setSelected(true);
					} else {
						tvTitle.setSelected(false);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Binds a StoreInfo as an event row. The banner and card follow the store holder, but the card
	 * shows the next event date and year instead of a rating and distance.
	 */
	static class EventsStoreHolder extends MyListHolder {
		private Context context;
		private MyBanner mBanner;
		private RelativeLayout rlStore;
		private ImageView imageView;
		private ImageView ivGradient;
		private LinearLayout llDate;
		private TextView tvMonthDay;
		private TextView tvYear;
		private TextView tvName;

		public EventsStoreHolder(View convertView, Context context) {
			this.context = context;
			mBanner = (MyBanner) convertView.findViewById(R.id.banner);
			mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
			mBanner.setDelayTime(3000);

			rlStore = (RelativeLayout) convertView.findViewById(R.id.rl_store);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);

			ivGradient = (ImageView) convertView
					.findViewById(R.id.bg_event_gradient);
			llDate = (LinearLayout) convertView.findViewById(R.id.ll_date);
			tvMonthDay = (TextView) convertView
					.findViewById(R.id.tv_month_day);
			tvYear = (TextView) convertView.findViewById(R.id.tv_year);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			final StoreInfo storeInfo = (StoreInfo) object;
			if (storeInfo != null) {
				// 加载轮播图
				List<CarouselInfo> carouselInfoList = storeInfo
						.getCarouselInfoList();
				if (carouselInfoList != null && carouselInfoList.size() > 0) {
					mBanner.setVisibility(View.VISIBLE);
					String[] titles = new String[carouselInfoList.size()];
					List<String> imageUrls = new ArrayList<String>();

					for (int i = 0; i < carouselInfoList.size(); i++) {
						titles[i] = carouselInfoList.get(i).getSubject();
						imageUrls.add(carouselInfoList.get(i).getFileurl());
					}

					mBanner.setBannerTitle(titles);
					mBanner.setImages(imageUrls,
							new MyBanner.OnLoadImageListener() {

								@Override
								public void OnLoadImage(ImageView view,
										Object url) {
									int width = HardWare
											.getScreenWidth(context);
									int height = (int) (9.0 * HardWare
											.getScreenWidth(context) / 14.0);
									Glide.with(context)
											.load(DataConverter.getCutImageUrl(
													(String) url,
													width,
													height,
													0))
											.dontAnimate()
											.placeholder(R.drawable.bg_default)
											.into(view);
								}
							});
					mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
						@Override
						public void OnBannerClick(View view, int position) {
							MyLogger.i(TAG, "click banner position:" + position);
							String url = storeInfo.getCarouselInfoList().get(position-1).getClickUrl();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});
				} else {
					// Without carousel entries the banner is still shown for the entry marked
					// isFirst and hidden for every other entry.
					if (storeInfo.isFirst()) {
						mBanner.setVisibility(View.VISIBLE);
					} else {
						mBanner.setVisibility(View.GONE);
					}
				}

				// 设置门店的基本信息
				if (!Validator.isEffective(storeInfo.getId())) {
					rlStore.setVisibility(View.GONE);
				} else {
					rlStore.setVisibility(View.VISIBLE);
					rlStore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = storeInfo.getLink();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});

					// item宽高比锁定为2：1
					HardWare.setViewLayoutParams(context, imageView, 1.0, 0.5);
			        ivGradient.setImageResource(R.drawable.bg_directory_gradient);
	
					if (Validator.isEffective(storeInfo.getCoverpic())) {
	
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(
										storeInfo.getCoverpic(),
										HardWare.getScreenWidth(context),
										(int) (HardWare
												.getScreenWidth(context) * 0.5),
										1))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(imageView);
					}

					
					// A missing next date falls back to HardWare.getCurDate(). The text is split
					// on "-": two parts are read as month and day, and three parts as year, month
					// and day. Only the three-part form sets tvYear. Any other part count leaves
					// both date texts as they were.
					String nextDate = storeInfo.getNextDate();
					if(!Validator.isEffective(nextDate)){
						nextDate = HardWare.getCurDate();
					}
					String[] nextDateArr = nextDate.split("-");
					if(nextDateArr!=null){
						if(nextDateArr.length==2){
							int month = Integer.parseInt(nextDateArr[0]);
							int day = Integer.parseInt(nextDateArr[1]);
							// getEventDateFrom returns two strings, which are joined in reverse
							// order with a space: newStr[1], then newStr[0].
							String[] newStr = DataConverter.getEventDateFrom(month, day);
							if(newStr!=null && newStr.length == 2){
								String monthAndDay = newStr[1]+" "+newStr[0];
								MyLogger.i("monthAndDay:"+monthAndDay);
								SpannableString msp=new SpannableString(monthAndDay);
								// The SuperscriptSpan covers indices 2 and 3 of the joined text,
								// because the end index 4 is exclusive. This relies on the joined
								// text being at least four characters long.
								msp.setSpan(new SuperscriptSpan(), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tvMonthDay.setText(msp);
							}
						}else if(nextDateArr.length==3){
							int month = Integer.parseInt(nextDateArr[1]);
							int day = Integer.parseInt(nextDateArr[2]);
							String[] newStr = DataConverter.getEventDateFrom(month, day);
							if(newStr!=null && newStr.length == 2){
								String monthAndDay = newStr[1]+" "+newStr[0];
								MyLogger.i("monthAndDay:"+monthAndDay);
								SpannableString msp=new SpannableString(monthAndDay);
								msp.setSpan(new SuperscriptSpan(), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tvMonthDay.setText(msp);
							}
							// In the three-part form the first part, the year, is shown as the raw
							// text.
							tvYear.setText(nextDateArr[0]);
						}
					}

					if (Validator.isEffective(storeInfo.getFulltitle())) {
						tvName.setText(storeInfo.getFulltitle());
					}

				}
			}
		}
	}

	/**
	 * Binds the title of a FilterInfo sub filter. This is the row type that
	 * DirectoryCategoryChildHolder's adapter uses for its nested list.
	 */
	static class CategoryThreeHolder extends MyListHolder {


		private Context context;
		private TextView tvName;

		public CategoryThreeHolder(View convertView,Context context){
			this.context = context;
			tvName = (TextView)convertView.findViewById(R.id.tv_name);
		}
		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			
			FilterInfo info  = (FilterInfo)object;
			if(info!=null){
				if(Validator.isEffective(info.getTitle())){
					this.tvName.setText(info.getTitle());
				}
			}
		}
	}
	

	/**
	 * Binds the cover picture of a CatInfo as a wide guide banner.
	 */
	static class GuideItemHolder extends MyListHolder {

		private Context context;
		private ImageView imageView;

		public GuideItemHolder(View convertView, Context context) {
			this.context = context;
			imageView = (ImageView) convertView
					.findViewById(R.id.iv_guide_item);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			CatInfo storeInfo = (CatInfo) object;
			if (storeInfo != null) {
				// 0.28512396694214875 equals 69/242, the same ratio used for the requested height.
				// A 1080-pixel width gives 69 * 1080 / 242 = 307.9, so 307.
				HardWare.setViewLayoutParams(context, imageView, 1.0, 0.28512396694214875);
				int width = HardWare.getScreenWidth(context);
				int height = (int) (69.0 * HardWare.getScreenWidth(context) / 242.0);
				Glide.with(context)
						.load(DataConverter.getCutImageUrl(
								storeInfo.getCoverpic(), width, height,
								0))
						.dontAnimate().placeholder(R.drawable.bg_defualt_520_148)
						.into(imageView);

			}
		}
	}


	/**
	 * Binds an ArticleInfo as an optional carousel banner above an article card. The card holds a
	 * 2:1 cover, a title, a description and a coloured "By author，date" line. Taps open the
	 * article link.
	 */
	static class NewsItemHolder extends MyListHolder {
		private Context context;
		private MyBanner mBanner;
		private RelativeLayout rlStore;
		private ImageView imageView;
		private TextView tvTitle;
		private TextView tvAuthorAndDate;
		private TextView tvIntroduce;

		public NewsItemHolder(View convertView, Context context) {
			this.context = context;
			mBanner = (MyBanner) convertView.findViewById(R.id.banner);
			mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
			mBanner.setDelayTime(3000);

			rlStore = (RelativeLayout) convertView.findViewById(R.id.rl_store);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvAuthorAndDate = (TextView) convertView
					.findViewById(R.id.tv_author_and_date);
			tvIntroduce = (TextView) convertView.findViewById(R.id.tv_introduce);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			final ArticleInfo info = (ArticleInfo) object;
			if (info != null) {
				// 加载轮播图
				List<CarouselInfo> carouselInfoList = info
						.getCarouselInfoList();
				if (carouselInfoList != null && carouselInfoList.size() > 0) {
					mBanner.setVisibility(View.VISIBLE);
					String[] titles = new String[carouselInfoList.size()];
					List<String> imageUrls = new ArrayList<String>();

					for (int i = 0; i < carouselInfoList.size(); i++) {
						titles[i] = carouselInfoList.get(i).getSubject();
						imageUrls.add(carouselInfoList.get(i).getFileurl());
					}

					mBanner.setBannerTitle(titles);
					mBanner.setImages(imageUrls,
							new MyBanner.OnLoadImageListener() {

								@Override
								public void OnLoadImage(ImageView view,
										Object url) {
									int width = HardWare
											.getScreenWidth(context);
									int height = (int) (9.0 * HardWare
											.getScreenWidth(context) / 14.0);
									Glide.with(context)
											.load(DataConverter.getCutImageUrl(
													(String) url,
													width,
													height,
													0))
											.dontAnimate()
											.placeholder(R.drawable.bg_default)
											.into(view);
								}
							});
					mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
						@Override
						public void OnBannerClick(View view, int position) {
							MyLogger.i(TAG, "click banner position:" + position);
							String url = info.getCarouselInfoList().get(position-1).getClickUrl();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});
				} else {
					// As for events, the entry marked isFirst keeps the banner visible even when
					// it has no carousel entries.
					if (info.isFirst()) {
						mBanner.setVisibility(View.VISIBLE);
					} else {
						mBanner.setVisibility(View.GONE);
					}
				}

				if (!Validator.isEffective(info.getId())) {
					rlStore.setVisibility(View.GONE);
				} else {
					rlStore.setVisibility(View.VISIBLE);
					rlStore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = info.getLink();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});

					// item宽高比锁定为2：1
					HardWare.setViewLayoutParams(context, imageView, 1.0, 0.5);
	
					if (Validator.isEffective(info.getCoverpic())) {
	
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(
										info.getCoverpic(),
										HardWare.getScreenWidth(context),
										(int) (HardWare
												.getScreenWidth(context) * 0.5),
										0))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(imageView);
					}

					if (Validator.isEffective(info.getFulltitle())) {
						tvTitle.setText(info.getFulltitle());
					}
					if (Validator.isEffective(info.getDescription())) {
						tvIntroduce.setText(info.getDescription());
					}
					// The author line is written only when both author and publish time are
					// present. Otherwise the recycled row keeps its earlier text.
					if (Validator.isEffective(info.getAuthor())
							&& Validator.isEffective(info.getPubtime())) {
						tvAuthorAndDate.setText("By " + info.getAuthor()
								+ "，" + info.getPubtime());
						SpannableStringBuilder builder = new SpannableStringBuilder(
								tvAuthorAndDate.getText().toString());

						ForegroundColorSpan blueSpan = new ForegroundColorSpan(
								context.getResources().getColor(
										R.color.author_and_date));
						// For an author of length 3 the text is "By abc，date". The span runs from
						// index 2 to 6, exclusive, and colours the space before the author and the
						// three author characters, but not the full-width comma.
						builder.setSpan(blueSpan, 2,
								info.getAuthor().length() + 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvAuthorAndDate.setText(builder);
					}
				}
			}
		}
	}

	/**
	 * Binds an ArticleInfo as a gallery row. The banner logic matches the news row, and the card
	 * opens PhotoWallActivity instead of a web page.
	 */
	static class GalleryItemHolder extends MyListHolder {
		private Context context;
		private MyBanner mBanner;
		private RelativeLayout rlGallery;
		private ImageView imageView;
		private TextView tvTitle;
		private TextView tvTime;

		public GalleryItemHolder(View convertView, Context context) {
			this.context = context;
			mBanner = (MyBanner) convertView.findViewById(R.id.banner);
			mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
			mBanner.setDelayTime(3000);
			rlGallery = (RelativeLayout) convertView
					.findViewById(R.id.rl_gallery);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTime = (TextView) convertView.findViewById(R.id.tv_favourite_time);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			final ArticleInfo info = (ArticleInfo) object;
			if (info != null) {
				// 加载轮播图
				List<CarouselInfo> carouselInfoList = info
						.getCarouselInfoList();
				if (carouselInfoList != null && carouselInfoList.size() > 0) {
					mBanner.setVisibility(View.VISIBLE);
					String[] titles = new String[carouselInfoList.size()];
					List<String> imageUrls = new ArrayList<String>();

					for (int i = 0; i < carouselInfoList.size(); i++) {
						titles[i] = carouselInfoList.get(i).getSubject();
						imageUrls.add(carouselInfoList.get(i).getFileurl());
					}

					mBanner.setBannerTitle(titles);
					mBanner.setImages(imageUrls,
							new MyBanner.OnLoadImageListener() {

								@Override
								public void OnLoadImage(ImageView view,
										Object url) {
									int width = HardWare
											.getScreenWidth(context);
									int height = (int) (9.0 * HardWare
											.getScreenWidth(context) / 14.0);
									Glide.with(context)
											.load(DataConverter.getCutImageUrl(
													(String) url,
													width,
													height,
													0))
											.dontAnimate()
											.placeholder(R.drawable.bg_default)
											.into(view);
								}
							});
					mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
						@Override
						public void OnBannerClick(View view, int position) {
							MyLogger.i(TAG, "click banner position:" + position);
							String url = info.getCarouselInfoList().get(position-1).getClickUrl();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});
				} else {
					if (info.isFirst()) {
						mBanner.setVisibility(View.VISIBLE);
					} else {
						mBanner.setVisibility(View.GONE);
					}
				}

				if (!Validator.isEffective(info.getId())) {
					rlGallery.setVisibility(View.GONE);
				} else {
					rlGallery.setVisibility(View.VISIBLE);
					rlGallery.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The intent carries the article id and channel "4", the same value
							// FavouritesItemHolder uses to treat an item as a gallery.
							Intent intent =new Intent(context, PhotoWallActivity.class);
							intent.putExtra("id", info.getId());
							intent.putExtra("channel","4");
							context.startActivity(intent);
						}
					});

					// The ratio 7/13 matches the requested height: 1080 * 7 / 13 = 581.5, so 581
					// on a 1080-pixel-wide screen.
					HardWare.setViewLayoutParams(context, imageView, 1.0, (7.0/13) );
	
					if (Validator.isEffective(info.getCoverpic())) {
	
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(
										info.getCoverpic(),
										HardWare.getScreenWidth(context),
										(int) (HardWare
												.getScreenWidth(context) * 7.0 / 13.0),
										0))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(imageView);
					}

					if (Validator.isEffective(info.getFulltitle())) {
						// The title width is fixed at 163/264 of the screen width, so 1080 gives
						// 666.8, truncated to 666. It is only changed when a title is present.
						RelativeLayout.LayoutParams rlpp  = (android.widget.RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
						rlpp.width=(int) (HardWare.getScreenWidth(context)*163/264.0);
						tvTitle.setText(info.getFulltitle());
					}
				}
			}
		}
	}
	

	
	/**
	 * Binds an ArticleInfo as a video row. It follows the news row, with a play icon over a 2:1
	 * cover, and taps open the link in MyWebViewActivity.
	 */
	static class VideoHolder extends MyListHolder {
		private Context context;
		private MyBanner mBanner;
		private RelativeLayout rlVideo;
		private ImageView imageView;
		private ImageView ivPlay;
		private TextView tvTitle;
		private TextView tvAuthorAndDate;
		private TextView tvIntroduce;

		public VideoHolder(View convertView, Context context) {
			this.context = context;
			mBanner = (MyBanner) convertView.findViewById(R.id.banner);
			mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
			mBanner.setDelayTime(3000);
			rlVideo = (RelativeLayout) convertView.findViewById(R.id.rl);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
			// The play icon does not depend on the bound item, so it is sized once here with the
			// ratios 1/6 and 1.0.
			HardWare.setViewLayoutParams(context, ivPlay, (1.0/6.0),1.0);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvAuthorAndDate = (TextView) convertView
					.findViewById(R.id.tv_author_and_date);
			tvIntroduce = (TextView) convertView.findViewById(R.id.tv_introduce);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			final ArticleInfo info = (ArticleInfo) object;
			if (info != null) {
				// 加载轮播图
				List<CarouselInfo> carouselInfoList = info
						.getCarouselInfoList();
				if (carouselInfoList != null && carouselInfoList.size() > 0) {
					mBanner.setVisibility(View.VISIBLE);
					String[] titles = new String[carouselInfoList.size()];
					List<String> imageUrls = new ArrayList<String>();

					for (int i = 0; i < carouselInfoList.size(); i++) {
						titles[i] = carouselInfoList.get(i).getSubject();
						imageUrls.add(carouselInfoList.get(i).getFileurl());
					}

					mBanner.setBannerTitle(titles);
					mBanner.setImages(imageUrls,
							new MyBanner.OnLoadImageListener() {

								@Override
								public void OnLoadImage(ImageView view,
										Object url) {
									int width = HardWare
											.getScreenWidth(context);
									int height = (int) (9.0 * HardWare
											.getScreenWidth(context) / 14.0);
									Glide.with(context)
											.load(DataConverter.getCutImageUrl(
													(String) url,
													width,
													height,
													0))
											.dontAnimate()
											.placeholder(R.drawable.bg_default)
											.into(view);
								}
							});
					mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
						@Override
						public void OnBannerClick(View view, int position) {
							MyLogger.i(TAG, "click banner position:" + position);
							String url = info.getCarouselInfoList().get(position-1).getClickUrl();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});
				} else {
					if (info.isFirst()) {
						mBanner.setVisibility(View.VISIBLE);
					} else {
						mBanner.setVisibility(View.GONE);
					}
				}

				if (!Validator.isEffective(info.getId())) {
					rlVideo.setVisibility(View.GONE);
				} else {
					rlVideo.setVisibility(View.VISIBLE);
					rlVideo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = info.getLink();
							if(Validator.isEffective(url)){
								MyWebViewActivity.startWebViewActivity(context, url);
							}
						}
					});

					// item宽高比锁定为2：1
					HardWare.setViewLayoutParams(context, imageView, 1.0, (0.5));
	
					if (Validator.isEffective(info.getCoverpic())) {
	
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(
										info.getCoverpic(),
										HardWare.getScreenWidth(context),
										(int) (HardWare
												.getScreenWidth(context) * 0.5),
										0))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(imageView);
					}

					if (Validator.isEffective(info.getFulltitle())) {
						tvTitle.setText(info.getFulltitle());
					}
					if (Validator.isEffective(info.getDescription())) {
						tvIntroduce.setText(info.getDescription());
					}
					if (Validator.isEffective(info.getAuthor())
							&& Validator.isEffective(info.getPubtime())) {
						// Same author line as the news row. The colour span runs from index 2 to
						// the author length plus 3, covering the space and the author.
						tvAuthorAndDate.setText("By " + info.getAuthor()
								+ "，" + info.getPubtime());
						SpannableStringBuilder builder = new SpannableStringBuilder(
								tvAuthorAndDate.getText().toString());
						ForegroundColorSpan blueSpan = new ForegroundColorSpan(
								context.getResources().getColor(
										R.color.author_and_date));
						builder.setSpan(blueSpan, 2,
								info.getAuthor().length() + 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvAuthorAndDate.setText(builder);
					}
				}
			}
		}
	}
	
	
	/**
	 * Binds a CityInfo name and highlights it when its id equals the city id saved in
	 * MySharedPreferences. Entries without an effective id keep their previous selected state.
	 */
	static class CityHolder extends MyListHolder {
		private Context context;
		private TextView tvCity;

		public CityHolder(View convertView, Context context) {
			this.context = context;
			tvCity = (TextView) convertView.findViewById(R.id.tv_city);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			CityInfo city = (CityInfo) object;
			if (city != null) {
				String cityName = city.getName();
				if (Validator.isEffective(cityName)) {
					tvCity.setText(cityName);
					String cityId = city.getId();
					if(Validator.isEffective(cityId)){
						if (cityId.equals(MySharedPreferences.getInstance()
								.getCityId(context))) {
							tvCity.setSelected(true);
						} else {
							tvCity.setSelected(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same binding as CityHolder, used for UPLOAD_EVENT_CITY_ITEM.
	 */
	static class UploadEventCityHolder extends MyListHolder {
		private Context context;
		private TextView tvCity;

		public UploadEventCityHolder(View convertView, Context context) {
			this.context = context;
			tvCity = (TextView) convertView.findViewById(R.id.tv_city);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			CityInfo city = (CityInfo) object;
			if (city != null) {
				String cityName = city.getName();
				if (Validator.isEffective(cityName)) {
					tvCity.setText(cityName);
					String cityId = city.getId();
					if(Validator.isEffective(cityId)){
						// Matched against the upload event city id, which is what separates
						// UPLOAD_EVENT_CITY_ITEM from CITY_ITEM.
						if (cityId.equals(MySharedPreferences.getInstance()
								.getUploadEventCityId(context))) {
							tvCity.setSelected(true);
						} else {
							tvCity.setSelected(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The item for both search word lists is a plain String. An empty or null string leaves the
	 * recycled text unchanged.
	 */
	static class SearchCommonItemHolder extends MyListHolder {
		private Context context;
		private TextView tvSearch;

		public SearchCommonItemHolder(View convertView, Context context) {
			this.context = context;
			tvSearch = (TextView) convertView.findViewById(R.id.tv_search);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			String  search = (String) object;
			if (Validator.isEffective(search)) {
					tvSearch.setText(search);
			}
		}
	}
	
	/**
	 * Binds a ListingItemInfo image and title for the listings search results.
	 */
	static class SearchListingHolder extends MyListHolder {
		private Context context;
		private ImageView  imageView;
		private TextView tvTitle;
		public SearchListingHolder (View convertView, Context context) {
			this.context = context;
			imageView = (ImageView)convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		}
		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			ListingItemInfo info = (ListingItemInfo) object;
			if (info != null) {
				// 0.33185840707964603 equals 75/226, the same ratio used for the requested height.
				// A 1080-pixel width gives 75 * 1080 / 226 = 358.4, so 358.
				HardWare.setViewLayoutParams(context, imageView, 1.0, 0.33185840707964603);

				if (Validator.isEffective(info.getImageUrl())) {
					int width = HardWare.getScreenWidth(context);
					int height = (int) (75.0 * width / 226.0);
					Glide.with(context)
							.load(DataConverter.getCutImageUrl(
									info.getImageUrl(), width, height,
									0))
							.dontAnimate()
							.placeholder(R.drawable.bg_default)
							.into(imageView);
				}

				if (Validator.isEffective(info.getTitle())) {
					tvTitle.setText(info.getTitle());
				}
				
			}
		}
	}
	
	/**
	 * Binds an ArticleInfo cover at 75/226 of the screen width and the article's full title for
	 * the article search results.
	 */
	static class SearchArticleHolder extends MyListHolder {
		private Context context;
		private ImageView  imageView; 
		private TextView tvtitle;
		public SearchArticleHolder (View convertView, Context context) {
			this.context = context;
			imageView = (ImageView)convertView.findViewById(R.id.iv_logo);
			tvtitle = (TextView) convertView.findViewById(R.id.tv_title);
		}
		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			ArticleInfo info = (ArticleInfo)object;
			if (info != null) {
				HardWare.setViewLayoutParams(context, imageView, 1.0, 0.33185840707964603);
				if (Validator.isEffective(info.getCoverpic())) {
					Glide.with(context)
							.load(DataConverter.getCutImageUrl(
									info.getCoverpic(),
									HardWare.getScreenWidth(context),
									(int) (HardWare.getScreenWidth(context) * 75.0 / 226.0),
									0))
							.dontAnimate()
							.placeholder(R.drawable.bg_default)
							.into(imageView);
				}


				if (Validator.isEffective(info.getFulltitle())) {
					tvtitle.setText(info.getFulltitle());
				}
				else{
					// The title is cleared rather than left alone, so a recycled row does not show
					// the previous article's title.
					tvtitle.setText("");
				}
			}
		}
	}
	/**
	 * Binds a StoreInfo event search result: cover, next date and title. The title view is looked
	 * up by R.id.iv_title in search_event_item.
	 */
	static class SearchEventHolder extends MyListHolder {
		private Context context;
		private ImageView  imageView;
		private TextView tvMonthDay;
		private TextView tvYear;
		private TextView tvTitle;
		public SearchEventHolder (View convertView, Context context) {
			this.context = context;
			imageView = (ImageView)convertView.findViewById(R.id.iv_logo);
			tvMonthDay = (TextView) convertView.findViewById(R.id.tv_month_day);
			tvYear = (TextView) convertView.findViewById(R.id.tv_year);
			tvTitle =(TextView) convertView.findViewById(R.id.iv_title);
		}
		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			StoreInfo storeInfo = (StoreInfo)object;
			if (storeInfo != null) {
				
				HardWare.setViewLayoutParams(context, imageView, 1.0, 0.33185840707964603);
				if (Validator.isEffective(storeInfo.getCoverpic())) {
					Glide.with(context)
					.load(DataConverter.getCutImageUrl(
							storeInfo.getCoverpic(),
							HardWare.getScreenWidth(context),
							(int) (HardWare
									.getScreenWidth(context) * 75.0 / 226.0),
							0))
					.dontAnimate()
					.placeholder(R.drawable.bg_default)
					.into(imageView);
				}
				
				// The date follows the same rules as EventsStoreHolder: the current date is used
				// when empty, and the text is split on "-" into two or three parts. Only the
				// three-part form writes the year.
				String nextDate = storeInfo.getNextDate();
				if(!Validator.isEffective(nextDate)){
					nextDate = HardWare.getCurDate();
				}
				String[] nextDateArr = nextDate.split("-");
				if(nextDateArr!=null){
					if(nextDateArr.length==2){
						int month = Integer.parseInt(nextDateArr[0]);
						int day = Integer.parseInt(nextDateArr[1]);
						String[] newStr = DataConverter.getEventDateFrom(month, day);
						if(newStr!=null && newStr.length == 2){
							String monthAndDay = newStr[1]+" "+newStr[0];
							MyLogger.i("monthAndDay:"+monthAndDay);
							SpannableString msp=new SpannableString(monthAndDay);
							msp.setSpan(new SuperscriptSpan(), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvMonthDay.setText(msp);
						}
					}else if(nextDateArr.length==3){
						int month = Integer.parseInt(nextDateArr[1]);
						int day = Integer.parseInt(nextDateArr[2]);
						String[] newStr = DataConverter.getEventDateFrom(month, day);
						if(newStr!=null && newStr.length == 2){
							String monthAndDay = newStr[1]+" "+newStr[0];
							MyLogger.i("monthAndDay:"+monthAndDay);
							SpannableString msp=new SpannableString(monthAndDay);
							msp.setSpan(new SuperscriptSpan(), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvMonthDay.setText(msp);
						}
						tvYear.setText(nextDateArr[0]);
					}
				}
				

				if (Validator.isEffective(storeInfo.getFulltitle())) {
					tvTitle.setText(storeInfo.getFulltitle());
				}
				else{
					// An empty title is cleared so a recycled row does not keep another event's
					// name.
					tvTitle.setText("");
				}
			}
		}
	}
	
	/**
	 * Holds two alternative layouts in one row and shows one of them per item: a large gallery
	 * card, or a compact row with a thumbnail, title and the time the item was added.
	 */
	static class FavouritesItemHolder extends MyListHolder {
		private Context context;
		private LinearLayout llCommonFavourites;
		private ImageView imageView;
		private TextView tvTitle;
		private TextView tvTime;
		private RelativeLayout rlGallery;
		private ImageView ivGalleryLogo;
		private TextView tvGalleryTitle;

		public FavouritesItemHolder(View convertView, Context context) {
			this.context = context;
			llCommonFavourites = (LinearLayout) convertView.findViewById(R.id.ll_commmon_favourites);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTime = (TextView) convertView.findViewById(R.id.tv_favourite_time);
			rlGallery = (RelativeLayout) convertView.findViewById(R.id.rl_gallery);
			ivGalleryLogo = (ImageView)convertView.findViewById(R.id.iv_gallery_logo);
			tvGalleryTitle = (TextView)convertView.findViewById(R.id.tv_gallery_title);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			final ArticleInfo info = (ArticleInfo) object;
			if (info != null) {
				// "4" is the gallery channel
				if ("4".equals(info.getTypeId())) {
					// The two containers are always switched as a pair, so exactly one of them is
					// visible after each bind.
					llCommonFavourites.setVisibility(View.GONE);
					rlGallery.setVisibility(View.VISIBLE);
					
					// The gallery image uses the 7/13 ratio of GalleryItemHolder. A 1080-pixel
					// width requests 1080 by 581.
					HardWare.setViewLayoutParams(context, ivGalleryLogo, 1.0, (7.0/13));

					if (Validator.isEffective(info.getCoverpic())) {
						
						int width = HardWare.getScreenWidth(context);
						int height = (int) (width * 7.0 / 13.0);
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(info.getCoverpic(), width, height,0))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(ivGalleryLogo);
					}

					if (Validator.isEffective(info.getFulltitle())) {
						tvGalleryTitle.setText(info.getFulltitle());
					}
					
				}else{
					llCommonFavourites.setVisibility(View.VISIBLE);
					rlGallery.setVisibility(View.GONE);
					// The thumbnail is 96/288 of the screen width, and its height is 7/11 of that.
					// A 1080-pixel width gives 360, then 360 * 7 / 11 = 229.1, so the request is
					// 360 by 229.
					HardWare.setViewLayoutParams(context, imageView, (96.0/288.0), (7.0/11.0));
					
					if (Validator.isEffective(info.getCoverpic())) {
						
						int width = (int)(HardWare.getScreenWidth(context)*96/288.0);
						int height = (int) (width * 7.0 / 11.0);
						Glide.with(context)
								.load(DataConverter.getCutImageUrl(info.getCoverpic(), width, height,
										0))
								.dontAnimate()
								.placeholder(R.drawable.bg_default)
								.into(imageView);
					}

					if (Validator.isEffective(info.getFulltitle())) {
						tvTitle.setText(info.getFulltitle());
					}
					if (Validator.isEffective(info.getFavTime())) {
						// The favourite time is prefixed with "Added " and shown only when
						// present.
						tvTime.setText("Added " +info.getFavTime());
					}
				}
				
				

			}
		}
	}
	
	/**
	 * Binds a CommentsAndReviewItem as a comment row: the commented article's cover and title, the
	 * comment text and its time.
	 */
	static class CommentsItemHolder extends MyListHolder {
		private Context context;
		private ImageView imageView;
		private TextView tvTitle;
		private TextView tvSubTitle;
		private TextView tvTime;

		public CommentsItemHolder(View convertView, Context context) {
			this.context = context;
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvSubTitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
			tvTime = (TextView) convertView.findViewById(R.id.tv_favourite_time);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			final CommentsAndReviewItem info = (CommentsAndReviewItem) object;
			if (info != null) {
				HardWare.setViewLayoutParams(context, imageView, (144.0/410.0), (96.0/144.0));
	
				if (info.getArc() != null && Validator.isEffective(info.getArc().getCoverpic())) {
					// The thumbnail is 144/410 of the screen width, and its height is 96/144 of
					// that. A 1080-pixel width gives 379.3, so 379, then 379 * 96 / 144 = 252.7,
					// so 252.
					int width = (int)(HardWare.getScreenWidth(context)*144/410.0);
					int height = (int) (width * 96/144.0);
					Glide.with(context)
							.load(DataConverter.getCutImageUrl(info.getArc().getCoverpic(), width, height,
									0))
							.dontAnimate()
							.placeholder(R.drawable.bg_default)
							.into(imageView);
				}

				
				if (Validator.isEffective(info.getArc().getFulltitle())) {
					tvTitle.setText(info.getArc().getFulltitle());
				}
				if (Validator.isEffective(info.getPubTime())) {
					tvTime.setText("Added " +info.getPubTime());
				}
				if (Validator.isEffective(info.getContent())) {
					tvSubTitle.setText(info.getContent());
				}

			}
		}
	}
	
	/**
	 * Binds a CommentsAndReviewItem as a review row with the article's cover and title, a star
	 * score, the review text and its time. A tap opens the article link.
	 */
	static class ReviewItemHolder extends MyListHolder {
		private Context context;
		private LinearLayout llReview;
		private ImageView imageView;
		private TextView tvTitle;
		private TextView tvSubTitle;
		private XLHRatingBar rbStar;
		private TextView tvTime;
		
		public ReviewItemHolder(View convertView, Context context) {
			this.context = context;
			llReview = (LinearLayout) convertView.findViewById(R.id.ll_review);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			tvSubTitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
			rbStar = (XLHRatingBar) convertView.findViewById(R.id.ratingBar);
			tvTime = (TextView) convertView.findViewById(R.id.tv_review_time);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			final CommentsAndReviewItem info = (CommentsAndReviewItem) object;
			if (info != null) {
				
				HardWare.setViewLayoutParams(context, imageView, (97.0/273.0), (64.0/97.0));

				if (info.getArc() != null && Validator.isEffective(info.getArc().getCoverpic())) {
					
					// The thumbnail is 97/273 of the screen width, and its height is 64/97 of
					// that. A 1080-pixel width gives 383, then 383 * 64 / 97 = 252.7, so 252.
					int width = (int)(HardWare.getScreenWidth(context)*97/273.0);
					int height = (int) (width * 64.0/97.0);
					Glide.with(context)
							.load(DataConverter.getCutImageUrl(info.getArc().getCoverpic(), width, height,0))
							.dontAnimate()
							.placeholder(R.drawable.bg_default)
							.into(imageView);
				}
				
				// The listener reads getArc() and its link at tap time. It does nothing when
				// either is missing.
				llReview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (info != null && info.getArc()!=null) {
							String url = info.getArc().getLink();
							if (Validator.isEffective(url)) {
								MyWebViewActivity.startWebViewActivity(context,url);
							}
						}

					}
				});

				if (Validator.isEffective(info.getArc().getFulltitle())) {
					tvTitle.setText(info.getArc().getFulltitle());
				}
				if (Validator.isEffective(info.getPubTime())) {
					tvTime.setText("Added " +info.getPubTime());
				}
				String  rat = info.getScore();
				try{
					// The score is parsed as a decimal and truncated, so "4.7" shows 4 stars.
					// Values outside 0..5 show 0. A null or non-numeric score throws, is caught,
					// and shows 0 too, not a recycled row's stars.
					double ratNum = Double.parseDouble(rat);
					if(ratNum>=0&&ratNum<=5){
						rbStar.setCountSelected((int)ratNum);
					}else{
						rbStar.setCountSelected(0);
					}
				}catch(Exception e){
					rbStar.setCountSelected(0);
				}
				if (Validator.isEffective(info.getContent())) {
					tvSubTitle.setText(info.getContent());
				}
			}
		}
	}
	
	/**
	 * Binds an IssueInfo magazine row with a cover, a title, a time and two buttons. One button
	 * opens the issue online. The other downloads its PDF, shows the percentage while the download
	 * runs and then opens the saved file. The steps run in this order: the tap calls getPdfUrl,
	 * the reply reaches handler, and handler starts DownLoadAsyncTask.
	 */
	static class IssueItemHolder extends MyListHolder {
		private Context context;
		private LinearLayout llIssue;
		private ImageView imageView;
		private TextView tvTitle;
		private TextView tvTime;
		private Button bnDown;
		private Button bnOnline;
		/**
		 * Issue bound to this row at present; setInfo replaces it. The click listeners and the
		 * reply handler read it, and a running download compares its own issue with it to learn
		 * whether the row still shows that issue.
		 */
		private IssueInfo info;  
		private String pdfFilePath;  // 下载完成后的Pdf文件路径
		public IssueItemHolder(View convertView, Context context) {
			this.context = context;
			llIssue = (LinearLayout) convertView.findViewById(R.id.ll_issue);
			imageView = (ImageView) convertView.findViewById(R.id.iv_logo);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			bnDown = (Button) convertView.findViewById(R.id.bn_down);
			bnOnline = (Button) convertView.findViewById(R.id.bn_online);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			info = (IssueInfo) object;
			if (info != null) {
				
				// The issue container width is set to 297/430 of the screen width directly on its
				// existing layout params.
				LinearLayout.LayoutParams llPP = (android.widget.LinearLayout.LayoutParams) llIssue.getLayoutParams();
				llPP.width = (int)(HardWare.getScreenWidth(context)*297/430.0);

				HardWare.setViewLayoutParams(context, imageView, (297.0/430.0),(370.0/270.0));
				// The cover is 297/430 of the screen width, and its height is 370/270 of that. A
				// 1080-pixel width gives 745.9, so 745, then 745 * 370 / 270 = 1020.9, so 1020.
				int wImage = (int)(HardWare.getScreenWidth(context)*297/430.0);
				int hImage = (int) (wImage * 370.0/270.0);
				
				if (Validator.isEffective(info.getImageUrl())) {
					Glide.with(context)
							.load(DataConverter.getCutImageUrl(info.getImageUrl(), wImage, hImage,0))
							.dontAnimate()
							.placeholder(R.drawable.bg_defualt_359_492)
							.into(imageView);
				}
				if (Validator.isEffective(info.getTitle())) {
					tvTitle.setText(info.getTitle());
				}
				if (Validator.isEffective(info.getTime())) {
					tvTime.setText(info.getTime());
				}
				
				// The label depends on whether MyConstant.pdfPath + id + ".pdf" already exists.
				// With no effective id the label always offers the download.
				final String id = info.getId();
				if(Validator.isEffective(id)){
					String downloadPdfPath = MyConstant.pdfPath+id+".pdf";
					MyLogger.i(TAG, "downloadPdfPath:"+downloadPdfPath );
					File  file = new File(downloadPdfPath);
					if(file.exists()){
						bnDown.setText("Open PDF");
					}else{
						bnDown.setText("Free Download!");
					}
				}else{
					bnDown.setText("Free Download!");
				}
				
				// The click decides by the label text, so the label acts as the row's state. "Open
				// PDF" opens the saved file in MyPDFViewActivity. Any other label, including a
				// percentage shown during a download, requests the link unless the issue is
				// already marked as downloading.
				bnDown.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if("Open PDF".equals(bnDown.getText().toString().trim())){
							MyLogger.i("Open PDF 已经在本地来，直接打开");
							Intent intent = new Intent(context, MyPDFViewActivity.class);
							intent.putExtra("file_path", MyConstant.pdfPath+id+".pdf");
							intent.putExtra("title", IssueItemHolder.this.info.getTitle());
							context.startActivity(intent);
						}
						else{
							MyLogger.i("Free Download 本地没有，可以下载");
							
							if(!info.isDowning()){
								MyLogger.i("开始下载");
								getPdfUrl(IssueItemHolder.this.info.getId());
							}
							else{
								MyLogger.i("正在下载，不能重复下载");
							}
						}
					}
				});
				
				bnOnline.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
							// The online button reads the bound issue's click URL at tap time and
							// opens it with WebViewType.ISSUE.
							MyWebViewActivity.startWebViewActivity(context, info.getClickUrl(),WebViewType.ISSUE);
						}
					});
				}
			}
		/**
		 * Built with the no-argument Handler constructor, so it belongs to the looper of the
		 * thread that creates the holder, and replies are handled on that thread.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// Replies to getPdfUrl arrive here. arg1 is the DataType sent in getPdfUrl,
					// so change both together. The result holds the status as a String under key
					// 0, where "1" means success, and the PDF URL under key 2.
					case MessageType.REQUIRE_DATA_FINISHED:
						switch (msg.arg1) {
						case DataType.GET_ISSUE_URL:
							SparseArray<Object> result = (SparseArray<Object>) msg.obj;
							String errno = (String) result.get(0);
							if ("1".equals(errno)) {
								String pdfUrl = (String) result.get(2);
								if(Validator.isEffective(pdfUrl)){
									MyLogger.i(TAG, "pdfUrl :" + pdfUrl);
									// The task is created here, so its issue field records the
									// issue bound when the reply arrives. That is the same issue
									// marked as downloading on the next step.
									DownLoadAsyncTask task = new DownLoadAsyncTask();
									GrandCentralPool.executeDataAsyncTask(task,pdfUrl); 
									info.setDowning(true);
								}
							} else {
								T.shortToast(context,context.getResources().getString(R.string.server_is_busy));
							}
							break;
						default:
							break;
						}
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		};
		/**
		 * Sends a REQUIRE_DATA request to MyApplication's handler. This holder's handler goes
		 * along as CallBackHandler, which is where the reply is processed.
		 */
		private void getPdfUrl( String id) {
			MyLogger.i(TAG, "getPdfUrl" + " id:" + id);
			
			int dataType = DataType.GET_ISSUE_URL;
			ArrayMap<String, Object> param = new ArrayMap<String, Object>();
			param.put("DataType", dataType);
			// The map key joins a fixed prefix, the data type and the issue id, so requests for
			// different issues get different keys.
			param.put("MapKey", "getPdfUrl"+dataType+id);
			param.put("id",id);  
			param.put("CallBackHandler", handler);
			MessageDispatcher.sendMessage(MyApplication.getHandler(),MessageType.REQUIRE_DATA, param);
		}
		
		/**
		 * Downloads the PDF to MyConstant.pdfPath plus the issue id plus ".pdf", shows the
		 * percentage on the button, and returns the saved path. It returns null when the URL is
		 * empty, external storage is not mounted, or any step throws.
		 */
		private class DownLoadAsyncTask extends AsyncTask<Object ,Integer, String> {
			// The issue whose link started this task; the row may be bound to another one before
			// the task ends.
			private final IssueInfo issue = info;

			@Override
			protected String doInBackground(Object... params) {
				
				String downUrl = (String) params[0];
				if (Validator.isEffective(downUrl)) {
					try {
						// The file is only written while external storage reports MEDIA_MOUNTED.
						// Otherwise the method falls through and returns null.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							URL url = new URL(downUrl);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.connect();
							// getContentLength gives -1 when the server reports no length. The
							// progress step below checks for this.
							int total = connection.getContentLength();
							
							InputStream inputStream  = connection.getInputStream();
							// The download directory is created when it is missing, before the
							// output file is opened inside it.
							File file = new File(MyConstant.pdfPath);
							if (!file.exists()) {
								file.mkdirs();
							}
							String downloadPdfPath = MyConstant.pdfPath+issue.getId()+".pdf";
							File pdfPath = new File(downloadPdfPath);
							if (!pdfPath.exists()) {
								file.mkdirs();
							}
							
							
							// FileOutputStream creates the file, or truncates an existing one, at
							// the issue's path.
							FileOutputStream fileOutputStream = new FileOutputStream(pdfPath);
							int  count =0;
							int  readLength = 0;
							// The copy uses a 1024-byte buffer. Only the readLength bytes of each
							// read are written, since a read may return fewer than 1024.
							byte buff[] = new byte[1024];
							while( (readLength = inputStream.read(buff)) != -1){
			                     fileOutputStream.write(buff, 0, readLength);
			                     count+=readLength;
			                     // Progress is an integer percent of the reported length. For
			                     // example, 512000 of 1024000 bytes gives 50. An unknown length
			                     // (-1) shows no percent.
			                     if (total > 0)
			                         publishProgress((int)(((float)count/total)*100));
			                }
							fileOutputStream.close();
							inputStream.close();
							// The path is returned only after both streams are closed. That is the
							// value onPostExecute receives as filePath.
							return downloadPdfPath;
						}
					} catch (Exception e) {
						MyLogger.e(TAG, "downloadApk-Exception!");
					}
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				MyLogger.i(TAG, "values"+values[0]);
				// This is a reference comparison. A row rebound to another issue during the
				// download keeps that issue's label instead of this task's percentage.
				if (issue == info)
					bnDown.setText(values[0]+"%");
			}

			@Override
			protected void onPostExecute(String filePath) {
				super.onPostExecute(filePath);
				// A failed download (null path) offers the download again instead of a missing file.
				// A row bound to another issue meanwhile keeps that issue's label.
				if (issue == info)
					bnDown.setText(filePath != null ? "Open PDF" : "Free Download!");
				// The download flag is cleared on the task's own issue, whatever the outcome, so a
				// later tap on that issue can start again.
				issue.setDowning(false);
				pdfFilePath = filePath;
			}
		}
	}
	
	/**
	 * Binds a plain String title for a popup list row. An empty or null string leaves the recycled
	 * text unchanged.
	 */
	static class PopupCommonHolder extends MyListHolder{
		private Context context;
		private TextView tvTitle;
		public PopupCommonHolder(View convertView,Context context){
			this.context = context;
			this.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			String title = (String)object;
			if(Validator.isEffective(title)){
				tvTitle.setText(title);
			}
		}	
	};
	
	/**
	 * Shows a CheckboxInfo title and checked state. Each tap goes to the Handler supplied by the
	 * factory as CHECK_WEEKBOX, with 1 for checked or 0 for unchecked, plus the title.
	 */
	static class PopupWeekboxHolder extends MyListHolder{
		private Handler handler;
		private Context context;
		private CheckBox cbTitle;
		public PopupWeekboxHolder(View convertView,Context context,Handler handler){
			this.context = context;
			this.handler=handler;
			this.cbTitle= (CheckBox)convertView.findViewById(R.id.cb_title);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			CheckboxInfo checkboxInfo = (CheckboxInfo) object;
			if(checkboxInfo!=null){
				
				final String title = checkboxInfo.getTitle();
				if(Validator.isEffective(title)){
				
				cbTitle.setText(title);
				MyLogger.i(" setInfo title:"+title+"arg1:"+checkboxInfo.isChecked());
				
				// The checked state is set before the listener is installed. setChecked does not
				// call an OnClickListener, so binding a row sends no message.
				cbTitle.setChecked(checkboxInfo.isChecked());
				cbTitle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							// A CheckBox toggles before its click listener runs, so isChecked
							// reports the new state. Tapping an unticked box sends 1.
							if(cbTitle.isChecked()){
							MessageDispatcher.sendMessage(handler, MessageType.CHECK_WEEKBOX, 1,title);
							}else{
							MessageDispatcher.sendMessage(handler, MessageType.CHECK_WEEKBOX, 0,title);
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Same binding as PopupWeekboxHolder, used for the month popup list.
	 */
	static class PopupMonthboxHolder extends MyListHolder{
		private Context context;
		private Handler handler;
		private CheckBox cbTitle;
		public PopupMonthboxHolder(View convertView,Context context,Handler handler){
			this.context = context;
			this.handler = handler;
			cbTitle= (CheckBox)convertView.findViewById(R.id.cb_title);
		}

		@Override
		public void setInfo(Object object,int type) {
			super.setInfo(object,type);
			CheckboxInfo checkboxInfo = (CheckboxInfo) object;
			if(checkboxInfo!=null){
				final String title = checkboxInfo.getTitle();
				if(Validator.isEffective(title)){
				
					cbTitle.setText(title);
					MyLogger.i(" setInfo title:"+title+"arg1:"+checkboxInfo.isChecked());
					cbTitle.setChecked(checkboxInfo.isChecked());
					cbTitle.setOnClickListener(new OnClickListener() {
						
							@Override
							public void onClick(View v) {
								// isChecked is read after the tap has toggled the box, so a tap
								// that ticks it sends 1 with the title.
								if(cbTitle.isChecked()){
								MessageDispatcher.sendMessage(handler, MessageType.CHECK_MONTHBOX, 1,title);
							}else{
								MessageDispatcher.sendMessage(handler, MessageType.CHECK_MONTHBOX, 0,title);
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Binds a CatInfo category name for the around-me list.
	 */
	static class AroundMeItemHolder extends MyListHolder {
		private Context context;
		private TextView textView;

		public AroundMeItemHolder(View convertView, Context context) {
			this.context = context;
			textView = (TextView) convertView.findViewById(R.id.tv_title);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			CatInfo catInfo = (CatInfo) object;
			if (catInfo != null) {
				
				// The name is set without a check. A null name shows as empty text, so a recycled
				// row never keeps the previous category.
				textView.setText(catInfo.getCatename());
			}
		}
	}
	
	/**
	 * Binds the full title of an ArticleInfo for a venue search row. An empty title leaves the
	 * recycled text.
	 */
	static class VenueItemHolder extends MyListHolder {

		private Context context;
		private TextView tvTitle;

		public VenueItemHolder(View convertView, Context context) {
			this.context = context;
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			ArticleInfo info = (ArticleInfo) object;
			if (info != null){
				if (Validator.isEffective(info.getFulltitle())) {
					tvTitle.setText(info.getFulltitle());
				}
			}
		}
	}
	
	/**
	 * Binds a MarketInfo name. An empty name leaves the recycled text unchanged.
	 */
	static class MarketItemHolder extends MyListHolder {

		private Context context;
		private TextView tvTitle;

		public MarketItemHolder(View convertView, Context context) {
			this.context = context;
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		}

		@Override
		public void setInfo(Object object, int type) {
			super.setInfo(object, type);
			MarketInfo marketInfo = (MarketInfo) object;
			if (marketInfo != null){
				if (Validator.isEffective(marketInfo.getName())) {
					tvTitle.setText(marketInfo.getName());
				}
			}
		}
	}
	
}
