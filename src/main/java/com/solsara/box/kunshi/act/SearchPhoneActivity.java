/*
 * Contact search screen. A background task loads the full contact list, and only then is a watcher
 * attached to the search field. Each non-empty edit starts a thread that filters the full list,
 * and a static counter discards any result that a newer edit has overtaken. Clearing the field
 * empties the list shown, and the back button finishes the screen.
 */
package com.solsara.box.kunshi.act;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.adpter.SearchPhoneAdapter;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.qitong.ckpbx.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Objects;

public class SearchPhoneActivity extends BasicActivity {

    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.soso)
    EditText soso;
    SearchPhoneAdapter mSearchPhoneAdapter;
    /**
     * The list currently shown. A search replaces it with that search's result list.
     */
    ArrayList<PhoneBookEntity> phoneBookEntities=new ArrayList<>();
    /**
     * Full contact list that each search filters; it stays empty until the task has loaded it.
     */
    ArrayList<PhoneBookEntity> allPhoneBookEntits=new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.act_search_phone;
    }

    @Override
    protected void onEventMain(Object objectMain) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        dissTopView();
        addAdpter();
        new MyTask().execute();
    }

    void addAdpter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty shown list; updatePhone passes it the current list
        // later.
        mSearchPhoneAdapter=new SearchPhoneAdapter(phoneBookEntities);
        recyclerView.setAdapter(mSearchPhoneAdapter);
    }

    public void updatePhone(){
        if(mSearchPhoneAdapter==null){
            addAdpter();
        }
        mSearchPhoneAdapter.setNewData(phoneBookEntities);
        mSearchPhoneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCallBack(Object obj, CallType type) {
    }

    /**
     *查询全部联系人
     */
    private class MyTask extends AsyncTask<Objects, Objects, ArrayList<PhoneBookEntity>> {
        @Override
        protected ArrayList<PhoneBookEntity> doInBackground(Objects... params) {

            // The list is stored in the field and the task returns null, so onPostExecute ignores
            // its result argument.
            allPhoneBookEntits =  MyApp.APP.getPhoneBookEntitiesList();

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<PhoneBookEntity> result) {
            // The watcher is attached only after the full list has loaded, so no search runs
            // against the empty initial list. A screen closed meanwhile has no field to watch.
            if (soso == null) {
                return;
            }
            soso.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (!TextUtils.isEmpty(soso.getText())) {
                        // Each edit takes a new id. The result is shown only if no later edit or
                        // clear has changed the counter, and this is checked both on the worker
                        // thread and again on the UI thread. Example: typing "a" takes id 1 and
                        // "ab" takes id 2, so a slower search for "a" finishes with 1 ≠ 2 and is
                        // dropped.
                        final int searchId = ++lastest;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<PhoneBookEntity> found = PhoneUtils.searchPhoneByText(allPhoneBookEntits,soso.getText().toString());
                                if (searchId == lastest) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (searchId == lastest) {
                                                phoneBookEntities = found;
                                                updatePhone();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();

                    } else {
                        // Empty text clears the list in place without starting a search thread,
                        // and takes a new id so that no search still running shows its result.
                        ++lastest;
                        phoneBookEntities.clear();
                        updatePhone();
                    }
                }
            });

        }
    }
    /**
     * Static, so every instance of this screen shares the counter that tells stale searches apart.
     */
    private static int lastest = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
