/* ORMMA: the state and events that a banner's script reads and listens to. */
(function () {
    var listeners = {};
    var properties = { state: 'loading' };
    function fire(event, args) {
        var list = listeners[event] || [];
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }
    var Ormma = window.Ormma = {
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },
        getState: function () {
            return properties.state;
        },
        setState: function (state) {
            Ormma.changed({ state: state });
        },
        changed: function (changes) {
            for (var key in changes) {
                properties[key] = changes[key];
                fire(key + 'Change', [changes[key]]);
            }
        },
        shaken: function () {
            fire('shake', []);
        },
        error: function (message, action) {
            fire('error', [message, action]);
        }
    };
    window.ormma = Ormma;
    if (typeof window.ORMMAReady !== 'function') {
        window.ORMMAReady = function () {
            fire('ready', []);
        };
    }
})();
