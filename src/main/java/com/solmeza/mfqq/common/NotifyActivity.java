/*
 * An activity with no layout of its own (setContentView returns 0) that stacks fragments straight
 * into android.R.id.content, hiding whichever fragment is shown there now and showing the new one
 * in a single transaction.
 */
package com.solmeza.mfqq.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bellebex.ultimatefram.util.UltimateUtils;

public class NotifyActivity extends BaseActivity {

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {

	}

	@Override
	public void startFragment(Fragment showFragment, Bundle bundle, boolean isAddBack) {
		FragmentManager manager = getSupportFragmentManager();
		String tag = showFragment.getClass().getSimpleName();
		FragmentTransaction transaction = manager.beginTransaction();
		// The first fragment is not added to the back stack, so there is no empty container to pop
		// back to.
		if(!UltimateUtils.isCollectionEmpty(manager.getFragments())){
			transaction.addToBackStack(tag);
		}
		Fragment hideFragment = manager.findFragmentById(android.R.id.content);
		if(bundle != null){
			showFragment.setArguments(bundle);
		}
		// A fragment that is already added is only shown again, never added twice under the same
		// tag.
		if(!showFragment.isAdded()){
			transaction.add(android.R.id.content, showFragment, tag);
		}
		if(hideFragment != null){
			transaction.hide(hideFragment);
		}
		transaction.show(showFragment);
		transaction.commitAllowingStateLoss();
	}
}
