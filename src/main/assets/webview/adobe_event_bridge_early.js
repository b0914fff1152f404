/*
 * Injected as a page starts loading, before the page's own scripts run. It notes what the page does
 * with a tap, for adobe_event_bridge.js: which elements it listens to for taps, and which events it
 * takes over (prevents their default or stops them on their way).
 */
(function () {
    if (window._adobedps_event_bridge_early) {
        return;
    }
    window._adobedps_event_bridge_early = true;

    var eventPrototype = Event.prototype;
    ['preventDefault', 'stopPropagation', 'stopImmediatePropagation'].forEach(function (name) {
        var original = eventPrototype[name];
        eventPrototype[name] = function () {
            this._adobedps_consumed = true;
            return original.apply(this, arguments);
        };
    });

    /* Listeners on the window, the document or the body watch the whole page; they do not make
       every tap the page's own. */
    var tapEvents = { click: true, mousedown: true, mouseup: true, touchstart: true, touchend: true };
    var targetPrototype = (window.EventTarget || window.Node).prototype;
    var addEventListener = targetPrototype.addEventListener;
    targetPrototype.addEventListener = function (type, listener, options) {
        if (tapEvents[type] === true && this.nodeType === 1 && this !== document.documentElement && this !== document.body) {
            this._adobedps_listens = true;
        }
        return addEventListener.apply(this, arguments);
    };
})();
