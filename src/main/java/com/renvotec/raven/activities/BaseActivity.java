/*
 * Shared base for the app's screens. Subclasses set their layout, assign any drawer or toolbar
 * views, then call one of the init methods to wire the toolbar, drawer or bottom navigation. Page
 * changes go through switchFragment, which swaps a fragment into the parentLayout container.
 * Navigation history lives in fragmentsStack, not the FragmentManager back stack, because
 * switchFragment never adds transactions to it; onBackPressed pops that stack and otherwise falls
 * back to an exit prompt. onResume registers the foreground activity with AppController, and
 * onPause and onDestroy unregister it.
 */
package com.renvotec.raven.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renvotec.raven.R;
import com.renvotec.raven.activities.adapter.DrawerAdapter;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.HomeFragment;
import com.renvotec.raven.utils.AlertUtils;

import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity {

    protected CoordinatorLayout parentLayout;
    protected Toolbar toolbar;
    protected RecyclerView rvMenu;
    protected BottomNavigationView bnvMain;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected TextView tvName,tvEmail;
    protected View headerLayout;

    /**
     * History of the fragments shown; the top is the one on screen and the entry below it is where
     * back returns. Only initViews or initViewsWithDrawer create it, so it stays null until one of
     * them runs.
     */
    protected Stack<Fragment> fragmentsStack;
    protected DrawerAdapter drawerAdapter;

    protected Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * parentLayout found here is both the container switchFragment replaces into and the snackbar
     * anchor that ConfirmActivity uses.
     */
    protected void initViews() {
        fragmentsStack=new Stack<>();
        bnvMain=findViewById(R.id.bnvMain);
        parentLayout=findViewById(R.id.parentLayout);
    }

    /**
     * Only reads drawerLayout, navigationView, rvMenu and, when setToolbar is true, toolbar, so
     * the subclass must assign them before calling. The header is inflated first so headerLayout
     * is ready once this returns.
     */
    protected void initViewsWithDrawer(boolean setToolbar,boolean setHeader) {
        fragmentsStack=new Stack<>();
        drawerAdapter=new DrawerAdapter();
        if (setHeader) {
            headerLayout=navigationView.inflateHeaderView(R.layout.drawer_header);
        }
        if (setToolbar){
            setUpToolbar();
        }
        setUpNavigationDrawer(setToolbar);
        setUpAdapter();
    }

    protected void initViewsWithToolBar() {
        parentLayout=findViewById(R.id.parentLayout);
        setUpToolbar();
    }

    /**
     * toolbar must already be assigned; the up arrow is then enabled on the action bar built from
     * it.
     */
    protected void setUpToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * With a toolbar the toggle is bound to it, so its icon opens the drawer; without one the
     * toggle only follows drawer state. syncState makes the icon match whether the drawer is open
     * right now.
     */
    protected void setUpNavigationDrawer(boolean withToolbar) {
        ActionBarDrawerToggle toggle;
        if (withToolbar) {
            toggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
        }else {
            toggle=new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
        }
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        setDrawerAnimation();
        disableNavigationViewScrollbars(navigationView);
    }

    private void setUpAdapter() {
        rvMenu.setLayoutManager(new LinearLayoutManager(this));
        rvMenu.setAdapter(drawerAdapter);
    }

    protected void setListeners() {

    }

    protected void setValues() {

    }

    /**
     * Pushes before switching so the stack top always matches the fragment being shown.
     */
    protected void setUpHomeFragment(Fragment fragment) {
        fragmentsStack.push(fragment);
        switchFragment(fragment, Constants.FragmentAnimation.NONE);
    }

    protected void setUpHomeFragment(Fragment fragment,Bundle bundle) {
        // A null bundle leaves any arguments already set on the fragment untouched.
        if (bundle!=null){
            fragment.setArguments(bundle);
        }
        fragmentsStack.push(fragment);
        switchFragment(fragment, Constants.FragmentAnimation.NONE);
    }

    protected void switchFragment(Fragment fragment, Constants.FragmentAnimation fragmentAnimation) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        try {
            if (fragmentAnimation == Constants.FragmentAnimation.SLIDE_RIGHT) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,
                        R.anim.slide_in_left,R.anim.slide_out_right);
            } else if (fragmentAnimation == Constants.FragmentAnimation.SLIDE_LEFT) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // replace removes whatever fragment is in parentLayout, and nothing goes on the system
            // back stack, so back presses are handled only by onBackPressed below.
            fragmentTransaction.replace(R.id.parentLayout,fragment).commit();
        } catch (IllegalStateException e) {
            // The failed commit has already marked fragmentTransaction as committed, so a new one
            // is used here.
            manager.beginTransaction().replace(R.id.parentLayout,fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Resets history to one fresh HomeFragment, so the next back press shows the exit prompt.
     */
    public void clearAllFragments() {
        fragmentsStack.clear();
        setUpHomeFragment(new HomeFragment());
    }

    public void switchSelectedMenuFragment(Fragment fragment) {
        /*
         * when ever a menu item is selected, first home fragment will be set to fragmentsStack and then
         * corresponding fragment is pushed to the stack
         * For which we need to clear fragmentsStack
         */
        fragmentsStack.clear();
        // Example: stack [Home, A, B], menu picks C, giving [new Home, C]; back then shows that
        // new HomeFragment instance.
        fragmentsStack.push(new HomeFragment());
        fragmentsStack.push(fragment);
        switchFragment(fragment, Constants.FragmentAnimation.NONE);
    }

    public void switchFragmentWithBackStack(Fragment fragment) {
        fragmentsStack.push(fragment);
        switchFragment(fragment, Constants.FragmentAnimation.NONE);
    }

    /**
     * Needs at least two entries. Example: [Home, A, B] shows A (index size minus 2, which is 1)
     * and then pops B, leaving [Home, A].
     */
    protected void popFragment() {
        Fragment currentFragment = fragmentsStack.elementAt(fragmentsStack.size() - 2);
        switchFragment(currentFragment, Constants.FragmentAnimation.NONE);
        fragmentsStack.pop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Clears the global reference only while it still points to this activity, so an activity that
     * already registered itself in its own onResume keeps its place.
     */
    private void clearReferences() {
        Activity currActivity = AppController.getCurrentActivity();
        if (this.equals(currActivity))
            AppController.setCurrentActivity(null);
    }

    @Override
    public void onBackPressed() {
        // On the photo upload screen back opens MainActivity instead of popping fragments; this
        // activity is not finished here.
        if (this instanceof UploadPhotoActivity){
            startNewActivity(MainActivity.class);
        }
        else if (fragmentsStack!=null && fragmentsStack.size()>1){
            popFragment();
        }else {
            showExitAlert("Do you want to exit ?");
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    public Fragment getCurrentFragment(){
        // Stack.lastElement throws NoSuchElementException on an empty stack, so call this only
        // after a home fragment was set.
        return fragmentsStack.lastElement();
    }

    protected <T>void startNewActivity(Class<T> cls){
        startActivity(new Intent(this,cls));
    }

    protected <T>void startNewActivity(Class<T> cls,Bundle bundle){
        Intent intent=new Intent(this,cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setDrawerAnimation() {
    }

    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            // Relies on the menu view being the NavigationView's first child; getChildAt returns
            // null when there is no child, which the inner check covers.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    protected void showErrorDialog(String message){

    }

    protected void showSuccessDialog(String message){

    }

    public void showExitAlert(String message){
        AlertUtils.showAlert(this, "Alert !", message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
                // After finish, System.exit(0) ends the whole process, so other activities in the
                // task go with it.
                System.exit(0);
            }
        });
    }

    protected void showDialog(){
    }

    protected void hideDialog(){
    }
}
