package com.torvibex.base.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** 
 * 定制化线程池，当任务超过线程池的限制时，被拒绝的任务保存在LifeGuard中，
 * 当任务队列有余量时，会从LifeGuard中依序读取被拒绝的任务，将其添加到线程池的任务队列中。
 */
public class PoolExecutors extends ThreadPoolExecutor {
	
	/**
	 * Holds only the result of the last isBlocked call.
	 */
	private boolean blocked;
	/* 
	 * Locks to ensure that RegainTasks from LifeGuard to task queue dont get lost.
	 */
	private ReentrantLock taskRegainLock = new ReentrantLock();

	/**
	 * Constructor with the given ThreadFactory and RejectedExecutionHandler.
	 * @param corePoolSize
	 * @param maximumPoolSize
	 * @param keepAliveTime
	 * @param unitTime
	 * @param workQueue
	 * @param threadFactory
	 * @param rejectedExecutionHandler
	 */
	public PoolExecutors(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unitTime,
			BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) { 
		// The handler must be a RejectedTaskHandler, because canAddWorkFromLifeGuard and
		// addWorkFromLifeGuard cast it.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unitTime, workQueue,
			  threadFactory, rejectedExecutionHandler);
	}

  
  public PoolExecutors(int corePoolSize,int maximumPoolSize, 
		  long keepAliveTime, TimeUnit unitTime,
		  BlockingQueue<Runnable> workQueue) {
	  this(corePoolSize, maximumPoolSize, keepAliveTime, unitTime,
			  workQueue, Executors.defaultThreadFactory(), 
			  new RejectedTaskHandler()
	  );
  }
  
  
  public PoolExecutors(int corePoolsize, int maximumPoolSize,
		  long keepAliveTime, BlockingQueue<Runnable> workQueue) {
	  this(corePoolsize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
			  workQueue, Executors.defaultThreadFactory(),
			  new RejectedTaskHandler()
	  );
  }
  
  public PoolExecutors(int corePoolsize, int maximumPoolSize,
		  BlockingQueue<Runnable> workQueue) {
	  // Threads above the core size are kept alive 60 seconds. Every pool gets its own
	  // RejectedTaskHandler, so lifeguards are never shared.
	  this(corePoolsize, maximumPoolSize, 60, TimeUnit.SECONDS, workQueue, 
			  Executors.defaultThreadFactory(), 
			  new RejectedTaskHandler()
	  );
  }
  
  /*
   * 判断任务队列是否已满
   */
  public boolean isBlocked() {
	  // True only at zero remaining capacity; other threads may change the queue right after.
	  if(getQueue().remainingCapacity()>0) {
		  blocked = false;	  
	  }
	  else 
		  blocked = true;
	  return blocked; 
  }
  
  /**
   *1.当任务队列还有余量
   *2.管家类管理池中还有任务可供执行 
   *3.当两步都满足的情况下，条件合理
   */
  public boolean canAddWorkFromLifeGuard() {
	  RejectedTaskHandler rejectedHandler = 
			  (RejectedTaskHandler)this.getRejectedExecutionHandler();
	  if(!isBlocked() && !rejectedHandler.isLifeGuardEmpty())
		  return true;
	  return false;
  }
  
  /**
   *将管家类任务池中的任务依序读出，转移到线程池的任务队列中，直到任务队列已满或管家类任务池为空
   */
  public void addWorkFromLifeGuard() {
	  RejectedTaskHandler rejectedHandler =
	  			(RejectedTaskHandler)getRejectedExecutionHandler();
	  try {
		  taskRegainLock.lock();
		  // Tasks go straight into the queue without execute(), so no thread is started for them.
		  // They run only when existing workers take from the queue. The lock keeps two drains of
		  // this pool from interleaving, and both conditions are rechecked on every pass.
		  while((getQueue().remainingCapacity()>0) 
				  &&  !(((RejectedTaskHandler)this.getRejectedExecutionHandler()).isLifeGuardEmpty())
		  ) {
			  this.getQueue().put(rejectedHandler.getTaskFromLifeGuard());  //获取并移除此队列的头，如果此队列为空，则返回null
		 }
	  } catch (InterruptedException e) {
		  // On interrupt the drain stops; tasks left in the lifeguard wait for the next drain.
		  e.printStackTrace();
	  }
	  finally{
		  taskRegainLock.unlock();
	  }
  }
  
  /**
   * 当任务完成后调用该接口,用于转移管家类里面的任务。
   */
  @Override
  protected void afterExecute(Runnable r, Throwable t) {
	  // This runs on the worker thread after each task. Finished work therefore refills freed
	  // queue slots from the lifeguard even when nothing new is submitted.
	  super.afterExecute(r, t);
	  // A task cancelled with interruption leaves the interrupt on this worker; it is cleared
	  // first, as the pool does before the next task, so that it cannot fail the drain.
	  Thread.interrupted();
	  if (canAddWorkFromLifeGuard())
		  addWorkFromLifeGuard();
  }
  

  /**
   * 带容量的指定最大线程数的线程池，<P>
   * 在线程池任务数量达到极限时，被拒绝的任务缓存在管家类的备用队列中 <P>
   *  @param corePoolsize 默认核心任务数量
   *  @param maximumPoolSize 最大任务执行数量
   *  @param workQueueCapacity 任务队列容量
   */ 
  public static PoolExecutors newLimitRejectedThreadPoolWithCapacity(int corePoolsize, int maximumPoolSize, 
		  int workQueueCapacity ) {
	  // A capacity below 1 makes LinkedBlockingQueue throw IllegalArgumentException.
	  BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(workQueueCapacity); 
	  return new PoolExecutors(corePoolsize, maximumPoolSize, workQueue);
  }
  
  /*
   * 设置缺省的等待任务队列容量
   */
  public static PoolExecutors newLimitRejectedThreadPool(int corePoolsize, int maximumPoolSize) {
	  //任务队列容量30
	  BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(30); 
	  return new PoolExecutors(corePoolsize, maximumPoolSize, workQueue);
  }
  
  /**
   * 创建默认线程池：最大线程数50，任务队列容量30，并带有管家类中的备用队列
   * @param nthread 核心线程数
   */
  public static PoolExecutors newLimitRejectedThreadPool(int nthread) {
      // An nthread below 0 or above 50 makes the ThreadPoolExecutor constructor throw
      // IllegalArgumentException.
      return new PoolExecutors(nthread, 50, new LinkedBlockingQueue<Runnable>(30));
  }
  
}
