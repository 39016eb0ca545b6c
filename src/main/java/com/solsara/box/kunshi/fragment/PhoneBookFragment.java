/*
 * Shows the device contacts as an indexed list with sticky section headers and a search row on
 * top, or an empty view with a button that asks for the contacts permission. initData picks
 * between the two from the CONTACTS_IS_TRUE preference. In the list case it wires PhoneBookAdapter
 * inside a header wrapper, a section decoration, a divider and the IndexBar, then MyTask fetches
 * the contacts and hands the new list to each of them. Tapping a contact looks up its numbers and
 * offers a sheet that opens CallingPhoneActivity for the chosen one.
 */
package com.solsara.box.kunshi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.act.CallingPhoneActivity;
import com.solsara.box.kunshi.act.SearchPhoneActivity;
import com.solsara.box.kunshi.adpter.PhoneBookAdapter;
import com.solsara.box.kunshi.db.ContentEntity;
import com.solsara.box.kunshi.db.helper.DbContentHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.util.DividerItemDecoration;
import com.solsara.box.kunshi.util.HeaderRecyclerAndFooterWrapperAdapter;
import com.solsara.box.kunshi.util.ViewHolder;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.PrefsUtil;
import com.solsara.box.kunshi.view.ActionSheetDialog;
import com.qitong.ckpbx.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PhoneBookFragment extends Fragment {
    private final String TAG = this.getClass().getName();
    private PhoneBookAdapter mAdapter;
    private Activity mContext;
    @Bind(R.id.recyclerView)
    RecyclerView mRv;
    private SuspensionDecoration mDecoration;
    private LinearLayoutManager mManager;
    @Bind(R.id.indexBar)
    IndexBar mIndexBar;
    @Bind(R.id.tvSideBarHint)
    TextView mTvSideBarHint;//HintTextView
    /**
     * Starts empty and is replaced by MyApp.APP.getEntitiesList() in the background, so the
     * adapter, decoration and index bar are built with the empty list and get the new one in
     * onPostExecute.
     */
    ArrayList<PhoneBookEntity> phoneBookEntities = new ArrayList<>();
    @Bind(R.id.phone_book_view)
    FrameLayout phoneBookView;
    @Bind(R.id.phone_null_view)
    RelativeLayout phoneNullView;
    @Bind(R.id.phone_null_btn)
    LinearLayout phoneNullBtn;
    /**
     * Copy of the CONTACTS_IS_TRUE preference, read again on each initData call.
     */
    private boolean contact;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;

    public static PhoneBookFragment newInstance() {
        PhoneBookFragment fragment = new PhoneBookFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_phonebook, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are bound by now, so initData can switch between the list and the empty view.
        super.onActivityCreated(savedInstanceState);
        initData();

        phoneNullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContactPermission(); //获取联系人权限

            }
        });
    }

    private void initData() {
        contact = PrefsUtil.getBoolean(PrefsUtil.CONTACTS_IS_TRUE, false);
        // The stored flag decides the branch, not a live permission check; getContactPermission
        // keeps it in step with the user's answer.
        if (contact) {
            phoneBookView.setVisibility(View.VISIBLE);
            phoneNullView.setVisibility(View.GONE);
            mManager = new LinearLayoutManager(mContext);
            mRv.setLayoutManager(mManager);

            //init Adapter
            mAdapter = new PhoneBookAdapter(mContext, phoneBookEntities, mPhoneCallBack);

            //init HeaderAdapter
            mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
                @Override
                protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object data) {
                    // data is the string passed to setHeaderView below; a tap anywhere on the
                    // search row opens SearchPhoneActivity.
                    holder.setText(R.id.headTv, (String) data);
                    holder.getView(R.id.rootSearch).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, SearchPhoneActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            };
            mHeaderAdapter.setHeaderView(R.layout.layout_search, "搜索联系人");
            mRv.setAdapter(mHeaderAdapter);

            //init ItemDecoration
            //吸顶式悬停
            mDecoration = new SuspensionDecoration(mContext, phoneBookEntities);
            // Gives the section decoration the number of wrapper header rows, so it can offset
            // adapter positions by the search row.
            mDecoration.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
            mRv.addItemDecoration(mDecoration);

            //设置分隔线
            mRv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

            //init IndexBar
            mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                    .setNeedRealIndex(false)//不使用真实的索引
                    .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager

            // Loading runs off the main thread; the list stays empty until onPostExecute passes in
            // the loaded data.
            new MyTask().execute();
        } else {
            phoneBookView.setVisibility(View.GONE);
            phoneNullView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whatever the answer, it is saved to the preference and initData runs again, switching to the
     * list on a grant or keeping the empty view on a denial.
     */
    private void getContactPermission() {//获取联系人权限
        RxPermissions rxPermissions = new RxPermissions(mContext);
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) throws Exception {
                if (granted) {
                    PrefsUtil.save(PrefsUtil.CONTACTS_IS_TRUE, true);
                } else {
                    PrefsUtil.save(PrefsUtil.CONTACTS_IS_TRUE, false);
                }
                initData();
            }
        });
    }

    PhoneBookAdapter.PhoneCallBack mPhoneCallBack = new PhoneBookAdapter.PhoneCallBack() {
        @Override
        public void onCallBack(PhoneBookEntity item) {
            // Numbers come from the local table keyed by contact id; a null result shows no sheet,
            // while an empty list shows a sheet with no number items.
            long contactid = item.getContactid();
            List<ContentEntity> mContentEntitys = DbContentHelper.getInstance().loadByContactId(contactid);
            if (mContentEntitys != null) {
                showDialog(mContentEntitys);
            }
        }
    };

    void showDialog(List<ContentEntity> mContentEntitys) {
        ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(getContext()).builder();
        mActionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false);
        for (ContentEntity contentEntity : mContentEntitys) {
            final String phone = contentEntity.getPhone();
            // One item per number; each listener keeps its own phone string, so every item dials
            // the number it shows.
            mActionSheetDialog.addSheetItem("拔打电话 \n " + phone, ActionSheetDialog.SheetItemColor.Black, 0.75f, 1.5f, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    LogcatHelper.e("APPLICATION_KS", "---------------goto-CallingPhoneActivity--------5---------------");
                    Intent intent = new Intent(mContext, CallingPhoneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tel", phone);
                    bundle.putString("type", CallType.callPhone.name());
                    bundle.putInt("TAG", 1);
                    // REORDER_TO_FRONT brings an existing CallingPhoneActivity forward instead of
                    // stacking a new one; the extras carry the number, the call type name and a
                    // TAG of 1.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
        mActionSheetDialog.show();
    }

    /**
     * Runs on the AsyncTask worker thread and only replaces the field reference; the adapter and
     * the other consumers keep the old list until onPostExecute.
     */
    private void initDatas() {
        //init datas
        phoneBookEntities = MyApp.APP.getEntitiesList();
    }

    private class MyTask extends AsyncTask<Objects, Objects, ArrayList<PhoneBookEntity>> {

        /**
         * Returns null; the loaded list travels through the phoneBookEntities field instead of the
         * result parameter.
         */
        @Override
        protected ArrayList<PhoneBookEntity> doInBackground(Objects... params) {
            initDatas();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<PhoneBookEntity> result) {
            // Runs on the main thread. initDatas replaced the field, so each consumer must be
            // handed the new list reference. The header count lets index taps scroll past the
            // search row. A view destroyed meanwhile has nothing to show it; a new one loads again.
            if (mIndexBar == null)
                return;
            mIndexBar.setmSourceDatas(phoneBookEntities)//设置数据
                    .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount())//设置HeaderView数量
                    .invalidate();
            mAdapter.setDatas(phoneBookEntities);
            mDecoration.setmDatas(phoneBookEntities);
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, every @Bind field is null until onCreateView binds a new view.
        ButterKnife.unbind(this);
    }

}
