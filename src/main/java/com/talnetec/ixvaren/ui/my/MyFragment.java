/*
 * Main-tab page that shows the current user's profile, counts, profile item rows, a new-message
 * notification switch and a logout button. After the views are built, a refresh is started after a
 * 200 ms delay. The pull-down callback runs retrieveUserDetailById, which fetches the user detail
 * in the background, stores the fresh user in the app cache and fills the views on success. The
 * shared field user is written by that fetch and by OnCurrentUserModifiedEvent; click entries that
 * need it do nothing while it is null. Only one fetch runs at a time, tracked by task, which
 * onDestroy cancels. Logout asks for confirmation and then posts OnPostLogoutEvent.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;
import com.talnetec.ixvaren.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.ui.my.setting.MySettingActivity;
import com.talnetec.ixvaren.ui.my.util.ProfileItemHelper;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseMainTabFragment implements
        View.OnClickListener {

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_my;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    private RelativeLayout rlUserInfo;
    private ImageView ivAvatar;
    private ImageView ivSex;
    private TextView tvName;
    private TextView tvSummary;
    private TextView tvWeiboCount;
    private TextView tvFollowedCount;
    private TextView tvFollowerCount;
    private TextView tvFavoriteCount;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private ProfileItemHelper itemHelper;
    private LinearLayout llItemContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Puts the view into refreshing state 200 ms after creation; loading the user detail goes
        // through the refresh listener set in initView.
        pullToRefreshScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshingFromStart();
            }
        }, 200);

    }

    private void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        // Shows the cached user name at once; updateUserView later replaces it with the name plus
        // identity.
        tvName.setText(App.getCurrentUser().getUserName());
        rlUserInfo = (RelativeLayout) findViewById(R.id.ll_header);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        tvWeiboCount = (TextView) findViewById(R.id.tv_weibo_count);
        tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
        tvFollowerCount = (TextView) findViewById(R.id.tv_follower_count);
        tvFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-down is the only path in this class that starts a detail fetch.
                        retrieveUserDetailById();
                    }

                    // Pull-up is intentionally empty; there is nothing more to load below the
                    // profile.
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                    }
                });
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.ic_progress_one));
        // The scroll view stays scrollable while a refresh is in progress.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

        findViewById(R.id.tv_settings).setOnClickListener(this);
        findViewById(R.id.tv_portrait).setOnClickListener(this);

        // 条目设置
        itemHelper = new ProfileItemHelper(getAct());
        llItemContainer = (LinearLayout) findViewById(R.id.ll_container);
        // The helper builds the profile item rows into the container and later answers new-message
        // counts and badge updates.
        itemHelper.fillItemsView(llItemContainer);

        // 设置新消息提醒按钮
        View toogleView = View
                .inflate(getAct(), R.layout.item_profile_notify_toogle, null);
        LinearLayout.LayoutParams itemToogleLLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemToogleLLParams.setMargins(
                0,
                getAct().getResources().getDimensionPixelSize(
                        R.dimen.lable_margin_in_my_fragment), 0, 0);
        // The switch row is appended after the helper's rows, with a top margin taken from a
        // dimension resource.
        llItemContainer.addView(toogleView, itemToogleLLParams);

        swGlobalNotice = (SwitchButton) toogleView
                .findViewById(R.id.switch_new_msg_notice);
        // The initial state comes from the local cache, keyed by the current user id turned into a
        // string.
        swGlobalNotice.setChecked(AppLocalCache.isNotifyNotPrompt(App
                .getCurrentUser().getId() + ""));
        swGlobalNotice
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Each toggle starts an async task, and the cached flag changes only when
                        // that task succeeds.
                        changeMessageNofityToogle(isChecked);

                    }
                });

        // 设置登出按钮
        Button btnLogout = new Button(getAct());
        btnLogout.setText(R.string.logout_current_account_number);
        btnLogout.setTextColor(Color.WHITE);
        btnLogout.setTextSize(18);
        btnLogout.setBackgroundResource(R.drawable.btn_common_bg_selector);
        btnLogout.setGravity(Gravity.CENTER);
        int innerLayoutPaddingDp = DensityUtil.dip2px(getAct(), 10);
        int leftRightLayoutDp = DensityUtil.dip2px(getAct(), 7);
        int topLayoutDp = DensityUtil.dip2px(getAct(), 20);
        int bottomLayoutDp = DensityUtil.dip2px(getAct(), 10);
        btnLogout.setPadding(innerLayoutPaddingDp, innerLayoutPaddingDp,
                innerLayoutPaddingDp, innerLayoutPaddingDp);

        LinearLayout.LayoutParams logoutLLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoutLLParams.setMargins(leftRightLayoutDp, topLayoutDp,
                leftRightLayoutDp, bottomLayoutDp);
        llItemContainer.addView(btnLogout, logoutLLParams);

        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });

    }

    /**
     * Registers listeners for the entries that need user data, and is called only once a user has
     * first been shown; settings and portrait listeners are set in initView.
     */
    private void initListener() {
        ivAvatar.setOnClickListener(this);
        rlUserInfo.setOnClickListener(this);
        findViewById(R.id.ll_weibo).setOnClickListener(this);
        findViewById(R.id.ll_followed).setOnClickListener(this);
        findViewById(R.id.ll_follower).setOnClickListener(this);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        findViewById(R.id.iv_qr).setOnClickListener(this);
        // Lets updateUserView run on every refresh or event without registering the listeners
        // again.
        listenerHasInited = true;
    }

    private boolean listenerHasInited;

    private User user;

    /**
     * Assumes user is non-null, because it dereferences user at once.
     */
    private void updateUserView() {
        String name = user.getUserName();
        String avatarUrl = user.getFace();

        // The name and identity are joined by a full-width space.
        tvName.setText(name + "　" + user.getIdentity());
        ((TextView) findViewById(R.id.tv_colleague)).setText(user.getCollege());
        // An empty avatar URL leaves the current image; otherwise the default avatar resource is
        // passed for both fallback images.
        if (!StringUtil.isEmpty(avatarUrl)) {

            LoadImageUtil.loadImage(this, avatarUrl,
                    R.drawable.user_center_avatar_default,
                    R.drawable.user_center_avatar_default, ivAvatar);

        }
        String summary = user.getMood();
        tvSummary.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(summary)) {
            tvSummary.setText(summary);
        } else {
            tvSummary.setText(R.string.no_summary);
        }

        // Counts are turned into text by concatenating them with an empty string.
        tvWeiboCount.setText(user.getWeiboCount() + "");
        tvFollowedCount.setText(user.getFollowingCount() + "");
        tvFollowerCount.setText(user.getFollowerCount() + "");
        tvFavoriteCount.setText(user.getFavCount() + "");
        if (!listenerHasInited)
            initListener();
    }

    private BizDataAsyncTask<UserDetail> task;

    private void retrieveUserDetailById() {
        // Guards against overlapping fetches: while one is in flight, further pull-downs return at
        // once until onPostExecute clears task.
        if (task != null) {
            return;
        }
        task = new BizDataAsyncTask<UserDetail>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected UserDetail doExecute() throws ZYException, BizFailure {
                // Runs in the background and writes the shared user field, which
                // onExecuteSucceeded sets again from the same result.
                UserDetail userDetail = UserBiz.detail();
                user = userDetail == null ? null : userDetail.getUser();
                if (userDetail != null && user != null) {
                    // 用新的替换之前的值，沿用当前用户的默认组织
                    user.setDefaultOrgId(App.getCurrentUser().getDefaultOrgId());
                    App.updateCacheUser(user);
                }
                return userDetail;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Clearing task here lets the next pull-down start a new fetch, and the refresh
                // indicator is stopped in the same place.
                task = null;
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            protected void onExecuteSucceeded(UserDetail userDetail) {
                // user is set again on the completion side before the views are updated; a reply
                // without a user leaves the views as they are.
                user = userDetail == null ? null : userDetail.getUser();
                if (user != null)
                    updateUserView();
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The avatar opens the image browser with a single-element list whose only picture
                // is the user's face URL.
                if (user != null) {
                    Intent intent = new Intent(mainAct,
                            ImageBrowserActivity.class);
                    ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
                    pics.add(new AttachPic(null, null, user.getFace()));
                    intent.putExtra("pics", pics);
                    mainAct.startActivity(intent);
                }
                break;
            case R.id.ll_header:
                if (user != null) {
                    Intent i = new Intent(mainAct, MyDetailInfoActivity.class);
                    mainAct.startActivity(i);
                }
                break;
            case R.id.tv_portrait:
                Intent perfectIntent = new Intent(mainAct,
                        MyPortraitActivity.class);
                mainAct.startActivity(perfectIntent);
                break;
            case R.id.tv_settings:
                // This intent variable, declared under this case, stays in scope for the later
                // cases of the switch, which reassign it.
                Intent intent = new Intent(mainAct, MySettingActivity.class);
                mainAct.startActivity(intent);
                break;
            case R.id.ll_weibo:
                if (user != null) {

                    intent = new Intent(mainAct, UserWeiboActivity.class);
                    intent.putExtra("user", user);
                    mainAct.startActivity(intent);
                }
                break;
            case R.id.ll_followed:
                if (user != null) {
                    intent = new Intent(mainAct, FollowedActivity.class);
                    intent.putExtra("user", user);
                    mainAct.startActivity(intent);
                }
                break;
            case R.id.ll_follower:
                if (user != null) {
                    intent = new Intent(mainAct, FollowerActivity.class);
                    intent.putExtra("user", user);
                    mainAct.startActivity(intent);
                }
                break;
            case R.id.ll_favorite:
                if (user != null) {
                    // Favorites opens without the user extra that the weibo, followed and follower
                    // entries pass.
                    mainAct.startActivity(new Intent(mainAct,
                            FavoriteWeiboActivity.class));
                }
                break;
            case R.id.iv_qr:
                Intent myQRIntent = new Intent(mainAct, MyQRActivity.class);
                mainAct.startActivity(myQRIntent);

                break;
        }
    }

    @Override
    public void autoRefresh() {
    }

    @Override
    public void onDestroy() {
        // Cancels a fetch still in flight before the fragment is torn down.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    private SwitchButton swGlobalNotice;

    /**
     * doExecute returns null at once, so on success the callback simply stores isOpen in the local
     * cache through setNotifyNotPrompt.
     */
    private void changeMessageNofityToogle(final boolean isOpen) {
        new BizDataAsyncTask<Void>(getWaitView()) {

            @Override
            protected void onExecuteSucceeded(Void result) {
                AppLocalCache.setNotifyNotPrompt(isOpen);
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                return null;
            }
        }.execute();

    }

    @Override
    public int getNewMessageCount() {
        // Delegates to the helper created in initView, so it is only usable after the views are
        // built.
        return itemHelper.getNewMessageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentUserModifiedEvent(OnCurrentUserModifiedEvent event) {
        // Re-reads the cached user, the same cache that retrieveUserDetailById refreshes through
        // updateCacheUser, and redraws from it.
        user = App.getCurrentUser();
        updateUserView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateNewMessageCountEvent event) {
        // Refreshes the new-message badges on the helper's item rows on the main thread.
        itemHelper.updateNewMsgPromptView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOneWeiboDraftEvent(OnUpdateOneWeiboDraftEvent event) {

    }

    private void logout() {
        new PromptOkCancel(getAct()) {
            protected void onOk() {
                // Only confirms and posts the event; the logout work itself is left to subscribers
                // of OnPostLogoutEvent.
                EventBus.getDefault().post(new OnPostLogoutEvent());
            }
        }.show(R.string.logout, R.string.confirm_logout);
    }
}
