package com.renvolia.framework.controller.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvolia.framework.R;
import com.renvolia.framework.utils.AIMFragmentTransaction;

import java.lang.reflect.InvocationTargetException;

/**
 * Base activity that swaps fragments through one shared, lazily created transaction.
 * commitTransactions must run afterwards to apply it.
 */
public class AimFragmentActivity extends FrameworkActivity implements AIMFragmentTransaction.TransactionProtocol {
	protected static int[] defaultAnim = {R.anim.fade_in_short, R.anim.fade_out_short};
	private static final String TRANSACTION_PENDING = "fragment_transaction_pending";
	/**
	 * the fragment transaction manager
	 */
	private FragmentTransaction mFragmentTransaction;

	/**
	 * the current set fragment within the activity
	 */
	protected Fragment mCurrentFragment;

	protected String mCurrentFragmentTag;

	/**
	 * True between onSaveInstanceState and onResume. While it is set, commits are deferred,
	 * because committing after state is saved throws in the fragment manager.
	 */
	private boolean savedInstance;

	private FragmentManager mFragmentManager = getSupportFragmentManager();

	private boolean postponeFragmentTransactionUntilResume;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lytContentFrame);
			if (fragment != null) {
				mCurrentFragment = fragment;

				// Tags take the form "class a.b.Name", which getFragment turns back into a class
				// name.
				mCurrentFragmentTag = mCurrentFragment.getClass().toString();
			}
		}
	};
	/**
	 * Returns a Transaction manager  with the supplied animation object and animation id's
	 */
	protected FragmentTransaction ensureTransaction(int[] anim) {
		if (mFragmentTransaction == null) {
			if (anim != null) {
				// Arrays with fewer than four entries are replaced by the two-entry default, so
				// the two-argument branch runs only through that replacement.
				anim = (anim.length < 4) ? defaultAnim : anim;
				if (anim.length > 3) {
					mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
				} else {
					mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(anim[0], anim[1]);
				}
			} else {
				mFragmentTransaction = mFragmentManager.beginTransaction();
			}
		}
		return mFragmentTransaction;
	}

	@Override
	public boolean changeFragment(int containerId, String tag, Fragment fragment, boolean addToBackStack, int[] anim, Bundle args, boolean bundle) {

		if (mCurrentFragmentTag != null) {
			// check if the requested fragment is already attached to the activity
			if (tag.equals(mCurrentFragmentTag)) {
				closeMenu();
				return false;
			}

			// Detaching keeps the old fragment's instance in the manager for reuse; removing
			// discards it.
			if (bundle) {
				detachFragment(getFragment(mCurrentFragmentTag, args), anim);
			} else {
				removeFragment(getFragment(mCurrentFragmentTag, args), anim);
			}
		}

		mCurrentFragment = attachFragment(containerId > 0 ? containerId : R.id.lytContentFrame, fragment, tag, addToBackStack, anim);
		// handle global states
		mCurrentFragmentTag = tag;
		commitTransactions();
		return true;
	}

	// This exception is thrown when a fragment that is not found within the activity
	class FragmentNotFoundException extends Exception {
		public FragmentNotFoundException() {
		}

		public FragmentNotFoundException(String detailMessage) {
			super(detailMessage);
		}
	}

	@Override
	public Fragment getFragment(String fragmentTag, Bundle args) {
		Fragment f = mFragmentManager.findFragmentByTag(fragmentTag);

		if (f == null) {
			Class fragmentClass = null;
			try {
				// Strips the "class " prefix from a tag. The class must have a public no-argument
				// constructor, or the result is null.
				fragmentClass = Class.forName(fragmentTag.replace("class ", ""));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Check if the fragment is available and make sure it is of Fragment type
			if (fragmentClass != null && Fragment.class.isAssignableFrom(fragmentClass)) {
				try {
					f = (Fragment) fragmentClass.getConstructor().newInstance();
                    f.setArguments(args);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				// There is not fragment class found.
				try {
					// Thrown and caught at once, so the error is only logged and the method
					// returns null.
					throw new FragmentNotFoundException("The requested fragment could not found within this application, Or does not extend fragment");
				} catch (FragmentNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}

	/**
	 * @param id               is the id for the container view
	 * @param fragment         is the fragment itself to be displayed
	 * @param addToBackStack   if can add to the back stack
	 * @param fragmentTag      the tag for the fragment being shown
	 * @param anim             is the animation
	 * @return the fragment we are transiting too
	 */
	protected Fragment attachFragment(int id, Fragment fragment, String fragmentTag, boolean addToBackStack, int[] anim) {
		if (fragment != null) {
			ensureTransaction(anim);
			if (addToBackStack)
				mFragmentTransaction.addToBackStack(mCurrentFragmentTag);

			if (fragment.isDetached()) {
				mFragmentTransaction.attach(fragment);
				mCurrentFragmentTag = fragmentTag;
			} else if (!fragment.isAdded()) { // Add the fragment
				mFragmentTransaction.add(id, fragment, fragmentTag);
				mCurrentFragmentTag = fragmentTag;
			}
		}
		return fragment;
	}

	/**
	 * @param fragment is the fragment itself to be hidden
	 */
	protected void detachFragment(Fragment fragment, int[] anim) {
		if (fragment != null && !fragment.isDetached()) {
			ensureTransaction(anim);
			mFragmentTransaction.detach(fragment);
		}
	}

	/**
	 * @param fragment is the fragment itself to be removed
	 */
	protected void removeFragment(Fragment fragment, int[] anim) {
		if (fragment != null && !fragment.isDetached()) {
			ensureTransaction(anim);
			mFragmentTransaction.remove(fragment);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedInstance = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		savedInstance = false;
		commitTransactions();
	}


	/**
	 * should call at the end to commit transactions
	 */
	protected void commitTransactions() {
		// An empty transaction is not committed and stays pending for reuse.
		if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty() && !savedInstance) {
			mFragmentTransaction.commit();
			// release the transaction
			mFragmentTransaction = null;
		}
	}

	public void openMenu() {

	}

	public void closeMenu() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			if (handleBackPress() || super.onKeyDown(keyCode, event)) return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
		
		return false;
	}
	
	protected boolean handleBackPress() {
		// logic for handling the back 
		if (mFragmentManager.getBackStackEntryCount() - 1 <= 0 && isTaskRoot()) {
			if ((app.isOnDemandPlaying() && !app.isOnDemandPaused()) || app.isPlaying()) {
				finish(); // just close the activity
				return true;
			}

			app.exit();
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCurrentFragment = null;
		getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
		backStackListener = null;
		mFragmentManager = null;
	}
}
