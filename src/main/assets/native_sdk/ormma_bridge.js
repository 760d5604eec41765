/* ORMMA bridge: the native side reports changes and errors through window.ormmaview. */
(function () {
    var ormmaview = window.ormmaview = window.ormmaview || {};
    ormmaview.fireChangeEvent = function (properties) {
        if (window.Ormma) {
            window.Ormma.changed(properties);
        }
    };
    ormmaview.fireShakeEvent = function () {
        if (window.Ormma) {
            window.Ormma.shaken();
        }
    };
    ormmaview.fireErrorEvent = function (message, action) {
        if (window.Ormma) {
            window.Ormma.error(message, action);
        }
    };
})();
