/*
 * Holds a gallery home page: paging state from PageAble plus lists of carousel entries and gallery
 * items. It offers two ways to fill them. parseInfo reads the "galleries" JSON array and passes
 * each element to GalleryItem.parseInfo, keeping those that parse. getHome instead fills a given
 * instance from fixed entries built in getCarouselData and getGalleryItemData. The carousel list
 * is set only by getHome, never from JSON.
 */
package com.torvibex.home.gallery;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.PageAble;

import java.util.ArrayList;
import java.util.List;

public class GalleryHome extends PageAble {
	 private static final String TAG = "GalleryHome";
	 /**
	  * Filled only through setCarouselList, which getHome calls; parseInfo leaves it as it was.
	  */
	 private List<CarouselInfo> carouselList;
	 private List<GalleryItem> galleryItemList;


	public List<CarouselInfo> getCarouselList() {
		return carouselList;
	}

	public void setCarouselList(List<CarouselInfo> carouselList) {
		this.carouselList = carouselList;
	}

	public List<GalleryItem> getGalleryItemList() {
		return galleryItemList;
	}

	public void setGalleryItemList(List<GalleryItem> galleryItemList) {
		this.galleryItemList = galleryItemList;
	}


	/**
	 * Hands jsonObj to the superclass first, even when it is null. Returns true when jsonObj is
	 * non-null and reading ends without an exception. If the "galleries" key is absent it still
	 * returns true, and neither list changes. A null jsonObj or any exception gives false.
	 */
	public boolean parseInfo(JSONObject jsonObj, GalleryHome info) {
        boolean flag = false;
        super.parseInfo(jsonObj);
        if (jsonObj != null) {

            try {
                if (jsonObj.has(GalleryItem.JSON_ARR_KEY)) {
                    // The new list is stored on this object before the loop but given to info only
                    // after every element is read. So an element that is not an object, which
                    // makes getJSONObject throw, leaves info's list unchanged while this object's
                    // list keeps the items read so far. For example, with three elements where the
                    // second is a number, this list ends with one item and the method returns
                    // false.
                    galleryItemList = new ArrayList<GalleryItem>();
                    JSONArray galleryJsonArr = jsonObj.getJSONArray(GalleryItem.JSON_ARR_KEY);
                    for (int i = 0; i < galleryJsonArr.length(); i++) {
                    	JSONObject galleryJson = galleryJsonArr
                                .getJSONObject(i);
                        GalleryItem galleryItem = new GalleryItem();
                        // Only items whose own parse reports success are added, kept in array
                        // order, so the list can be shorter than the array.
                        if (galleryItem.parseInfo(galleryJson, galleryItem)) {
                            galleryItemList.add(galleryItem);
                        }
                    }
                    info.setGalleryItemList(galleryItemList);

                }

                flag = true;
            } catch (Exception e) {

            }
        }
        return flag;
    }

    /**
     * Ignores this object's own lists and sets new ones on info, so each call gives info fresh
     * list objects.
     */
    public void getHome(GalleryHome info){
		info.setCarouselList(getCarouselData());
		info.setGalleryItemList(getGalleryItemData());
	}

	/**
	 * Builds a fixed carousel; the returned list holds eight entries in the order they are added
	 * below.
	 */
	private List<CarouselInfo> getCarouselData(){
		List<CarouselInfo> carouselInfoList = new ArrayList<CarouselInfo>();
		CarouselInfo c1 = new CarouselInfo();
		c1.setFileurl("http://www.media.example/image/view/201607/carousel1.jpg?w=704&h=460&c=1");
		c1.setSubject("20 Shanghai Swimming Pools Perfect for Summer");
		c1.setClickUrl("http://www.media.example/shanghai/post/14377/summer-pool-guide");
		CarouselInfo c2 = new CarouselInfo();
		c2.setFileurl("http://www.media.example/image/view/201607/carousel2.png?w=704&h=460&c=1");
		c2.setSubject("Behind China's Great Amusement Park Gold Rush");
		c2.setClickUrl("http://www.media.example/shanghai/post/14409/amusement-park-gold-rush");
		CarouselInfo c3 = new CarouselInfo();
		c3.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c3.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c3.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");

		CarouselInfo c4 = new CarouselInfo();
		c4.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c4.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c4.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		CarouselInfo c5 = new CarouselInfo();
		c5.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c5.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c5.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		CarouselInfo c6 = new CarouselInfo();
		c6.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c6.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c6.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		CarouselInfo c7 = new CarouselInfo();
		c7.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c7.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c7.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		CarouselInfo c8 = new CarouselInfo();
		c8.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c8.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c8.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		CarouselInfo c9 = new CarouselInfo();
		c9.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c9.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c9.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		CarouselInfo c10 = new CarouselInfo();
		c10.setFileurl("http://www.media.example/image/view/201607/carousel3.jpg?w=704&h=460&c=1");
		c10.setSubject("UPDATE: Yongkang Lu Shutdown - All Is Not Lost!");
		c10.setClickUrl("http://www.media.example/shanghai/post/14476/yongkang-lu-shutdown");
		// The order of these adds is the order of the returned carousel entries.
		carouselInfoList.add(c1);
		carouselInfoList.add(c2);
		carouselInfoList.add(c3);
		carouselInfoList.add(c4);
		carouselInfoList.add(c5);
		carouselInfoList.add(c6);
		carouselInfoList.add(c7);
		carouselInfoList.add(c8);
		return carouselInfoList;

	}
	/**
	 * Builds three fixed items with ids "1" to "3". The first has no click URL set, so its
	 * getClickUrl returns null.
	 */
	private List<GalleryItem> getGalleryItemData(){
		List<GalleryItem> list=new ArrayList<GalleryItem>();
		GalleryItem info1 = new GalleryItem();
		info1.setGiid("1");
		info1.setImageUrl("http://www.media.example/image/view/201606/gallery1.jpg?w=352&h=146&c=1");
		info1.setTitle("Footbal Leads the New Wu");
		info1.setShareUrl("http://www.media.example/shanghai/gallery/detail/108");
		list.add(info1);

		GalleryItem info2 = new GalleryItem();
		info2.setGiid("2");
		info2.setImageUrl("http://www.media.example/image/view/201606/gallery2.jpg?w=352&h=146&c=1");
		info2.setTitle("Footbal Leads the New Wu");
		info2.setClickUrl("http://www.media.example/shanghai/directory/19845");
		info2.setShareUrl("http://www.media.example/shanghai/gallery/detail/105");
		list.add(info2);

		GalleryItem info3 = new GalleryItem();
		info3.setGiid("3");
		info3.setImageUrl("http://www.media.example/image/view/201606/gallery3.jpg?w=352&h=146&c=1");
		info3.setTitle("Footbal Leads the New Wu");
		info3.setClickUrl("http://www.media.example/shanghai/directory/19826");
		info3.setShareUrl("http://www.media.example/shanghai/gallery/detail/90");
		list.add(info3);
		return list;

	}
}
