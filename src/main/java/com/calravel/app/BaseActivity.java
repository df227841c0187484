/*
 * Base activity that locks screens to portrait unless a subclass overrides isAllowedToRotate. It
 * gives subclasses shortcuts to the app-wide model and station cache held by App. It stores a
 * child-security flag and an AppNavigator that other code sets, and it forwards local broadcast
 * registration to the App.
 */
package com.calravel.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calravel.App;
import com.calravel.model.Model;
import com.calravel.pma.app.navigation.AppNavigator;
import com.calravel.service.StationsCacheService;

public class BaseActivity extends AppCompatActivity {
    private boolean childSecurityCheck;
    private AppNavigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs inside onCreate, so an override sees only state that exists before the
        // subclass's own onCreate code runs after super.
        if (!isAllowedToRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean getChildSecurityCheckEnabled() {
        return childSecurityCheck;
    }

    public void setChildSecurityCheckEnabled(boolean enabled) {
        childSecurityCheck = enabled;
    }

    public Model getModel() {
        return App.ctx().model();
    }

    public StationsCacheService getStationsService() {
        return App.getStationsService();
    }

    public AppNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(AppNavigator navigator) {
        this.navigator = navigator;
    }

    public void onViolateChildSecurity() {
        // By default a child-security violation closes the activity; subclasses can override this
        // method.
        finish();
    }

    public boolean isAllowedToRotate() {
        return false;
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        App.ctx().registerLocalReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        App.ctx().unregisterLocalReceiver(receiver);
    }

    public void unregisterReceiverSafe(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is swallowed, so calling this twice is harmless.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
