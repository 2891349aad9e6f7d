/*
 * Base fragment that inflates one layout, chosen through inittype, only once and keeps that view
 * when its view is recreated, wrapping it in a fresh LinearLayout each time. Subclasses find their
 * child views in the findViews hook, which runs only on the first inflate, and afterwards look
 * views up through findViewById on the kept view.
 */
package com.ellavel.yzcz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BaseActivityFragment extends Fragment {
    public String parttype;
    public int layoutid;
    public View main_view;
    public LinearLayout containers;

	/**
	 * Must be called before the view is created, because onCreateView inflates layoutid.
	 */
	public void inittype(String type, int id){
    	parttype = type;
    	layoutid = id;
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(main_view == null){
			containers = new LinearLayout(inflater.getContext());
			main_view=inflater.inflate(layoutid, null);
			containers.addView(main_view);
			findViews();
		}else{
			// The kept view still belongs to the previous container, and Android refuses to add a
			// view that already has a parent, so it is detached first.
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}
	public void findViews(){
		
	}
	public View findViewById(int id) {
		return main_view.findViewById(id);
	}
	public FragmentManager getSupportFragmentManager(){
		return this.getFragmentManager();
	}
	/**
	 * The sub-tab the manager restored after a recreation, tagged parttype plus one of ids, or
	 * null. It counts as the shown fragment, so showing the default sub-tab removes it.
	 */
	public Fragment restoredPart(int... ids) {
		Fragment restored = null;
		// Every id is checked, so when several tags match, the one for the last id wins.
		for (int id : ids) {
			Fragment found = getSupportFragmentManager().findFragmentByTag(parttype + id);
			if (found != null) {
				restored = found;
			}
		}
		return restored;
	}
 }
