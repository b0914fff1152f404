package com.rennovan.informes.android.sf.library.operation;

import com.j256.ormlite.field.DatabaseField;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.exceptions.OperationException;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.persistence.PostConstruct;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ModificationKey;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Defines a command that can be executed asynchronously to alter the state of
 * the application model. Subclasses should override {@code doWork()} and update
 * the progress as the work goes on; completion is triggered by {@code run()}.
 * 
 * Please note - you should avoid siring any of your operations via
 * objectgraph.get(<operation>.class) --instead, methods should be exposed where
 * all parameters are accounted for. Creating Operations via ObjectGraph bypass
 * constructors, leaving potentially required values at default/invalid values.
 * 
 */
public class Operation<T> implements Runnable, PostConstruct {

	@Inject
	OperationManager _operationManager;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	BackgroundExecutor _executor;

	/**
	 * A flag that denotes if this operation has been started, which it is over
	 * its entire life cycle (even if it is,say, paused). We make sure this flag
	 * is finally set to false in the {@code triggerCompletion()} method.
	 */
	protected AtomicBoolean _started = new AtomicBoolean(false);

	/**
	 * postConstruct runs at most once, because shouldPostConstruct reports false after the first
	 * call.
	 */
	private boolean _hasPostConstructed = false;

	/**
	 * Indiates Completion of the work done by this operation. Note that this
	 * signal may be called, ultimately, more than once - such as if the
	 * operation is paused, then resumed, then halted for any reason.
	 */
	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;

	/**
	 * Indicates that this operation has been removed from processing.
	 */
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

	/** Indicates that the Progress has changed. */
	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;

	public static final String ID = "id";

	// used to inform anyone who cares, that the operations state has changed
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;

	/**
	 * The id is also the database primary key that getOperationById queries by.
	 */
	@DatabaseField(id = true, columnName = ID)
	private String _id = null;
	protected final Object _idLock = new Object();

	private Object _stateLock = new Object();
	/** The state of the operation, guarded by _stateLock. */
	public static final String STATE = "state";
	@DatabaseField(columnName = STATE)
	private OperationState _state = OperationState.INITIALIZED;

	/**
	 * This is set by run() when doWork throws and cleared by resume() before a restart.
	 */
	private Throwable _throwable = null;
	protected T _progress = null;
	protected OperationOwner _owner;

	public static final String IS_CANCELABLE = "isCancelable";
	@DatabaseField(columnName = IS_CANCELABLE)
	protected boolean _isCancelable = false;

	public static final String IS_PAUSABLE = "isPausable";
	@DatabaseField(columnName = IS_PAUSABLE)
	protected boolean _isPausable = false;

	public static final String IS_DETERMINATE = "isDeterminate";
	@DatabaseField(columnName = IS_DETERMINATE)
	protected boolean _isDeterminate = false;

	public static final String IS_FAILURE_TERMINAL = "isFailureTerminal";
	/**
	 * Defaults to true, so a failure reports completion and removal unless a subclass clears this
	 * flag.
	 */
	@DatabaseField(columnName = IS_FAILURE_TERMINAL)
	protected boolean _isFailureTerminal = true;

	protected ModificationKey _key = null;

	public static final String STARTED = "started";

	public static final String PROGRESS = "progress";

	public static final String IS_STATE_CHANGING = "isStateChanging";
	@DatabaseField(columnName = IS_STATE_CHANGING)
	private boolean _isStateChanging;

	/**
	 * Separate locks keep id, throwable, progress and failure-terminal access from contending with
	 * _stateLock.
	 */
	protected final Object _throwableLock = new Object();
	protected final Object _progressLock = new Object();
	protected final Object _isFailureTerminalLock = new Object();

	/**
	 * Allows us to wait for this operation to complete without heavy polling
	 * with CPU checks.
	 */
	private CountDownLatch _latch = new CountDownLatch(1);

	/**
	 * Locate and return an Operation based on its associated Folio or Section
	 * as well as the operation id.
	 * 
	 * @param owner
	 * @param id
	 * @return - An operation that is associated with the {@code owner} folio or
	 *         section, or null if none was found.
	 * @throws SQLException
	 */
	public static Operation<?> getOperationById(final OperationOwner owner,
			final String id) throws SQLException {
		// The download, update and archive tables are tried in that order and the first match
		// wins. An owner that is neither a Folio nor a Section returns null without logging.
		if (owner instanceof Folio) {
			Operation<?> result = FolioDownload.getDao().queryForId(id);
			if (result != null) {
				return result;
			}

			result = FolioUpdate.getDao().queryForId(id);
			if (result != null) {
				return result;
			}

			result = FolioArchive.getDao().queryForId(id);
			if (result != null) {
				return result;
			}

			// At this point we are in an error state
			DpsLog.w(DpsLogCategory.DATABASE,
					"Unable to load Operation associated with Folio [%s]", id);
		} else if (owner instanceof Section) {
			Operation<?> result = SectionDownload.getDao().queryForId(id);
			if (result != null) {
				return result;
			}

			result = SectionUpdate.getDao().queryForId(id);
			if (result != null) {
				return result;
			}

			// At this point we are in an error state
			DpsLog.w(DpsLogCategory.DATABASE,
					"Unable to load Operation associated with Section [%s]", id);
		}

		return null;
	}

	/**
	 * Instantiate an operation.
	 * @param isPausable
	 *            - whether the state of this operation can change
	 */
	protected Operation(boolean isPausable) {
		// The argument is stored only as _isStateChanging; _isPausable keeps its default of false.
		_isStateChanging = isPausable;
	}
	
	/**
	 * Operation$$InjectAdapter.get() uses this constructor, so every flag stays at its default.
	 */
	public Operation() {
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;

		/*
		 * If we constructed in an active state, we are actually paused.
		 */
		if (isActive()) {
			// A loaded ACTIVE state means an earlier run never finished, so it becomes PAUSED and
			// needs resume() to run again. The field is assigned directly because no state-change
			// signal exists yet.
			_state = OperationState.PAUSED;
		}

		// Signals exist only from this point on, which is why setState and updateProgress check
		// them for null.
		_workDoneSignal = _signalFactory.createSignal();
		_removedSignal = _signalFactory.createSignal();
		_progressSignal = _signalFactory.createSignal();
		_stateChangeSignal = _signalFactory.createSignal();

		_operationManager.registerOperation(this);
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Sets the owner of this operation and registers this operation with that
	 * owner.
	 * 
	 * @param owner
	 */
	public void setOwner(OperationOwner owner) {
		// A null owner is ignored and any earlier owner is kept. triggerCompletion calls _owner
		// when it reports completion.
		if (owner != null) {
			this._owner = owner;
			this._owner.registerOperation(this);
		}
	}

	/**
	 * Start the Operation by passing off processing to the executor.
	 * 
	 * @param executor
	 *            -- the executor that runs this operation.
	 * @throws DoubleStartException
	 */
	public void start(Executor executor) throws DoubleStartException {
		// getAndSet checks and marks in one atomic step, so two racing calls cannot both hand the
		// operation to an executor.
		if (_started.getAndSet(true)) {
			throw new DoubleStartException(
					"An Operation can't be started more than once");
		}

		// start the processing via the executor passed in.
		executor.execute(this);
	}

	/**
	 * An Operation is a task that runs one time only. Subclasses should attempt
	 * to get their heavy lifting done in the doWork() method, and not by
	 * overriding this one. All state changes are managed in this method, and
	 * using it will ensure that the Operation supports state changes and
	 * interruptions adequately.
	 */
	@Override
	public void run() {

		// allow us to better debug threads
		Thread currentThread = Thread.currentThread();
		String oldName = currentThread.getName();
		// The thread is named after the class and identity hash while the operation runs. The
		// previous name is restored after completion is triggered.
		currentThread.setName(this.getClass().getSimpleName() + "@"
				+ Integer.toHexString(this.hashCode()));

		// This is set again for callers that run the operation without start(); triggerCompletion
		// only releases the latch while this flag is true.
		_started.set(true);

		try {

			// only predecessor state changes are allowed here
			if (!compareAndSetState(OperationState.INITIALIZED,
					OperationState.ACTIVE)) {
				// A state other than INITIALIZED goes through checkForInterruption: PAUSED blocks
				// until a resume, while CANCELLED or SUSPENDED throws. ACTIVE, as set by resume(),
				// falls through to doWork.
				checkForInterruption();
			}

			// do the work at hand
			doWork();

			// don't allow adverse state changes at finish
			if (!compareAndSetState(OperationState.ACTIVE,
					OperationState.COMPLETED)) {

				// We *may* have been halted, so check for an interrupt
				checkForInterruption();

				// If we got interrupted, we will have had a state
				// change, so need
				// to be specific and cover all possible outcomes.
				compareAndSetState(OperationState.ACTIVE,
						OperationState.COMPLETED);
			}

		} catch (SuspensionException e) {
			// This catch must stay ahead of the CancellationException one, because
			// SuspensionException is a subclass and would otherwise be recorded as CANCELLED.
			setState(OperationState.SUSPENDED);

		} catch (CancellationException e) {
			// PausedException from checkForInterruption(true) is also a CancellationException, so
			// it lands here and records CANCELLED.
			setState(OperationState.CANCELLED);

		}
		// handle all other exceptions identically
		catch (Throwable e) { // Yes, catching Throwable

			// Everything else, Errors included, is logged, kept for getThrowable, and marks the
			// operation FAILED.
			DpsLog.e(DpsLogCategory.OPERATIONS, e);

			// cache the throwable
			synchronized (_throwableLock) {
				_throwable = e;
			}

			// Explicit mark as failed.
			setState(OperationState.FAILED);

			// Only cleanup if we are failure-terminal.
			if (isFailureTerminal())
				cleanUp();
		}

		// Trigger our completion state, since our state has changed.
		try {
			// With force false, a non-terminal failure still releases waiters and fires workDone.
			// It stays with its owner and the manager so it can be resumed.
			triggerCompletion(false);
		} catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}

		// replace
		currentThread.setName(oldName);
	}

	/**
	 * Triggers and handles any task completion as a result of a completion
	 * condition being met. (I.e. operation completed successfully, the result
	 * of an illegal state change, etc.) This should be callable from anywhere
	 * inside {@code doWork()}.
	 * 
	 * @param force
	 *            - notifies the owner and the operation manager of completion
	 *            even if the operation failed and is not failure-terminal.
	 * 
	 * @throws OperationException
	 */
	protected void triggerCompletion(boolean force) throws OperationException {
		// Only perform completion stuff if we have been started.
		if (_started.getAndSet(false)) {

			/*
			 * Check to make sure we haven't already completed (we shouldn't
			 * have).
			 */
			if (_latch.getCount() == 0) {
				// A latch already at zero means completion was already reported for this run;
				// resume() installs a fresh latch before each restart.
				throw new OperationException(
						ViewerExceptionCode.DOUBLE_COMPLETION,
						"triggerCompletion has already been called!");
			} else {
				// show that we are completing; this releases any threads
				// waiting for completion.
				_latch.countDown();

				// Signal that we have performed work!! of some kind.
				_workDoneSignal.dispatch(this);
			}
		}

		/*
		 * Only report completion if forced, if we did not fail, or if we are
		 * FailureTerminal
		 */
		if (force || getState() != OperationState.FAILED
				|| isFailureTerminal()) {

			// notify our owner that we are done with our work
			_owner.operationComplete(this);

			/*
			 * Notify the Operation Manager that we are done with our work
			 */
			_operationManager.operationComplete(this);

			// and allow the application to dispose of us (i.e. remove us from
			// the backlog.)
			_removedSignal.dispatch(this);
		}
	}

	/**
	 * Override this method in children to get any desired work accomplished. If
	 * subtask interruption is needed, this should be done by checking strategic
	 * points in the execution of the task and then calling
	 * {@link #checkForInterruption()} at those points. Keep in mind that haltable
	 * Operations can be halted at any time and should be able to pick up right
	 * where they left off.
	 * 
	 * @throws Throwable
	 */
	protected void doWork() throws Throwable {
		// subclass implementation
	}

	/**
	 * Call this if an employing class needs to watch for interrupt logic and
	 * stop at that point if an interruption was logged. This method also has
	 * the power to go into a Wait condition if an operation is paused, and then
	 * pick back up when awakened.
	 * 
	 * @param wait
	 *            - when true, a paused operation throws a
	 *            {@link PausedException} instead of waiting for a resume.
	 * @throws InterruptedException
	 */
	protected synchronized void checkForInterruption(boolean wait)
			throws InterruptedException {

		// If we were halted for any reason...
		if (wasInterrupted()) {

			// If we are not paused, we were either cancelled or suspended.
			if (!isPaused()) {

				// Cancel calls cleanUp before throwing. Suspend throws without cleanUp so the work
				// can be picked up later.
				if (isCancelled()) {
					cleanUp();
					throw new CancellationException();
				} else {
					throw new SuspensionException();
				}

			} else {

				// We are paused, so do not allow us to proceed---instead
				// perform a wait for a resume.

				try {
					// run() records the resulting PausedException as CANCELLED.
					if (wait)
						throw new PausedException();
					else
						waitForResume();
				} catch (InterruptedException e) {
					// If we got interrupted, we will have had a state change,
					// so need to be specific and cover all possible outcomes.)
					// Distinguish between a suspend or a cancel.
					if (isCancelled()) {
						cleanUp();
						throw new CancellationException();
					} else if (isSuspended()) {
						// fake a cancellation, but don't clean up the op's
						// stuff.
						throw new SuspensionException();
					}

					// This is reached when a thread interrupt arrives while the operation is still
					// paused; run() then records FAILED.
					throw e;
				}
			}
		}
	}

	protected void checkForInterruption() throws InterruptedException {
		checkForInterruption(false);
	}

	protected boolean wasInterrupted() {
		synchronized (_stateLock) {
			// PAUSED counts as an interruption too, which is what makes checkForInterruption block
			// paused work.
			return _state == OperationState.PAUSED
					|| _state == OperationState.CANCELLED
					|| _state == OperationState.SUSPENDED;
		}
	}

	/**
	 * Wait for the Pause status to be disengaged.
	 * 
	 * @throws InterruptedException
	 *             if the operation was cancelled or suspended while paused.
	 */
	protected void waitForResume() throws InterruptedException {

		// keep waiting while we are paused--we need a stable signal in case
		// we get interrupted from a an instance where we are not paused.
		while (getState() == OperationState.PAUSED) {
			// The caller must hold this object's monitor, as the synchronized checkForInterruption
			// does; otherwise wait() throws IllegalMonitorStateException. The loop rechecks the
			// state because wakeups can be spurious.
			wait();

			/*
			 * Check to see if we were cancelled or suspended while we were
			 * paused.
			 */
			synchronized (_stateLock) {
				if (_state == OperationState.CANCELLED
						|| _state == OperationState.SUSPENDED) {

					/*
					 * If we were woken by either a cancel or suspension, we
					 * should do whatever prevents us from continuing.
					 */
					throw new InterruptedException(
							"Operation was halted via cancel or suspend");
				}
			}
		}
	}

	/**
	 * Updates the progress of the operation and fires a progress changed
	 * notification if the value changed.
	 * 
	 * @param progress
	 */
	protected void updateProgress(T progress) {
		// Equal values fire nothing. A null value while progress is still null does fire.
		synchronized (_progressLock) {
			// If no progress yet has been created or the value differs from
			// what's saved, set the new progress
			if (_progress == null || !_progress.equals(progress)) {
				// Update progress value.
				setProgress(progress);

				// Signal the progress.
				if (_progressSignal != null)
					_progressSignal.dispatch(this);
			}
		}
	}

	protected void setProgress(T progress) {
		synchronized (_progressLock) {
			// This updates the value without firing the progress signal.
			_progress = progress;
		}
	}

	protected void cleanUp() {
		// implemented by subclasses.
	}

	/**
	 * Compares the provided state with the current state and, if it matches,
	 * sets the current state to the update value and returns true--unless not
	 * match is found and then the state change is not performed.
	 * 
	 * @param expectedState
	 * @param newState
	 * @return
	 */
	public boolean compareAndSetState(OperationState expectedState,
			OperationState newState) {
		synchronized (_stateLock) {
			// setState takes _stateLock again, which is reentrant, so the check and the set form
			// one atomic step.
			if (_state.equals(expectedState)) {
				setState(newState);
				return true;
			}

			return false;
		}
	}

	/**
	 * Pause the current operation. The method fails if the operation is not
	 * pausable or is neither active nor initialized.
	 * 
	 * @return
	 */
	public boolean pause() {
		// start by assuming success? An already paused operation paused again
		// should be acceptable.
		boolean success = true;

		// Pausing an already paused operation succeeds with no state change. Otherwise only a
		// pausable ACTIVE or INITIALIZED operation moves to PAUSED.
		synchronized (_stateLock) {
			if (!_state.equals(OperationState.PAUSED)) {
				if (_isPausable
						&& (_state.equals(OperationState.ACTIVE) || _state
								.equals(OperationState.INITIALIZED))) {
					setState(OperationState.PAUSED);
				} else {
					success = false;
				}
			}

			return success;
		}
	}

	public boolean resume() {
		boolean success = true;

		// Resume based on the current state.
		synchronized (this) {
			// Attempt to resume the operation. This will work if the
			// current state is paused
			synchronized (_stateLock) {
				// The lock order is this monitor first and then _stateLock, matching
				// checkForInterruption; notifyAll needs the monitor held.
				if (_state.equals(OperationState.PAUSED)) {

					setState(OperationState.ACTIVE);

					// Wake anyone who is sleeping
					notifyAll();
					success = true;
				} else {
					success = false;
				}
			}
		}

		// Has the operation not started?
		// This can happen if:
		// - The operation was started, but failed.
		// - The operation was never started before due to starting paused.
		if (!_started.get()) {
			// Whatever the state, an operation not currently started is set ACTIVE and run again
			// on the background executor. It gets a cleared throwable and a new latch, and the
			// call then returns true.
			try {
				// resume processing by setting up the tasks correctly.
				setState(OperationState.ACTIVE);
				_throwable = null;

				// new latch for new run.
				_latch = new CountDownLatch(1);

				// note: the resume is always an asynchronous operation,
				// regardless of how the start was initiated.
				start(_executor);

				// this is actually a success thing.
				success = true;
			} catch (DoubleStartException e) {
				// Another thread started the operation between the check and start(), so success
				// keeps its value from the PAUSED check.
				DpsLog.w(DpsLogCategory.OPERATIONS, e,
						"Tried to start this operation [%s], but it was already started.",
						this);
			}
		}

		return success;

	}

	/**
	 * Cancels the operation. A running operation is woken so that it stops;
	 * otherwise the operation is cleaned up and its completion is triggered
	 * here.
	 * 
	 * @return true if the operation is cancelable, false otherwise.
	 */
	public boolean cancel() {
		boolean success = true;

		// A non-cancelable operation is left untouched and the call returns false.
		if (_isCancelable) {
			boolean previousFailure = false;
			boolean previousCancel = false;

			synchronized (_stateLock) {
				previousFailure = _state == OperationState.FAILED;
				previousCancel = _state == OperationState.CANCELLED;

				// The state becomes CANCELLED even when the operation is already done. setState
				// fires no signal when the state is unchanged.
				setState(OperationState.CANCELLED);
			}

			/*
			 * Get into a new state. If there was no thread currently running,
			 * this won't matter. If there was, changing the state and notifying
			 * ourself will interrupt those blocking conditions but disallow the
			 * thread in doWork() to continue. In the end, the cancel of a
			 * runing operation looks pretty much the same as it would if the
			 * operation were started and then cancelled() immediately.
			 */
			if ((_started.get() && !previousFailure) || previousCancel) {
				// The running thread is woken so that checkForInterruption throws and run()
				// performs cleanUp and completion. A repeated cancel only wakes waiters, so it
				// never repeats cleanUp or removal.
				synchronized (this) {
					notifyAll();
				}
			}
			/*
			 * If the operation is not running or previously failed, we
			 * should manually notify the completion.
			 */
			else {

				// need to clean up our stuff
				cleanUp();

				// Manually call completion
				try {
					// When the operation is not started, triggerCompletion skips the latch and
					// workDone signal and only reports completion and removal.
					triggerCompletion(true);
				} catch (OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
		} else {
			success = false;
		}

		return success;
	}

	public boolean suspend() {
		boolean previousFailure = false;
		synchronized (_stateLock) {
			previousFailure = _state == OperationState.FAILED;
			// Unlike cancel, suspend ignores the cancelable flag, never calls cleanUp, and always
			// returns true.
			setState(OperationState.SUSPENDED);
		}

		/*
		 * Get into a new state. If there was no thread currently running, this
		 * won't matter. If there was, changing the state and notifying ourself
		 * will interrupt those blocking conditions but disallow the thread in
		 * doWork() to continue.
		 */
		if (_started.get() && !previousFailure) {
			synchronized (this) {
				notifyAll();
			}
		} else {
			/*
			 * If the operation is not running or failed last time, its work
			 * is done, it simply needs to be removed from the pipeline.
			 */
			try {
				// Completion is forced so a non-terminal failed operation is also reported and
				// removed.
				triggerCompletion(true);
			} catch (OperationException e) {
				DpsLog.e(DpsLogCategory.OPERATIONS, e);
			}
		}

		return true;
	}

	/**
	 * Return the id of this operation.
	 * 
	 * @return - a unique identifier
	 */
	public String getId() {
		synchronized (_idLock) {
			return _id;
		}
	}

	public void setId(String id) {
		synchronized (_idLock) {
			_id = id;
		}
	}

	public OperationOwner getOwner() {
		return _owner;
	}

	/**
	 * Returns the state of the operation.
	 * 
	 * @return
	 */
	public OperationState getState() {
		synchronized (_stateLock) {
			return _state;
		}
	}

	protected OperationState setState(OperationState state) {
		synchronized (_stateLock) {
			OperationState old = _state;

			// Only trigger a state change if the state is not the same as the
			// current state.
			if (!_state.equals(state)) {
				_state = state;

				// Signal the state change.
				if (_stateChangeSignal != null)
					_stateChangeSignal.dispatch(this);
			}
			return old;
		}
	}

	/**
	 * Convenience Method to determine if the Operation is in {@code ACTIVE}
	 * state.
	 * 
	 * @return Is the Operation moving forward with its work?
	 */
	public boolean isActive() {
		return getState() == OperationState.ACTIVE;
	}

	/**
	 * Convenience Method to determine if the Operation is in {@code CANCELLED}
	 * state.
	 * 
	 * @return Was the Operation Cancelled?
	 */
	public boolean isCancelled() {
		return getState() == OperationState.CANCELLED;
	}

	/**
	 * Convenience Method to determine if the Operation is in {@code PAUSED}
	 * state.
	 * 
	 * @return Is the Operation paused?
	 */
	public boolean isPaused() {
		return getState() == OperationState.PAUSED;
	}

	/**
	 * Convenience Method to determine if the Operation is in {@code SUSPENDED}
	 * state.
	 * 
	 * @return Was the Operation suspended?
	 */
	public boolean isSuspended() {
		return getState() == OperationState.SUSPENDED;
	}

	/**
	 * Returns a boolean representing whether or not the operations work has
	 * been done. We do this rather than comparing current state to Completed so
	 * that we can add more intermediate completed states if we desire.
	 * 
	 * @return Is the Operation done yet?
	 */
	public boolean isDone() {
		// This relies on enum declaration order: COMPLETED and every constant declared after it
		// count as done.
		return getState().compareTo(OperationState.COMPLETED) >= 0;
	}

	public boolean isCancelable() {
		return _isCancelable;
	}

	public boolean isPausable() {
		return _isPausable;
	}

	public boolean isDeterminate() {
		return _isDeterminate;
	}

	/**
	 * When true, indicates that the Operation is cleaned up and removed from
	 * the Operations backlog in the event of a Failure Completion. If false, a
	 * failed operation stays in the backlog so it can be resumed.
	 * 
	 * @return
	 */
	public boolean isFailureTerminal() {
		synchronized (_isFailureTerminalLock) {
			return _isFailureTerminal;
		}
	}

	/**
	 * The progress of the operation (upload, download, pulsate, etc.)
	 * 
	 * @return
	 */
	public T getProgress() {
		synchronized (_progressLock) {
			return _progress;
		}
	}

	/**
	 * Returns the throwable that made the operation fail, if any.
	 * 
	 * @return
	 */
	public Throwable getThrowable() {
		synchronized (_throwableLock) {
			return _throwable;
		}
	}

	/**
	 * Return whether or not the state of this operation can change.
	 * 
	 * @return - true if the state of this operation can change, false if it's
	 *         state is stable for the duration of the operation.
	 */
	public boolean isStateChanging() {
		return _isStateChanging;
	}

	public void waitForCompletion(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException,
			OperationException {
		// We can't wait on an operation that was never run to be completed,
		// we would get stuck waiting, so don't.
		if (this.getState().compareTo(OperationState.ACTIVE) < 0) {
			// States declared before ACTIVE are rejected, since no run has begun that would count
			// the latch down.
			throw new OperationException(
					ViewerExceptionCode.INVALID_OPERATION_STATE,
					"Cannot wait for completion of an Operation in state: "
							+ this.getState());
		}

		// Wait for our latch to finish--we will either time out,
		// or we return normally and the latch will be completed.
		if (!_latch.await(timeout, unit)) {
			// The latch is released on any completion, including failure, cancel or suspend, so
			// check getState() after a normal return.
			throw new TimeoutException(
					"Operation did not complete before the specified timeout");
		}
	}

	/**
	 * The signal that indicates the operation's work has been done. It is up to
	 * the employing class to interpret state to determine success or failure.
	 * This operation will fire whenever the operations work *or* should be
	 * considered done for any reason, i.e. a failed operation will fire this
	 * signal once per failure or halt.
	 * 
	 * @return
	 */
	public Signal<Operation<T>> getWorkDoneSignal() {
		return _workDoneSignal;
	}

	/**
	 * The signal that indicates the operation's state has changed. This will
	 * fire indiscriminately, so it's subscribers should be able to determine
	 * what meaning to derive from the state change.
	 * 
	 * @return
	 */
	public Signal<Operation<T>> getStateChangeSignal() {
		return _stateChangeSignal;
	}

	/**
	 * This method provides a signal to attach listeners to to be notified of
	 * operation removal.
	 * 
	 * @return - the removal signal
	 */
	public Signal<Operation<T>> getRemovedSignal() {
		return _removedSignal;
	}

	/**
	 * Progress Signal :-)
	 * 
	 * @return
	 */
	public Signal<Operation<T>> getProgressSignal() {
		return _progressSignal;
	}

	public void provideKey(ModificationKey key) {
		_key = key;
	}

	/**
	 * Thrown by {@code checkForInterruption(true)} when the operation is paused,
	 * instead of waiting for a resume.
	 */
	public static class PausedException extends CancellationException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * This subclass of a CancelationException is used to differentiate between
	 * an operation being cancelled and an operation merely being suspended.
	 */
	public static class SuspensionException extends CancellationException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Thrown when an Operation is started more than once.
	 */
	public static class DoubleStartException extends Exception {
		private static final long serialVersionUID = 8758051277016709586L;

		public DoubleStartException(String message) {
			super(message);
		}
	}
}
