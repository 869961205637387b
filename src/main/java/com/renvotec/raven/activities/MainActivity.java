/*
 * Builds the main screen: it applies the saved language, inflates the layout, shows bottom
 * navigation over four fragments, and runs two ad surfaces, a banner and a full overlay with a
 * close button. The banner's load callback shows the overlay and sets the static isAdShowing flag.
 * Tapping close hides the overlay and clears the flag, and onResume reads the flag to restore the
 * overlay's visibility. The bottom-navigation listener clears the inherited fragment stack on
 * every tab change and picks which ad view is visible. updateResources re-applies a locale and
 * rebuilds the menu, which fires that same listener.
 */
package com.renvotec.raven.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renvotec.raven.R;
import com.renvotec.raven.fragments.CallFragment;
import com.renvotec.raven.fragments.ContactsFragment;
import com.renvotec.raven.fragments.HomeFragment;
import com.renvotec.raven.fragments.ProfileFragment;
import com.renvotec.raven.managers.PrefManager;

import java.util.Locale;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * True whenever the stored language code is anything but "en" (case-insensitive), so a code
     * such as "fr" also selects "el".
     */
    private boolean isGreek = false;


    /**
     * Static, so it outlives this activity instance within the process; onResume uses it to decide
     * whether the overlay should reappear.
     */
    public static boolean isAdShowing = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale must be applied before setContentView so the layout inflates with strings for
        // that language. For example, "EN" gives "en", while "el" or "de" gives "el".
        isGreek = !PrefManager.getInstance().getLanguageCode().equalsIgnoreCase("en");
        this.updateResourcesStart(isGreek ? "el" : "en");

        setContentView(R.layout.activity_main);
        // These lookups must come before the click listener and the Glide load below, which use
        // all three views.
        layImgAd=findViewById(R.id.lay_img_ad);
        imgAd=findViewById(R.id.img_ad);
        imgClose=findViewById(R.id.img_close);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag keeps onResume from showing the overlay again after the user
                // closed it.
                isAdShowing=false;
                layImgAd.setVisibility(View.GONE);
            }
        });

        // Loads a raw resource through Glide and scales it to fit inside the view without
        // cropping.
        Glide.with(this).load(R.raw.raveb_ads).centerInside().into(imgAd);
        initViews();
        setListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, when the app may not draw over other apps, this opens the
            // system screen for this package to grant that permission, with request code 0.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }
        }

        MobileAds.initialize(this);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener is attached after loadAd is called, so a successful load later switches the
        // overlay on.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                isAdShowing=true;
                layImgAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Only the error code is logged, and the overlay keeps whatever visibility it had.
                Log.d(TAG, String.valueOf(i));
            }

        });

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Uses a new HomeFragment rather than HomeFragment.getInstance(), which the chat tab uses
        // when it is selected.
        setUpHomeFragment(new HomeFragment());
    }

    @Override
    protected void setListeners() {

        bnvMain.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Emptying the stack on each selection means switching tabs starts a fresh history
                // instead of stacking on the previous tab.
                fragmentsStack.clear();

                if (item.getItemId() == R.id.action_nav_chat) {
                    TogglAd(false);
                    switchFragmentWithBackStack(HomeFragment.getInstance());

                } else if (item.getItemId() == R.id.action_nav_call) {
                    TogglAd(false);
                    switchFragmentWithBackStack(CallFragment.getInstance());

                } else if (item.getItemId() == R.id.action_nav_profile) {
                    // The profile tab shows the image ad and hides the banner; every other tab
                    // does the reverse.
                    TogglAd(true);

                    switchFragmentWithBackStack(ProfileFragment.getInstance());

                } else if (item.getItemId() == R.id.action_nav_menu) {

                    TogglAd(false);
                    switchFragmentWithBackStack(ContactsFragment.getInstance());
                }

                // Returning true for any item marks it as the selected tab, even when no id
                // matches.
                return true;
            }

            private void TogglAd(boolean b) {

                // The views are looked up again on each call, so the method does not depend on the
                // fields already being set.
                imgAd= findViewById(R.id.img_ad);
                mAdView= findViewById(R.id.adView);
                if(b){
                    imgAd.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                }else{
                    imgAd.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }

            }
        });
        // The subclass listener is installed before the inherited listeners are set up.
        super.setListeners();
    }


    private void resetDrawerHeader() {

    }

    public void checkUserLogin() {

    }

    private void checkLogin() {


    }

    private void setDrawerHeaderValues() {


    }

    private void setGuestUserDrawerConfiguration() {

    }

    private void setUserLoginDrawerConfiguration() {

    }

    /**
     * Applies the locale to the current resources and passes the changed configuration to
     * onConfigurationChanged; unlike updateResources, it leaves the bottom menu alone, because
     * onCreate calls it before any view exists.
     */
    public void updateResourcesStart(String lang) {
        Locale locale = new Locale(lang);

        Configuration config = getResources().getConfiguration();
        //apply the locale
        config.locale = locale;

        //update configuration
        getResources()
                .updateConfiguration(config, getResources().getDisplayMetrics());

        onConfigurationChanged(config);

    }

    public void updateResources(String lang) {
        Locale locale = new Locale(lang);

        Configuration config = getResources().getConfiguration();
        //apply the locale
        config.locale = locale;

        //update configuration
        getResources()
                .updateConfiguration(config, getResources().getDisplayMetrics());

        onConfigurationChanged(config);
        Log.e("heremenu", "heremenu");

        // Clearing and re-inflating the menu makes its titles load in the new locale. Selecting
        // the profile item then fires the navigation listener, which clears the stack, shows
        // ProfileFragment and shows the image ad.
        bnvMain.getMenu().clear();
        bnvMain.inflateMenu(R.menu.bottom_navigation_main);
        bnvMain.setSelectedItemId(R.id.action_nav_profile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e("heremenu1", "heremenu1");
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void selectBottomMenu(int itemId) {
        // A selection made in code runs the same listener as a tap, including the stack clear.
        bnvMain.setSelectedItemId(itemId);
    }

    public void popTwoFragments() {
        // Two pops in one call go back past two fragments in one step.
        popFragment();
        popFragment();

    }

    ImageView imgAd,imgClose;
    FrameLayout layImgAd;
    private AdView mAdView;
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the overlay from the static flag when the user returns, because the banner may
        // have loaded or the user may have closed it while the overlay was out of view.
        if(isAdShowing) {
            layImgAd.setVisibility(View.VISIBLE);
        }else{
            layImgAd.setVisibility(View.GONE);
        }
    }
}
