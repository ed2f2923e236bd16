/*
 * Shows only the messages that the room's creator posts directly, newest first. Setup matches the
 * interactive tab: the arguments must carry the LiveRoom under "live_room", the list view gets an
 * empty-state view and the room id, and an adapter is bound to weiboList. The same four EventBus
 * handlers run on the main thread while the fragment is registered between onCreate and onDestroy.
 * Each one first passes its message through needHandleMsg, so posts from other users and forwarded
 * posts do not change the list.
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
 * 老师说Fragment。
 */
public class TabTeacherSayFragment extends Fragment {
	private LiveRoom liveRoom;
	private LiveInteractionMessageAdapter adapter;
	private List<BaseModel> weiboList;
	private TeacherSayListView lvTs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent drops the root's layout params, hence the explicit full-size params below.
		View v = inflater.inflate(R.layout.fragment_tab_teacher_say, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		if (args == null) {
			throw new RuntimeException(
					"must put a liveRoom object,when open this fragment!");
		}
		// needHandleMsg compares each message against this room's creator, so the room is read
		// from the arguments here.
		liveRoom = (LiveRoom) args.getSerializable("live_room");

		lvTs = (TeacherSayListView) getView().findViewById(R.id.lv_home);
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
		if (needHandleMsg(event.getMessage())) {
			weiboList.add(0, event.getMessage());
			adapter.notifyDataSetChanged();
			// Scrolls to the top so the message just inserted at index 0 is visible.
			lvTs.setSelection(0);
		}
	}

	/**
	 * 消息发布失败时，从列表中删除该消息。
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
		if (needHandleMsg(event.getMessage())) {
			// Only the first entry equal to the message is removed, and nothing changes if there
			// is none.
			weiboList.remove(event.getMessage());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 消息发布成功后，更新列表中的对应项。
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
		if (needHandleMsg(event.getMessage())) {
			LiveInteractionMessage msg = event.getMessage();
			// 如果列表里有这条消息，调用set方法覆盖，否则就add。
			if (weiboList.indexOf(msg) != -1) {
				weiboList.set(weiboList.indexOf(msg), msg);
			} else {
				weiboList.add(0, msg);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 这个Fragment只显示老师说的消息，所以如果一个消息不是老师发的，
	 * 或者是老师转发的消息，那么这个消息就需要丢弃。
	 */
	private boolean needHandleMsg(LiveInteractionMessage msg) {
		// Example: with creator id 7, a message with uid 7 and no transpond passes, while uid 9,
		// or uid 7 with a non-null transpond, is dropped.
		if (liveRoom.getCreator().getId() != msg.getUid()) {
			return false;
		}
		if (msg.getTranspond() != null) {
			return false;
		}
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event) {
		LiveInteractionMessage msg = event.getMsg();
		if (needHandleMsg(msg)) {
			// Arrivals are added at the top without scrolling, unlike the publishing handler.
			weiboList.add(0, msg);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets events reach the handlers until the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
