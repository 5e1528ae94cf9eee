package com.torvibex.base.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** <P>与{@link PoolExecutors}联合使用，为拒绝执行的任务提供管理队列。
 *  当线程池中没有余量容纳新任务时，将其加载到该队列中; <br>
 * 与原生的线程池添加任务的容量限制不同，该对象中的任务列表不是有限的，
 * 	它能够适应更多的并行请求，但是这也是以占用更大的内存空间为代价的 
 * */
public class RejectedTaskHandler implements RejectedExecutionHandler {
	
   /*
    * LifeGuard here is a LinkedBlockingQueue that basically allows infinite growth.
    * */
  private LinkedBlockingQueue<Runnable> lifeGuard;
  
  /** 
   * Locks to protect the lifeguard
   */
  private ReentrantLock lifeGuardLock;
  
  public RejectedTaskHandler() {
	  // Without a capacity the limit is Integer.MAX_VALUE, so put practically never waits and
	  // rejected tasks are kept rather than thrown away.
	  this.lifeGuard =  new LinkedBlockingQueue<Runnable>();  //无限增长
	  lifeGuardLock = new ReentrantLock();   //锁
  }
  
  /*
   * Tell whether we have more tasks in the lifeguard to be executed
   */
  public boolean isLifeGuardEmpty() {
	  // No lock is taken, so the answer may be stale when the caller acts on it.
	  return lifeGuard.isEmpty();	  
  }
  
  /*
   * Remove a task from the lifeguard, so that it can be pushed in queue
   * to be executed. 线程安全
   */
  public Runnable getTaskFromLifeGuard() {
	  try {
		lifeGuardLock.lock();
		// Does not wait while holding the lock: null is returned when the lifeguard is empty or
		// the call is interrupted.
		return lifeGuard.poll(0, TimeUnit.SECONDS);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	  finally{
		  lifeGuardLock.unlock();
	  }
	return null;
  }

  /*
   * Return the size of the lifeguard
   * The length of rejected short list
   */
  public int getQueueSize() {
	 return lifeGuard.size();
  }
  
  /*
   * What should we do with the task that you couldnt add in a thread pool. 
   * The design is to add it in the lifeguard to be tried later on 线程安全
   */
  public void rejectedExecution(Runnable r, ThreadPoolExecutor tpr) {
	 try {
		 lifeGuardLock.lock();
		// ThreadPoolExecutor also calls this for tasks submitted after shutdown, so those are
		// stored here as well.
		lifeGuard.put(r);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	 finally{
		 lifeGuardLock.unlock();
	 }
  }
  
  
}
