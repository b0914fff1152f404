/*
 * Injected once a page has loaded. What the page would open in a new window goes to the app
 * instead, through _adobedps_native_overlay.openInNewWindow(uri): window.open, links with a target
 * of their own, and navto: and goto: links, which lead within the folio and which no web view loads.
 */
(function () {
    if (window._adobedps_new_windows) {
        return;
    }
    window._adobedps_new_windows = true;

    var bridge = window._adobedps_native_overlay;
    if (!bridge) {
        return;
    }

    function absolute(uri) {
        var link = document.createElement('a');
        link.href = uri;
        return link.href;
    }

    window.open = function (uri) {
        if (uri) {
            bridge.openInNewWindow(absolute(String(uri)));
        }
        return null;
    };

    var sameWindow = { '': true, _self: true, _parent: true, _top: true };

    document.addEventListener('click', function (event) {
        if (event.defaultPrevented) {
            return;
        }
        for (var element = event.target; element && element.nodeType === 1; element = element.parentNode) {
            if (element.tagName.toLowerCase() === 'a' && element.hasAttribute('href')) {
                var target = (element.getAttribute('target') || '').toLowerCase();
                if (sameWindow[target] !== true || element.protocol === 'navto:' || element.protocol === 'goto:') {
                    event.preventDefault();
                    bridge.openInNewWindow(element.href);
                }
                return;
            }
        }
    }, false);
})();
