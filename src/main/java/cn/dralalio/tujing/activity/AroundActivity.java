/*
 * Shows the surroundings screen: the base layout with a back button, and Around2Fragment placed in
 * around_container.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.fragment.Around2Fragment;

import com.tourjing.huangmei.R;

/**
 * 周边：承载Around2Fragment
 */
public class AroundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around);
        // Called after setContentView, since BaseActivity's title bar exists only once the base
        // layout is inflated.
        setTitle("周边");
        showBackBtn();
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.around_container, new Around2Fragment(), Around2Fragment.TAG)
                    .commit();
        }
    }
}
