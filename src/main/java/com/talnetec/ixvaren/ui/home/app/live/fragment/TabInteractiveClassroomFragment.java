/*
 * Shows the interactive messages of a live room, with the newest at index 0. onActivityCreated
 * reads the LiveRoom from the "live_room" argument, gives the list view an empty-state view and
 * the room id, and binds an adapter to weiboList. The fragment is registered on the default
 * EventBus from onCreate until onDestroy. Its four main-thread handlers edit weiboList when a
 * message is being published, fails, succeeds or arrives, and each one then asks the adapter to
 * redraw.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.jobs.event.LiveInteractionMsgArrivedEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishLiveInteractionMessageNgEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishLiveInteractionMessageOkEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishingLiveInteractionMessageEvent;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.model.LiveRoom;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 互动课堂Fragment。
 */
public class TabInteractiveClassroomFragment extends Fragment {
	private LiveRoom liveRoom;
	private LiveInteractionMessageAdapter adapter;
	/**
	 * The adapter and every event handler share this list, and index 0 is the top row.
	 */
	private List<BaseModel> weiboList;
	private InteractiveClassroomListView lvTs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent the root's layout params are lost, so they are set below to fill the
		// container.
		View v = inflater.inflate(R.layout.fragment_tab_interactive_classroom, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// Missing arguments are not rejected here, and liveRoom is assigned only when a bundle
		// exists.
		if (args != null) {
			liveRoom = (LiveRoom) args.getSerializable("live_room");
		}
		lvTs = (InteractiveClassroomListView) getView().findViewById(R.id.lv_home);
		View empty = View.inflate(getActivity(),
				R.layout.live_room_tab_empty_view, null);
		lvTs.setEmptyHeaderView(empty);

		lvTs.setRoomId(liveRoom.getId());

		weiboList = new ArrayList<>();
		adapter = new LiveInteractionMessageAdapter(weiboList,
				getActivity());
		lvTs.setAdapter(adapter);

	}

	/**
	 * 正在发布的消息添加到列表顶部。
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPublisingEvent(OnPublishingLiveInteractionMessageEvent event) {
		weiboList.add(0, event.getMessage());
		adapter.notifyDataSetChanged();
		// Scrolls to the top so the message just inserted at index 0 is in view.
		lvTs.setSelection(0);
	}

	/**
	 * 消息发布失败时，从列表中删除该消息。
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
		// remove(Object) drops the first entry equal to the message, and the list stays unchanged
		// if no entry is equal.
		weiboList.remove(event.getMessage());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 消息发布成功后，更新列表中的对应项。
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
		LiveInteractionMessage msg = event.getMessage();
		// 如果列表里有这条消息，调用set方法覆盖，否则就add。
		if (weiboList.indexOf(msg) != -1) {
			weiboList.set(weiboList.indexOf(msg), msg);
		} else {
			weiboList.add(0, msg);
		}

		adapter.notifyDataSetChanged();
	}
	
	@Subscribe(threadMode  = ThreadMode.MAIN)
	public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event){
		// Incoming messages go to the top, but unlike the publishing handler this does not scroll
		// to them.
		LiveInteractionMessage msg = event.getMsg();
		weiboList.add(0, msg);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Events are handled on the main thread from here until the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
