package android.support.v7.a;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the support library's activity delegate: places content straight in the
 * activity's window and hands out the platform action bar.
 */
public class h {
    private final Activity activity;

    private h(Activity activity) {
        this.activity = activity;
    }

    public static h a(Activity activity, Object callback) {
        return new h(activity);
    }

    public a_2 a() {
        return a_2.of(activity.getActionBar());
    }

    public MenuInflater b() {
        return new MenuInflater(activity);
    }

    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    public void a(CharSequence title) {
        activity.getWindow().setTitle(title);
    }

    // Lifecycle calls: the platform action bar needs nothing from them.
    public void i() {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void b(Bundle savedInstanceState) {
    }

    public void e() {
    }

    public void d() {
    }

    public void g() {
    }

    public void a(Configuration newConfig) {
    }
}
