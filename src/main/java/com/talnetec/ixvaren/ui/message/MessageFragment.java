/*
 * Shows the message tab: a ListView under a header of scan, payment-code and wallet shortcuts,
 * listing message groups of several kinds held in one list, allBaseMessageList, that the adapter
 * reads. The list starts empty. loadCache fills it from local storage in the background. Then, if
 * one-step relations are supported, updateOnrStepRelations merges the server's relation list into
 * both the table and the list. After that, main-thread event-bus handlers insert, replace, remove
 * or re-sort entries as events arrive, and each change is followed by notifyDataSetChanged.
 * Meetings and classrooms are not top-level entries: they sit inside two folding wrappers made
 * during the cache load.
 */
package com.talnetec.ixvaren.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AppBiz;
import com.talnetec.ixvaren.api.biz.OneStepRelationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.ClassroomDao;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Classroom;
import com.talnetec.ixvaren.model.FoldingMessageWrapper;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.NewMessageCount;
import com.talnetec.ixvaren.model.NoticeCenter;
import com.talnetec.ixvaren.model.NoticeCenterMessage;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateNoticeCenterMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.ixvaren.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.ixvaren.ui.message.event.OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent;
import com.talnetec.ixvaren.ui.message.search.SearchActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;
import com.talnetec.ixvaren.util.poll.PollHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseMainTabFragment implements View.OnClickListener {
    private ListView lv;
    /**
     * The adapter is constructed with this list, and all code here changes it in place and then
     * calls adapter.notifyDataSetChanged(). getNewMessageCount and clearNewMessage cast every
     * entry to MessageGroup, so only MessageGroup objects may be added.
     */
    private List<BaseModel> allBaseMessageList;
    private MessageGroupAdapter adapter;
    /**
     * Set once in onActivityCreated to the size of the list just created there, so it is 0 and new
     * entries land at the top without sorting. The meeting and classroom handlers use the same
     * index for their wrappers' inner lists.
     */
    private int firstIndex;                // 新消息插入到该位置
    private View headerView1;

    /**
     * Wrapper for meetings, built with id 0; fmwClassroom uses id 1. Both stay null until
     * loadCache's background step assigns them, and the meeting and classroom handlers skip events
     * while they are null.
     */
    private FoldingMessageWrapper fmwMeeting;
    private FoldingMessageWrapper fmwClassroom;

    /**
     * Wires the header actions and attaches the header before setting the adapter. It then starts
     * from an empty list that loadCache fills.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.findViewById(R.id.ll_header_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainAct, SearchActivity.class);
                mainAct.startActivity(intent);
            }
        });

        this.findViewById(R.id.tv_sign_or_ctr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, view);
          }
        });

        lv = (ListView) findViewById(R.id.lv_msg_group);

        headerView1 = View.inflate(getAct(), R.layout.message_fragment_header_view_2_temp, null);
        View sacn = headerView1.findViewById(R.id.ll_scan);
        sacn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZXingScanActivity.start(getAct());
            }
        });

        View payCode = headerView1.findViewById(R.id.ll_pay_code);
        payCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the one-card parameters through AppBiz inside the task. Once that
                // succeeds, it opens the returned payment-code URL in a web page titled 付款码.
                new BizDataAsyncTask<AppBiz.ZhengYuanYKTParam>(){

                    @Override
                    protected AppBiz.ZhengYuanYKTParam doExecute() throws ZYException, BizFailure {
                        return AppBiz.retrieveZhengYuanYKTParam();
                    }

                    @Override
                    protected void onExecuteSucceeded(AppBiz.ZhengYuanYKTParam param) {
                        SCWebUtil.openWeb(getAct(), param.getPayCodeUrl(), "付款码");
                    }
                }.execute();
            }
        });

        View wallet = headerView1.findViewById(R.id.ll_wallet);
        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fetch as the payment-code button, but opens the value from getBalance()
                // under the title 零钱.
                new BizDataAsyncTask<AppBiz.ZhengYuanYKTParam>(){

                    @Override
                    protected AppBiz.ZhengYuanYKTParam doExecute() throws ZYException, BizFailure {
                        return AppBiz.retrieveZhengYuanYKTParam();
                    }

                    @Override
                    protected void onExecuteSucceeded(AppBiz.ZhengYuanYKTParam param) {
                        SCWebUtil.openWeb(getAct(), param.getBalance(), "零钱");
                    }
                }.execute();
            }
        });

        // The header is inflated with no parent, so it carries no layout params. ListView needs
        // AbsListView.LayoutParams on header views, so a full-width one using the height from the
        // dimension resource is set before addHeaderView.
        int height = mainAct.getResources().getDimensionPixelSize(R.dimen.message_fragment_xysq_header_height);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        headerView1.setLayoutParams(layoutParams);

        lv.addHeaderView(headerView1);
        allBaseMessageList = new ArrayList<>();
        firstIndex = allBaseMessageList.size();
        adapter = new MessageGroupAdapter(allBaseMessageList, this);
        lv.setAdapter(adapter);

        updateRegularmessagelist();
        loadCache();
    }

    public void updateRegularmessagelist(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    /**
     * Builds the initial list off the main thread from private-message groups and servings. If
     * their feature flags are on, it adds the notice center with its latest stored message and the
     * displayable one-step relations. It then adds the meeting and classroom wrappers and sorts
     * everything by MessageGroup's natural order. onPostExecute appends the result, refreshes the
     * adapter and tab, and only then starts the server sync of relations, so that sync merges into
     * entries already present.
     */
    private void loadCache() {
        new EasyLocalTask<Void, List<MessageGroup>>() {
            @Override
            protected List<MessageGroup> doInBackground(Void... params) {
                PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();
                ServingDao servingDao = ServingDao.getInstance();

                List<MessageGroup> messageGroupList = plMsgGroupDao.getPlMsgGroups();
                messageGroupList.addAll(servingDao.getServings());

                if (getAct().getResources().getBoolean(R.bool.is_support_notice_center)) {
                    NoticeCenter nc = NoticeCenter.getInstance();
                    nc.setLatestMessage(NoticeCenterMessageDao.getInstance().getLatestNoticeCenterMessage());
                    messageGroupList.add(nc);
                }

                if(getResources().getBoolean(R.bool.is_support_one_step_relation)){
                    messageGroupList.addAll(OneStepRelationDao.getInstance().getDisplayRelations());
                }
                fmwMeeting = new FoldingMessageWrapper(0,
                        MeetingDao.getInstance().getServings());
                messageGroupList.add(fmwMeeting);

                fmwClassroom = new FoldingMessageWrapper(1,
                        ClassroomDao.getInstance().getServings());
                messageGroupList.add(fmwClassroom);

                // Sorting here lets onPostExecute append an already ordered list without sorting
                // again.
                Collections.sort(messageGroupList);
                return messageGroupList;
            }

            @Override
            protected void onPostExecute(List<MessageGroup> messageGroups) {
                super.onPostExecute(messageGroups);
                allBaseMessageList.addAll(messageGroups);

                adapter.notifyDataSetChanged();
                notifyMainActivityUpdateMessageTabView();
                // 缓存加载完成后再从服务器更新联系人列表
                if(getResources().getBoolean(R.bool.is_support_one_step_relation)){
                   updateOnrStepRelations();
                }
            }
        }.execute();
    }

    /**
     * Syncs relations with the server. doExecute fetches the server list and compares every cached
     * relation against it by equals. Cached relations the server no longer has are recorded; each
     * remaining cached relation's extra params are copied onto its server counterpart. The whole
     * table is then replaced with the server list. Example: cache holds A and B, server returns A
     * and C. B is recorded, A's server copy takes the cached params, and the table ends as A and
     * C. onExecuteSucceeded then removes B from the shared list, replaces A, appends C and sorts.
     */
    private void updateOnrStepRelations() {
        new BizDataAsyncTask<List<OneStepRelation>>(true) {
            // Filled in doExecute and read in onExecuteSucceeded of the same task object, so each
            // sync keeps its own removals.
            private List<OneStepRelation> needDelFromInternalStorageOneStepRelationList = new ArrayList<>();
            @Override
            protected List<OneStepRelation> doExecute() throws ZYException, BizFailure {
                List<OneStepRelation> oneStepRelationList = OneStepRelationBiz.getRelationList();  // 从服务器获取的联系人列表
                OneStepRelationDao relationDao = OneStepRelationDao.getInstance();
                List<OneStepRelation> oneStepRelationDaoList =  relationDao.getAllRelations();

                 // 将缓存中的数据与服务器返回的数据对比
                if (oneStepRelationDaoList.size() > 0) {
                    OneStepRelation onrDao = null;
                    for (Iterator<OneStepRelation> iterator = oneStepRelationDaoList.iterator();
                         iterator.hasNext(); ) {
                        onrDao = iterator.next();
                        // indexOf relies on OneStepRelation.equals; a miss means the server no
                        // longer returns this relation.
                        if (oneStepRelationList.indexOf(onrDao) == -1) {    // 服务器端已不存在，之后从列表中移除
                           needDelFromInternalStorageOneStepRelationList.add(onrDao);
                        } else {  // 用缓存中的数据更新服务器端对应项的附加参数
                            oneStepRelationList.get(oneStepRelationList.indexOf(onrDao)).updateExtraParam(onrDao);
                        }
                    }
              }

                // Clearing and then inserting leaves the table equal to the server list, so
                // recorded relations are dropped from storage without separate deletes.
                relationDao.clearOneStepRelation();  // 这里直接清空数据库中的联系人信息
                relationDao.insertOrUpdateRelations(oneStepRelationList); // 存入所有的联系人到表中，
                return oneStepRelationList;
            }

            @Override
            protected void onExecuteSucceeded(List<OneStepRelation> oneStepRelations) {
                // Removal runs before the empty-result check so that relations the server dropped
                // leave the list even when the server returns none, the case where every cached
                // relation was recorded.
                if (needDelFromInternalStorageOneStepRelationList.size() > 0) {
                    for (OneStepRelation needDelFromInternalStorageOneStepRelation : needDelFromInternalStorageOneStepRelationList) {
                        allBaseMessageList.remove(needDelFromInternalStorageOneStepRelation);
                    }
                    adapter.notifyDataSetChanged();
                }

                if (oneStepRelations == null || oneStepRelations.size() == 0) {
                    return;
                }

                // Listed relations are replaced by the server objects, which now carry the merged
                // extra params. Unlisted ones are appended, and the sort below puts them in place.
                for (OneStepRelation oneStepRelation : oneStepRelations) {
                    int indexOne = allBaseMessageList.indexOf(oneStepRelation);
                    if (indexOne == -1) {
                        allBaseMessageList.add(oneStepRelation);
                    }else{
                        allBaseMessageList.set(indexOne, oneStepRelation);
                    }
                }


                Collections.sort(allBaseMessageList);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }


    @Override
    public int getNewMessageCount() {
        int count = 0;
        for (BaseModel bm : allBaseMessageList) {
            count += ((MessageGroup) bm).getNewMessageCount();
        }

        return count;
    }

    /**
     * Copies the notice-center title and logo from the latest poll result, doing nothing while the
     * poll has no count. Only when the title or logo differs is the info saved to the local cache
     * and the list redrawn. The adapter check covers a call before onActivityCreated has built it.
     */
    private void updateUI() {
        NewMessageCount nmc = PollHelper.getInstance().getNewMessageCount();
        if (nmc == null) {
            return;
        }

        boolean flag = false;
        NoticeCenter nc = NoticeCenter.getInstance();
        if (!nc.getGroupTitle().equals(nmc.getNoticeCenterTitle())) {
            nc.setTitle(nmc.getNoticeCenterTitle());
            flag = true;
        }
        if (!nc.getGroupIcon().equals(nmc.getNoticeCenterLogo())) {
            nc.setLogo(nmc.getNoticeCenterLogo());
            flag = true;
        }

        if (flag) {
            AppLocalCache.saveNoticeCenterInfo(nc.getInfoString());
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * 重置所有消息组的新消息计数及其缓存
     */
    public void clearNewMessage() {
        // In-memory counts are reset first on the calling thread so the redraw shows zero at once;
        // the stored caches are reset afterwards in the background.
        for (BaseModel bm : allBaseMessageList) {
            ((MessageGroup) bm).resetNewMessageCount();
        }
        adapter.notifyDataSetChanged();
        // A copy, since the event handlers change the list on the main thread meanwhile.
        final List<BaseModel> groups = new ArrayList<>(allBaseMessageList);
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (BaseModel bm : groups) {
                    ((MessageGroup) bm).resetNewMessageCache();
                }

                return null;
            }
        }.execute();
    }

    /**
     * This handler and the draft handler only redraw the rows; neither changes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent(
            OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCachedMessageDraftEvent(OnCachedMessageDraftEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
        // All insert/update handlers except the notice-center one ignore events while
        // App.getCurrentUser() is null.
        if (App.getCurrentUser() == null) {
            return;
        }

        PLMessage msg = event.getPlMessage();

        if (msg == null) {
            return;
        }

        // Leaving a group removes its entry and returns before the tab-update post that the insert
        // path makes.
        if(event.getExtraAction() != null && event.getExtraAction()  == ExtraAction.EXIT_PL_GROUP){
            allBaseMessageList.remove(msg);
            adapter.notifyDataSetChanged();
            return;
        }



        // A new group goes to index firstIndex, the top, without sorting. An existing one is
        // replaced by the event's object, and the whole list is re-sorted so it moves to its
        // ordered place.
        int indexOf = allBaseMessageList.indexOf(msg);
        if (indexOf == -1) {
            allBaseMessageList.add(firstIndex, msg);
        } else {
            allBaseMessageList.set(indexOf, msg);
            Collections.sort(allBaseMessageList);
        }

        adapter.notifyDataSetChanged();
        notifyMainActivityUpdateMessageTabView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InsertOrUpdateOneStepRelationAndMessageEvent(InsertOrUpdateOneStepRelationAndMessageEvent event) {
        if (App.getCurrentUser() == null) {
            return;
        }

        OneStepRelation oneStepRelation = event.getRelation();
        if (oneStepRelation == null) {
            return;
        }

      // Same rule as for private-message groups: insert at the top, or replace and sort. There is
      // no removal path.
      int indexOf =  allBaseMessageList.indexOf(oneStepRelation);
        if(indexOf == -1){
            allBaseMessageList.add(firstIndex, oneStepRelation);
        }else{
            allBaseMessageList.set(indexOf, oneStepRelation);
            Collections.sort(allBaseMessageList);
        }

        adapter.notifyDataSetChanged();
        notifyMainActivityUpdateMessageTabView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateServingAndSevingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event) {
        if (App.getCurrentUser() == null) {
            return;
        }

        Serving serving = event.getServing();
        if (serving == null) {
            return;
        }

        // An unsubscribed serving is removed whether or not it is listed. Removing one that is
        // absent changes nothing, but the list is still redrawn and the tab notified.
        if (!serving.isSubscribed()) { // 已经取消了关注某个服务号，
            allBaseMessageList.remove(serving);
        } else {  // 关注一个服务号
            int indexOf = allBaseMessageList.indexOf(serving);
            if (indexOf == -1) {   // 列表中还没有该服务号

                // A params-only change for an unlisted serving therefore returns before any
                // refresh, while a listed serving is still replaced below.
                if(event.isServingParamsHasChanged()){   // 仅服务号参数有变化时不插入
                    return;
                }

                allBaseMessageList.add(firstIndex, serving);
            } else {
                allBaseMessageList.set(indexOf, serving);
                Collections.sort(allBaseMessageList);
            }
        }

        adapter.notifyDataSetChanged();
        notifyMainActivityUpdateMessageTabView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
        if (App.getCurrentUser() == null) {
            return;
        }

        Meeting meeting = event.getMeeting();
        if (meeting == null) {
            return;
        }

        // fmwMeeting is assigned only in loadCache's background step; until then the event is
        // left to that load, which reads the meeting IMService has stored.
        if (fmwMeeting == null) {
            return;
        }
        // Changes go to the wrapper's inner list, with firstIndex (0) used for new meetings. The
        // top-level list is then re-sorted and redrawn so the wrapper's entry reflects the change.
        List<BaseModel> bm = fmwMeeting.getMessageGroupList();

        // A delete action removes the matching meeting. Otherwise the meeting is added at the top
        // of the inner list, or replaced there and the inner list sorted.
        if(event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_MEETING){
            bm.remove(meeting);
        }else{
            int indexOf = bm.indexOf(meeting);
            if(indexOf == -1){
                bm.add(firstIndex,meeting);
            }else{
                bm.set(indexOf, meeting);
                Collections.sort(bm);
            }
        }

        Collections.sort(allBaseMessageList);
        adapter.notifyDataSetChanged();
        notifyMainActivityUpdateMessageTabView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateClassroomAndClassroomMessageEvent(InsertOrUpdateClassroomAndClassroomMessageEvent event) {
        if (App.getCurrentUser() == null) {
            return;
        }

        Classroom classroom = event.getClassroom();
        if (classroom == null) {
            return;
        }
        // As with meetings, an event before the cache load has made the wrapper is left to it.
        if (fmwClassroom == null) {
            return;
        }
        List<BaseModel> bm = fmwClassroom.getMessageGroupList();

        // A delete action and an unsubscribed classroom both remove the classroom from the
        // wrapper. A params-only change for an unlisted classroom returns before any refresh.
        if(event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_CLASSROOM){
            bm.remove(classroom);
        }else{
            if (!classroom.isSubscribed()) { // 已经取消了关注某个课堂，
                bm.remove(classroom);
            } else {// 关注一个课堂
                int indexOf = bm.indexOf(classroom);
                    if(indexOf == -1){
                        if(event.isClassroomParamsHasChanged()){   // 仅课堂参数有变化时不插入
                           return;
                         }
                        bm.add(firstIndex,classroom);
                    }else{
                        bm.set(indexOf, classroom);
                        Collections.sort(bm);
                    }
               }
        }

        Collections.sort(allBaseMessageList);
        adapter.notifyDataSetChanged();
        notifyMainActivityUpdateMessageTabView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InsertOrUpdateNoticeCenterMessageEvent(InsertOrUpdateNoticeCenterMessageEvent event) {
        // Does nothing unless the notice center is enabled; unlike the other insert/update
        // handlers it does not check for a current user.
        if (!getResources().getBoolean(R.bool.is_support_notice_center)) {
            return;
        }

        NoticeCenterMessage ncm = event.getNcm();
        NoticeCenter nc = NoticeCenter.getInstance();
        // loadCache added the object from NoticeCenter.getInstance() to the list. This handler
        // updates that object in place rather than inserting anything, then re-sorts the list.
        nc.setLatestMessage(ncm);
        if(!IMRelatedActivityStatusManager.getInstance().getNoticeCenterStatus().isOpen()){
            nc.setNewMessageCount(nc.getNewMessageCount() + 1);    // 通知中心不在界面中，才能增加未读数字
        }

        Collections.sort(allBaseMessageList);
        adapter.notifyDataSetChanged();
        notifyMainActivityUpdateMessageTabView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
        // Delegates to updateUI, which reads the poll helper's count rather than data from the
        // event.
        updateUI();
    }

    /**
     * Posts an event tagged MESSAGE so the main activity's message tab view is updated. It is not
     * posted on the toggle, draft, group-exit, relation-sync, poll-update or unread-reset paths.
     */
    private void notifyMainActivityUpdateMessageTabView() {
        EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.MESSAGE));
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_message;
    }

    @Override
    public void autoRefresh() {

    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
