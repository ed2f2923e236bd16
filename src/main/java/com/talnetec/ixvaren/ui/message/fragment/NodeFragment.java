/*
 * Lists one level of a contact tree and reacts to taps on it. onActivityCreated wires the list to
 * an adapter over the shared items list, then load fetches the level in the background and show
 * replaces the rows, structs ahead of people. onItemClick splits taps three ways: structs go to
 * the listener, and people either open details or are returned to the caller, depending on
 * contact_mode. The adapter must exist before load runs, since show notifies it.
 */
package com.talnetec.ixvaren.ui.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ContactBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.contacts.ContactAdapterInTab;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;
import com.talnetec.ixvaren.ui.my.ContactActivity;
import com.talnetec.ixvaren.ui.my.MyDetailInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the contacts: the structs and the people under the "struct" argument, found the
 * way "find_type" names. A struct tapped goes to the listener (which shows the next level); a
 * person tapped becomes a recent contact and opens that person's details, or, when "contact_mode"
 * picks someone, is handed back to the activity's caller as "user".
 */
public class NodeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Backing list that the adapter reads directly; it changes only inside show, which then sends
     * a change notification.
     */
    protected final List<BaseModel> items = new ArrayList<>();
    protected ContactAdapterInTab adapter;
    private onClickStructListener onClickStructListener;

    public interface onClickStructListener {
        void onClickStruct(Struct cuStruct, String find_type);
    }

    public void setOnClickStructListener(onClickStructListener listener) {
        onClickStructListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lv = (ListView) findViewById(R.id.lv);
        adapter = new ContactAdapterInTab(getActivity(), items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        load();
    }

    protected void load() {
        // A missing struct argument gives null here, and the request then passes a null id instead
        // of failing.
        final Struct struct = (Struct) getArguments().getSerializable("struct");
        new BizDataAsyncTask<ContactBiz.Node>(getWaitView()) {
            @Override
            protected ContactBiz.Node doExecute() throws ZYException, BizFailure {
                return ContactBiz.getNode(getArguments().getString("find_type"), struct == null ? null : struct.getId());
            }

            @Override
            protected void onExecuteSucceeded(ContactBiz.Node node) {
                show(node.getStructs(), node.getUsers());
            }
        }.execute();
    }

    /**
     * Clears and then refills, so the rows are exactly the structs followed by the users; two
     * structs and three users give rows 0–1 as structs and rows 2–4 as users.
     */
    protected void show(List<? extends BaseModel> structs, List<? extends BaseModel> users) {
        items.clear();
        items.addAll(structs);
        items.addAll(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's object from the adapter through the parent, so the position maps onto
        // the items list in display order.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Struct) {
            if (onClickStructListener != null) {
                onClickStructListener.onClickStruct((Struct) item, getArguments().getString("find_type"));
            }
        } else if (getArguments().getInt("contact_mode") == ContactActivity.SHOW_USER_DETAIL_MODE) {
            // The person is stored as a recent contact before the detail screen opens, and that
            // screen then loads the person by id.
            RecentlyContactDao.getInstance().insertOrUpdate((User) item);
            startActivity(new Intent(getActivity(), MyDetailInfoActivity.class).putExtra("user_id", ((User) item).getId()));
        } else {
            // Any other mode returns the chosen user with RESULT_OK and closes the whole activity,
            // not just this fragment.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("user", (User) item));
            getActivity().finish();
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_node;
    }
}
