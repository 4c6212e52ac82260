/*
 * Keeps a list of observers and passes each bitmap given to setBitmap or notifyChange to every
 * registered observer's dispatchChange, which picks the thread onChange runs on.
 */
package com.garrotix.wifi.bounce.present.design;

import android.graphics.Bitmap;

import com.garrotix.wifi.bounce.jutils.LogEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有已注册的观察者, 并将位图变化分发给它们.
 */

public class ObserverService {
    LogEx logEx = LogEx.setLogger(ObserverService.class);

    private List<Observer> mObservers = new ArrayList<>();

    public final void registerObserver(Observer observer){
        // Skipping an observer already in the list keeps it from being notified twice per change.
        if(!mObservers.contains(observer)){
            mObservers.add(observer);
        }
    }

    public final void unregisterObserver(Observer observer){
        mObservers.remove(observer);
    }

    public void notifyChange(Bitmap bitmap){
        for (Observer observer : mObservers) {
            observer.dispatchChange(bitmap);
        }
    }

    public void setBitmap(Bitmap bitmap){
        notifyChange(bitmap);
    }
}
