/*
 * Injected once a page has loaded. It reports every mousedown and mouseup to the app, through
 * _adobedps_native_overlay.jsEvent(type, x, y, consumed), after the page's own handlers have had it.
 * An event is consumed when the page took it over (see adobe_event_bridge_early.js) or when it landed
 * on something that answers taps: a link, a form control, media, editable text, or an element with a
 * tap handler. A tap the page consumed neither down nor up goes on to the viewer.
 */
(function () {
    if (window._adobedps_event_bridge) {
        return;
    }
    window._adobedps_event_bridge = true;

    var bridge = window._adobedps_native_overlay;
    if (!bridge) {
        return;
    }

    var controls = { button: true, input: true, select: true, textarea: true, label: true, video: true, audio: true };

    function answersTaps(element) {
        for (; element && element.nodeType === 1; element = element.parentNode) {
            var tag = element.tagName.toLowerCase();
            if ((tag === 'a' && element.hasAttribute('href')) || controls[tag] === true || element.isContentEditable ||
                    element._adobedps_listens === true || element.onclick || element.onmousedown || element.onmouseup ||
                    element.ontouchstart || element.ontouchend) {
                return true;
            }
        }
        return false;
    }

    function report(event) {
        /* Seen first on its way down; judged once every handler of the page has run. */
        setTimeout(function () {
            var consumed = event.defaultPrevented || event._adobedps_consumed === true || answersTaps(event.target);
            bridge.jsEvent(event.type, Math.round(event.clientX), Math.round(event.clientY), consumed);
        }, 0);
    }

    window.addEventListener('mousedown', report, true);
    window.addEventListener('mouseup', report, true);
})();
