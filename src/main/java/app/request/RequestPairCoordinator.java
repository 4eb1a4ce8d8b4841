/*
 * Coordinates a primary request and a thumbnail request that run side by side. As a Request, it
 * lets the pair be driven like one request; as a RequestCoordinator, it answers each child before
 * the child sets an image or notifies. It keeps per-child states under a shared lock and updates
 * them from begin, pause, clear and the success and failure callbacks; isRunning, isComplete and
 * isCleared read only the primary state. Primary outcomes go to the parent coordinator and
 * thumbnail outcomes do not. setRequests must come before begin, clear, pause or isAnyResourceSet,
 * since these dereference both children.
 */
package app.request;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestCoordinator;
import com.bumptech.glide.request.RequestCoordinator.RequestState;

/**
 * Tracks state for a pair of concurrently running full and thumbnail requests.
 *
 * <p>The full request is given priority over the thumbnail. Call {@link #setRequests(Request, Request)} to set both
 * requests.
 */
public class RequestPairCoordinator
        implements RequestCoordinator, Request {

    /**
     * Every state read and write except setRequests and isEquivalentTo synchronizes on this
     * caller-supplied object.
     */
    private final Object lock;
    private final RequestCoordinator parentCoordinator;
    /**
     * Volatile because setRequests writes these without holding the lock.
     */
    private volatile Request primaryRequest;
    private volatile Request thumbRequest;
    /**
     * Both states start CLEARED, so a fresh coordinator reports isCleared true before begin.
     */
    private RequestState primaryState =  RequestState.CLEARED;
    private RequestState thumbState = RequestState.CLEARED;
    /**
     * If a thumbnail's begin re-enters clear on this coordinator, the lock is reentrant and clear
     * sets this false, so the primary is then not started.
     */
    private boolean isStarting;

    public RequestPairCoordinator(
            Object requestLock, RequestCoordinator requestCoordinator) {
        lock = requestLock;
        parentCoordinator = requestCoordinator;
    }

    // Without a parent coordinator every check passes.
    private boolean parentCanSetImage() {
        return parentCoordinator == null || parentCoordinator.canSetImage(this);
    }

    private boolean parentCanNotifyCleared() {
        return parentCoordinator == null || parentCoordinator.canNotifyCleared(this);
    }

    private boolean parentCanNotifyStatusChanged() {
        return parentCoordinator == null || parentCoordinator.canNotifyStatusChanged(this);
    }

    // SUCCESS and FAILED are the finished states (Glide keeps RequestState.isComplete() to its own
    // package).
    private static boolean isFinished(RequestState state) {
        return state == RequestState.SUCCESS || state == RequestState.FAILED;
    }

    public void setRequests(Request primaryRequest, Request thumbRequest) {
        this.primaryRequest = primaryRequest;
        this.thumbRequest = thumbRequest;
    }

    /**
     * The primary request may set an image while it is not paused; the thumbnail may set one
     * only until the primary has succeeded.
     */
    @Override public boolean canSetImage(Request request) {
        synchronized (lock) {
            // Any request other than primaryRequest is judged by the thumbnail rule. For example,
            // with the primary PAUSED the thumbnail may still set its image, but the primary may
            // not.
            boolean rv = parentCanSetImage()
                    && (request.equals(primaryRequest)
                    ? primaryState != RequestState.PAUSED
                    : primaryState != RequestState.SUCCESS);
            return rv;
        }
    }

    @Override public boolean isAnyResourceSet() {
        synchronized (lock) {
            // Used by canNotifyCleared; true as soon as either child holds a resource.
            boolean isAnyResourceSet = thumbRequest.isAnyResourceSet() || primaryRequest.isAnyResourceSet();
            return isAnyResourceSet;
        }
    }

    @Override public void onRequestSuccess(Request request) {
        synchronized (lock) {
            // A thumbnail success is only recorded; the parent is not told. Any request other than
            // thumbRequest is handled as the primary.
            if (request.equals(thumbRequest)) {
                thumbState = RequestState.SUCCESS;
                return;
            }
            primaryState = RequestState.SUCCESS;
            if (parentCoordinator != null) {
                // The parent hears about the primary's success before the thumbnail is cleared.
                parentCoordinator.onRequestSuccess(this);
            }

            // A thumbnail still RUNNING, PAUSED or CLEARED is cleared once the primary has
            // succeeded; one that already succeeded or failed is left alone.
            if (!isFinished(thumbState)) {
                thumbRequest.clear();
            }
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            isStarting = false;
            // Both states are reset before the children are cleared, so callbacks made during the
            // child clears see CLEARED.
            primaryState = thumbState = RequestState.CLEARED;
            thumbRequest.clear();
            primaryRequest.clear();
        }
    }

    @Override
    public void pause() {
        // Finished children keep SUCCESS or FAILED. For example, with the primary SUCCESS and the
        // thumbnail RUNNING, only the thumbnail is paused.
        synchronized (lock) {
            if (!isFinished(thumbState)) {
                thumbState = RequestState.PAUSED;
                thumbRequest.pause();
            }
            if (!isFinished(primaryState)) {
                primaryState = RequestState.PAUSED;
                primaryRequest.pause();
            }
        }
    }

    /**
     * Compares children pairwise without taking the lock. A null child matches only a null child,
     * and any non-coordinator is not equivalent.
     */
    @Override public boolean isEquivalentTo(Request o) {
        if (o instanceof RequestPairCoordinator) {
            RequestPairCoordinator other = (RequestPairCoordinator) o;
            return (primaryRequest == null
                    ? other.primaryRequest == null : primaryRequest.isEquivalentTo(other.primaryRequest))
                    && (thumbRequest == null
                    ? other.thumbRequest == null : thumbRequest.isEquivalentTo(other.thumbRequest));
        }
        return false;
    }

    @Override
    public void onRequestFailed(Request request) {
        synchronized (lock) {
            // Any request other than primaryRequest counts as a thumbnail failure and is recorded
            // without telling the parent; a thumbnail failure never fails the pair.
            if (!request.equals(primaryRequest)) {
                thumbState = RequestState.FAILED;
                return;
            }

            primaryState = RequestState.FAILED;
            if (parentCoordinator != null) {
                parentCoordinator.onRequestFailed(this);
            }
        }
    }

    @Override
    public boolean isCleared() {
        synchronized (lock) {
            // Only the primary counts; the thumbnail may be in any state.
            boolean isCleared = primaryState == RequestState.CLEARED;
            return isCleared;
        }
    }

    @Override
    public RequestCoordinator getRoot() {
        synchronized (lock) {
            // Walks up to the topmost coordinator; without a parent, this coordinator is the root.
            return parentCoordinator != null ? parentCoordinator.getRoot() : this;
        }
    }

    @Override public boolean canNotifyStatusChanged(Request request) {
        synchronized (lock) {
            // The primary may always notify, subject to the parent; the thumbnail may notify only
            // until the primary has succeeded.
            boolean rv = parentCanNotifyStatusChanged()
                    && (request.equals(primaryRequest) || primaryState != RequestState.SUCCESS);
            return rv;
        }
    }

    @Override public boolean canNotifyCleared(Request request) {
        synchronized (lock) {
            // Only the primary may report being cleared, and only while neither child holds a
            // resource.
            boolean rv = parentCanNotifyCleared() && request.equals(primaryRequest) && !isAnyResourceSet();
            return rv;
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            boolean isRunning = primaryState == RequestState.RUNNING;
            return isRunning;
        }
    }

    @Override
    public void begin() {
        synchronized (lock) {
            isStarting = true;
            try {
                // The thumbnail is only started while the primary request has not yet succeeded.
                if (primaryState != RequestState.SUCCESS && thumbState != RequestState.RUNNING) {
                    // The state is set before begin, so a callback such as onRequestSuccess made
                    // from inside begin is not overwritten with RUNNING afterwards.
                    thumbState = RequestState.RUNNING;
                    thumbRequest.begin();
                }
                // A second begin while the primary is RUNNING does not restart it.
                if (isStarting && primaryState != RequestState.RUNNING) {
                    primaryState = RequestState.RUNNING;
                    primaryRequest.begin();
                }
            } finally {
                // Reset in finally so an exception from either child's begin cannot leave the flag
                // set.
                isStarting = false;
            }
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            // A successful thumbnail alone leaves this false; only the primary's success completes
            // the pair.
            boolean isComplete = primaryState == RequestState.SUCCESS;
            return isComplete;
        }
    }
}
