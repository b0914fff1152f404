/*
 * Extends ArrayList so that each change made through the overridden methods also dispatches the
 * affected elements on one of three signals: add, remove or reorder. Each instance gets its three
 * signals from a static factory, which must be injected before any list is constructed. Add and
 * remove listeners receive a separate list of elements, while reorder listeners receive this list
 * itself. Methods not overridden here, such as set, change the list without any dispatch.
 */
package com.rennovan.informes.android.sf.signal.collection;

import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.jcip.annotations.NotThreadSafe;

@SuppressWarnings("serial")
@NotThreadSafe
public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {

	/**
	 * Static, so one factory serves all instances; it stays null until static injection runs, and
	 * constructing a list before then throws a NullPointerException.
	 */
	@Inject
	static SignalFactory _signalFactory;
	
	private static final long serialVersionUID = 4281171889657403472L;
	
	/**
	 * Each list owns its own three signals; the getters expose them only as Signal, so outside
	 * code can listen but not dispatch.
	 */
	protected final SignalFactory.SignalImpl<List<E>> _addSignal;
	protected final SignalFactory.SignalImpl<List<E>> _removeSignal;
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal;

	public SignalingArrayList() {
		super();
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
		_reorderSignal = _signalFactory.createSignal();
	}
	
	///////////SIGNALING LIST METHODS///////////////
	@Override
	public boolean add(E e) {
		// The element is wrapped in a one-element list so add listeners always get a List, whether
		// one or many elements were added.
		if(super.add(e)) {
			List<E> aux = new ArrayList<E>();
			aux.add(e);
			_addSignal.dispatch(aux);
			return true;
		}
		return false;
	}
	
	@Override
	public void add(int index, E element){
		// An out-of-range index makes super.add throw before the dispatch, so listeners never hear
		// of a failed insert; the payload holds the element but not its index.
		super.add(index, element);
		
		List<E> aux = new ArrayList<E>();
		aux.add(element);
		_addSignal.dispatch(aux);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> collection){		
		// An empty collection makes super.addAll return false, so nothing is dispatched; the
		// payload is a copy of the argument in its own iteration order.
		if(super.addAll(collection)) {
			_addSignal.dispatch(new ArrayList<E>(collection));
			return true;
		}
			return false;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends E> collection){		
		// Same rules as the appending addAll: no dispatch for an empty collection, and the
		// inserted index is not reported.
		if(super.addAll(index,collection)) {
			_addSignal.dispatch(new ArrayList<E>(collection));
			return true;
		}
			return false;
	}
	
	@Override
	public void clear(){
		// An empty list dispatches nothing. The snapshot is taken before super.clear so listeners
		// get every removed element; it is a shallow clone that shares this list's signal objects.
		if(!isEmpty()){
			@SuppressWarnings("unchecked")
			List<E> list = (List<E>) this.clone();
			super.clear();
			_removeSignal.dispatch(list);
		}
	}
	
	@Override
	public E remove(int index){
		List<E> aux = new ArrayList<E>();
		// An out-of-range index throws before any dispatch. Because of the null check, removing a
		// stored null returns null and dispatches nothing.
		E removedObject = super.remove(index);
		
		if(removedObject != null) {
			aux.add(removedObject);
			_removeSignal.dispatch(aux);
		}
		return removedObject;
	}
	
	@Override
	public boolean remove(Object object) {
		// Only the first equal element is removed, and the payload holds the argument, which is
		// equal to but may not be the same instance as the stored element.
		if(super.remove(object)) {
			List<E> aux = new ArrayList<E>();
			aux.add((E) object);
			_removeSignal.dispatch(aux);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		// Matches are collected before super.removeAll, since afterwards they are gone; each
		// occurrence counts, so removing {a} from [a, b, a] dispatches [a, a].
		List<E> removed = new ArrayList<E>();
		for(E e : this) {
			if(collection.contains(e))
				removed.add(e);
		}
		if(super.removeAll(collection)) {
			_removeSignal.dispatch(removed);
			return true;
		}
		return false;
	}

	@Override
	public Signal<List<E>> getAddSignal() {
		return _addSignal;
	}
	
	@Override
	public Signal<List<E>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Signal<List<E>> getReorderSignal() {
		return _reorderSignal;
	}
	
	@Override
	public void sort(Comparator<? super E> comparator) {
		// The clone records the order before sorting; equals compares position by position, so a
		// sort that changes nothing, such as on an already sorted list, dispatches no reorder.
		@SuppressWarnings("unchecked")
		List<E> clone = (List<E>) this.clone();
		super.sort(comparator);
		if(!equals(clone))
			_reorderSignal.dispatch(this);
	}
}
