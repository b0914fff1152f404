/*
 * Extends HashMap so that changes made through the overridden methods dispatch lists of the
 * affected values, never keys, on an add signal and a remove signal. The signals come from a
 * static factory that must be injected before any map is constructed. When a put replaces a
 * different value, the old value is reported as removed before the new one is reported as added.
 * Methods not overridden here change the map without any dispatch.
 */
package com.rennovan.informes.android.sf.signal.collection;

import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@SuppressWarnings("serial")
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V>{

	/**
	 * Shared by all instances and null until static injection runs; constructing a map earlier
	 * throws a NullPointerException.
	 */
	@Inject
	static SignalFactory _signalFactory;
	
	private static final long serialVersionUID = 6199928296346095212L;
	
    protected final SignalFactory.SignalImpl<List<V>> _addSignal;
    protected final SignalFactory.SignalImpl<List<V>> _removeSignal;
	
	public SignalingHashMap() {
		super();
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
	}

	@Override
	public void clear() {
		// Values are copied before super.clear empties the map; a value stored under two keys
		// appears twice, and an empty map dispatches nothing.
		List<V> list = new ArrayList<V>(values());
		super.clear();
		if(!list.isEmpty())
			_removeSignal.dispatch(list);
	}
	
	@Override
	public V put(K key, V value) {
		// Fires the add signal on every put, including a replacement. The replaced value is
		// returned, and first signalled as removed when it is another value.
		V exValue = super.put(key, value);
		// The comparison uses identity rather than equals: putting the same instance again fires
		// only add, while an equal but distinct value fires remove and then add. A null old value,
		// from a new key or a stored null, is not reported as removed.
		if(exValue != null && exValue != value) {
			List<V> removed = new ArrayList<V>();
			removed.add(exValue);
			_removeSignal.dispatch(removed);
		}
		List<V> list = new ArrayList<V>();
		list.add(value);
		_addSignal.dispatch(list);
		return exValue;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		// super.put is used so that the overridden put does not fire per entry; replaced values
		// are gathered into one remove dispatch sent before one add dispatch. With this map {k1:
		// a} and argument {k1: b, k2: c}, listeners get remove [a] and then add [b, c].
		List<V> removed = new ArrayList<V>();
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			V exValue = super.put(entry.getKey(), entry.getValue());
			if(exValue != null && exValue != entry.getValue())
				removed.add(exValue);
		}
		if(!removed.isEmpty())
			_removeSignal.dispatch(removed);
		// The add payload holds every value of the argument, including values identical to the
		// ones already stored.
		if(!map.isEmpty())
			_addSignal.dispatch(new ArrayList<V>(map.values()));
	}
	
	@Override
	public V remove(Object key) {
		// A missing key and a key mapped to null both return null and dispatch nothing.
		V value = super.remove(key);
		if(value != null) {
			List<V> list = new ArrayList<V>();
			list.add(value);
			_removeSignal.dispatch(list);
		}
		return value;
	}
	
	/**
	 * Not an override of a Map method: it removes each listed key and sends one remove dispatch
	 * with the found values in list order, skipping absent keys and null values, or nothing if
	 * none were found.
	 */
	public void removeAll(List<? extends K> keys) {
		List<V> list = new ArrayList<V>();
		for (K key : keys) {
			V value = super.remove(key);
			if(value != null) {
				list.add(value);
			}
		}
		if(!list.isEmpty()) {
			_removeSignal.dispatch(list);
		}
	}

	@Override
	public Signal<List<V>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<V>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Map<K, V> clone() {
		// Returns a plain HashMap with the same keys and values, so the copy has no signals and
		// changes to it dispatch nothing.
		return new HashMap<K, V>(this);
	}

}
