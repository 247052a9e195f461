/*
 * Starts with HotCityFragment under the tag hot and stacks SearchCityFragment over it on action
 * 1000, with a back stack entry so back or the up button returns to the hot list and resets the
 * title. Every attached fragment reports to this activity through onResult, and permission results
 * go to the hot fragment found by its tag.
 */
package com.bravimex.weatherlive;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.bravimex.weatherlive.ui.fragment.BaseFragment;
import com.bravimex.weatherlive.ui.fragment.HotCityFragment;
import com.bravimex.weatherlive.ui.fragment.SearchCityFragment;
import com.bravimex.weatherlive.util.LocationPermissions;

/**
 * Add a city: hot cities and locate me first, the search by name over them when the search box is
 * tapped. The hot city fragment is hidden, not replaced, so its view and receiver live once.
 */
public class SearchCityActivity extends Activity implements BaseFragment.OnFragmentResultListener {
    private static final String HOT = "hot";

    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromMain = getIntent().getBooleanExtra("is_from_main", false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        final FragmentManager fm = getFragmentManager();
        // Only on a fresh start: after recreation the fragment manager restores the fragments, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(android.R.id.content, HotCityFragment.newInstance(fromMain), HOT).commit();
        }
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means the search fragment was popped and the hot list shows again.
                if (fm.getBackStackEntryCount() == 0) {
                    getActionBar().setTitle(R.string.city_hot_title);
                }
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        ((BaseFragment) fragment).setResultListener(this);
    }

    @Override
    public void onResult(Fragment fragment, int action, Object data) {
        // Other actions, or 1000 from another fragment, are ignored.
        if (action == 1000 && fragment instanceof HotCityFragment) {
            getFragmentManager().beginTransaction().hide(fragment)
                    .add(android.R.id.content, SearchCityFragment.newInstance(fromMain))
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, popping the search fragment when it is shown.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Locating starts once the permissions HotCityFragment asked for (request code 1) are granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HotCityFragment hot = (HotCityFragment) getFragmentManager().findFragmentByTag(HOT);
        // Permissions are checked again here instead of reading grantResults; another request code
        // or a missing fragment does nothing.
        if (requestCode == 1 && hot != null && !LocationPermissions.isLocationPermissionMissing(this, 3)) {
            hot.startLocating();
        }
    }
}
