package com.rennovan.informes.android.sf.utils;

import java.util.Iterator;
import java.util.List;

/**
 * An {@link Iterator} over a {@link List} that starts at an initial index range and then
 * traverses outward from it. Elements inside the initial range are traversed first, in
 * ascending order. After that, indices below and above the range are visited alternately,
 * innermost first. Which side comes first depends on the {@link TraversalType}. When one side
 * of the list is exhausted, traversal either wraps around to the other end of the list or
 * continues on the other side, depending on the wrap-around flag.
 *
 * @param <T> type of list iterated over
 */
public class DpsIterator<T> implements Iterator<T> {

    private final List<T> _list;
    private final int _firstInitialIndex;
    private final int _lastInitialIndex;
    private final TraversalType _traversalType;

    /**
     * Index returned by the next call to next(); set to -1 (or another negative value) once
     * traversal ends, which is what makes hasNext() false.
     */
    private int _currentIndex = 0;
    private final boolean _wrapsAround;
    /**
     * Lowest and highest indices reached so far below and above the initial range; each outward
     * step moves one of them one index further out.
     */
    private int _lowestIndexReached = 0;
    private int _highestIndexReached = 0;
    /**
     * Outward steps taken so far; its parity picks the side, and next() stops traversal once it
     * reaches the number of elements outside the initial range.
     */
    private int _numIterations = 0;

    /**
     * Constructor.
     *
     * @param list the list to be iterated over
     * @param firstInitialIndex the index to start traversal at
     * @param lastInitialIndex the index to end traversal at
     * @param traversalType the {@link TraversalType}
     * @param wrapsAround when this iterator reaches an edge of the list, if it should continue
     *                    traversal at the other side
     */
    private DpsIterator(final List<T> list, final int firstInitialIndex, final int lastInitialIndex,
                       final TraversalType traversalType, final boolean wrapsAround) {
        // An empty list skips the index checks, since hasNext() returns false for any index when
        // size is 0.
        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        } else if (!list.isEmpty()) {
            if (firstInitialIndex < 0 || firstInitialIndex >= list.size()) {
                throw new IllegalArgumentException("First index " + firstInitialIndex + " is not " +
                        "contained within the list size " + list.size());
            } else if (lastInitialIndex < 0 || lastInitialIndex >= list.size()) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " is not " +
                        "contained within the list size " + list.size());
            } else if (lastInitialIndex < firstInitialIndex) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " must be " +
                        "greater than or equal to first index " + firstInitialIndex);
            }
        }
        _firstInitialIndex = firstInitialIndex;
        _lastInitialIndex = lastInitialIndex;
        _list = list;
        // Example: size 5, range 1..2, OUTWARD_LOW_INDEX_FIRST, no wrap-around gives 1, 2, 0, 3,
        // 4.
        _currentIndex = _lowestIndexReached = _firstInitialIndex;
        _highestIndexReached = _lastInitialIndex;
        _traversalType = traversalType;
        _wrapsAround = wrapsAround;
    }

    /**
     * Constructor.
     *
     * @param list the list to be iterated over
     * @param initialIndex the index to start traversal at
     * @param traversalType the {@link TraversalType}
     * @param wrapsAround when this iterator reaches an edge of the list, if it should continue
     *                    traversal at the other side
     */
    public DpsIterator(final List<T> list, final int initialIndex,
                       final TraversalType traversalType,
                       final boolean wrapsAround) {
       this(list, initialIndex, initialIndex, traversalType, wrapsAround);
    }

    /**
     * Constructor.
     *
     * @param list the list to be iterated over
     * @param firstInitialIndex the index to start traversal at
     * @param lastInitialIndex the index to end traversal at
     * @param traversalType the {@link TraversalType}
     */
    public DpsIterator(final List<T> list, final int firstInitialIndex, final int lastInitialIndex,
                       final TraversalType traversalType) {
        this(list, firstInitialIndex, lastInitialIndex, traversalType, false);
    }

    @Override
    public boolean hasNext() {
        return (_currentIndex >= 0 && _currentIndex < _list.size());
    }

    @Override
    public T next() {
        // Calling next() after hasNext() returned false passes an out-of-range index to List.get,
        // which throws.
        final T nextValue = _list.get(_currentIndex);
        // Only indices strictly below the last initial index step by one, so the last initial
        // index falls through to the first outward step.
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            _currentIndex++;
        } else {
            // With wrap-around the computed index always lands back inside the list, so the
            // iteration cap is the only thing that ends such a traversal.
            switch (_traversalType) {
                case OUTWARD_LOW_INDEX_FIRST:
                case OUTWARD_HIGH_INDEX_FIRST:
                    // Stop once every element outside the initial range has been visited
                    _currentIndex = _numIterations >= _list.size()
                            - (_lastInitialIndex - _firstInitialIndex + 1) ? -1 : getNextIndex();
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported traversal type: " +
                            _traversalType);
            }
        }

        return nextValue;
    }

    /*
     * Gets the next index to be traversed. Modifies _lowestIndexReached and _highestIndexReached.
     */
    private int getNextIndex() {
        int nextIndex;

        switch (_traversalType) {
            case OUTWARD_LOW_INDEX_FIRST:
                // Post-increment: the count before this step decides the side, so the first
                // outward step goes to the lower side.
                if (_numIterations++ % 2 == 0) {
                    nextIndex = _lowestIndexReached - 1;
                    _lowestIndexReached = nextIndex;
                } else {
                    nextIndex = _highestIndexReached + 1;
                    _highestIndexReached = nextIndex;
                }
                break;
            case OUTWARD_HIGH_INDEX_FIRST:
                if (_numIterations++ % 2 == 0) {
                    nextIndex = _highestIndexReached + 1;
                    _highestIndexReached = nextIndex;
                } else {
                    nextIndex = _lowestIndexReached - 1;
                    _lowestIndexReached = nextIndex;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " +
                        _traversalType);
        }

        // Without wrap-around a side that runs off the end is replaced by a step on the other
        // side, so the outer elements are still reached.
        if (nextIndex < 0) {
            if (_wrapsAround) {
                // Example: with size 5, index -1 becomes 4.
                nextIndex += _list.size();
            } else {
                nextIndex = _highestIndexReached + 1;
                _highestIndexReached = nextIndex;
            }
        } else if (nextIndex >= _list.size()) {
            if (_wrapsAround) {
                // Example: with size 5, index 5 becomes 0.
                nextIndex = nextIndex % _list.size();
            } else {
                nextIndex = _lowestIndexReached - 1;
                _lowestIndexReached = nextIndex;
            }
        }

        return nextIndex;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    /**
     * Returns -1 once traversal has ended, never a stale index.
     */
    public int getIndexOfNextItem() {
        return hasNext() ? _currentIndex : -1;
    }

    /**
     * Example: range 2..3 gives 2 for index 0, 2 for index 5 and 0 for any index inside the range;
     * -1 once traversal has ended.
     */
    public int getDistanceOfNextItem() {
        return hasNext() ?
                (_currentIndex < _firstInitialIndex ? _firstInitialIndex - _currentIndex :
                        (_currentIndex > _lastInitialIndex ? _currentIndex - _lastInitialIndex : 0))
                : -1;
    }

    public enum TraversalType {
        /** Starts with the higher indices before switching to the lower indices. */
        OUTWARD_HIGH_INDEX_FIRST,
        /** Starts with lower indices before switching to higher indices. */
        OUTWARD_LOW_INDEX_FIRST,
    }

}
