/*
 * Sends Android AsyncTasks to one of six category pools, each a PoolExecutors, or to a
 * single-thread executor for serial work. init must run first: it builds every pool through
 * initAll and copies each pool into a matching ExecutorService field. Before a pooled task is
 * submitted, tasks that the pool's rejection handler set aside are moved back into the pool's
 * queue while the queue has room. From API 11 the task then runs on the chosen pool; below that it
 * goes through AsyncTask.execute. A shutdown method shuts down one category and clears its fields,
 * so later submits to that category are dropped without notice.
 */
package com.torvibex.base.threadpool;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管家类，默认提供数据加载，图片加载，文件下载的线程池，但也可以不使用这些。
 */
public class GrandCentralPool {
	
	static boolean DEBUG = false;
	
	// 数据
	private static PoolExecutors dataInstance;
	/**
	 * After init this holds the same object as dataInstance, so the execute methods can use either
	 * one. The execute methods read the instance field, and the shutdown methods clear both
	 * fields.
	 */
	private static ExecutorService DATA_TASK_EXECUTOR;


	// 生命周期长的线程池
	private static PoolExecutors longlifeInstance;
	private static ExecutorService LONGTIME_LIFE_TASK_EXECUTOR;


	// 网络图片
	private static PoolExecutors downloadImgInstance;
	private static ExecutorService DOWNLOAD_IMG_TASK_EXECUTOR;


	// 本地图片
	private static PoolExecutors localImgInstance;
	private static ExecutorService LOCAL_IMG_TASK_EXECUTOR;


	// 软件下载
	private static PoolExecutors downloadSoftwareInstance;
	private static ExecutorService DOWNLOAD_SOFTWARE_TASK_EXECUTOR;


	// 其他任务线程池
	private static PoolExecutors otherInstance;
	private static ExecutorService OTHER_TASK_EXECUTOR;
	
	
	// 单线程
	private static ExecutorService SERIAL_TASK_EXECUTOR;


	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private GrandCentralPool() {

	}

	/**
	 * 初始化各类型线程池，每个线程池的核心线程数为nthread。
	 * @param nthread
	 */
	public static void initAll(int nthread) {
		// Each pool gets nthread core threads, at most 50 threads and a queue of 30 (see
		// PoolExecutors). A value of nthread above 50, or below 0, makes ThreadPoolExecutor throw
		// IllegalArgumentException. Calling initAll by itself leaves the ExecutorService fields
		// and the serial executor null.
		dataInstance = PoolExecutors.newLimitRejectedThreadPool(nthread);
		
		downloadImgInstance = PoolExecutors.newLimitRejectedThreadPool(nthread);
		
		localImgInstance = PoolExecutors.newLimitRejectedThreadPool(nthread);
		
		downloadSoftwareInstance = PoolExecutors.newLimitRejectedThreadPool(nthread);
		
		otherInstance = PoolExecutors.newLimitRejectedThreadPool(nthread);
		
		longlifeInstance = PoolExecutors.newLimitRejectedThreadPool(nthread);
	}
	
	/**
	 * 使用前请先调用该接口进行初始化操作，
	 * 初始化各类型线程池及串行线程池。
	 * @param nthread
	 */
	public static void init(int nthread) {
		
		// The pools must exist before the assignments below run, or those fields would stay null.
		initAll(nthread);
		//各类型的执行器使用对应的线程池
		DATA_TASK_EXECUTOR = dataInstance;
		LONGTIME_LIFE_TASK_EXECUTOR = longlifeInstance;
		DOWNLOAD_IMG_TASK_EXECUTOR = downloadImgInstance;
		LOCAL_IMG_TASK_EXECUTOR = localImgInstance;
		DOWNLOAD_SOFTWARE_TASK_EXECUTOR = downloadSoftwareInstance;
		OTHER_TASK_EXECUTOR = otherInstance;
		//单线程执行任务
		SERIAL_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 使用指定线程池执行异步任务
	 * 
	 * @param asyncTask
	 * @param executor
	 *            指定的线程池，为空时不执行任务
	 * @param params
	 */
	public static void executeAsyncTask(AsyncTask asyncTask,
			Executor executor, Object params) {
		// A null executor means the category was never initialised or has been shut down, and the
		// task is dropped without running. The casts below throw ClassCastException for any
		// Executor that is not a PoolExecutors.
		if (executor != null) {
			//先将管家类任务池中被拒绝的任务转移到线程池的任务队列
			if (((PoolExecutors)executor).canAddWorkFromLifeGuard()) {
				((PoolExecutors)executor).addWorkFromLifeGuard();
			}
			// Below API 11 the task runs on AsyncTask's default executor, not on the given pool,
			// although the set-aside tasks were already moved into that pool above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(executor, params);
			} else {
				asyncTask.execute(params);
			}
		}
	}

	/**
	 * 使用指定线程池执行无参数的异步任务
	 * 
	 * @param asyncTask
	 * @param executor
	 *            指定的线程池，为空时不执行任务
	 */
	public static void executeAsyncTask(AsyncTask asyncTask,
			Executor executor) {
		// Same checks and order as the overload above, for a task started without arguments.
		if (executor != null) {
			//先将管家类任务池中被拒绝的任务转移到线程池的任务队列
			if (((PoolExecutors)executor).canAddWorkFromLifeGuard()) {
				((PoolExecutors)executor).addWorkFromLifeGuard();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(executor);
			} else {
				asyncTask.execute();
			}
		}
	}

	/**
	 * 数据任务线程池的
	 * 
	 * @param params
	 */
	public static void executeDataAsyncTask(AsyncTask asyncTask,
			Object params) {
		// Before init, or after shutdownDataTask, dataInstance is null and the task is dropped.
		executeAsyncTask(asyncTask, dataInstance, params);
	}

	/**
	 * 数据任务线程池的（无参数）
	 */
	public static void executeDataAsyncTask(AsyncTask asyncTask) {
		executeAsyncTask(asyncTask, dataInstance);
	}
	
	
	/**
	 * 网络图片下载线程池的
	 * 
	 * @param params
	 */
	public static void executeDownloadImgAsyncTask(AsyncTask asyncTask,
			Object params) {
		// The null field left by shutdownImgTask drops the task in the same way.
		executeAsyncTask(asyncTask, downloadImgInstance, params);
	}

	/**
	 * 网络图片下载池的（无参数）
	 */
	public static void executeDownloadImgAsyncTask(AsyncTask asyncTask) {
		executeAsyncTask(asyncTask, downloadImgInstance);
	}

	
	/**
	 * 将本地图片加载执行到线程池中
	 * 
	 * @param params
	 */
	public static void executeLocalImgAsyncTask(AsyncTask asyncTask,
			Object params) {
		// This local image pool is shut down by shutdownImgTask, together with the download image
		// pool.
		executeAsyncTask(asyncTask, localImgInstance, params);
	}

	/**
	 * 将本地图片加载执行到线程池中（无参数）
	 */
	public static void executeLocalImgAsyncTask(AsyncTask asyncTask) {
		executeAsyncTask(asyncTask, localImgInstance);
	}


	/**
	 * 软件下载任务执行在线程池中
	 * 
	 * @param asyncTask
	 * @param params
	 */
	public static void executeDownloadSoftwareAsyncTask(AsyncTask asyncTask,
			Object params) {
		// After shutdownSoftwareTask this field is null and the task is dropped.
		executeAsyncTask(asyncTask, downloadSoftwareInstance, params);
	}

	/**
	 * 软件下载任务执行在线程池中（无参数）
	 * 
	 * @param asyncTask
	 */
	public static void executeDownloadSoftwareAsyncTask(AsyncTask asyncTask) {
		executeAsyncTask(asyncTask, downloadSoftwareInstance);
	}


	/**
	 * 其他任务
	 * 
	 * @param params
	 */
	public static void executeOtherAsyncTask(AsyncTask asyncTask,
			Object params) {
		// After shutdownOtherTask this field is null and the task is dropped.
		executeAsyncTask(asyncTask, otherInstance, params);
	}

	/**
	 * 其他任务（无参数）
	 */
	public static void executeOtherAsyncTask(AsyncTask asyncTask) {
		executeAsyncTask(asyncTask, otherInstance);
	}

	/***
	 * 生命周期长期任务
	 * 
	 * @param params
	 */
	public static void executeLongTimeLifeAsyncTask(AsyncTask asyncTask,
			Object params) {
		// After shutdownLongTimeTask this field is null and the task is dropped.
		executeAsyncTask(asyncTask, longlifeInstance, params);
	}

	/**
	 * 生命周期长的异步任务（无参数）
	 */
	public static void executeLongTimeLifeAsyncTask(AsyncTask asyncTask) {
		executeAsyncTask(asyncTask, longlifeInstance);
	}
	
	
	/**
	 * 串行执行异步任务，串行线程池不可用时使用AsyncTask默认的执行方式
	 * 
	 * @param asyncTask
	 * @param params
	 */
	public static void executeSerialAsyncTask(AsyncTask asyncTask,
			Object params) {
		// Unlike the pooled variants, this still runs the task before init, after
		// shutdownSerialTask or below API 11, using AsyncTask's default execution.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SERIAL_TASK_EXECUTOR != null) {
			asyncTask.executeOnExecutor(SERIAL_TASK_EXECUTOR, params);
		} else {
			asyncTask.execute(params);
		}
	}
	/**
	 * 串行执行无参数的异步任务，串行线程池不可用时使用AsyncTask默认的执行方式
	 * 
	 * @param asyncTask
	 */
	public static void executeSerialAsyncTask(AsyncTask asyncTask) {
		// Falls back in the same way as the overload above, for a task started without arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SERIAL_TASK_EXECUTOR != null) {
			asyncTask.executeOnExecutor(SERIAL_TASK_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}


	/**
	 * 关闭数据请求池
	 */
	public static void shutdownDataTask() {
		if (dataInstance != null) {
			dataInstance.shutdown();
		}
		dataInstance = null;
		// This field points to the same pool that was just shut down, so the second shutdown call
		// has no further effect. ThreadPoolExecutor.shutdown lets queued tasks finish and refuses
		// new ones.
		if (DATA_TASK_EXECUTOR != null) {
			DATA_TASK_EXECUTOR.shutdown();
		}
		DATA_TASK_EXECUTOR = null;
	}

	/**
	 * 关闭图片加载池
	 */
	public static void shutdownImgTask() {

		if (downloadImgInstance != null) {
			downloadImgInstance.shutdown();
		}
		downloadImgInstance = null;
		if (DOWNLOAD_IMG_TASK_EXECUTOR != null) {
			// This ExecutorService is the same object as downloadImgInstance, which is already
			// shut down above, so clearing the field is enough.
			DOWNLOAD_IMG_TASK_EXECUTOR = null;
		}

		if (localImgInstance != null) {
			localImgInstance.shutdown();
		}
		localImgInstance = null;
		if (LOCAL_IMG_TASK_EXECUTOR != null) {
			LOCAL_IMG_TASK_EXECUTOR = null;
		}
	}

	/**
	 * 关闭其他任务池
	 */
	public static void shutdownOtherTask() {
		if (otherInstance != null) {
			otherInstance.shutdown();
		}
		otherInstance = null;
		// This field is the same pool that was shut down above, so it only needs clearing.
		if (OTHER_TASK_EXECUTOR != null) {
			OTHER_TASK_EXECUTOR = null;
		}
	}

	/**
	 * 关闭软件下载池
	 */
	public static void shutdownSoftwareTask() {
		if (downloadSoftwareInstance != null) {
			downloadSoftwareInstance.shutdown();
		}
		downloadSoftwareInstance = null;
		// This field is the same pool that was shut down above, so it only needs clearing.
		if (DOWNLOAD_SOFTWARE_TASK_EXECUTOR != null) {
			DOWNLOAD_SOFTWARE_TASK_EXECUTOR = null;
		}
	}

	/**
	 * 关闭长期任务池
	 */
	public static void shutdownLongTimeTask() {
		if (longlifeInstance != null) {
			longlifeInstance.shutdown();
		}
		longlifeInstance = null;
		if (LONGTIME_LIFE_TASK_EXECUTOR != null) {
			// This is the same pool as longlifeInstance, so this shutdown call repeats the one
			// above with no further effect.
			LONGTIME_LIFE_TASK_EXECUTOR.shutdown();
		}
		LONGTIME_LIFE_TASK_EXECUTOR = null;
	}

	/**
	 * 关闭单线程串行服务池
	 */
	public static void shutdownSerialTask() {
		// Once this field is null, executeSerialAsyncTask falls back to AsyncTask.execute, so
		// serial tasks still run.
		if (SERIAL_TASK_EXECUTOR != null) {
			SERIAL_TASK_EXECUTOR.shutdown();
		}
		SERIAL_TASK_EXECUTOR = null;
	}
	
}
