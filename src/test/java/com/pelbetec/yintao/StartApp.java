package com.pelbetec.yintao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity, as a tap on its icon would, and prints the screen it
 * reaches: run with mvn -q test -Dtest=StartApp [-Dlocation.city=...]. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        activity = Robolectric.buildActivity(screen, next).setup().get();
        TextView city = null;
        WebView web = null;
        for (int i = 0; i < 100 && web == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            city = (TextView) activity.findViewById(R.id.selectArea);
            web = (WebView) activity.findViewById(R.id.webView1);
        }
        System.out.println("screen: " + screen.getSimpleName());
        System.out.println("city:   " + city.getText());
        System.out.println("page:   " + shadowOf(web).getLastLoadedUrl());
    }
}
