/*
 * Describes one fragment swap as a value built with a Builder, then delegates the work to a host
 * that implements TransactionProtocol. execute first asks the host for a fragment keyed by the
 * fragment class's toString. It then asks the host to place that fragment in the container with
 * the chosen animation, back-stack and detach options, and returns the host's result.
 */
package com.renvolia.framework.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renvolia.framework.R;

public class AIMFragmentTransaction {

	/**
	 * This is the shared default pair of enter and exit animation resources. Instances and
	 * builders hold the same array reference, not a copy.
	 */
	protected static int[] defaultAnim = new int[]{ R.anim.fade_in_short, R.anim.fade_out_short };

	private Bundle args = null;
	private int[] animation = defaultAnim;
	private boolean addToBackStack = false;
	private boolean detachExisting = false;
	private final TransactionProtocol context;
	private Class fragmentClass;
	private int lytContainer;

	public AIMFragmentTransaction(Builder builder) {
		this.context = builder.context;
		this.fragmentClass = builder.fragmentClass;
		this.lytContainer = builder.lytContainer;
		this.args = builder.args;
		this.animation = builder.anim;
		this.addToBackStack = builder.addToBackStack;
		this.detachExisting = builder.detachExisting;
	}

	public boolean execute(){
		// Returns false without touching the host when no host was supplied.
		if (context == null)
			return false;
		// The tag is Class.toString, e.g. "class com.example.HomeFragment". Every transaction for
		// the same class therefore uses the same tag in both host calls.
		String fragmentTag = fragmentClass.toString();
		Fragment frag = context.getFragment(fragmentTag, args);
		return context.changeFragment(lytContainer, fragmentTag, frag, addToBackStack, animation, args, detachExisting);
	}


	public interface TransactionProtocol {
		boolean changeFragment(int lytContainer, String fragmentTag, Fragment frag, boolean addToBackStack, int[] anim, Bundle args, boolean detachExisting);
		Fragment getFragment(String fragmentTag, final Bundle args);
	}

	public static class Builder {
		private TransactionProtocol context = null;
		private Class fragmentClass = null;
		/**
		 * A value of -1 means no container has been set.
		 */
		private int lytContainer = -1;
		private Bundle args = null;
		private int[] anim = defaultAnim;
		private boolean addToBackStack = false;
		private boolean detachExisting = false;

		public Builder(Class fragmentClass, TransactionProtocol context) {
			this.context = context;
			this.fragmentClass = fragmentClass;
		}

		public Builder setLytContainer(int lytContainer) {
			this.lytContainer = lytContainer;
			return this;
		}

		public Builder setArgs(Bundle args) {
			this.args = args;
			return this;
		}

		public Builder setAnim(int[] anim) {
			this.anim = anim;
			return this;
		}

		public Builder setAddToBackStack(boolean addToBackStack) {
			this.addToBackStack = addToBackStack;
			return this;
		}

		public Builder setDetachExisting(boolean detachExisting) {
			this.detachExisting = detachExisting;
			return this;
		}

		/**
		 * After copying its fields, the builder clears the host, class, container and args. The
		 * animation, back-stack and detach settings are not cleared and carry into any later build
		 * from the same builder.
		 */
		public AIMFragmentTransaction build() {
			final AIMFragmentTransaction fragmentTransaction = new AIMFragmentTransaction(this);
			reset();
			return fragmentTransaction;
		}

		private void reset() {
			args = null;
			int[] defaultAnim = AIMFragmentTransaction.defaultAnim;
			context = null;
			fragmentClass = null;
			lytContainer = -1;
		}
	}

}
