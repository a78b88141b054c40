/*
 * Initializes the PhUtilsKt helper with the application object when the app process creates it.
 */
package oops.speedmeterandlantern2;

import androidx.multidex.MultiDexApplication;

import com.telriro.sampleapp.utils.PhUtilsKt;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        PhUtilsKt.initialize(this);
    }
}
