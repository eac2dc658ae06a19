/*
 * Keeps one process-wide map of known devices, keyed by id, in the order they were added. Every
 * access is synchronized on the single instance. Entries come in through register or addAll and
 * leave through lookups, copies and a JSON array that always ends with the local device's own
 * entry.
 */
package cn.bralaro.core.phone.registry;

import android.text.TextUtils;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.phone.model.DeviceEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class DeviceRegistry {
	private static DeviceRegistry instance = new DeviceRegistry();
	/**
	 * Insertion order sets the order of findByName matches, names() and the JSON array; putting an
	 * existing id replaces the value but keeps its first position.
	 */
	LinkedHashMap<String, DeviceEntry> devices = new LinkedHashMap<String, DeviceEntry>();
	private DeviceRegistry() {
	}
	public static DeviceRegistry getInstance() {
		return instance;
	}
	public synchronized DeviceEntry getDevice(String deviceID) {
		return devices.get(deviceID);
	}
	public synchronized void register(DeviceEntry e) {
		if(e == null || e.getId() == null){
			return;
		}
		devices.put(e.getId(), e);
	}
	/**
	 * Unlike register, this skips the local device's id; a later entry with a repeated id
	 * overwrites the earlier one.
	 */
	public synchronized void addAll(List<DeviceEntry> devices) {
		for(DeviceEntry e : devices){
			// the local device is not kept in the registry
			if(TextUtils.equals(e.getId(), AppConfig.getLocalDeviceId())){
				continue;
			}
			this.devices.put(e.getId(), e);
		}
	}
	/**
	 * Returns the first match in insertion order, or null if none matches.
	 */
	public synchronized DeviceEntry findByName(String name) {
		Iterator<DeviceEntry> it = devices.values().iterator();
		while (it.hasNext()) {
			DeviceEntry e = it.next();
			if(TextUtils.equals(name, e.getName())){
				return e;
			}
		}
		return null;
	}
	public synchronized void clear() {
		devices.clear();
	}
	public synchronized void remove(DeviceEntry e) {
		if(e == null || e.getId() == null){
			return;
		}
		devices.remove(e.getId());
	}
	public synchronized String toJson() {
		JSONArray valArr = new JSONArray();
		for(DeviceEntry e : devices.values()){
			valArr.put(e.toJson());
		}
		// The local device is appended after the stored entries, so an empty registry still yields
		// a one-element array.
		valArr.put(DeviceEntry.localDeviceJson(AppContext.getContext()));
		return valArr.toString();
	}
	public synchronized String[] names() {
		String[] names = new String[devices.size()];
		int i = 0;
		for (DeviceEntry e : devices.values()) {
			names[i++] = e.getName();
		}
		return names;
	}
	public synchronized List<DeviceEntry> getAll() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList<DeviceEntry>(devices.values());
	}
	public synchronized int size() {
		return devices.size();
	}
}
