package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Base of the services that JavaScript reaches through a JsApiMediator. A service is one object
 * for the whole app, and every mediator that has activated it receives its updates. Actions from
 * JavaScript arrive through processAction: "add" goes to add() and "call" to call(), which the
 * services override; the base only logs what a service does not take.
 */
public abstract class JsApiService {

    /**
     * Updates may be sent from any thread, while mediators come and go on the UI thread.
     */
    private final List<JsApiMediator> _mediators = new CopyOnWriteArrayList<JsApiMediator>();

    /**
     * The service's path in JavaScript, and the first segment of the path of every action for it.
     */
    public abstract String getName();

    /**
     * Registers the mediator for updates and returns the service's init JSON for it, or null.
     */
    public JSONObject activate(JsApiMediator mediator) {
        if (!_mediators.contains(mediator)) {
            _mediators.add(mediator);
        }
        return onActivate();
    }

    public void deactivate(JsApiMediator mediator) {
        _mediators.remove(mediator);
    }

    public void processAction(JsApiAction action) {
        if (ADD_ACTION.equals(action.action)) {
            add(action);
        } else if (CALL_ACTION.equals(action.action)) {
            call(action);
        } else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Action [%s] for [%s] is not supported", action.action, action.path);
        }
    }

    /**
     * Runs on each activation. Services that listen to the app set their handlers up here.
     */
    protected JSONObject onActivate() {
        return getInitJson();
    }

    /**
     * The first message JavaScript gets from the service: its path and its current state.
     */
    protected abstract JSONObject getInitJson();

    protected void add(JsApiAction action) {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "[%s] takes no add action", getName());
    }

    protected void call(JsApiAction action) {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "[%s] takes no call action", getName());
    }

    protected void sendUpdate(JSONObject json) {
        for (JsApiMediator mediator : _mediators) {
            mediator.sendJsonUpdate(json, getName());
        }
    }

    /**
     * Sends the update to a path below the service's own, for example "transactionManager._allTransactions".
     */
    protected void sendUpdate(JSONObject json, String subPath) {
        for (JsApiMediator mediator : _mediators) {
            mediator.sendJsonUpdate(json, getName() + "." + subPath);
        }
    }

    protected static final String ADD_ACTION = "add";
    protected static final String CALL_ACTION = "call";
}
