/* MRAID: the same state and events as ORMMA, under the names that MRAID banners use. */
(function () {
    window.mraid = {
        getVersion: function () {
            return '1.0';
        },
        getState: function () {
            return window.Ormma ? window.Ormma.getState() : 'loading';
        },
        addEventListener: function (event, listener) {
            window.Ormma.addEventListener(event === 'stateChange' ? 'stateChange' : event, listener);
        },
        removeEventListener: function (event, listener) {
            window.Ormma.removeEventListener(event, listener);
        },
        open: function (url) {
            window.location.href = url;
        }
    };
})();
