/*
 * Stand-in for the obfuscated support-library class android.support.v4.app.l: it hands on to the
 * real android.support.v4.app.Fragment. The real callbacks call the obfuscated methods the
 * fragments override, and those call the real super methods once, so a fragment's super.x(...)
 * keeps the library's default behaviour.
 */
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // onStart
    @Override
    public void onStart() {
        h();
    }

    public void h() {
        super.onStart();
    }

    // onResume
    @Override
    public void onResume() {
        i();
    }

    public void i() {
        super.onResume();
    }

    // onPause
    @Override
    public void onPause() {
        j();
    }

    public void j() {
        super.onPause();
    }

    // onStop
    @Override
    public void onStop() {
        k();
    }

    public void k() {
        super.onStop();
    }

    // onDestroy
    @Override
    public void onDestroy() {
        m();
    }

    public void m() {
        super.onDestroy();
    }

    // onCreateOptionsMenu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    // onPrepareOptionsMenu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    public void a(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    // onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // getActivity
    public FragmentActivity b() {
        return getActivity();
    }

    // getResources
    public Resources c() {
        return getResources();
    }

    // getString
    public String a(int resId) {
        return getString(resId);
    }

    // setHasOptionsMenu
    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    // startActivity
    public void a(Intent intent) {
        startActivity(intent);
    }

    // startActivityForResult
    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
