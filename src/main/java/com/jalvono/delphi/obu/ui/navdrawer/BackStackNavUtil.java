/*
 * Swaps fragments into the activity's content container and removes earlier back-stack entries for
 * a given detail fragment. Each transaction replaces the container's content and records a
 * back-stack entry named after the fragment class, and later calls search by that name to find
 * stale detail entries. The managed path runs in a fixed order: prune the matching entries, check
 * whether a fragment is visible, swap the new fragment in, then refresh the activity's home-button
 * mode.
 */
package com.jalvono.delphi.obu.ui.navdrawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;

import java.util.ArrayList;
import java.util.List;

public class BackStackNavUtil {

    /**
     * Matching detail entries are popped synchronously first, so the visibility check and the new
     * transaction both see the pruned stack. The home-button mode is refreshed only when a
     * fragment was visible or the stack is empty. The arrow is shown unless the intent's
     * useNavigationDrawer extra marks the activity as top level.
     */
    public static void doManagedFragmentTransaction(DelphiMenuActivity parentActivity, Context appContext, FragmentManager fragmentManager, String thisFragmentFullClassName, String detailFragmentFullClassName, Bundle bundle) {
        BackStackNavUtil.popExistingDetailFragment(detailFragmentFullClassName, fragmentManager);
        boolean isNonNullDetailFragmentVisible = isNonNullFragmentVisible(fragmentManager);
        BackStackNavUtil.doFragmentTransaction(appContext, fragmentManager, thisFragmentFullClassName, bundle, isNonNullDetailFragmentVisible);

        Intent intent = parentActivity.getIntent();
        boolean topLevelActivity = intent.getBooleanExtra("useNavigationDrawer", false);
        // The replace was only scheduled by its commit, so this count does not yet include the
        // entry just added.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (isNonNullDetailFragmentVisible || backStackEntryCount == 0)
            parentActivity.enableBackNavigation(topLevelActivity ? false : true);
    }

    /**
     * Names are matched case-insensitively, and each match is popped together with every entry
     * above it, starting with the topmost match. Example: with stack A, D, B, D and detail name D,
     * two ids are collected. Popping the later one leaves A, D, B, and popping the earlier one
     * leaves A.
     */
    private static void popExistingDetailFragment(String detailFragmentFullClassName, FragmentManager fragmentManager) {
        List<Integer> backStackEntriesToRemove = new ArrayList<Integer>();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            String backStackEntryName = backStackEntry.getName();
            boolean shouldPopBackStack = backStackEntryName.equalsIgnoreCase(detailFragmentFullClassName);
            if (shouldPopBackStack)
                backStackEntriesToRemove.add(backStackEntry.getId());
        }
        for (int i = backStackEntriesToRemove.size() - 1; i >= 0; i--) {
            Integer backStackEntryIndex = backStackEntriesToRemove.get(i);
            fragmentManager.popBackStackImmediate(backStackEntryIndex, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void doDetailFragmentTransaction(Context appContext, FragmentManager fragmentManager, String detailFragmentFullClassName, Bundle bundle) {
        BackStackNavUtil.doFragmentTransaction(appContext, fragmentManager, detailFragmentFullClassName, bundle, false);
    }

    private static void doFragmentTransaction(Context appContext, FragmentManager fragmentManager, String fragmentFullClassName, Bundle bundle, boolean isNonNullDetailFragmentVisible) {
        if (isNonNullDetailFragmentVisible) {
            fragmentManager.popBackStack();
            BackStackNavUtil.executeFragmentTransaction(appContext, fragmentManager, fragmentFullClassName, bundle);
        }
        else {
            BackStackNavUtil.executeFragmentTransaction(appContext, fragmentManager, fragmentFullClassName, bundle);
        }
    }

    private static void executeFragmentTransaction(Context appContext, FragmentManager fragmentManager, String fragmentFullClassName, Bundle bundle) {
        Fragment newFragment = Fragment.instantiate(appContext, fragmentFullClassName, bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.obu__fragment_content, newFragment);
        // The class name doubles as the entry name that popExistingDetailFragment compares.
        // Allowing state loss avoids the exception a normal commit throws after the activity has
        // saved its state.
        transaction.addToBackStack(fragmentFullClassName);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each non-null fragment overwrites the flag, so the result is the visibility of the last
     * non-null fragment in the list. A null list, or one holding only nulls, gives false.
     */
    private static boolean isNonNullFragmentVisible(FragmentManager fragmentManager) {
        boolean isNonNullDetailFragmentVisible = false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null)
                    isNonNullDetailFragmentVisible = f.isVisible();
            }
        }
        return isNonNullDetailFragmentVisible;
    }

}
