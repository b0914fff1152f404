/*
 * Gives callers the query methods of a List, sort, and the three signal getters of a signaling
 * list, but declares no add, remove or clear methods. Code that holds only this type can read,
 * sort and listen, while adding and removing elements through this type is left to the
 * implementation.
 */
package com.rennovan.informes.android.sf.signal.collection;

import com.rennovan.informes.android.sf.signal.Signal;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public interface SignalingList <E> extends Iterable<E>{

	public boolean contains(Object object);
	
	public  boolean containsAll(Collection<?> collection);
	
	public boolean equals(Object object);
	
	public E get(int index);
	
	public int hashCode();
	
	public int indexOf(Object object);
	
	public boolean isEmpty();
	
	public Iterator<E> iterator();
	
	public int lastIndexOf(Object object);
	
	public ListIterator<E> listIterator();
	
	public ListIterator<E> listIterator(int index);
	
	public int size();
	
	/**
	 * The only method declared here that changes the list; SignalingArrayList reports a changed
	 * order on the reorder signal.
	 */
	public void sort(Comparator<? super E> comparator);
	
	public List<E> subList(int start, int end);
	
	public Object[] toArray();
	
	public <T> T[] toArray(T[] array);

	public Signal<List<E>> getAddSignal();
	
	public Signal<List<E>> getRemoveSignal();

	public Signal<List<E>> getReorderSignal();
}
