/* ORMMA: the state and events that a banner's script reads and listens to. */
(function () {
    var listeners = {};
    // the native side's utility bridge, and the events that it starts and stops listening for
    var bridge = window.ORMMAUtilityControllerBridge;
    var nativeEvents = ['networkChange', 'locationChange', 'shake', 'tiltChange', 'headingChange', 'orientationChange'];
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
            if (bridge && nativeEvents.indexOf(event) >= 0 && listeners[event].length === 1) {
                bridge.activate(event);
            }
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (list[i] === listener) {
                    list.splice(i, 1);
                }
            }
            if (bridge && nativeEvents.indexOf(event) >= 0 && list.length === 0) {
                bridge.deactivate(event);
            }
        },
        sendSMS: function (recipient, body) {
            bridge.sendSMS(recipient, body);
        },
        sendMail: function (recipient, subject, body) {
            bridge.sendMail(recipient, subject, body);
        },
        makeCall: function (number) {
            bridge.makeCall(number);
        },
        createEvent: function (date, title, body) {
            // the native side reads the start as milliseconds
            bridge.createEvent(String(+date), title, body);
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
