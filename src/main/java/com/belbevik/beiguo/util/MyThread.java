/*
 * Runs run() on a new background thread and delivers its result and any progress values through a
 * Handler, so complete and onStatusChanged execute on the thread that created the object. Calls go
 * in order: prepare, then run on the worker, then complete. Calling cancel inside prepare stops
 * the worker from starting.
 */
package com.belbevik.beiguo.util;

import android.os.Handler;
import android.os.Message;

/**
 * 把线程运行放在后台
* @Description: 异步线程类
 */
public abstract class MyThread {

	private MyThread thisThread = this;//当前线程

	public boolean isRunning = false;//是否正在运行

	private boolean beCancelled = false;//任务是否被取消

	//消息标识符
	private static final int MSG_STATUS_CHANGED = 0;
	private static final int MSG_COMPLETE       = 1;

	/**
	 * 初始化动作
	 */
	public void prepare() {}

	/**
	 * 线程运行完毕
	 * @param result run方法的返回值
	 */
	public void complete(Object result){}

	/**
	 * 线程执行状态通知事件
	 * @param value 回传参数
	 */
	public void onStatusChanged(Object value){}

	/**
	 * 触发状态通知
	 */
	public final void notifyStatusChanged(){
		Message msg = new Message();
		msg.what = MSG_STATUS_CHANGED;
		handler.sendMessage(msg);
	}

	/**
	 * 触发状态通知
	 * @param vaue 回传参数
	 */
	public final void notifyStatusChanged(Object vaue){
		Message msg = new Message();
		msg.what = MSG_STATUS_CHANGED;
		msg.obj = vaue;
		handler.sendMessage(msg);
	}


	/**
	 * Created without a Looper argument, so it binds to the Looper of the constructing thread,
	 * which must have one.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Object object = msg.obj;

			switch (msg.what) {
				case MSG_STATUS_CHANGED:
					MyThread.this.onStatusChanged(object);
				break;
				case MSG_COMPLETE:
					MyThread.this.complete(object);
					// Cleared only after complete returns, on the handler's thread; the worker set
					// it to true.
					MyThread.this.isRunning = false;
				break;
			}
		}
	};

	/**
	 * 需要做的任务
	 */
	public abstract Object run();

	/**
	 * 启动线程
	 */
	public void start(){
		this.prepare();//初始化
		// Checked only here, so cancel after start does not stop a task that is already running.
		if(!beCancelled){//初始化操作没有取消任务
			new InnerThread().start();
		}
	}

	class InnerThread extends Thread{
		@Override
		public void run() {
			MyThread.this.isRunning = true;
			Object result = thisThread.run();
			Message msg = new Message();
			msg.what = MSG_COMPLETE;
			msg.obj = result;
			MyThread.this.handler.sendMessage(msg);
		}
	}

	/**
	 * 取消启动线程
	 */
	protected void cancel(){
		beCancelled = true;
	}
}
