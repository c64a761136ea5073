// Stand-in for the app maker's cross-promotion ad service, which fetches the exit page's app
// list: there is no such service here, so start always reports onFailure and the exit page shows
// the six placeholder apps below.
package com.velradex.visiting.card.maker.exitpage_new;

import android.content.Context;

import com.velradex.visiting.card.maker.exitpage_new.listeners.ExitAdListener;

public class AdDefaults {

    public static final String[] APP_NAMES = new String[]{
            "Photo Frames",
            "Collage Maker",
            "Sticker Studio",
            "Poster Maker",
            "Greeting Cards",
            "Photo Editor"
    };

    public static final String[] PLAY_STORE_LINKS = new String[]{
            "https://play.google.com/store/apps/details?id=com.example.app1",
            "https://play.google.com/store/apps/details?id=com.example.app2",
            "https://play.google.com/store/apps/details?id=com.example.app3",
            "https://play.google.com/store/apps/details?id=com.example.app4",
            "https://play.google.com/store/apps/details?id=com.example.app5",
            "https://play.google.com/store/apps/details?id=com.example.app6"
    };

    private final ExitAdListener listener;

    public AdDefaults(Context context, ExitAdListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onFailure();
    }
}
