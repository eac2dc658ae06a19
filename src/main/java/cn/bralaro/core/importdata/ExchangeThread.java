/*
 * Runs an import on its own thread, category by category, calling ExchangeManager.exchangeItem for
 * each item and reporting progress through CloneProgressHandler and EventBus. The thread first
 * polls until the manager is no longer busy. It then handles name_card, phonecall and sms, and
 * after each one it sets the manager waiting and blocks on manager.lock. Image, video, audio and
 * app follow without pausing. The cancelled flag is checked between categories and between items.
 */
package cn.bralaro.core.importdata;

import android.os.Looper;

import cn.bralaro.core.phone.waiter.CloneProgressHandler;
import cn.bralaro.core.progress.FileInformation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

class ExchangeThread extends Thread {
	/**
	 * Shared with other threads: this thread reads the manager's cancelled flag, categoryItems
	 * map, lock and waiting flag, and writes cancelled back to false at the end.
	 */
	final ExchangeManager manager;

	ExchangeThread(ExchangeManager exchangeManager) {
		manager = exchangeManager;
	}

	private void processItems(String cate, List<FileInformation> items) {
		// contacts, call logs and messages report no per-item progress
		boolean reportsEachItem = !"name_card".equals(cate) && !"phonecall".equals(cate)
				&& !"sms".equals(cate);
		// index counts the items handled so far and is the numerator of each progress report; with
		// three images the reports read 1/3, 2/3 and 3/3, each followed by a count event carrying
		// the same index.
		int index = 0;
		if (items.size() != 0) {
			for (FileInformation item : items) {
				// Cancellation stops before the next item, but the list is still cleared below.
				if (manager.cancelled) {
					break;
				}
				ExchangeManager.exchangeItem(item);
				index++;
				if (reportsEachItem) {
					CloneProgressHandler.sendProgress(CloneProgressHandler.createProgress(cate,
							index, items.size(), "OK", ""));
				}
				EventBus.getDefault().post(new ExchangeCateFinishedCountEvent(cate, index));
			}
			// Callers pass a fresh copy of the manager's list, so clearing it here leaves
			// categoryItems untouched.
			items.clear();
			return;
		}
		// An empty category still gets one 0 of 0 progress report, even for the kinds that skip
		// per-item reports.
		CloneProgressHandler.sendProgress(CloneProgressHandler.createProgress(cate, 0, 0, "OK", ""));
	}

	public void run() {
		// prepare must come before the Looper.loop call in the finally block.
		Looper.prepare();
		// Polls every 10 ms; an interrupt is only logged and the polling goes on.
		while (manager.isBusy() && !CloneProgressHandler.isCancelled()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("name_card")) {
				manager.startCategory("name_card");
				processItems("name_card", new ArrayList<FileInformation>(manager.categoryItems.get("name_card")));
				manager.finishCategory("name_card");
				manager.setWaiting(true);
			}
			// Blocks while waiting is true, so another thread must clear it and notify
			// manager.lock; if name_card is absent and waiting is already false, this passes at
			// once.
			synchronized (manager.lock) {
				while (manager.waiting) {
					try {
						manager.lock.wait();
					}catch(InterruptedException ignored){}
				}
			}
            if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("phonecall")) {
				manager.startCategory("phonecall");
				processItems("phonecall", new ArrayList<FileInformation>(manager.categoryItems.get("phonecall")));
				manager.finishCategory("phonecall");
				manager.setWaiting(true);
			}
			synchronized (manager.lock) {
				while (manager.waiting) {
					try {
						manager.lock.wait();
					}catch(InterruptedException ignored){}
				}
			}
            if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("sms")) {
				manager.startCategory("sms");
				processItems("sms", new ArrayList<FileInformation>(manager.categoryItems.get("sms")));
				manager.finishCategory("sms");
				manager.setWaiting(true);
			}
			synchronized (manager.lock) {
				while (manager.waiting) {
					try {
						manager.lock.wait();
					}catch(InterruptedException ignored){}
				}
			}
            if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("image")) {
				manager.startCategory("image");
				processItems("image", new ArrayList<FileInformation>(manager.categoryItems.get("image")));
				manager.finishCategory("image");
			}
            if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("video")) {
				manager.startCategory("video");
				processItems("video", new ArrayList<FileInformation>(manager.categoryItems.get("video")));
				manager.finishCategory("video");
			}
            if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("audio")) {
				manager.startCategory("audio");
				processItems("audio", new ArrayList<FileInformation>(manager.categoryItems.get("audio")));
				manager.finishCategory("audio");
			}
            if(manager.cancelled)
                return;
            if (manager.categoryItems.containsKey("app")) {
				manager.startCategory("app");
				processItems("app", new ArrayList<FileInformation>(manager.categoryItems.get("app")));
				manager.finishCategory("app");
			}
		} finally {
			// Runs on every return path, so a cancelled run still posts its event, carrying the
			// flag's value before the next lines reset it; loop then keeps the thread in its
			// message loop.
			EventBus.getDefault().post(new ExchangeAllFinishedEvent(manager.cancelled));
            ExchangeManager.status = 0;
			manager.cancelled = false;
			Looper.loop();
		}
	}
}
