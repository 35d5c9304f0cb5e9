/*
 * Hosts a two-page pager, login first and registration second. viewPager is public so each page's
 * fragment can move to the other page.
 */
package com.priretra.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.priretra.video.fragment.LoginFragment;
import com.priretra.video.fragment.RegistrationFragment;

/**
 * Login (page 0) and registration (page 1); the fragments switch pages through viewPager.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; null before that.
     */
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields registration, and getCount limits positions to
                // 0 and 1.
                return position == 0 ? LoginFragment.newInstance() : RegistrationFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
