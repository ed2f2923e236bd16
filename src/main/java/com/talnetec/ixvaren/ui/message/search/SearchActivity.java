/*
 * Loads every cached message group once in the background into allGroups. On each text change it
 * filters that list in memory into foundGroups, which the adapter shows. The load ends by running
 * the filter on whatever is already typed, so text entered during loading still counts. A group
 * matches when its title contains the trimmed text as a case-sensitive substring.
 */
package com.talnetec.ixvaren.ui.message.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.ClassroomDao;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.message.MessageGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the message tab's cached groups (letters, servings, relations, meetings, classrooms) whose
 * title holds the words typed.
 */
public class SearchActivity extends BaseActivity implements TextWatcher {
    /**
     * The full set of groups; it is filled once, when the background load ends, and never cleared.
     */
    private final List<MessageGroup> allGroups = new ArrayList<>();
    /**
     * The adapter's own list; afterTextChanged clears it and refills it in allGroups' order.
     */
    private final List<BaseModel> foundGroups = new ArrayList<>();
    private MessageGroupAdapter adapter;
    private EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.tv_back).setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setHint(R.string.search);
        edtSearch.addTextChangedListener(this);
        adapter = new MessageGroupAdapter(foundGroups, this);
        ((ListView) findViewById(R.id.lv)).setAdapter(adapter);

        new EasyLocalTask<Void, List<MessageGroup>>() {
            @Override
            protected List<MessageGroup> doInBackground(Void... params) {
                // Starts from the letters list and appends the other kinds in turn, so results
                // list letters first, then servings, relations, meetings and classrooms.
                List<MessageGroup> groups = PLMsgGroupDao.getInstance().getPlMsgGroups();
                groups.addAll(ServingDao.getInstance().getServings());
                groups.addAll(OneStepRelationDao.getInstance().getAllRelations());
                groups.addAll(MeetingDao.getInstance().getServings());
                groups.addAll(ClassroomDao.getInstance().getServings());
                return groups;
            }

            @Override
            protected void onPostExecute(List<MessageGroup> groups) {
                allGroups.addAll(groups);
                afterTextChanged(edtSearch.getText());
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        foundGroups.clear();
        for (MessageGroup group : allGroups) {
            // An empty keyword matches nothing, so clearing the box empties the results, and
            // groups with no title are skipped. For example, a typed ' math ' becomes 'math' and
            // matches the title 'Applied math'.
            if (keyword.length() > 0 && group.getGroupTitle() != null && group.getGroupTitle().contains(keyword)) {
                foundGroups.add(group);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
