/*
 * Parses one events-home JSON reply into a store list, a carousel list and region and category
 * trees. PageAble's parseInfo runs first on the same JSON, then each section is read only if its
 * key is present. Every list is stored on this object and also passed to the setters of info. The
 * region and category lists reach info only when their JSON array is present. A carousel section
 * becomes the first StoreInfo, into which the first data record is merged, and the result is true
 * unless an exception is thrown.
 */
package com.torvibex.home.events;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.Node;
import com.torvibex.bean.PageAble;
import com.torvibex.bean.StoreInfo;

import java.util.ArrayList;
import java.util.List;

public class EventsHome extends PageAble {


	
	public static final String DATA_LIST_JSONKEY = "data_list";
	public static final String DATA_SLIDE_JSONKEY = "data_slide";
	private static final String TYPE_LIST_JSONKEY = "type_list";//Tab分类数据
	private static final String REGIONS_JSONKEY = "regions";//区域数据
	private static final String TAG = "EventsHome";

	private List<StoreInfo> storeList;
	private List<Node> regionList;
	private List<Node> categoryList;
	private List<CarouselInfo> carouselList;

	public EventsHome()
	{
		super();
	}
	
	public List<Node> getRegionList()
	{
		return regionList;
	}

	public void setRegionList(List<Node> regionList)
	{
		this.regionList = regionList;
	}

	public List<Node> getCategoryList()
	{
		return categoryList;
	}

	public void setCategoryList(List<Node> categoryList)
	{
		this.categoryList = categoryList;
	}

	public List<CarouselInfo> getCarouselList()
	{
		return carouselList;
	}

	public void setCarouselList(List<CarouselInfo> carouselList)
	{
		this.carouselList = carouselList;
	}
	
	public List<StoreInfo> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<StoreInfo> storeList) {
		this.storeList = storeList;
	}

	public boolean parseInfo(JSONObject jsonData, EventsHome info){
		// curpage 0 marks no row as first.
		return parseInfo(jsonData,info,0);
	}

	public boolean parseInfo(JSONObject jsonData, EventsHome info, int curpage)
	{
		boolean isOk = false;
		// The base parse runs before the null check, on the same JSON.
		super.parseInfo(jsonData);
		if(jsonData == null){
			return isOk;
		}
		
		try 
		{
			JSONObject jsonChild = null;
			JSONArray jsonArr = null;
			StoreInfo storeInfo = null;
			//轮播图
			if(jsonData.has(DATA_SLIDE_JSONKEY))
			{

				// carouselList on this object is replaced whenever the key exists, even if the
				// array is missing.
				carouselList = new ArrayList<CarouselInfo>();
				jsonArr = jsonData.optJSONArray(DATA_SLIDE_JSONKEY);
				if(jsonArr != null)
				{
					for(int i = 0; i < jsonArr.length(); i++)
					{
						jsonChild = jsonArr.optJSONObject(i);
						CarouselInfo carouselInfo = new CarouselInfo();
						if(carouselInfo.parseInfo(jsonChild, carouselInfo))
						{
							carouselList.add(carouselInfo);
						}
					}
					//将轮播图信息加入列表
					storeList = new ArrayList<StoreInfo>();//初始化店铺信息列表
					// With a slide array, storeList restarts with one StoreInfo carrying the
					// carousel, marked first on page 1.
					storeInfo = new StoreInfo();
					if(curpage == 1){//第一页
						storeInfo.setFirst(true);
					}
					storeInfo.setCarouselInfoList(carouselList);
					storeList.add(storeInfo);
					info.setCarouselList(carouselList);//设置轮播图
				}
			}
			if(jsonData.has(DATA_LIST_JSONKEY))
			{
				if(storeList == null){
					storeList = new ArrayList<StoreInfo>();
				}
				jsonArr = jsonData.optJSONArray(DATA_LIST_JSONKEY);
				if(jsonArr != null)
				{
					for(int i = 0; i < jsonArr.length(); i++)
					{
						jsonChild = jsonArr.optJSONObject(i);
						// When the carousel row is the only entry, record 0 is parsed into it
						// rather than added, and its parse result is not checked. Example: a slide
						// plus three records gives three rows, the first holding the carousel and
						// record 0.
						if(i == 0 && storeList.size() == 1){//将第一条记录设置到第一个StoreInfo
							storeInfo = storeList.get(0);
							if(storeInfo.parseInfo(jsonChild,storeInfo)){

							}
						}else{
							storeInfo = new StoreInfo();//解析成功才加入列表
							// On page 1, record 0 gets the first flag here when no carousel row
							// took it.
							if(curpage == 1 && i == 0){//第一页且第一条
								storeInfo.setFirst(true);
							}
							if(storeInfo.parseInfo(jsonChild,storeInfo))
							{
								storeList.add(storeInfo);
							}
						}
					}
				}
			}
			// storeList is null when neither list key is present.
			info.setStoreList(storeList);
			
			if(jsonData.has(REGIONS_JSONKEY))
			{
				regionList = new ArrayList<Node>();
				// Synthetic roots come first: All with id "0000", and Nearby with four distance
				// children whose ids EventsFragment maps to metres. Each child is built with
				// nearByRoot as its parent; only the roots are added to the list.
				Node nRoot = new Node(null,"All");
				nRoot.setId("0000");
				regionList.add(nRoot);
				Node nearByRoot = new Node(null,"Nearby");
				Node node = new Node(nearByRoot,"Within 500m");
				node.setId("-500");
				node = new Node(nearByRoot,"Within 1Km");
				node.setId("-1");
				node = new Node(nearByRoot,"Within 5Km");
				node.setId("-5");
				node = new Node(nearByRoot,"Within 10Km");
				node.setId("-10");
				regionList.add(nearByRoot);
				// Server regions follow the two synthetic roots, and entries that fail to parse
				// are skipped.
				jsonArr = jsonData.optJSONArray(REGIONS_JSONKEY);
				if(jsonArr != null)
				{
					for(int i = 0; i < jsonArr.length(); i++)
					{
						jsonChild = jsonArr.optJSONObject(i);
						Node regionNode = new Node();
						if(regionNode.parseInfo(jsonChild, regionNode))
						{
							regionList.add(regionNode);
						}
					}
					// Reached only with a non-null array; otherwise info keeps its old region
					// list.
					info.setRegionList(regionList);
				}
			}
			
			if(jsonData.has(TYPE_LIST_JSONKEY))
			{
				categoryList = new ArrayList<Node>();
				// The category tree also starts with an All root, id "0000", which EventsFragment
				// treats as clearing the filter.
				Node nRoot = new Node(null,"All");
				nRoot.setId("0000");
				categoryList.add(nRoot);
				jsonArr = jsonData.optJSONArray(TYPE_LIST_JSONKEY);
				if(jsonArr != null)
				{
					for(int i = 0; i < jsonArr.length(); i++)
					{
						jsonChild = jsonArr.optJSONObject(i);
						Node categoryNode = new Node();
						if(categoryNode.parseInfo(jsonChild, categoryNode))
						{
							categoryList.add(categoryNode);
						}
					}
					info.setCategoryList(categoryList);
				}
			}	
			isOk = true;
		}
		catch(Exception e)
		{}
		
		return isOk;
	}
}
