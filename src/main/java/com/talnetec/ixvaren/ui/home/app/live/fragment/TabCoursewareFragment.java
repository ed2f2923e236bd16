/*
 * Builds the courseware tab of a live room. onCreateView inflates a full-size layout.
 * onActivityCreated then reads the LiveRoom passed under "live_room", gives the list view an
 * empty-state view and the room's id, and binds an adapter over a list that starts empty.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课堂的课件界面。
 */
public class TabCoursewareFragment extends Fragment {
	private CoursewareListView lv;
	private LiveRoom liveRoom;
	private List<BaseModel> cwList;
	private CoursewareAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with no parent drops the root layout params, so the next line sets full width
		// and height by hand.
		View v = inflater.inflate(R.layout.fragment_tab_courseware, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// The room id for the list comes only from these arguments, so opening the tab without
		// them throws here.
		if (args == null) {
			throw new RuntimeException(
					"must put a liveRoom object,when open this fragment!");
		}
		lv = (CoursewareListView) getView().findViewById(R.id.lv);
		View empty = View.inflate(getActivity(),
				R.layout.live_room_tab_empty_view, null);
		lv.setEmptyHeaderView(empty);

		liveRoom = (LiveRoom) args.getSerializable("live_room");
		lv.setLiveRoomId(liveRoom.getId());

		// The adapter is built over this same list instance.
		cwList = new ArrayList<>();
		adapter = new CoursewareAdapter(cwList, getActivity());
		lv.setAdapter(adapter);

	}

}
