// Stand-in VPAID 2.0 creative: plays the stand-in's video in the player's video slot.
function getVPAIDAd() {
    var handlers = {}, video;
    function fire(name) { if (handlers[name]) handlers[name](); }
    return {
        handshakeVersion: function () { return "2.0"; },
        subscribe: function (fn, name) { handlers[name] = fn; },
        unsubscribe: function (name) { delete handlers[name]; },
        initAd: function (width, height, viewMode, bitrate, params, env) {
            video = env.videoSlot;
            video.width = width;
            video.height = height;
            video.src = "https://api.airpush.com/ads/ad.mp4";
            video.onended = function () { fire("AdVideoComplete"); fire("AdStopped"); };
            fire("AdLoaded");
        },
        startAd: function () { video.play(); fire("AdStarted"); fire("AdImpression"); },
        stopAd: function () { video.pause(); fire("AdStopped"); },
        skipAd: function () { video.pause(); fire("AdSkipped"); },
        getAdSkippableState: function () { return true; },
        getAdDuration: function () { return 20; },
        getAdRemainingTime: function () { return video.duration - video.currentTime; },
        getAdVolume: function () { return video.volume; },
        setAdVolume: function (volume) { video.volume = volume; },
        getAdIcons: function () { return false; }
    };
}
