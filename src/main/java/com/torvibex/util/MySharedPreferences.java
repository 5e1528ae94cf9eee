/*
 * Stores the app's settings and cached objects in one private SharedPreferences file that every
 * method opens by the same name, reached through a lazily created single instance, though the
 * channel id and start-up counter methods are static and need no instance. Simple values go in
 * under fixed string keys through setter and getter pairs: each setter writes with apply(), and
 * each getter returns a fixed default when the key is absent. Whole objects are kept as text in
 * two incompatible forms. setObject and getObject use Base64 under a key the caller picks, while
 * the typed object setters go through serialize and deSerialization, which URL-encode ISO-8859-1
 * text. Failures while reading or writing objects are printed, and the getters then return null
 * instead of throwing.
 */
package com.torvibex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.torvibex.bean.AdInfo;
import com.torvibex.bean.CityInfo;
import com.torvibex.bean.PushInfo;
import com.torvibex.bean.UserInfo;
import com.torvibex.bean.VersionUpgrade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import twitter4j.auth.AccessToken;

public class MySharedPreferences {
	//SharedPreferences文件名
	private static final String SHAREDPREFERENCES_NAME = "thats";

	//使用单例模式,如果实例不存在则创建新实例否则返回已创建的实例
	private volatile static MySharedPreferences instance;
	private MySharedPreferences(){}// 单例模式,构造函数设置成私有的
	/**
	 * Double-checked lazy creation: the unlocked check skips locking once the instance exists, and
	 * the second check inside the lock stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static MySharedPreferences getInstance() {
		if (instance == null) {
			synchronized (MyConstant.class) {
				if (instance == null) {
					instance = new MySharedPreferences();
				}
			}
		}
		return instance;
	}
	/**
	 * 保存用户id的方法
	 * @param context
	 * @param userId
	 */
	public void setUserId(Context context, String userId) {
		// The platform returns the same SharedPreferences object for the same file name within a
		// process, so reopening it in every method still lets all methods see each other's writes.
		SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor edit = pre.edit();
		edit.putString("urid", userId);
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getter called right after in the same process already sees the new id.
		edit.apply();
	}
	/**
	 * 获取用户id的方法
	 * @param context
	 * @return
	 */
	public String getUserId(Context context) {
		SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns the empty string, not null, when no id has been stored.
		String urid = pre.getString("urid", "");
		return urid;
	}
	
	/**
	 * 保存用户名的方法
	 * @param context
	 * @param username
	 */
	public void setUsername(Context context, String username) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("username",username);
		ed.apply();
	}
	/**
	 * 获取用户名方法
	 * @param context
	 * @return
	 */
	public String getUsername(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String username = pref.getString("username", "");
		return username;
	}
	
	/**
	 * 保存用户密码的方法
	 * @param context
	 * @param password
	 */
	public void setPassword(Context context, String password) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("password", password);
		ed.apply();
	}
	/**
	 * 获取用户密码的方法
	 * @param context
	 * @return
	 */
	public String getPassword(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String password = pref.getString("password", "");
		return password;
	}
	
	/**
	 * 是否为保存登录状态
	 * @param context
	 * @param isKeepSign
	 */
	public void setKeepSign(Context context, boolean isKeepSign) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putBoolean("iskeepsign", isKeepSign);
		ed.apply();
	}

	/**
	 * 获取是否为保存登录状态
	 * @param context
	 * @return
	 */
	public boolean getKeepSign(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Reads false until setKeepSign has stored true.
		boolean isKeepSign = pref.getBoolean("iskeepsign", false);
		return isKeepSign;
	}

	/**
	 * 保存关于附近的标记的方法
	 * @param context
	 * @param directoryNearby
	 */
	public void setDirectoryNearbyTag(Context context, String directoryNearby) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// The key spelling must match the one read in getDirectoryNearbyTag exactly, because a key
		// that differs by one letter is a separate entry.
		ed.putString("directory_neayby", directoryNearby);
		ed.apply();
	}
	/**
	 * 获取关于附近标记的方法
	 * @param context
	 * @return
	 */
	public String getDirectoryNearbyTag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String directoryNearby = pref.getString("directory_neayby", "");
		return directoryNearby;
	}

	/**
	 * 保存关于分类的标记的方法
	 * @param context
	 * @param directoryCategory
	 */
	public void setDirectoryCategoryTag(Context context, String directoryCategory) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("directory_category", directoryCategory);
		ed.apply();
	}
	/**
	 * 获取关于分类标记的方法
	 * @param context
	 * @return
	 */
	public String getDirectoryCategoryTag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String directoryCategory = pref.getString("directory_category", "");
		return directoryCategory;
	}

	/**
	 * 保存关于区域的标记的方法
	 * @param context
	 * @param directoryRegion
	 */
	public void setDirectoryRegionTag(Context context, String directoryRegion) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("directory_region", directoryRegion);
		ed.apply();
	}
	/**
	 * 获取关于区域标记的方法
	 * @param context
	 * @return
	 */
	public String getDirectoryRegionTag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String directoryRegion = pref.getString("directory_region", "");
		return directoryRegion;
	}
	
	/**
	 * 引导页面只显示一次的方法
	 * @param context
	 */
	public void setGuided(Context context) {
		SharedPreferences  setting = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		// Writes false only, so after one call getGuided reports the guide as shown until the
		// app's data is cleared.
		editor.putBoolean("isFirstIn", false);
		editor.apply();
	}
	/**
	 * 获取是否进入引导页面的方法
	 * @param context
	 * @return
	 */
	public boolean getGuided(Context context) {
		SharedPreferences  setting = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install returns true here; once setGuided has run it
		// returns false.
		return setting.getBoolean("isFirstIn", true);
	}
	
	
	/**
	 * 设置是否不在接收新版本通知
	 * @param context
	 * @param neverUpdate
	 */
	public void setNeverUpdate(Context context, boolean neverUpdate) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putBoolean("neverUpdate", neverUpdate);
		ed.apply();
	}
	/**
	 * 获取是否不在接收新版本通知
	 * @param context
	 * @return
	 */
	public boolean getNeverUpdate(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Reads false until true has been stored.
		boolean neverUpdate = pref.getBoolean("neverUpdate", false);
		return neverUpdate;
	}

	/**
	 * 获取发表讨论失败时保存的内容
	 * @param context
	 * @return
	 */
	public String getPublishDiscussFail(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns the empty string when nothing has been saved under publishdiscuss.
		String outDatePublish = pref.getString("publishdiscuss", "");
		return outDatePublish;
	}
	
	/**
	 * 保存发表讨论失败时的内容
	 * @param context
	 * @param outDatePublish
	 */
	public void setPublishDiscussFail(Context context,String outDatePublish) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("publishdiscuss", outDatePublish);
		ed.apply();
	}

	/**
	 * 获取版本更新是否是setting触发
	 * @param context
	 * @return boolean
	 */
	public boolean getSetUpdate(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key was never written, whereas updateapk and neverUpdate
		// default to false.
		boolean setUpdate = pref.getBoolean("setupdate", true);
		return setUpdate;
	}

	/**
	 * 设置版本更新是否是setting触发
	 * @param context
	 * @param setUpdate
	 */
	public void setSetUpdate(Context context,boolean setUpdate) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putBoolean("setupdate", setUpdate);
		ed.apply();
	}
	/**
	 * 获取应用是否需要更新
	 * @param context
	 * @return boolean
	 */
	public boolean getUpdateApk(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Reads false until setUpdateApk has stored true.
		boolean updateApk = pref.getBoolean("updateapk", false);
		return updateApk;
	}

	/**
	 * 设置应用是否需要升级
	 * @param context
	 * @param updateApk
	 */
	public void setUpdateApk(Context context,boolean updateApk) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putBoolean("updateapk", updateApk);
		ed.apply();
	}
	
	/**
	 * 根据传进来的key和类型返回value
	 * @param key 存取时使用的key
	 * @param type 类型
	 * @return
	 */
	public <T> T getValue(Context context,String key,Class<T> type){
		// Rejects a null context with a RuntimeException before the preferences file is opened.
		if(context==null){
			throw new RuntimeException("请先调用带有context，name参数的构造！");
		}
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Delegates to the private overload, which handles only Integer, String, Boolean, Long and
		// Float; for example, getValue(ctx, "StartUpTimes", Integer.class) returns 0 when unset,
		// while getStartUpTimes returns 1 for the same key.
		return getValue(key,type,sp);
	}
	
	/**
	 * 将传入的对象序列化后保存到SharedPre
	 * @param context 上下文
	 * @param key 存取的key
	 * @param object 要转换的对象
	 */
	public void setObject(Context context,String key, Object object){
		// Values written here can be read back only by getObject, because this Base64 form differs
		// from the URL-encoded form that deSerialization expects. An object that is not
		// Serializable makes writeObject throw NotSerializableException, an IOException, which is
		// printed and leaves the key unchanged.
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Declared outside the try so the finally block can close it; it stays null if building
		// the object stream fails.
		ObjectOutputStream out = null;
		try {
			// 创建对象输出流，并封装字节流
			out = new ObjectOutputStream(baos);
			// 将对象写入字节流
			out.writeObject(object);
			// 将字节流编码成base64的字符窜
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			// The edit starts only after encoding succeeds, so a failure leaves any earlier value
			// under the key as it was.
			Editor editor = sp.edit();
			editor.putString(key, objectVal);
			editor.apply();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回序列化后保存的对象
	 * @param context 上下文
	 * @param key 存取的key
	 * @param clazz 要转换的类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject(Context context,String key, Class<T> clazz) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		T t = null;
		// Without the key nothing is decoded and null is returned; the check comes first because
		// the null default of getString cannot be Base64-decoded.
		if (sp.contains(key)) {
			String objectVal = sp.getString(key, null);
			byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
			// 一样，通过字节流创建对象输入流，读取对象
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			ObjectInputStream input = null;
			try {
				input = new ObjectInputStream(bais);
				// The cast is unchecked: clazz only fixes T and is never compared with the stored
				// object's class, so a mismatch shows up as a ClassCastException where the caller
				// uses the result.
				t = (T) input.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bais != null)
						bais.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Null when the key is absent or when any of the caught read exceptions occurred.
		return t;
	}

	/**
	 * 传入key,类型,sp对象获取对应的value值
	 * @param key 存取时使用的key
	 * @param clazz key对应的类型
	 * @param sp 
	 * @return
	 */
	private <T> T getValue(String key,Class<T> clazz,SharedPreferences sp){
		try {
			// The type is chosen by comparing clazz with the five handled classes; only String
			// is instantiated, as the boxed classes have no no-argument constructor.
			T t = clazz == String.class ? clazz.newInstance() : null;
			if(clazz == Integer.class){//判断是不是int类型
				// If the key holds a value of another stored type, getInt throws
				// ClassCastException, which is not among the caught exceptions and reaches the
				// caller; the same holds for the other getters below.
				return (T) Integer.valueOf(sp.getInt(key, 0));
			}else if(t instanceof String){//判断是不是String类型
				return (T) sp.getString(key, "");
			}else if(clazz == Boolean.class){//判断是不是Boolean类型
				return (T) Boolean.valueOf(sp.getBoolean(key,false));
			}else if(clazz == Long.class){//判断是不是Long类型
				return (T) Long.valueOf(sp.getLong(key, 0L));
			}else if(clazz == Float.class){//判断是不是Float类型
				return (T) Float.valueOf(sp.getFloat(key, 0f));
			}
		} catch (InstantiationException e){
			// Both catches cover only the String newInstance call; they log and fall through to
			// the null return.
			e.printStackTrace();
			MyLogger.e("system","类型输入错误或者复杂类型无法解析["+e.getMessage()+"]");
		} catch (IllegalAccessException e){
			e.printStackTrace();
			MyLogger.e("system","类型输入错误或者复杂类型无法解析["+e.getMessage()+"]");
		}

		// This is reached for any type other than the five handled above. The caller gets null,
		// not a default value.
		MyLogger.e("system","无法找到"+key+"对应的值");
		return null;
	}

	/**
	 * 存取cityINFo
	 * @param context
	 * @param cityInfo
	 */
	public void setCityInfo(Context context,CityInfo cityInfo){
		// city_id and the serialized object go in one edit, so both change together; a later
		// setCityId changes only city_id, which can then differ from the id inside the stored
		// CityInfo.
		try{
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor ed = pref.edit();
			ed.putString("city_id",cityInfo.getId());
			String serializeStr =null;
			 // If serialization throws, apply is never reached, so city_id is not written either.
			 serializeStr = serialize(cityInfo);
			ed.putString("cityinfo",serializeStr);
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取cityInfo
	 * @param context
	 * @return
	 */
	public CityInfo getCityInfo(Context context){
		CityInfo cityInfo = null;
		try {
			SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String str = pre.getString("cityinfo","");
			// Deserializes only when Validator.isEffective accepts the stored string; for a
			// missing key it is passed the empty default.
			if(Validator.isEffective(str)){
				// The cast expects cityinfo to have been written by setCityInfo; the result stays
				// null on a missing entry or on a caught IOException or ClassNotFoundException.
				cityInfo = (CityInfo) deSerialization(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cityInfo;
	}

	/**
	 * 设置VersionUpgrade对象
	 * @param context
	 * @param versionUpgrade
	 */
	public void setVersion(Context context, VersionUpgrade versionUpgrade) {
		try{
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor ed = pref.edit();
			String serializeStr =null;
			serializeStr = serialize(versionUpgrade);
			// Stored in the URL-encoded form, so getVersion can read it back but getObject cannot.
			ed.putString("versionupgrade",serializeStr);
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取VersionUpgrade对象
	 * @param context
	 * @return
	 */
	public VersionUpgrade getVersion(Context context){
		VersionUpgrade versionUpgrade = null;
		try {
			SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String str = pre.getString("versionupgrade","");
			if(Validator.isEffective(str)){
				versionUpgrade = (VersionUpgrade) deSerialization(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return versionUpgrade;
	}

	/**
	 * 存取AdINFo
	 * @param context
	 * @param adInfo
	 */
	public void setAdInfo(Context context,AdInfo adInfo){
		try{
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor ed = pref.edit();
			// ad_id is the same key that setAdId and getAdId use, so storing an AdInfo also
			// replaces the separately stored ad id.
			ed.putString("ad_id", adInfo.getId());
			String serializeStr =null;
			serializeStr = serialize(adInfo);
			ed.putString("ad_info",serializeStr);
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取adInfo
	 * @param context
	 * @return
	 */
	public AdInfo getAdInfo(Context context){
		AdInfo adInfo = null;
		try {
			SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String str = pre.getString("ad_info","");
			if(Validator.isEffective(str)){
				// Null is returned when no ad has been stored or when reading it fails.
				adInfo = (AdInfo) deSerialization(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return adInfo;
	}

	/**
	 * 返回cityid
	 * @param context
	 * @return
	 */
	public String getCityId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Holds the id from setCityInfo or setCityId, whichever ran last.
		String cityId = pref.getString("city_id", "");
		return cityId;
	}
	/**
	 * 存储cityid
	 * @param context
	 * @param cityId
	 */
	public void setCityId(Context context,String cityId) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("city_id",cityId);
		ed.apply();
	}

	/**
	 * 返回项目上报时的cityid
	 * @param context
	 * @return
	 */
	public String getUploadEventCityId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// A key separate from city_id, so changing the current city does not change this value.
		String cityId = pref.getString("upload_event_city_id", "");
		return cityId;
	}
	/**
	 * 存储上报时的city id
	 * @param context
	 * @param cityId
	 */
	public void setUploadEventCityId(Context context,String cityId) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("upload_event_city_id",cityId);
		ed.apply();
	}

	/**
	 * 存储token
	 * @param context
	 * @param token
	 */
	public void setToken(Context context,String token) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("token",token);
		ed.apply();
	}

	/**
	 * 获取token
	 * @param context
	 * @return
	 */
	public String getToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString("token", "");
		return token;
	}

	/**
	 * 保存搜索分类标记
	 * @param context
	 * @param category
	 */
	public void setSearchCategory(Context context,String category) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("search_category", category);
		ed.apply();
	}

	/**
	 * 获取搜索分类标记
	 * @param context
	 * @return
	 */
	public String getSearchCategory(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String category = pref.getString("search_category", "");
		return category;
	}

	/**
	 * 获取我的经度
	 * @param context
	 * @return
	 */
	public String getMyLongitude(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String longitude = pref.getString("longitude", "");
		return longitude;
	}

	/**
	 * 设置我的经度
	 * @param context
	 * @param lon
	 */
	public void setMyLongitude(Context context,double lon) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// The double is stored as its Double.toString text: 116.39 becomes "116.39", but 0.0001
		// becomes "1.0E-4"; Double.parseDouble reads both forms back.
		ed.putString("longitude", lon+"");
		ed.apply();
	}

	/**
	 * 获取我的维度
	 * @param context
	 * @return
	 */
	public String getMyLatitude(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns "" until setMyLatitude has run, so only non-empty values can be parsed as
		// numbers.
		String latitude = pref.getString("latitude", "");
		return latitude;
	}

	/**
	 * 设置我的维度
	 * @param context
	 * @param latitude
	 */
	public void setMyLatitude(Context context,double latitude) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("latitude", latitude+"");
		ed.apply();
	}

	/**
	 * 存取userINFo
	 * @param context
	 * @param userInfo
	 */
	public void setUserInfo(Context context,UserInfo userInfo){
		try{
			// Serializing before the editor is opened means a failure here writes nothing at all.
			String serializeStr = serialize(userInfo);
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor ed = pref.edit();
			ed.putString("userinfo", serializeStr);
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取userInfo
	 * @param context
	 * @return
	 */
	public UserInfo getUserInfo(Context context){
		UserInfo userInfo = null;
		try {
			SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String str = pre.getString("userinfo","");
			if(Validator.isEffective(str)){
				userInfo = (UserInfo) deSerialization(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 存取PushInfo
	 * @param context
	 * @param pushInfo
	 */
	public void setPushInfo(Context context,PushInfo pushInfo){
		try{
			String serializeStr = serialize(pushInfo);
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor ed = pref.edit();
			ed.putString("PushInfo", serializeStr);
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取PushInfo
	 * @param context
	 * @return
	 */
	public PushInfo getPushInfo(Context context){
		PushInfo pushInfo = null;
		try {
			SharedPreferences pre = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String str = pre.getString("PushInfo","");
			if(Validator.isEffective(str)){
				pushInfo = (PushInfo) deSerialization(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return pushInfo;
	}

	/**
	 * 将accessToken序列化保存到sharedPreferences中
	 * @param accessToken
	 */
	public void saveAccessToken(Context context, AccessToken accessToken) {
		try{
			// Relies on the AccessToken object being Java-serializable; if writing it throws, the
			// old accesstoken entry stays.
			String serializeStr = serialize(accessToken);
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor ed = pref.edit();
			ed.putString("accesstoken", serializeStr);
			ed.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 反序列化保存在sharedPreferences中的accessToken对象
	 * @return
	 */
	public AccessToken getAccessToken(Context context) {
		AccessToken accessToken = null;
		try {
			SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String str = pref.getString("accesstoken","");
			if(Validator.isEffective(str)){
				// Returns null when nothing was saved or when the stored text cannot be turned
				// back into an object.
				accessToken = (AccessToken)deSerialization(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return accessToken;
	}
	//将对象序列化
	private String serialize(Object object) throws IOException {
		// Turns an object into text that can be stored as a preferences string. ISO-8859-1 maps
		// each byte from 0 to 255 to exactly one char, so no byte is lost, and URLEncoder then
		// makes the text ASCII by writing each char as UTF-8 percent escapes.
		long startTime = System.currentTimeMillis();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectOutputStream.writeObject(object);
		String serStr = byteArrayOutputStream.toString("ISO-8859-1");
		// Example: byte 0xE9 becomes the char é and then "%C3%A9", and byte 0x20 becomes "+"; so a
		// byte can take up to six chars, and the length is logged below.
		serStr = URLEncoder.encode(serStr, "UTF-8");
		objectOutputStream.close();
		byteArrayOutputStream.close();
		MyLogger.d("serial","serialize str length ="+serStr.length());
		long endTime = System.currentTimeMillis();
		MyLogger.d("serial","序列化耗时为:"+(endTime-startTime));
		return serStr;
	}

	//将序列化后的字符串还原成对象[已对URL编码问题进行处理]
	private Object deSerialization(String str) throws IOException,
			ClassNotFoundException {
		long startTime = System.currentTimeMillis();
		// Steps run in reverse order of serialize: URL-decoding turns "%C3%A9" back into é, and
		// getBytes with ISO-8859-1 then maps it back to the single byte 0xE9.
		String redStr = URLDecoder.decode(str, "UTF-8");
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				redStr.getBytes("ISO-8859-1"));
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		// readObject rebuilds whatever class was stored, and the typed getters cast the result to
		// the type they expect.
		Object object = objectInputStream.readObject();
		objectInputStream.close();
		byteArrayInputStream.close();
		long endTime = System.currentTimeMillis();
		MyLogger.d("serial","反序列化耗时为:"+(endTime-startTime));
		return object;
	}

	//存取缓存清理时间
	public void setClearCacheTime(Context context,long clearCacheTime){
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// Stored as a long; callers choose what the number means.
		ed.putLong("clearcachetime", clearCacheTime);
		ed.apply();
	}

	//获取缓存清理时间
	public long getClearCacheTime(Context context){
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// 0 when no time has been stored.
		return pref.getLong("clearcachetime", 0l);
	}

	//存取广告id
	public void setAdId(Context context,String adId){
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("ad_id", adId);
		ed.apply();
	}
	//获取广告id
	public String getAdId(Context context){
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString("ad_id", "");
	}
	/**
	 * 设置百度推送的channelId
	 * @param context
	 * @param channelId
	 */
	public static void setBaiduPushChannelId(Context context,String channelId){
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("channel_id", channelId);
		ed.apply();
	}
	/**
	 * 获取百度推送的channelId
	 * @param context
	 * @return
	 */
	public static String getBaiduPushChannelId(Context context){
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString("channel_id", "");
	}


	/**
	 * 设置启动的次数
	 * @param context
	 * @param times
	 */
	public static void setStartUpTimes(Context context,int times) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// Nothing in this class increments the count; callers pass the new total here.
		ed.putInt("StartUpTimes",times);
		ed.apply();
	}

	/**
	 * 获取启动次数
	 * @param context
	 * @return
	 */
	public static int getStartUpTimes(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Defaults to 1 when no count has been stored, so the first read on a fresh install
		// returns 1.
		int times = pref.getInt("StartUpTimes",1);
		return times;
	}

}
