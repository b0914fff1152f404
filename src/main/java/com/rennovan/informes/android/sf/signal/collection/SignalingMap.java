/*
 * Lets callers query a signaling map and listen for value changes without declaring put, remove or
 * clear; both signals carry lists of values, not keys.
 */
package com.rennovan.informes.android.sf.signal.collection;

import com.rennovan.informes.android.sf.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SignalingMap<K,V> {

	public boolean containsKey(Object object);
	
	public boolean containsValue(Object object);
	
	public Set<Map.Entry<K, V>> entrySet();
	
	public boolean equals(Object object);

	public V get(Object object);
	
	public int hashCode();
	
	public boolean isEmpty();
	
	public Set<K> keySet();
	
	public int size();
	
	public Collection<V> values();
	
	/**
	 * Implementations choose the copy's type; SignalingHashMap returns a plain HashMap without
	 * signals.
	 */
	public Map<K, V> clone();
	
	public Signal<List<V>> getAddSignal();
	
	public Signal<List<V>> getRemoveSignal();
}
